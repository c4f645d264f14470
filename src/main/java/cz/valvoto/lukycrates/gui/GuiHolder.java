/*
 * Inventory holder contract for custom menus: implementers supply the inventory and click
 * handling, while the defaults cancel drags, ignore closes, report player-inventory clicks and
 * top-inventory edits as not allowed, and open the holder's inventory for a player.
 */
package cz.valvoto.lukycrates.gui;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.InventoryHolder;

public interface GuiHolder extends InventoryHolder {
    void onClick(InventoryClickEvent event);

    default void onDrag(InventoryDragEvent event) {
        event.setCancelled(true);
    }

    default void onClose(InventoryCloseEvent event) {
    }

    default boolean allowPlayerInventoryClick() {
        return false;
    }

    default boolean allowTopInventoryEdit() {
        return false;
    }

    default void open(Player player) {
        player.openInventory(getInventory());
    }
}
