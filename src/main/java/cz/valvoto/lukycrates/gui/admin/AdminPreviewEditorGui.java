/*
 * Lets an admin lay out a crate's reward preview by moving items around in a chest inventory.
 * Edits go into a working copy of the crate's PreviewSettings. render draws decorations, rewards
 * and a bottom row of control buttons from that copy, and applyFromInventory reads the top
 * inventory back into it and into the rewards' preview fields. Items are told apart by persistent
 * data tags (type, reward id, control id), not by material. Save copies the working settings into
 * the crate and saves it through the crate manager; cancel and back restore the snapshot taken at
 * first open, because several buttons change the crate in memory before any save.
 */
package cz.valvoto.lukycrates.gui.admin;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.crates.Crate;
import cz.valvoto.lukycrates.gui.GuiHolder;
import cz.valvoto.lukycrates.gui.holders.CratePreviewHolder;
import cz.valvoto.lukycrates.preview.PreviewButton;
import cz.valvoto.lukycrates.preview.PreviewDecoration;
import cz.valvoto.lukycrates.preview.PreviewLayoutMode;
import cz.valvoto.lukycrates.preview.PreviewSettings;
import cz.valvoto.lukycrates.preview.PreviewTemplate;
import cz.valvoto.lukycrates.rewards.Reward;
import cz.valvoto.lukycrates.utils.ItemUtil;
import cz.valvoto.lukycrates.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataType;

/**
 * Passes itself as the holder to createInventory, and both allow methods return true, so neither
 * inventory is blocked up front; onClick and onDrag decide slot by slot what may move.
 */
public final class AdminPreviewEditorGui implements GuiHolder {
    /**
     * Values stored under typeKey to mark what a shown item is; an item without one of these tags
     * is read back as a decoration.
     */
    private static final String TYPE_REWARD = "reward";
    private static final String TYPE_CONTROL = "control";
    private static final String TYPE_DECORATION = "decoration";

    private final LukyCratesPlugin plugin;
    private final Crate crate;
    /**
     * Edited copy of the crate's settings; it reaches the crate only through copyTo in persist and
     * in the size, info and preview buttons.
     */
    private final PreviewSettings working;
    private final Inventory inventory;
    private final NamespacedKey typeKey;
    private final NamespacedKey rewardIdKey;
    private final NamespacedKey controlKey;
    /**
     * Slots holding control buttons; cleared at each render and filled again by setControl.
     */
    private final Set<Integer> controlSlots = new HashSet<>();
    /**
     * The crate's preview settings and rewards as they were when the editor was opened from the
     * crate editor. Size and info hand them on to the editor they reopen; cancel and back put them
     * back.
     */
    private final PreviewSettings original;
    /**
     * Reward copies made before any change; restore writes back only their visibility, preview
     * slot, preview order and animation order.
     */
    private final List<Reward> originalRewards;
    /**
     * Set only by persist; together with discarding it stops onClose from sending the
     * unsaved-changes warning.
     */
    private boolean saved;
    private boolean discarding;

    /**
     * Starts a new session: the snapshot object is passed in empty and filled only after the
     * private constructor has built and rendered from the live settings; the reward copies are
     * taken before anything is edited.
     */
    public AdminPreviewEditorGui(LukyCratesPlugin plugin, Crate crate) {
        this(plugin, crate, new PreviewSettings(), crate.getRewards().stream().map(Reward::copy).toList());
        // The snapshot can only be filled here because the call to this(...) must come first in
        // the constructor.
        crate.getPreviewSettings().copyTo(original);
    }

