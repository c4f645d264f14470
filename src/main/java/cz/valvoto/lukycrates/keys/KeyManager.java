/*
 * Identifies, counts, takes and gives crate keys for players. Physical keys are items marked in
 * their persistent data container, and virtual keys are per-player counts kept in
 * PlayerDataStorage by UUID. tagPhysicalKey writes the marks that getKeyCrateId later reads, and
 * isPhysicalKey, countPhysicalKeys and takePhysicalKey all build on getKeyCrateId. consumeKey
 * spends one key, physical before virtual, and reports which kind it spent so that refundKey can
 * give back the same kind.
 */
package cz.valvoto.lukycrates.keys;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.crates.Crate;
import cz.valvoto.lukycrates.crates.CrateItemService;
import cz.valvoto.lukycrates.storage.PlayerDataStorage;
import cz.valvoto.lukycrates.utils.ItemUtil;

import java.util.Locale;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class KeyManager {

    private final LukyCratesPlugin plugin;
    private final PlayerDataStorage playerDataStorage;
    /**
     * The crate id is stored under three keys (crate_key, crate_id, key_id), and getKeyCrateId
     * accepts any one of them.
     */
    private final NamespacedKey crateKey;
    private final NamespacedKey itemTypeKey;
    private final NamespacedKey crateIdKey;
    private final NamespacedKey keyIdKey;

    /**
     * Type value written by tagPhysicalKey. getKeyCrateId also accepts
     * CrateItemService.ITEM_TYPE_KEY, and both are compared without regard to case.
     */
    public static final String ITEM_TYPE_PHYSICAL_KEY = "physical_key";

    public KeyManager(LukyCratesPlugin plugin, PlayerDataStorage playerDataStorage) {
        this.plugin = plugin;
        this.playerDataStorage = playerDataStorage;
        this.crateKey = new NamespacedKey(plugin, "crate_key");
        this.itemTypeKey = new NamespacedKey(plugin, "item_type");
        this.crateIdKey = new NamespacedKey(plugin, "crate_id");
        this.keyIdKey = new NamespacedKey(plugin, "key_id");
    }

    public NamespacedKey getCrateKey() {
        return crateKey;
    }

    public NamespacedKey getItemTypeKey() {
        return itemTypeKey;
    }

    public NamespacedKey getCrateIdKey() {
        return crateIdKey;
    }

    public NamespacedKey getKeyIdKey() {
        return keyIdKey;
    }

    /**
     * Returns a tagged copy and leaves the given stack untouched. An empty stack comes back as the
     * same object, and a stack without meta comes back as an untagged copy. The id is lower-cased
     * with Locale.ROOT and written to all three id keys, so crateId must not be null.
     */
    public ItemStack tagPhysicalKey(ItemStack stack, String crateId) {
        if (ItemUtil.isEmpty(stack)) {
            return stack;
        }
        ItemStack clone = stack.clone();
        ItemMeta meta = clone.getItemMeta();
        if (meta == null) {
            return clone;
        }
        String id = crateId.toLowerCase(Locale.ROOT);
        meta.getPersistentDataContainer().set(itemTypeKey, PersistentDataType.STRING, ITEM_TYPE_PHYSICAL_KEY);
        meta.getPersistentDataContainer().set(crateIdKey, PersistentDataType.STRING, id);
        meta.getPersistentDataContainer().set(crateKey, PersistentDataType.STRING, id);
        meta.getPersistentDataContainer().set(keyIdKey, PersistentDataType.STRING, id);
        clone.setItemMeta(meta);
        return clone;
    }

    /**
     * Matches the crate id ignoring case, so a key tagged "vote" matches crate id "Vote".
     */
    public boolean isPhysicalKey(ItemStack stack, String crateId) {
        String id = getKeyCrateId(stack);
        return id != null && id.equalsIgnoreCase(crateId);
    }

    public String getKeyCrateId(ItemStack stack) {
        if (ItemUtil.isEmpty(stack)) {
            return null;
        }
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return null;
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String type = pdc.get(itemTypeKey, PersistentDataType.STRING);
        // Items with no type tag still pass and are judged by their id tags alone. Only a type tag
        // with some other value rules the item out.
        if (type != null && !ITEM_TYPE_PHYSICAL_KEY.equalsIgnoreCase(type) && !CrateItemService.ITEM_TYPE_KEY.equalsIgnoreCase(type)) {
            return null;
        }
        // Falls back from crate_id to key_id to crate_key, and returns null when none is set.
        String id = pdc.get(crateIdKey, PersistentDataType.STRING);
        if (id == null) {
            id = pdc.get(keyIdKey, PersistentDataType.STRING);
        }
        if (id == null) {
            id = pdc.get(crateKey, PersistentDataType.STRING);
        }
        return id;
    }

    public int countPhysicalKeys(Player player, String crateId) {
        int total = 0;
        // Sums the amounts of every matching stack in each slot that getContents returns, not just
        // the held item.
        for (ItemStack content : player.getInventory().getContents()) {
            if (isPhysicalKey(content, crateId)) {
                total += content.getAmount();
            }
        }
        return total;
    }

    public boolean takePhysicalKey(Player player, String crateId, int amount) {
        if (amount <= 0) {
            return true;
        }
        // Checks the total first, so an inventory with too few keys is left unchanged rather than
        // partly drained. Example: amount 3 with matching stacks of 2 and 5 clears the first slot
        // and leaves 4 in the second.
        if (countPhysicalKeys(player, crateId) < amount) {
            return false;
        }
        int remaining = amount;
        ItemStack[] contents = player.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack stack = contents[i];
            if (!isPhysicalKey(stack, crateId)) {
                continue;
            }
            int take = Math.min(remaining, stack.getAmount());
            int left = stack.getAmount() - take;
            if (left <= 0) {
                player.getInventory().setItem(i, null);
            } else {
                stack.setAmount(left);
            }
            remaining -= take;
            if (remaining <= 0) {
                break;
            }
        }
        // Resends the inventory to the client after the slot changes.
        player.updateInventory();
        return remaining <= 0;
    }

    public void givePhysicalKeys(Player player, Crate crate, int amount) {
        if (amount <= 0) {
            return;
        }
        // The key stack is built by the crate manager with the requested amount. Whatever addItem
        // cannot fit is dropped at the player's feet instead of being lost.
        ItemStack key = plugin.getCrateManager().createPhysicalKey(crate, amount, null, "givePhysicalKeys");
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(key);
        for (ItemStack left : leftover.values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), left);
        }
    }

    public int getVirtualKeys(Player player, String crateId) {
        return playerDataStorage.getVirtualKeys(player.getUniqueId(), crateId);
    }

    public void setVirtualKeys(Player player, String crateId, int amount) {
        playerDataStorage.setVirtualKeys(player.getUniqueId(), crateId, amount);
    }

    /**
     * Reads and then writes through the storage, using plain int addition.
     */
    public void addVirtualKeys(Player player, String crateId, int amount) {
        int current = getVirtualKeys(player, crateId);
        setVirtualKeys(player, crateId, current + amount);
    }

    /**
     * Refuses without any change when the stored count is below amount, so for a positive amount
     * the count never drops below zero through this method.
     */
    public boolean takeVirtualKeys(Player player, String crateId, int amount) {
        int current = getVirtualKeys(player, crateId);
        if (current < amount) {
            return false;
        }
        setVirtualKeys(player, crateId, current - amount);
        return true;
    }

    /**
     * Tries the main-hand key first, then any key elsewhere in the inventory, then one virtual
     * key. takePhysicalKey removes from the first matching slot in inventory order, which need not
     * be the hand slot.
     */
    public KeyConsumeResult consumeKey(Player player, Crate crate) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (isPhysicalKey(hand, crate.getId()) && takePhysicalKey(player, crate.getId(), 1)) {
            return KeyConsumeResult.PHYSICAL;
        }
        if (countPhysicalKeys(player, crate.getId()) > 0 && takePhysicalKey(player, crate.getId(), 1)) {
            return KeyConsumeResult.PHYSICAL;
        }
        if (takeVirtualKeys(player, crate.getId(), 1)) {
            return KeyConsumeResult.VIRTUAL;
        }
        return KeyConsumeResult.NONE;
    }

    /**
     * Gives back one key of the kind consumeKey reported. A physical refund is a new key item from
     * the crate manager, and NONE does nothing.
     */
    public void refundKey(Player player, Crate crate, KeyConsumeResult result) {
        if (result == KeyConsumeResult.PHYSICAL) {
            givePhysicalKeys(player, crate, 1);
        } else if (result == KeyConsumeResult.VIRTUAL) {
            addVirtualKeys(player, crate.getId(), 1);
        }
    }

    /**
     * Which kind of key consumeKey spent; NONE means nothing was taken.
     */
    public enum KeyConsumeResult {
        PHYSICAL,
        VIRTUAL,
        NONE
    }
}
