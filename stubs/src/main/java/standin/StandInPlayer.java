// Stand-in for the Paper server: a player.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permission;

/**
 * A player: inventory, cursor, open view, game mode, sneaking, the block looked at, op and granted
 * permissions. Messages to them print as "[NAME] text".
 */
public final class StandInPlayer extends StandInEntity implements Player {
    private final String name;
    private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
    private final StandInView ownView;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private ItemStack cursor;
    private StandInView openView;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sneaking;
    private boolean op;
    private boolean online;
    private int[] lookAt;

    StandInPlayer(StandInServer server, String name, Location spawn) {
        super(server, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), spawn);
        this.name = name;
        this.ownView = new StandInView(this, new StandInInventory(this, 5, Component.text("Crafting")));
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    /** Grants (true) or denies (false) a permission; null takes the setting away. */
    public void setPermission(String node, Boolean value) {
        if (value == null) {
            permissions.remove(node.toLowerCase());
        } else {
            permissions.put(node.toLowerCase(), value);
        }
    }

    /** The block position the player looks at (the look verb), or null. */
    public void lookAt(int x, int y, int z) {
        this.lookAt = new int[] {x, y, z};
        double dx = x + 0.5 - location.getX();
        double dy = y + 0.5 - (location.getY() + 1.62);
        double dz = z + 0.5 - location.getZ();
        location.setYaw((float) Math.toDegrees(Math.atan2(-dx, dz)));
        location.setPitch((float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    /** The open view, or null when only the player's own inventory is open. */
    public StandInView openView() {
        return openView;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean isValid() {
        return online;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        this.op = value;
    }

    /** Granted or denied first; else every permission for ops; else what plugin.yml gives by default. */
    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node.toLowerCase());
        if (set != null) {
            return set;
        }
        Permission perm = server.getPluginManager().getPermission(node);
        // Unlike Bukkit, where a permission with the NOT_OP default is false for an op, this
        // returns true for any op. Granting a parent permission here also grants none of its
        // children.
        return perm == null ? op : perm.getDefault().getValue(op) || op;
    }

    @Override
    public void sendMessage(String message) {
        sendMessage(StandInServer.legacy(message));
    }

    @Override
    public void sendMessage(Component message) {
        server.printLines("[" + name + "] ", StandInServer.plain(message));
    }

    @Override
    public void sendActionBar(Component message) {
        server.printLines("[" + name + " actionbar] ", StandInServer.plain(message));
    }

    @Override
    public void showTitle(Title title) {
        server.printLines("[" + name + " title] ", StandInServer.plain(title.title()) + " / " + StandInServer.plain(title.subtitle()));
    }

    /** Moves the player and prints "[teleport] NAME to world x y z". */
    @Override
    public boolean teleport(Location target) {
        super.teleport(target);
        server.print("[teleport] " + name + " to " + StandInServer.where(target));
        // Fires no teleport event and always returns true; Paper fires PlayerTeleportEvent first
        // and returns false when that event is cancelled.
        return true;
    }

    @Override
    public StandInPlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public StandInView openInventory(Inventory top) {
        if (openView != null) {
            close(InventoryCloseEvent.Reason.OPEN_NEW);
        }
        // No InventoryOpenEvent is fired, so nothing can cancel the opening; on Paper a cancelled
        // open event makes this return null.
        openView = new StandInView(this, (StandInInventory) top);
        ((StandInInventory) top).viewers().add(this);
        return openView;
    }

    @Override
    public StandInView getOpenInventory() {
        return openView == null ? ownView : openView;
    }

    @Override
    public void closeInventory() {
        close(InventoryCloseEvent.Reason.PLUGIN);
    }

    /** Fires the close event; the cursor goes back into the inventory (what does not fit drops). */
    public void close(InventoryCloseEvent.Reason reason) {
        StandInView view = openView;
        if (view == null) {
            return;
        }
        server.getPluginManager().callEvent(new InventoryCloseEvent(view, reason));
        if (openView == view) {
            openView = null;
        }
        view.getTopInventory().viewers().remove(this);
        if (cursor != null && !cursor.isEmpty()) {
            ItemStack back = cursor;
            cursor = null;
            for (ItemStack drop : inventory.addItem(back).values()) {
                getWorld().dropItemNaturally(getLocation(), drop);
            }
        }
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor == null ? ItemStack.empty() : cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        this.cursor = item == null || item.isEmpty() ? null : item.clone();
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        this.gameMode = mode;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneak) {
        this.sneaking = sneak;
    }

    /** The looked-at block if it is not air and its nearest point is within reach of the eyes. */
    @Override
    public Block getTargetBlockExact(int maxDistance) {
        // Paper traces a ray along the player's view direction; this stub only checks the block
        // last given to lookAt, so blocks in between never block the look.
        if (lookAt == null) {
            return null;
        }
        Block block = getWorld().getBlockAt(lookAt[0], lookAt[1], lookAt[2]);
        double eyeY = location.getY() + 1.62;
        double dx = Math.max(0, Math.max(block.getX() - location.getX(), location.getX() - block.getX() - 1));
        double dy = Math.max(0, Math.max(block.getY() - eyeY, eyeY - block.getY() - 1));
        double dz = Math.max(0, Math.max(block.getZ() - location.getZ(), location.getZ() - block.getZ() - 1));
        return block.getType().isAir() || Math.sqrt(dx * dx + dy * dy + dz * dz) > maxDistance ? null : block;
    }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        server.print("[sound] " + sound.getKey() + " to " + name);
    }

    /**
     * Does nothing in this stub; on Paper it resends the inventory contents to the player's
     * client.
     */
    @Override
    public void updateInventory() {
    }

    @Override
    public String toString() {
        return "StandInPlayer{name=" + name + "}";
    }
}
