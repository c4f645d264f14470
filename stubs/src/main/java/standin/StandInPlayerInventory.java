// Stand-in for the Paper server: a player's inventory.
package standin;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** 36 slots (0-8 hotbar) and the held hotbar slot. */
public final class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    private final StandInPlayer player;
    private int heldSlot;

    StandInPlayerInventory(StandInPlayer player) {
        super(player, 36, Component.text("Inventory"));
        this.player = player;
    }

    @Override
    public StandInPlayer getHolder() {
        return player;
    }

    /** The held stack itself, or air with amount 0 when the hand is empty. */
    @Override
    public ItemStack getItemInMainHand() {
        ItemStack stack = getItem(heldSlot);
        return stack == null ? ItemStack.empty() : stack;
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }

    @Override
    public int getHeldItemSlot() {
        return heldSlot;
    }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        this.heldSlot = slot;
    }
}
