/*
 * Creates and recognizes crate items: createCrateItem writes the lowercased crate id and the CRATE
 * type into each item's persistent data. isCrateItem, getCrateId and getCrate read those tags back
 * and resolve the crate through the plugin's crate manager. give and take move these items into
 * and out of a player's inventory, and takeOneFromHand uses up one from the main hand. The
 * constructor builds both NamespacedKeys once from the plugin, so the items made here and the
 * checks made here use the same keys. The display name and lore come from the crate's settings,
 * with crate placeholders filled in.
 */
package cz.valvoto.lukycrates.crates;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.utils.CratePlaceholders;
import cz.valvoto.lukycrates.utils.ItemUtil;
import cz.valvoto.lukycrates.utils.TextUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.GameMode;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Builds the physical crate item, detects crate items via PDC and gives/takes them.
 */
public final class CrateItemService {

    /**
     * Value stored under itemTypeKey on crate items; isCrateItem and getCrateId compare it
     * ignoring case.
     */
    public static final String ITEM_TYPE_CRATE = "CRATE";
    public static final String ITEM_TYPE_KEY = "KEY";

    private final LukyCratesPlugin plugin;
    private final NamespacedKey crateIdKey;
    private final NamespacedKey itemTypeKey;

    public CrateItemService(LukyCratesPlugin plugin) {
        this.plugin = plugin;
        // Both keys are namespaced to the plugin, so the readers below find the tags written by
        // createCrateItem only while these key names stay the same.
        this.crateIdKey = new NamespacedKey(plugin, "crate_id");
        this.itemTypeKey = new NamespacedKey(plugin, "item_type");
    }

    public NamespacedKey getCrateIdKey() {
        return crateIdKey;
    }

    public NamespacedKey getItemTypeKey() {
        return itemTypeKey;
    }

    /** Builds a crate item for the given crate and amount. */
    public ItemStack createCrateItem(Crate crate, int amount) {
        // The amount is clamped to 1–64: 0 gives a stack of 1 and 100 gives 64, and give goes
        // through this clamp too.
        ItemStack item = new ItemStack(crate.getCrateItemMaterial(), Math.max(1, Math.min(64, amount)));
        ItemMeta meta = item.getItemMeta();
        // Without item meta the bare stack is returned untagged, so isCrateItem will reject it.
        if (meta == null) {
            return item;
        }

        Map<String, String> ph = CratePlaceholders.of(crate);

        // display name
        String rawName = TextUtil.applyPlaceholders(crate.getCrateItemName(), ph);
        // A null or blank resolved name falls back to the crate's placeholder display name, so the
        // item never gets an empty name.
        if (rawName == null || rawName.isBlank()) {
            rawName = CratePlaceholders.displayName(crate);
        }

        // lore
        List<String> lore = crate.getCrateItemLore();
        if (lore != null && !lore.isEmpty()) {
            // Each lore line is parsed with placeholders and has italics turned off, since
            // Minecraft shows custom lore in italics by default; having no lore clears any
            // existing lore.
            List<Component> finalLore = TextUtil.parseLines(lore, ph).stream()
                    .map(line -> line
                            .decoration(TextDecoration.ITALIC, TextDecoration.State.FALSE))
                    .toList();
            meta.lore(finalLore);
        } else {
            meta.lore(null);
        }

        // custom model data
        if (crate.getCustomModelData() != null) {
            // Any error from setting custom model data is swallowed, so the item is still built
            // without it.
            try {
                meta.setCustomModelData(crate.getCustomModelData());
            } catch (Throwable ignored) { }
        }

        // metadata
        meta.getPersistentDataContainer().set(crateIdKey, PersistentDataType.STRING,
                crate.getId().toLowerCase(Locale.ROOT));
        // isCrateItem requires both tags; the id is lowercased to match the lowercase lookup in
        // CrateManager.getCrate.
        meta.getPersistentDataContainer().set(itemTypeKey, PersistentDataType.STRING, ITEM_TYPE_CRATE);

        if (crate.isCrateItemGlowing()) {
            ItemUtil.applyGlow(meta);
        }

        // Italics are turned off on the name as well, for the same reason as the lore.
        meta.displayName(TextUtil.parse(rawName)
                .decoration(TextDecoration.ITALIC, TextDecoration.State.FALSE));

        item.setItemMeta(meta);

        // In debug mode the meta is read back after setItemMeta, so the log shows the name the
        // stack actually holds.
        if (plugin.getConfigManager().getConfig().getBoolean("settings.debug", false)) {
            ItemMeta verify = item.getItemMeta();
            plugin.getLogger().info("[KeyDebug] crate-item-final="
                    + TextUtil.toAmpersand(verify == null ? null : verify.displayName()));
        }

        return item;
    }

