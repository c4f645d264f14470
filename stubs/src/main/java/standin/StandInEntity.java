// Stand-in for the Paper server: what every entity has.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

/** Identity, position, metadata, persistent data and a scheduler; messages to it go nowhere. */
public abstract class StandInEntity implements Entity {
    protected final StandInServer server;
    private final UUID uuid;
    protected Location location;
    private boolean valid = true;
    private boolean persistent = true;
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    private final StandInPdc pdc = new StandInPdc();

    protected StandInEntity(StandInServer server, UUID uuid, Location location) {
        this.server = server;
        this.uuid = uuid;
        this.location = location.clone();
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    /** Moves the entity (Bukkit's teleport). */
    public boolean teleport(Location target) {
        if (getWorld() != target.getWorld()) {
            ((StandInWorld) getWorld()).removeEntity(this);
            ((StandInWorld) target.getWorld()).addEntity(this);
        }
        this.location = target.clone();
        return true;
    }

    @Override
    public CompletableFuture<Boolean> teleportAsync(Location target) {
        return CompletableFuture.completedFuture(teleport(target));
    }

    @Override
    public BlockFace getFacing() {
        float rot = (location.getYaw() % 360F + 360F) % 360F;
        return rot >= 315F || rot < 45F ? BlockFace.SOUTH : rot < 135F ? BlockFace.WEST : rot < 225F ? BlockFace.NORTH : BlockFace.EAST;
    }

    @Override
    public void remove() {
        valid = false;
        ((StandInWorld) getWorld()).removeEntity(this);
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public boolean isPersistent() {
        return persistent;
    }

    @Override
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    @Override
    public EntityScheduler getScheduler() {
        return server.scheduler().forEntity(this);
    }

    @Override
    public StandInPdc getPersistentDataContainer() {
        return pdc;
    }

    @Override
    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    @Override
    public List<MetadataValue> getMetadata(String key) {
        return new ArrayList<>(metadata.getOrDefault(key, List.of()));
    }

    @Override
    public boolean hasMetadata(String key) {
        return !metadata.getOrDefault(key, List.of()).isEmpty();
    }

    @Override
    public void removeMetadata(String key, Plugin owningPlugin) {
        List<MetadataValue> values = metadata.get(key);
        if (values != null) {
            values.removeIf(v -> v.getOwningPlugin() == owningPlugin);
            if (values.isEmpty()) {
                metadata.remove(key);
            }
        }
    }

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public void sendMessage(Component message) {
    }

    @Override
    public String getName() {
        return getClass().getSimpleName().replace("StandIn", "");
    }

    @Override
    public boolean hasPermission(String name) {
        // Every permission is granted exactly when isOp is true, with no registered defaults or
        // attachments; Paper also checks those, so a registered node whose default is true is
        // granted to non-ops there but never here.
        return isOp();
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public void setOp(boolean value) {
    }
}