    /**
     * Used both for a first open and by reopen, which hands over the existing snapshot, so cancel
     * still returns to the state from the first open and not to the state at the reopen.
     */
    private AdminPreviewEditorGui(LukyCratesPlugin plugin, Crate crate, PreviewSettings original, List<Reward> originalRewards) {
        this.plugin = plugin;
        this.crate = crate;
        this.original = original;
        this.originalRewards = originalRewards;
        this.working = new PreviewSettings();
        crate.getPreviewSettings().copyTo(working);
        this.typeKey = new NamespacedKey(plugin, "preview_editor_type");
        this.rewardIdKey = new NamespacedKey(plugin, "preview_editor_reward");
        this.controlKey = new NamespacedKey(plugin, "preview_editor_control");
        // Sizes below 27 are raised to 27 so there is room above the nine-slot control row; a
        // stored size of 9 becomes 27, and because the working size is updated too, a later save
        // stores 27.
        int size = Math.max(27, working.getSize());
        working.setSize(size);
        this.inventory = Bukkit.createInventory(this, size, TextUtil.parseText("&dPreview Editor: &e" + crate.getId()));
        // Runs last because render needs the inventory and all three keys set up.
        render();
    }

    public static void open(LukyCratesPlugin plugin, Player player, Crate crate) {
        // A decoration placement armed in an earlier editor is dropped, so it cannot land here.
        player.removeMetadata("lukycrates_preview_decor", plugin);
        player.removeMetadata("lukycrates_preview_decor_name", plugin);
        player.openInventory(new AdminPreviewEditorGui(plugin, crate).getInventory());
    }

    /**
     * Redraws the whole top inventory from the working settings. Decorations go first, then
     * rewards, then controls, so a reward replaces a decoration in the same slot and the controls
     * replace anything in the bottom row.
     */
    private void render() {
        inventory.clear();
        controlSlots.clear();
        for (Map.Entry<Integer, PreviewDecoration> entry : working.getDecorations().entrySet()) {
            int slot = entry.getKey();
            // Decorations in the control row or outside the inventory are not drawn but stay in
            // the working map.
            if (isControlArea(slot) || slot < 0 || slot >= inventory.getSize()) {
                continue;
            }
            inventory.setItem(slot, tagDecoration(decorationItem(entry.getValue())));
        }
        List<Reward> rewards = CratePreviewHolder.visibleRewards(crate);
        // In AUTO mode, reward slots come from autoContentSlots with the template's reserved slots
        // and the control row left out. Rewards beyond the last free slot are not shown; with 27
        // slots, slots 18 to 26 are never used for rewards.
        if (working.getLayoutMode() != PreviewLayoutMode.CUSTOM) {
            Set<Integer> reserved = new HashSet<>(working.reservedSlots());
            reserved.addAll(controlAreaSlots());
            List<Integer> slots = CratePreviewHolder.autoContentSlots(working, reserved);
            int i = 0;
            for (Reward reward : rewards) {
                if (i >= slots.size()) {
                    break;
                }
                inventory.setItem(slots.get(i++), tagReward(rewardCopy(reward), reward.getId()));
            }
        } else {
            for (Reward reward : rewards) {
                // A reward's own preview slot wins; only when it is negative is the slot from the
                // working rewardSlots map used, with -1 meaning none.
                int slot = reward.getPreviewSlot() >= 0
                        ? reward.getPreviewSlot()
                        : working.getRewardSlots().getOrDefault(reward.getId(), -1);
                // Rewards with no slot, or a slot outside the inventory or in the control row, are
                // not drawn.
                if (slot >= 0 && slot < inventory.getSize() && !isControlArea(slot)) {
                    inventory.setItem(slot, tagReward(rewardCopy(reward), reward.getId()));
                }
            }
        }
        placeControls();
    }

    private boolean isControlArea(int slot) {
        // The last nine slots are the control row; with 54 slots that is 45 to 53. Negative slots
        // return false, so callers check the lower bound themselves.
        return slot >= inventory.getSize() - 9;
    }

    private Set<Integer> controlAreaSlots() {
        Set<Integer> set = new HashSet<>();
        for (int i = inventory.getSize() - 9; i < inventory.getSize(); i++) {
            set.add(i);
        }
        return set;
    }

