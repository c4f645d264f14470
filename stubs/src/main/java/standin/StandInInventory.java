// Stand-in for the Paper server: an inventory.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** Slots holding stacks: setItem stores a copy, getItem gives the stored stack itself (or null). */
public class StandInInventory implements Inventory {
    private final ItemStack[] slots;
    private final InventoryHolder holder;
    private final Component title;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public StandInInventory(InventoryHolder holder, int size, Component title) {
        this.slots = new ItemStack[size];
        this.holder = holder;
        this.title = title;
    }

    /** The title a view of it shows. */
    public Component title() {
        return title;
    }

    /** Who has it open. */
    public List<HumanEntity> viewers() {
        return viewers;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack stack = slots[index];
        if (stack != null && stack.isEmpty()) {
            slots[index] = null;
            return null;
        }
        return stack;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.isEmpty() ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack rest = addTo(items[i].clone(), storageSlots());
            if (rest != null) {
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /** The slots addItem may fill, in order. */
    protected int[] storageSlots() {
        int[] order = new int[slots.length];
        Arrays.setAll(order, i -> i);
        return order;
    }

    /** Puts the stack into similar stacks, then empty slots, in the given order; returns what is left. */
    ItemStack addTo(ItemStack stack, int[] order) {
        int max = stack.getMaxStackSize();
        for (int pass = 0; pass < 2 && stack.getAmount() > 0; pass++) {
            for (int slot : order) {
                ItemStack here = getItem(slot);
                if (pass == 0 && here != null && here.isSimilar(stack) && here.getAmount() < max) {
                    int move = Math.min(max - here.getAmount(), stack.getAmount());
                    here.setAmount(here.getAmount() + move);
                    stack.setAmount(stack.getAmount() - move);
                } else if (pass == 1 && here == null) {
                    int move = Math.min(max, stack.getAmount());
                    ItemStack put = stack.clone();
                    put.setAmount(move);
                    setItem(slot, put);
                    stack.setAmount(stack.getAmount() - move);
                }
                if (stack.getAmount() <= 0) {
                    break;
                }
            }
        }
        return stack.getAmount() > 0 ? stack : null;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    @Override
    public void clear() {
        Arrays.fill(slots, null);
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }
}
