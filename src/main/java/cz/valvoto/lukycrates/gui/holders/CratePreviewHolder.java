/*
 * Builds and handles a paged, read-only preview inventory for one crate. The constructor sorts the
 * preview-visible rewards, works out the page count from the number of free content slots, clamps
 * the requested page and renders it once. Changing page opens a new holder rather than
 * re-rendering this one. Rendering places decorations, the info and close buttons, prev/next
 * buttons when there is more than one page, and then the page's rewards, either packed into free
 * slots or put on explicit slots. Clicks and drags are always cancelled, and only the close, prev
 * and next slots react.
 */
package cz.valvoto.lukycrates.gui.holders;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.crates.Crate;
import cz.valvoto.lukycrates.gui.GuiHolder;
import cz.valvoto.lukycrates.preview.PreviewButton;
import cz.valvoto.lukycrates.preview.PreviewDecoration;
import cz.valvoto.lukycrates.preview.PreviewLayoutMode;
import cz.valvoto.lukycrates.preview.PreviewSettings;
import cz.valvoto.lukycrates.preview.PreviewTemplate;
import cz.valvoto.lukycrates.rewards.Reward;
import cz.valvoto.lukycrates.utils.CratePlaceholders;
import cz.valvoto.lukycrates.utils.EffectUtil;
import cz.valvoto.lukycrates.utils.ItemUtil;
import cz.valvoto.lukycrates.utils.TextUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Preview GUI of a crate. Supports decorations, info/close buttons,
 * auto or custom reward slots, and next/prev pagination.
 */
public final class CratePreviewHolder implements GuiHolder {

    private final LukyCratesPlugin plugin;
    private final Crate crate;
    private final Inventory inventory;
    /**
     * Zero-based page index, already clamped to the range 0 to totalPages - 1.
     */
    private final int page;
    private final int totalPages;

    public CratePreviewHolder(LukyCratesPlugin plugin, Crate crate, int page) {
        this.plugin = plugin;
        this.crate = crate;
        PreviewSettings st = crate.getPreviewSettings();
        int size = st.getSize();
        String title = TextUtil.applyPlaceholders(st.getTitle(), CratePlaceholders.of(crate));
        this.inventory = Bukkit.createInventory(this, size, TextUtil.parseText(title));

        List<Reward> visible = visibleRewards(crate);
        // Flooring at 1 avoids a division by zero when reserved slots, borders and decorations
        // take every slot. For example, 10 visible rewards over 7 content slots gives ceil(10/7) =
        // 2 pages.
        int contentSlots = Math.max(1, contentSlotCount(st));
        // An empty reward list still yields one page.
        this.totalPages = Math.max(1, (int) Math.ceil(visible.size() / (double) contentSlots));
        // Clamps out-of-range requests, so asking for page 5 of 2 renders index 1, and a negative
        // page renders 0.
        this.page = Math.max(0, Math.min(page, totalPages - 1));

        render(visible);
    }

    public static void open(LukyCratesPlugin plugin, Player player, Crate crate) {
        open(plugin, player, crate, 0);
    }

    public static void open(LukyCratesPlugin plugin, Player player, Crate crate, int page) {
        CratePreviewHolder holder = new CratePreviewHolder(plugin, crate, page);
        player.openInventory(holder.getInventory());
        String sound = crate.getPreviewSettings().getOpenSound();
        if (sound != null && !sound.isBlank()) {
            // UI_BUTTON_CLICK is passed to the parser as the fallback sound.
            Sound resolved = EffectUtil.parseSound(plugin, sound, Sound.UI_BUTTON_CLICK);
            player.playSound(player.getLocation(), resolved, 0.7f, 1.1f);
        }
    }

    private void render(List<Reward> visible) {
        // Clears first so the inventory holds only what this render places.
        inventory.clear();
        PreviewSettings st = crate.getPreviewSettings();

        // Decorations are drawn only when the template is not NONE, and out-of-range slot keys are
        // ignored. autoContentSlots excludes decoration keys for every template.
        if (st.getTemplate() != PreviewTemplate.NONE) {
            for (Map.Entry<Integer, PreviewDecoration> entry : st.getDecorations().entrySet()) {
                int slot = entry.getKey();
                if (slot < 0 || slot >= inventory.getSize()) continue;
                inventory.setItem(slot, decorationItem(entry.getValue()));
            }
        }

        placeButton(st.getInfoButton());
        placeButton(st.getCloseButton());

        if (totalPages > 1) {
            // Default slots are set on the copies, not on the buttons taken from the settings.
            PreviewButton prev = st.getPrevButton().copy();
            PreviewButton next = st.getNextButton().copy();
            // Defaults for a 54-slot inventory are slot 48 for prev and slot 50 for next. onClick
            // computes the same slots.
            if (!prev.isConfigured()) prev.setSlot(Math.max(0, inventory.getSize() - 6));
            if (!next.isConfigured()) next.setSlot(Math.min(inventory.getSize() - 1, inventory.getSize() - 4));
            // Prev is hidden on the first page and next on the last.
            if (page > 0) placeButton(prev);
            if (page < totalPages - 1) placeButton(next);
        }

        Set<Integer> reserved = new HashSet<>(st.reservedSlots());
        // Uses the same slot rule the constructor used for totalPages, so the page slicing agrees
        // with the page count.
        List<Integer> autoSlots = autoContentSlots(st, reserved);
        int contentSlots = Math.max(1, autoSlots.size());
        // Example: page 1 with 21 slots and 30 rewards gives from 21 and to 30. Because the page
        // is clamped, from never exceeds visible.size().
        int from = page * contentSlots;
        int to = Math.min(visible.size(), from + contentSlots);
        List<Reward> pageRewards = visible.subList(from, to);

        // Auto layouts: pack rewards into free slots in order
        if (st.getLayoutMode() != PreviewLayoutMode.CUSTOM) {
            int idx = 0;
            for (Reward reward : pageRewards) {
                // Only triggers when there are no free slots. In that case contentSlots was
                // floored to 1, so the page holds one reward with nowhere to go.
                if (idx >= autoSlots.size()) break;
                inventory.setItem(autoSlots.get(idx++), rewardDisplay(reward));
            }
            return;
        }

        // Custom layout: explicit slots
        for (Reward reward : pageRewards) {
            Integer slot = st.getRewardSlots().get(reward.getId());
            // A reward's own preview slot takes precedence over the settings' reward-slot map.
            // With neither, target is -1 and the reward is not shown. Pages are still sliced by
            // the auto slot count.
            int target = reward.getPreviewSlot() >= 0 ? reward.getPreviewSlot() : (slot == null ? -1 : slot);
            if (target < 0 || target >= inventory.getSize()) continue;
            inventory.setItem(target, rewardDisplay(reward));
        }
    }