    /**
     * Button offsets within the control row are fixed; the size and template labels show current
     * values and so change on every render.
     */
    private void placeControls() {
        int base = inventory.getSize() - 9;
        setControl(base, "save", Material.EMERALD_BLOCK, "&aUložit", "&7Uloží rozložení do YAML");
        setControl(base + 1, "cancel", Material.REDSTONE_BLOCK, "&cZrušit změny", "&7Zahodí neuložené úpravy");
        setControl(base + 2, "auto", Material.COMPASS, "&eAutomaticky rozmístit", "&7layout-mode: AUTO + border");
        setControl(base + 3, "size", Material.CHEST, "&bZměnit velikost GUI", "&7Aktuálně: " + working.getSize());
        setControl(base + 4, "decor", Material.YELLOW_STAINED_GLASS_PANE, "&dPřidat dekoraci", "&7Item z ruky → klikni na slot",
                "&7Nebo klikni sem a pak na slot");
        setControl(base + 5, "info", Material.BOOK, "&6Nastavit informační item", "&7Item z ruky / chat název");
        setControl(base + 6, "template", Material.PAINTING, "&eŠablona: " + working.getTemplate().name(), "&7Klikni pro další šablonu");
        setControl(base + 7, "preview", Material.ENDER_EYE, "&aOtevřít náhled", "&7Jak to uvidí hráč");
        setControl(base + 8, "back", Material.ARROW, "&eZpět", "&7Bez uložení");
    }

