/*
 * Holds the layout of a crate preview inventory: its size, title, layout mode, border template,
 * reward slot map, slot decorations and four buttons. The constructor sets a default for every
 * field, and the setters turn null or out-of-range input back into a default, so the guarded
 * getters never return null. applyTemplateBorder rebuilds the decoration map from the template and
 * size as they stand at that call, so decorations match a later size or template change only after
 * it runs again. reservedSlots reports the slots taken by decorations and configured buttons, and
 * copyTo duplicates everything into another instance.
 */
package cz.valvoto.lukycrates.preview;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;

public final class PreviewSettings {
    private int size;
    private String title;
    private PreviewLayoutMode layoutMode;
    private PreviewTemplate template;
    /**
     * Reward slot assignments keyed by a string and kept in insertion order. The getter hands out
     * this live map, so callers edit it in place.
     */
    private final Map<String, Integer> rewardSlots = new LinkedHashMap<>();
    /**
     * Decorations keyed by inventory slot index. applyTemplateBorder clears and refills this map,
     * which discards any entries callers added.
     */
    private final Map<Integer, PreviewDecoration> decorations = new HashMap<>();
    private PreviewButton closeButton;
    private PreviewButton infoButton;
    private PreviewButton nextButton;
    private PreviewButton prevButton;
    private String openSound;

    private Material decorationMaterial;
    private String decorationName;

    public PreviewSettings() {
        this.size = 54;
        this.title = "&6&l<crate>";
        this.layoutMode = PreviewLayoutMode.AUTO;
        this.template = PreviewTemplate.SIMPLE_BORDER;
        this.closeButton = new PreviewButton(49, Material.BARRIER, "&cZavřít");
        this.infoButton = defaultInfo();
        // A slot of -1 lies outside every inventory index. Unlike the close and info buttons,
        // applyTemplateBorder never relocates these two.
        this.nextButton = new PreviewButton(-1, Material.ARROW, "&aDalší");
        this.prevButton = new PreviewButton(-1, Material.ARROW, "&ePředchozí");
        this.openSound = "UI_BUTTON_CLICK";
        this.decorationMaterial = Material.GRAY_STAINED_GLASS_PANE;
        this.decorationName = " ";
    }

    private static PreviewButton defaultInfo() {
        PreviewButton button = new PreviewButton(45, Material.BOOK, "&eInformace");
        button.setLore(List.of("&7Kliknutím pravým tlačítkem", "&7otevřeš tuto bednu."));
        return button;
    }

    public int getSize() {
        return size;
    }

    /**
     * Clamps to 9..54, then rounds down to a whole number of 9-slot rows: 30 becomes 27, 5 becomes
     * 9 and 100 becomes 54.
     */
    public void setSize(int size) {
        if (size < 9) size = 9;
        if (size > 54) size = 54;
        this.size = (size / 9) * 9;
        if (this.size < 9) this.size = 9;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // A null, empty or whitespace-only title falls back to the default placeholder title.
        this.title = title == null || title.isBlank() ? "&6&l<crate>" : title;
    }

    public PreviewLayoutMode getLayoutMode() {
        return layoutMode;
    }

    public void setLayoutMode(PreviewLayoutMode layoutMode) {
        this.layoutMode = layoutMode == null ? PreviewLayoutMode.AUTO : layoutMode;
    }

    public PreviewTemplate getTemplate() {
        return template;
    }

    public void setTemplate(PreviewTemplate template) {
        this.template = template == null ? PreviewTemplate.SIMPLE_BORDER : template;
    }

    public Map<String, Integer> getRewardSlots() {
        return rewardSlots;
    }

    public Map<Integer, PreviewDecoration> getDecorations() {
        return decorations;
    }

    public PreviewButton getCloseButton() {
        return closeButton;
    }

    public void setCloseButton(PreviewButton closeButton) {
        this.closeButton = closeButton == null ? new PreviewButton(49, Material.BARRIER, "&cZavřít") : closeButton;
    }

    public PreviewButton getInfoButton() {
        return infoButton;
    }

    public void setInfoButton(PreviewButton infoButton) {
        this.infoButton = infoButton == null ? defaultInfo() : infoButton;
    }

    public PreviewButton getNextButton() {
        return nextButton;
    }

    public void setNextButton(PreviewButton nextButton) {
        this.nextButton = nextButton == null ? new PreviewButton(-1, Material.ARROW, "&aDalší") : nextButton;
    }

    public PreviewButton getPrevButton() {
        return prevButton;
    }

    public void setPrevButton(PreviewButton prevButton) {
        this.prevButton = prevButton == null ? new PreviewButton(-1, Material.ARROW, "&ePředchozí") : prevButton;
    }

    public String getOpenSound() {
        return openSound;
    }