    private ItemStack rewardDisplay(Reward reward) {
        // A missing item is shown as a barrier. Cloning keeps the added lore off the reward's own
        // item.
        ItemStack display = reward.getItem() == null ? new ItemStack(Material.BARRIER) : reward.getItem().clone();
        ItemMeta meta = display.getItemMeta();
        if (meta != null) {
            // Copies the lore into a mutable list, then appends a blank line, the chance formatted
            // by the reward service, and the raw weight.
            List<Component> lore = meta.lore() == null ? new ArrayList<>() : new ArrayList<>(meta.lore());
            lore.add(Component.empty());
            lore.add(TextUtil.parseText("&7\u0160ance: &e" + plugin.getRewardService().formatChance(crate, reward)));
            lore.add(TextUtil.parseText("&7V\u00e1ha: &e" + reward.getWeight()));
            meta.lore(lore);
            display.setItemMeta(meta);
        }
        return display;
    }

    private ItemStack decorationItem(PreviewDecoration d) {
        ItemStack item = ItemUtil.filler(d.getMaterial(), d.getName());
        if (d.getLore() != null && !d.getLore().isEmpty()) {
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.lore(TextUtil.parseLines(d.getLore()));
                item.setItemMeta(meta);
            }
        }
        return item;
    }

    private void placeButton(PreviewButton btn) {
        // Null, unconfigured or out-of-range buttons are skipped without error.
        if (btn == null || !btn.isConfigured()) return;
        int slot = btn.getSlot();
        if (slot < 0 || slot >= inventory.getSize()) return;
        ItemStack stack = ItemUtil.named(btn.getMaterial(), TextUtil.parseText(btn.getName()));
        if (btn.getLore() != null && !btn.getLore().isEmpty()) {
            ItemMeta meta = stack.getItemMeta();
            if (meta != null) {
                meta.lore(TextUtil.parseLines(btn.getLore()));
                stack.setItemMeta(meta);
            }
        }
        inventory.setItem(slot, stack);
    }

    /**
     * Sorts by preview order with ties broken by id, so the same rewards land on the same pages
     * every time the preview is opened.
     */
    public static List<Reward> visibleRewards(Crate crate) {
        List<Reward> list = new ArrayList<>();
        for (Reward reward : crate.getRewards()) {
            if (reward.isPreviewVisible()) list.add(reward);
        }
        list.sort(Comparator
                .comparingInt(Reward::getPreviewOrder)
                .thenComparing(Reward::getId));
        return list;
    }

    private static int contentSlotCount(PreviewSettings st) {
        return autoContentSlots(st, new HashSet<>(st.reservedSlots())).size();
    }

    /**
     * A slot counts as content when it is not reserved, not a decoration key, and not a border
     * slot; the border check applies only to templates other than NONE and CUSTOM.
     */
    public static List<Integer> autoContentSlots(PreviewSettings st, Set<Integer> reserved) {
        List<Integer> slots = new ArrayList<>();
        int size = st.getSize();
        for (int i = 0; i < size; i++) {
            if (reserved.contains(i)) continue;
            if (st.getTemplate() != PreviewTemplate.NONE
                    && st.getTemplate() != PreviewTemplate.CUSTOM
                    && PreviewSettings.isBorderSlot(i, size)) continue;
            if (st.getDecorations().containsKey(i)) continue;
            slots.add(i);
        }
        return slots;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Raw slots number the top inventory from 0, matching the slots used in render. Clicks in
        // the player's own inventory have higher raw slots.
        int slot = event.getRawSlot();
        PreviewSettings st = crate.getPreviewSettings();
        // Close is checked before paging, so a close button that shares a slot with prev or next
        // takes priority.
        if (st.getCloseButton().isConfigured() && slot == st.getCloseButton().getSlot()) {
            player.closeInventory();
            return;
        }
        PreviewButton prev = st.getPrevButton();
        PreviewButton next = st.getNextButton();
        // These are the same fallback slots render assigns to unconfigured buttons.
        int prevSlot = prev.isConfigured() ? prev.getSlot() : Math.max(0, inventory.getSize() - 6);
        int nextSlot = next.isConfigured() ? next.getSlot() : Math.min(inventory.getSize() - 1, inventory.getSize() - 4);
        // Paging reopens a fresh holder for the neighbouring index, which also plays the open
        // sound again.
        if (totalPages > 1 && page > 0 && slot == prevSlot) {
            open(plugin, player, crate, page - 1);
            return;
        }
        if (totalPages > 1 && page < totalPages - 1 && slot == nextSlot) {
            open(plugin, player, crate, page + 1);
        }
    }

    @Override
    public void onDrag(InventoryDragEvent event) {
        event.setCancelled(true);
    }
}