    /**
     * Each button carries the control type and its id in persistent data; handleControl acts on
     * this id alone, not on the slot or material.
     */
    private void setControl(int slot, String id, Material material, String name, String... loreLines) {
        controlSlots.add(slot);
        List<Component> lore = new ArrayList<>();
        for (String line : loreLines) {
            lore.add(TextUtil.parseText(line));
        }
        ItemStack stack = ItemUtil.named(material, TextUtil.parseText(name), lore);
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            meta.getPersistentDataContainer().set(typeKey, PersistentDataType.STRING, TYPE_CONTROL);
            meta.getPersistentDataContainer().set(controlKey, PersistentDataType.STRING, id);
            stack.setItemMeta(meta);
        }
        inventory.setItem(slot, stack);
    }

    /**
     * The reward item is cloned so the appended ID and hint lines never reach the reward's own
     * item; a reward with no item is shown as a barrier.
     */
    private ItemStack rewardCopy(Reward reward) {
        ItemStack display = reward.getItem() == null ? new ItemStack(Material.BARRIER) : reward.getItem().clone();
        ItemMeta meta = display.getItemMeta();
        if (meta != null) {
            List<Component> lore = meta.lore() == null ? new ArrayList<>() : new ArrayList<>(meta.lore());
            lore.add(Component.empty());
            lore.add(TextUtil.parseText("&8ID: &7" + reward.getId()));
            lore.add(TextUtil.parseText("&7Přesuň na požadovaný slot"));
            meta.lore(lore);
            display.setItemMeta(meta);
        }
        return display;
    }

    private ItemStack decorationItem(PreviewDecoration decoration) {
        ItemStack stack = ItemUtil.filler(decoration.getMaterial(), decoration.getName());
        // Lore is set only when the decoration has at least one line; otherwise the filler item is
        // kept as built.
        if (decoration.getLore() != null && !decoration.getLore().isEmpty()) {
            ItemMeta meta = stack.getItemMeta();
            if (meta != null) {
                meta.lore(TextUtil.parseLines(decoration.getLore()));
                stack.setItemMeta(meta);
            }
        }
        return stack;
    }

    private ItemStack tagReward(ItemStack stack, String rewardId) {
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            meta.getPersistentDataContainer().set(typeKey, PersistentDataType.STRING, TYPE_REWARD);
            meta.getPersistentDataContainer().set(rewardIdKey, PersistentDataType.STRING, rewardId);
            stack.setItemMeta(meta);
        }
        return stack;
    }

    private ItemStack tagDecoration(ItemStack stack) {
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            meta.getPersistentDataContainer().set(typeKey, PersistentDataType.STRING, TYPE_DECORATION);
            stack.setItemMeta(meta);
        }
        return stack;
    }

    /**
     * Returns an empty string instead of null for empty, meta-less or untagged items, so callers
     * can compare it with equals on the constants.
     */
    private String itemType(ItemStack stack) {
        if (ItemUtil.isEmpty(stack) || !stack.hasItemMeta()) {
            return "";
        }
        String type = stack.getItemMeta().getPersistentDataContainer().get(typeKey, PersistentDataType.STRING);
        return type == null ? "" : type;
    }

    /**
     * Returns null for empty or meta-less items and for items without a reward id tag.
     */
    private String rewardId(ItemStack stack) {
        if (ItemUtil.isEmpty(stack) || !stack.hasItemMeta()) {
            return null;
        }
        return stack.getItemMeta().getPersistentDataContainer().get(rewardIdKey, PersistentDataType.STRING);
    }

    /**
     * Returns null for empty or meta-less items and for items without a control id tag.
     */
    private String controlId(ItemStack stack) {
        if (ItemUtil.isEmpty(stack) || !stack.hasItemMeta()) {
            return null;
        }
        return stack.getItemMeta().getPersistentDataContainer().get(controlKey, PersistentDataType.STRING);
    }

    /**
     * Rebuilds rewards and decorations from what is in the top inventory. Slots are scanned in
     * index order, so preview and animation order follow slot position from the top left. Any
     * other item, including one brought in from the player's inventory, becomes a decoration that
     * keeps only its material, display name and lore.
     */
    private void applyFromInventory() {
        // Both maps are cleared first, so an item that has been moved away or removed leaves no
        // stale entry behind.
        working.getRewardSlots().clear();
        working.getDecorations().clear();
        // Only rewards that still exist in the crate advance the counter; tagged rewards in slots
        // 3, 10 and 11 get preview and animation orders 0, 1 and 2.
        int order = 0;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (isControlArea(slot)) {
                continue;
            }
            ItemStack stack = inventory.getItem(slot);
            if (ItemUtil.isEmpty(stack)) {
                continue;
            }
            String type = itemType(stack);
            if (TYPE_CONTROL.equals(type)) {
                continue;
            }
            if (TYPE_REWARD.equals(type)) {
                String id = rewardId(stack);
                if (id == null) {
                    continue;
                }
                // If a reward id is found again at a later slot, that slot replaces the earlier
                // one in the map.
                working.getRewardSlots().put(id, slot);
                Reward reward = crate.getReward(id);
                if (reward != null) {
                    reward.setPreviewSlot(slot);
                    reward.setPreviewVisible(true);
                    reward.setPreviewOrder(order);
                    reward.setAnimationOrder(order);
                    order++;
                }
                continue;
            }
            // Default name is a single space, which is kept when the item has no display name.
            PreviewDecoration decoration = new PreviewDecoration(stack.getType(), " ");
            if (stack.hasItemMeta() && stack.getItemMeta().displayName() != null) {
                decoration.setName(TextUtil.toAmpersand(stack.getItemMeta().displayName()));
            }
            if (stack.hasItemMeta() && stack.getItemMeta().lore() != null) {
                decoration.setLore(stack.getItemMeta().lore().stream().map(TextUtil::toAmpersand).toList());
            }
            working.getDecorations().put(slot, decoration);
        }
        // Second pass over all crate rewards: a reward not found in the grid is hidden with slot
        // -1, so taking a reward out of the grid hides it from the preview.
        for (Reward reward : crate.getRewards()) {
            if (!working.getRewardSlots().containsKey(reward.getId())) {
                reward.setPreviewVisible(false);
                reward.setPreviewSlot(-1);
            } else {
                reward.setPreviewVisible(true);
                reward.setPreviewSlot(working.getRewardSlots().get(reward.getId()));
            }
        }
        // After a read-back the layout is always CUSTOM with the CUSTOM template, because slots
        // now come from where the items lie.
        working.setLayoutMode(PreviewLayoutMode.CUSTOM);
        working.setTemplate(PreviewTemplate.CUSTOM);
        working.setSize(inventory.getSize());
    }

    /**
     * Reads the grid, writes the working settings into the crate, saves the crate through the
     * crate manager and marks the session saved.
     */
    private void persist() {
        applyFromInventory();
        working.copyTo(crate.getPreviewSettings());
        plugin.getCrateManager().save(crate);
        saved = true;
    }

    /** Puts back the crate's preview settings and its rewards' preview fields as they were at open. */
    private void restore() {
        original.copyTo(crate.getPreviewSettings());
        for (Reward copy : originalRewards) {
            Reward reward = crate.getReward(copy.getId());
            if (reward != null) {
                reward.setPreviewVisible(copy.isPreviewVisible());
                reward.setPreviewSlot(copy.getPreviewSlot());
                reward.setPreviewOrder(copy.getPreviewOrder());
                reward.setAnimationOrder(copy.getAnimationOrder());
            }
        }
    }

    /** Reopens the editor on the crate's settings, keeping what cancel and back go back to. */
    private void reopen(Player player) {
        player.openInventory(new AdminPreviewEditorGui(plugin, crate, original, originalRewards).getInventory());
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public boolean allowTopInventoryEdit() {
        return true;
    }

    @Override
    public boolean allowPlayerInventoryClick() {
        return true;
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        // Clicks from non-players and clicks outside any inventory are cancelled; raw slots below
        // the top size belong to the editor, the rest to the player's inventory.
        if (!(event.getWhoClicked() instanceof Player player)) {
            event.setCancelled(true);
            return;
        }
        if (event.getClickedInventory() == null) {
            event.setCancelled(true);
            return;
        }
        int raw = event.getRawSlot();
        boolean top = raw < inventory.getSize();
        // Clicks on the control row are always cancelled and handled by the button in that slot.
        if (top && isControlArea(raw)) {
            event.setCancelled(true);
            handleControl(player, inventory.getItem(raw));
            return;
        }
        if (top) {
            // A placement armed by the decor button takes the next non-shift click on a top slot.
            // The metadata is removed before the material is checked, so an unknown material name
            // only disarms. Whatever was in the slot is replaced, so a reward there leaves the
            // grid and is hidden at the next read-back.
            if (player.hasMetadata("lukycrates_preview_decor") && !event.isShiftClick()) {
                event.setCancelled(true);
                String matName = player.getMetadata("lukycrates_preview_decor").get(0).asString();
                Material mat = Material.matchMaterial(matName);
                String name = player.hasMetadata("lukycrates_preview_decor_name")
                        ? player.getMetadata("lukycrates_preview_decor_name").get(0).asString()
                        : " ";
                player.removeMetadata("lukycrates_preview_decor", plugin);
                player.removeMetadata("lukycrates_preview_decor_name", plugin);
                if (mat != null) {
                    PreviewDecoration decoration = new PreviewDecoration(mat, name);
                    working.getDecorations().put(raw, decoration);
                    inventory.setItem(raw, tagDecoration(decorationItem(decoration)));
                    plugin.getMessageManager().sendRaw(player, "&aDekorace umístěna do slotu " + raw + ".");
                }
                return;
            }
            ItemStack current = inventory.getItem(raw);
            // An item carrying the control tag outside the bottom row still works as its button
            // and cannot be picked up.
            if (TYPE_CONTROL.equals(itemType(current))) {
                event.setCancelled(true);
                handleControl(player, current);
                return;
            }
            // Shift-clicks in the editor are cancelled so items are not moved in bulk between the
            // two inventories.
            if (event.isShiftClick()) {
                event.setCancelled(true);
                return;
            }
            // The drop keys delete the item from the slot instead of throwing it into the world; a
            // reward deleted this way is hidden at the next read-back.
            if (event.getClick() == ClickType.DROP || event.getClick() == ClickType.CONTROL_DROP) {
                event.setCancelled(true);
                inventory.setItem(raw, null);
                return;
            }
            // Number-key and hotbar swaps are cancelled; ordinary pick up, place and cursor swaps
            // go ahead, and they are how the layout is changed.
            if (event.getClick() == ClickType.NUMBER_KEY
                    || event.getAction() == InventoryAction.HOTBAR_SWAP
                    || event.getAction() == InventoryAction.HOTBAR_MOVE_AND_READD) {
                event.setCancelled(true);
            }
            return;
        }
        // In the player's inventory only shift-clicks are cancelled, so an item can be carried
        // into the grid, where it is read back as a decoration.
        if (event.isShiftClick()) {
            event.setCancelled(true);
        }
    }

    /**
     * Dispatches on the control id stored on the clicked item; untagged items and unknown ids do
     * nothing.
     */
    private void handleControl(Player player, ItemStack stack) {
        String id = controlId(stack);
        if (id == null) {
            return;
        }
        switch (id) {
            case "save" -> {
                persist();
                plugin.getMessageManager().send(player, "saved");
                // Set as well so the close caused by opening the crate editor is treated as
                // intended.
                discarding = true;
                AdminCrateEditGui.open(plugin, player, crate);
            }
            case "cancel", "back" -> {
                // Set before the crate editor opens, since that open closes this inventory and
                // runs onClose.
                discarding = true;
                // Size, info, auto and template may already have changed the crate in memory.
                restore();
                plugin.getMessageManager().sendRaw(player, "&eZměny preview editoru zrušeny.");
                AdminCrateEditGui.open(plugin, player, crate);
            }
            // Switches to automatic layout: clears manual reward slots, sets every reward to slot
            // -1 and visible, and draws the SIMPLE_BORDER template without its control-row pieces.
            // The crate settings stay unchanged until save, though the reward fields are changed
            // in place.
            case "auto" -> {
                working.setLayoutMode(PreviewLayoutMode.AUTO);
                working.setTemplate(PreviewTemplate.SIMPLE_BORDER);
                working.getRewardSlots().clear();
                for (Reward reward : crate.getRewards()) {
                    reward.setPreviewSlot(-1);
                    reward.setPreviewVisible(true);
                }
                working.applyTemplateBorder();
                for (int slot : controlAreaSlots()) {
                    working.getDecorations().remove(slot);
                }
                render();
                plugin.getMessageManager().sendRaw(player, "&aAutomatické rozložení připraveno. Ulož tlačítkem Uložit.");
            }
            // Asks for a size in chat. The number is clamped to 27..54 and then rounded down to a
            // multiple of 9: "40" gives 36, "100" gives 54, "5" gives 27, and non-numeric text
            // sends invalid-number. The grid is read first so current placements carry over.
            case "size" -> plugin.getChatInputListener().requestRaw(player, "&aNapiš velikost GUI (27/36/45/54):", text -> {
                try {
                    int size = Integer.parseInt(text.trim());
                    if (size < 27) {
                        size = 27;
                    }
                    if (size > 54) {
                        size = 54;
                    }
                    size = (size / 9) * 9;
                    applyFromInventory();
                    working.setSize(size);
                    working.copyTo(crate.getPreviewSettings());
                    discarding = true;
                    // A new editor is needed because an inventory's size is fixed when it is
                    // created.
                    reopen(player);
                } catch (NumberFormatException ex) {
                    plugin.getMessageManager().send(player, "invalid-number", plugin.getMessageManager().map("input", text));
                }
            });
            case "decor" -> {
                // Arms placement with only the held item's material and the working decoration
                // name; its lore and amount are not kept. With an empty hand nothing is armed.
                ItemStack hand = player.getInventory().getItemInMainHand();
                if (ItemUtil.isEmpty(hand)) {
                    plugin.getMessageManager().sendRaw(player, "&cDrž dekorativní item v ruce a klikni na slot v editoru.");
                    return;
                }
                player.setMetadata("lukycrates_preview_decor", new FixedMetadataValue(plugin, hand.getType().name()));
                player.setMetadata("lukycrates_preview_decor_name", new FixedMetadataValue(plugin, working.getDecorationName()));
                plugin.getMessageManager().sendRaw(player, "&aTeď klikni levým tlačítkem na slot, kam chceš dekoraci.");
            }
            case "info" -> {
                // The held item, if any, supplies only the material. The button goes into the last
                // slot above the control row: with 27 slots, infoSlot is 18 and min(18, 17) gives
                // 17; with 54 slots it is 44.
                ItemStack hand = player.getInventory().getItemInMainHand();
                PreviewButton info = working.getInfoButton().copy();
                if (!ItemUtil.isEmpty(hand)) {
                    info.setMaterial(hand.getType());
                }
                int infoSlot = Math.max(0, inventory.getSize() - 9);
                info.setSlot(Math.min(infoSlot, inventory.getSize() - 10));
                working.setInfoButton(info);
                applyFromInventory();
                // The settings are written to the crate before the chat prompt, so the name can be
                // set on the crate's own info button and the reopened editor picks both up.
                working.copyTo(crate.getPreviewSettings());
                plugin.getChatInputListener().requestRaw(player, "&aNapiš název info itemu (& kódy OK):", text -> {
                    crate.getPreviewSettings().getInfoButton().setName(text);
                    discarding = true;
                    plugin.getMessageManager().sendRaw(player, "&aInfo item nastaven. Nezapomeň uložit.");
                    reopen(player);
                });
            }
            case "template" -> {
                PreviewTemplate[] values = PreviewTemplate.values();
                // Cycles through the templates in declaration order and wraps from the last back
                // to the first.
                PreviewTemplate next = values[(working.getTemplate().ordinal() + 1) % values.length];
                // Rewards moved by hand keep their places and order.
                applyFromInventory();
                working.setTemplate(next);
                // Border templates redraw their border and drop any pieces in the control row;
                // NONE clears all decorations; CUSTOM keeps the decorations read from the grid.
                if (next != PreviewTemplate.CUSTOM && next != PreviewTemplate.NONE) {
                    working.applyTemplateBorder();
                    for (int slot : controlAreaSlots()) {
                        working.getDecorations().remove(slot);
                    }
                } else if (next == PreviewTemplate.NONE) {
                    working.getDecorations().clear();
                }
                working.setLayoutMode(next == PreviewTemplate.CUSTOM ? PreviewLayoutMode.CUSTOM : PreviewLayoutMode.AUTO);
                render();
            }
            case "preview" -> {
                // The crate's live settings are overwritten so the player view shows the current
                // grid; cancel or back later still restores the snapshot.
                applyFromInventory();
                working.copyTo(crate.getPreviewSettings());
                CratePreviewHolder.open(plugin, player, crate);
            }
            default -> { }
        }
    }

    @Override
    public void onDrag(InventoryDragEvent event) {
        // Raw slots at or past the top size are in the player's inventory; a drag touching any
        // control slot is cancelled as a whole.
        for (int slot : event.getRawSlots()) {
            if (slot < inventory.getSize() && isControlArea(slot)) {
                event.setCancelled(true);
                return;
            }
        }
    }

    @Override
    public void onClose(InventoryCloseEvent event) {
        // Closing after a save or a switch to another GUI needs no warning.
        if (!saved && !discarding && event.getPlayer() instanceof Player player) {
            plugin.getMessageManager().sendRaw(player, "&ePreview Editor zavřen bez uložení — změny nebyly uloženy.");
        }
        if (event.getPlayer() instanceof Player cursorPlayer) {
            // Tagged editor items left on the cursor are removed so they do not stay with the
            // player after any close.
            ItemStack cursor = cursorPlayer.getItemOnCursor();
            // Only items carrying one of the three editor tags are cleared; any other item on the
            // cursor stays with the player.
            if (!ItemUtil.isEmpty(cursor)
                    && (TYPE_REWARD.equals(itemType(cursor))
                    || TYPE_CONTROL.equals(itemType(cursor))
                    || TYPE_DECORATION.equals(itemType(cursor)))) {
                cursorPlayer.setItemOnCursor(null);
            }
        }
    }
}