    public void setOpenSound(String openSound) {
        // Unlike the constructor default, null becomes an empty string here rather than the click
        // sound.
        this.openSound = openSound == null ? "" : openSound;
    }

    public Material getDecorationMaterial() {
        return decorationMaterial;
    }

    public void setDecorationMaterial(Material decorationMaterial) {
        this.decorationMaterial = decorationMaterial == null ? Material.GRAY_STAINED_GLASS_PANE : decorationMaterial;
    }

    public String getDecorationName() {
        return decorationName;
    }

    public void setDecorationName(String decorationName) {
        this.decorationName = decorationName == null ? " " : decorationName;
    }

    /**
     * NONE and CUSTOM leave the decoration map empty. Every other template fills each border slot
     * for the current size.
     */
    public void applyTemplateBorder() {
        decorations.clear();
        if (template == PreviewTemplate.NONE || template == PreviewTemplate.CUSTOM) {
            return;
        }
        Material primary;
        Material secondary;
        switch (template) {
            case GOLD_BORDER -> {
                primary = Material.YELLOW_STAINED_GLASS_PANE;
                secondary = Material.ORANGE_STAINED_GLASS_PANE;
            }
            case DARK_BORDER -> {
                primary = Material.BLACK_STAINED_GLASS_PANE;
                secondary = Material.GRAY_STAINED_GLASS_PANE;
            }
            // SIMPLE_BORDER and any template not listed above take the gray pair.
            default -> {
                primary = Material.GRAY_STAINED_GLASS_PANE;
                secondary = Material.LIGHT_GRAY_STAINED_GLASS_PANE;
            }
        }
        // Overwrites decorationMaterial with the template's primary pane, replacing any value set
        // earlier.
        this.decorationMaterial = primary;
        for (int slot = 0; slot < size; slot++) {
            if (isBorderSlot(slot, size)) {
                // Alternates by slot parity: in a 54-slot view, slot 0 gets primary and slot 9
                // (column 0 of row 1) gets secondary.
                Material mat = (slot % 2 == 0) ? primary : secondary;
                decorations.put(slot, new PreviewDecoration(mat, decorationName));
            }
        }
        // A close slot outside the inventory moves to the middle of the bottom row: size 27 gives
        // min(49, 22) = 22.
        if (closeButton.getSlot() < 0 || closeButton.getSlot() >= size) {
            closeButton.setSlot(Math.min(49, size - 5));
        }
        // An info slot outside the inventory moves to the first slot of the bottom row: size 27
        // gives 18.
        if (infoButton.getSlot() < 0 || infoButton.getSlot() >= size) {
            infoButton.setSlot(Math.max(0, size - 9));
        }
    }

    /**
     * Border means the first or last row or the first or last column. With size 27, slot 13 (row
     * 1, column 4) is not border, while slot 17 (column 8) is.
     */
    public static boolean isBorderSlot(int slot, int size) {
        int rows = size / 9;
        int row = slot / 9;
        int col = slot % 9;
        return row == 0 || row == rows - 1 || col == 0 || col == 8;
    }

    /**
     * Collects the decoration slots plus the slot of each button whose isConfigured returns true,
     * in a fresh set wrapped read-only. A button slot already used by a decoration is counted
     * once.
     */
    public Set<Integer> reservedSlots() {
        HashSet<Integer> set = new HashSet<>(decorations.keySet());
        if (closeButton.isConfigured()) set.add(closeButton.getSlot());
        if (infoButton.isConfigured()) set.add(infoButton.getSlot());
        if (nextButton.isConfigured()) set.add(nextButton.getSlot());
        if (prevButton.isConfigured()) set.add(prevButton.getSlot());
        return Collections.unmodifiableSet(set);
    }

    /**
     * Copies through the target's setters, so their size rounding and null defaults apply again.
     * Decorations and buttons are copied with copy() rather than shared, and decorations are taken
     * as stored, not regenerated from the template.
     */
    public void copyTo(PreviewSettings target) {
        target.setSize(size);
        target.setTitle(title);
        target.setLayoutMode(layoutMode);
        target.setTemplate(template);
        target.getRewardSlots().clear();
        target.getRewardSlots().putAll(rewardSlots);
        target.getDecorations().clear();
        for (Map.Entry<Integer, PreviewDecoration> entry : decorations.entrySet()) {
            target.getDecorations().put(entry.getKey(), entry.getValue().copy());
        }
        target.setCloseButton(closeButton.copy());
        target.setInfoButton(infoButton.copy());
        target.setNextButton(nextButton.copy());
        target.setPrevButton(prevButton.copy());
        target.setOpenSound(openSound);
        target.setDecorationMaterial(decorationMaterial);
        target.setDecorationName(decorationName);
    }
}
