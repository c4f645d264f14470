// Stand-in for the Paper server: an open inventory view.
package standin;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Raw slots as in the game: the top inventory first, then the player's slots 9-35, then the hotbar
 * 0-8.
 */
public final class StandInView implements InventoryView {
    private final StandInPlayer player;
    private final StandInInventory top;
    private final Component title;

    StandInView(StandInPlayer player, StandInInventory top) {
        this.player = player;
        this.top = top;
        this.title = top.title();
    }

    @Override
    public StandInInventory getTopInventory() {
        return top;
    }

    @Override
    public StandInPlayerInventory getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public StandInPlayer getPlayer() {
        return player;
    }

    @Override
    public Component title() {
        return title;
    }

    @Override
    public Inventory getInventory(int rawSlot) {
        // Bukkit returns null only for raw slots -999 and -1 and throws for other negative or too
        // large slots; this stub returns null for all of them.
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    @Override
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) {
            return rawSlot;
        }
        int slot = rawSlot - top.getSize();
        return slot < 27 ? slot + 9 : slot - 27;
    }

    @Override
    public ItemStack getItem(int rawSlot) {
        Inventory inventory = getInventory(rawSlot);
        return inventory == null ? null : inventory.getItem(convertSlot(rawSlot));
    }

    @Override
    public void setItem(int rawSlot, ItemStack item) {
        Inventory inventory = getInventory(rawSlot);
        if (inventory != null) {
            inventory.setItem(convertSlot(rawSlot), item);
        } else if (item != null) {
            player.getWorld().dropItemNaturally(player.getLocation(), item);
        }
    }

    @Override
    public ItemStack getCursor() {
        return player.getItemOnCursor();
    }

    /** The top inventory's slots and the player's 36. */
    public int countSlots() {
        return top.getSize() + 36;
    }
}