    /** Checks whether the given item is a LukyCrates crate item. */
    public boolean isCrateItem(ItemStack item) {
        if (ItemUtil.isEmpty(item)) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String type = pdc.get(itemTypeKey, PersistentDataType.STRING);
        String id = pdc.get(crateIdKey, PersistentDataType.STRING);
        // A crate item needs the CRATE type (in any case) and a non-blank id; if either tag is
        // missing the result is false.
        return ITEM_TYPE_CRATE.equalsIgnoreCase(type) && id != null && !id.isBlank();
    }

    /** Returns the crate id stored in a crate item, or null. */
    public String getCrateId(ItemStack item) {
        if (ItemUtil.isEmpty(item)) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String type = pdc.get(itemTypeKey, PersistentDataType.STRING);
        // Unlike isCrateItem, a missing type tag is tolerated: an item carrying only crate_id
        // still returns that id, while any other type, such as KEY, returns null.
        if (type != null && !ITEM_TYPE_CRATE.equalsIgnoreCase(type)) {
            return null;
        }
        return pdc.get(crateIdKey, PersistentDataType.STRING);
    }

    /** Resolves the Crate object from a crate item, or null. */
    public Crate getCrate(ItemStack item) {
        String id = getCrateId(item);
        // The id resolves through CrateManager.getCrate, which lowercases it, so an unknown or
        // deleted crate yields null.
        return id == null ? null : plugin.getCrateManager().getCrate(id);
    }

    /** Gives a Crate Item to the player. */
    public void give(Player player, Crate crate, int amount) {
        if (player == null || crate == null || amount <= 0) {
            return;
        }
        ItemStack item = createCrateItem(crate, amount);
        // addItem returns the parts that did not fit; these are dropped at the player's location,
        // so nothing is lost when the inventory is full.
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(item);
        for (ItemStack drop : leftover.values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), drop);
        }
    }

    /** Removes physical crate items of the given crate from a player. Returns true if fully removed. */
    public boolean take(Player player, Crate crate, int amount) {
        // Null or non-positive input counts as nothing to take and reports success.
        if (player == null || crate == null || amount <= 0) {
            return true;
        }
        int remaining = amount;
        ItemStack[] contents = player.getInventory().getContents();
        // dry check first
        int available = 0;
        // The first pass only counts matching stacks, so nothing is removed unless the whole
        // amount is there: needing 5 with 3 present returns false and leaves the inventory
        // untouched.
        for (ItemStack stack : contents) {
            if (isCrateItem(stack) && crate.getId().equalsIgnoreCase(getCrateId(stack))) {
                available += stack.getAmount();
            }
        }
        if (available < amount) {
            return false;
        }
        for (int i = 0; i < contents.length; i++) {
            ItemStack stack = contents[i];
            if (isCrateItem(stack) && crate.getId().equalsIgnoreCase(getCrateId(stack))) {
                // Stacks are drained in slot order: with stacks of 3 and 4 and an amount of 5, the
                // first slot is emptied and the second drops to 2.
                int take = Math.min(remaining, stack.getAmount());
                int newAmount = stack.getAmount() - take;
                if (newAmount <= 0) {
                    player.getInventory().setItem(i, null);
                } else {
                    stack.setAmount(newAmount);
                }
                remaining -= take;
                if (remaining <= 0) {
                    break;
                }
            }
        }
        // Resyncs the client's view after the slot changes.
        player.updateInventory();
        return true;
    }

    /**
     * Consumes one crate item held in the main hand; players in creative mode keep it.
     * Returns true if the held item is a crate item.
     */
    public boolean takeOneFromHand(Player player) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (!isCrateItem(hand)) {
            return false;
        }
        // Creative players pass the check but keep the item.
        if (player.getGameMode() == GameMode.CREATIVE) {
            return true;
        }
        int amount = hand.getAmount();
        // Taking the last item empties the hand slot instead of leaving a zero-size stack.
        if (amount <= 1) {
            player.getInventory().setItemInMainHand(null);
        } else {
            hand.setAmount(amount - 1);
        }
        return true;
    }

    /** Exposes the placeholder map for a crate. */
    public Map<String, String> placeholders(Crate crate) {
        return CratePlaceholders.of(crate);
    }

    /**
     * Parses the configured crate item name with placeholders, without createCrateItem's
     * blank-name fallback or its italics change.
     */
    public Component displayName(Crate crate) {
        return TextUtil.parse(crate.getCrateItemName(), CratePlaceholders.of(crate));
    }
}
