// Stand-in for the Paper API: only what LukyCrates calls.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;

/** What a player has open: the top inventory over their own, addressed by raw slots. */
public interface InventoryView {
    int OUTSIDE = -999;

    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    Component title();

    /** The inventory a raw slot belongs to, or null outside the window. */
    Inventory getInventory(int rawSlot);

    /** The slot index within its own inventory. */
    int convertSlot(int rawSlot);

    ItemStack getItem(int rawSlot);

    void setItem(int rawSlot, ItemStack item);

    ItemStack getCursor();
}
