// Stand-in for the Paper API: only what LukyCrates calls.
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** The cursor spread over raw slots; an uncancelled drag puts the new items there. */
public class InventoryDragEvent extends InventoryInteractEvent {
    private final Map<Integer, ItemStack> addedItems;
    private final ItemStack newCursor;

    public InventoryDragEvent(InventoryView what, ItemStack newCursor, Map<Integer, ItemStack> slots) {
        super(what);
        this.newCursor = newCursor;
        this.addedItems = slots;
    }

    public Set<Integer> getRawSlots() {
        return addedItems.keySet();
    }

    /** What stays on the cursor (null when everything was spread). */
    public ItemStack getCursor() {
        return newCursor;
    }
}
