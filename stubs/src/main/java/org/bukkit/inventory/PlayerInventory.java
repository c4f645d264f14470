// Stand-in for the Paper API: only what LukyCrates calls.
package org.bukkit.inventory;

/** A player's 36 slots: 0-8 the hotbar, 9-35 the rest. */
public interface PlayerInventory extends Inventory {
    /** The held stack itself, or air with amount 0. */
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    int getHeldItemSlot();

    void setHeldItemSlot(int slot);
}
