// Stand-in for the Paper API: only what LukyCrates calls.
package org.bukkit.inventory;

import java.util.HashMap;

/**
 * Slots of item stacks. As in Bukkit, setItem stores a copy and getItem gives the stored stack
 * itself, so changing its amount or meta changes the slot.
 */
public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    /** Fills similar stacks first, then empty slots; what does not fit comes back by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    ItemStack[] getContents();

    void clear();

    InventoryHolder getHolder();
}
