// Stand-in for the Paper server: clicks and drags in an open inventory, as the game does them.
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** Fires the click or drag event; when it stays uncancelled, moves the stacks between slots and cursor. */
final class Clicks {
    private Clicks() {
    }

    /** A click on a raw slot of the open view (-999 is outside the window); key is the hotbar key for NUMBER_KEY. */
    static void click(StandInServer server, StandInPlayer player, int raw, ClickType click, int key) {
        StandInView view = player.openView();
        if (view == null) {
            server.print("click: " + player.getName() + " has no inventory open");
            return;
        }
        InventoryAction action = actionFor(player, view, raw, click, key);
        InventoryClickEvent event = new InventoryClickEvent(view, raw, click, action);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled() && player.openView() == view) {
            apply(player, view, raw, action, key);
        }
    }

    private static boolean empty(ItemStack stack) {
        return stack == null || stack.isEmpty();
    }

    private static InventoryAction actionFor(StandInPlayer player, StandInView view, int raw, ClickType click, int key) {
        ItemStack current = raw == InventoryView.OUTSIDE ? null : view.getItem(raw);
        ItemStack cursor = player.getItemOnCursor();
        switch (click) {
            case LEFT, RIGHT -> {
                boolean left = click == ClickType.LEFT;
                if (raw == InventoryView.OUTSIDE) {
                    return empty(cursor) ? InventoryAction.NOTHING : left ? InventoryAction.DROP_ALL_CURSOR : InventoryAction.DROP_ONE_CURSOR;
                }
                if (empty(current)) {
                    return empty(cursor) ? InventoryAction.NOTHING : left ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_ONE;
                }
                if (empty(cursor)) {
                    return left ? InventoryAction.PICKUP_ALL : InventoryAction.PICKUP_HALF;
                }
                if (!current.isSimilar(cursor)) {
                    return InventoryAction.SWAP_WITH_CURSOR;
                }
                int room = current.getMaxStackSize() - current.getAmount();
                if (room <= 0) {
                    return InventoryAction.NOTHING;
                }
                return !left ? InventoryAction.PLACE_ONE : cursor.getAmount() <= room ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_SOME;
            }
            case SHIFT_LEFT, SHIFT_RIGHT -> {
                return empty(current) ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
            }
            case NUMBER_KEY -> {
                ItemStack hotbar = player.getInventory().getItem(key);
                if (!empty(current)) {
                    return empty(hotbar) || view.getInventory(raw) == player.getInventory()
                            ? InventoryAction.HOTBAR_SWAP : InventoryAction.HOTBAR_MOVE_AND_READD;
                }
                return empty(hotbar) ? InventoryAction.NOTHING : InventoryAction.HOTBAR_SWAP;
            }
            case MIDDLE -> {
                return player.getGameMode() == GameMode.CREATIVE && !empty(current) && empty(cursor)
                        ? InventoryAction.CLONE_STACK : InventoryAction.NOTHING;
            }
            case DROP, CONTROL_DROP -> {
                return empty(current) ? InventoryAction.NOTHING
                        : click == ClickType.DROP ? InventoryAction.DROP_ONE_SLOT : InventoryAction.DROP_ALL_SLOT;
            }
            // Any other click type gives NOTHING here, including the game's double click, which
            // gathers matching stacks onto the cursor.
            default -> {
                return InventoryAction.NOTHING;
            }
        }
    }

    private static ItemStack withAmount(ItemStack stack, int amount) {
        ItemStack copy = stack.clone();
        copy.setAmount(amount);
        return copy;
    }

    private static void apply(StandInPlayer player, StandInView view, int raw, InventoryAction action, int key) {
        ItemStack current = raw == InventoryView.OUTSIDE ? null : view.getItem(raw);
        ItemStack cursor = empty(player.getItemOnCursor()) ? null : player.getItemOnCursor().clone();
        switch (action) {
            case PICKUP_ALL -> {
                player.setItemOnCursor(current);
                view.setItem(raw, null);
            }
            case PICKUP_HALF -> {
                int take = (current.getAmount() + 1) / 2;
                player.setItemOnCursor(withAmount(current, take));
                view.setItem(raw, withAmount(current, current.getAmount() - take));
            }
            case PLACE_ALL, PLACE_SOME, PLACE_ONE -> {
                int have = empty(current) ? 0 : current.getAmount();
                int move = action == InventoryAction.PLACE_ONE ? 1 : Math.min(cursor.getAmount(), cursor.getMaxStackSize() - have);
                view.setItem(raw, withAmount(cursor, have + move));
                player.setItemOnCursor(withAmount(cursor, cursor.getAmount() - move));
            }
            case SWAP_WITH_CURSOR -> {
                ItemStack slot = current.clone();
                view.setItem(raw, cursor);
                player.setItemOnCursor(slot);
            }
            case MOVE_TO_OTHER_INVENTORY -> {
                boolean fromTop = raw < view.getTopInventory().getSize();
                ItemStack rest;
                if (fromTop) {
                    // Into the player's inventory from the end of the hotbar backwards, then the rest backwards.
                    int[] order = new int[36];
                    for (int i = 0; i < 9; i++) {
                        order[i] = 8 - i;
                    }
                    for (int i = 0; i < 27; i++) {
                        order[9 + i] = 35 - i;
                    }
                    rest = view.getBottomInventory().addTo(current.clone(), order);
                } else {
                    int[] order = new int[view.getTopInventory().getSize()];
                    for (int i = 0; i < order.length; i++) {
                        order[i] = i;
                    }
                    rest = view.getTopInventory().addTo(current.clone(), order);
                }
                view.setItem(raw, rest);
            }
            // Bukkit describes HOTBAR_MOVE_AND_READD as moving the clicked stack to the hotbar and
            // re-adding the hotbar stack to the player's inventory. Here it is the same plain swap
            // as HOTBAR_SWAP.
            case HOTBAR_SWAP, HOTBAR_MOVE_AND_READD -> {
                ItemStack hotbar = player.getInventory().getItem(key);
                ItemStack slot = current == null ? null : current.clone();
                view.setItem(raw, hotbar);
                player.getInventory().setItem(key, slot);
            }
            case CLONE_STACK -> player.setItemOnCursor(withAmount(current, current.getMaxStackSize()));
            case DROP_ONE_SLOT, DROP_ALL_SLOT -> {
                int drop = action == InventoryAction.DROP_ONE_SLOT ? 1 : current.getAmount();
                player.getWorld().dropItemNaturally(player.getLocation(), withAmount(current, drop));
                view.setItem(raw, withAmount(current, current.getAmount() - drop));
            }
            case DROP_ALL_CURSOR, DROP_ONE_CURSOR -> {
                int drop = action == InventoryAction.DROP_ONE_CURSOR ? 1 : cursor.getAmount();
                player.getWorld().dropItemNaturally(player.getLocation(), withAmount(cursor, drop));
                player.setItemOnCursor(withAmount(cursor, cursor.getAmount() - drop));
            }
            default -> {
            }
        }
    }

    /** A left drag: the cursor split evenly over the raw slots that can take it. */
    static void drag(StandInServer server, StandInPlayer player, List<Integer> raws) {
        StandInView view = player.openView();
        ItemStack cursor = player.getItemOnCursor();
        if (view == null || empty(cursor)) {
            server.print("drag: " + player.getName() + (view == null ? " has no inventory open" : " has nothing on the cursor"));
            return;
        }
        List<Integer> slots = raws.stream().distinct().filter(raw -> {
            ItemStack here = view.getItem(raw);
            return view.getInventory(raw) != null && (empty(here) || here.isSimilar(cursor) && here.getAmount() < here.getMaxStackSize());
        }).limit(cursor.getAmount()).toList();
        if (slots.isEmpty()) {
            return;
        }
        int each = cursor.getAmount() / slots.size();
        int left = cursor.getAmount();
        Map<Integer, ItemStack> newItems = new LinkedHashMap<>();
        for (int raw : slots) {
            ItemStack here = view.getItem(raw);
            int have = empty(here) ? 0 : here.getAmount();
            int put = Math.min(each, cursor.getMaxStackSize() - have);
            newItems.put(raw, withAmount(cursor, have + put));
            left -= put;
        }
        ItemStack newCursor = left > 0 ? withAmount(cursor, left) : null;
        InventoryDragEvent event = new InventoryDragEvent(view, newCursor, newItems);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled() && player.openView() == view) {
            newItems.forEach(view::setItem);
            player.setItemOnCursor(event.getCursor());
        }
    }
}
