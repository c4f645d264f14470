// Stand-in for the Paper server: a world of set blocks and entities.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;

/** No terrain: every block is air until set. Entities are kept in spawn order. */
public final class StandInWorld implements World {
    private static final BlockData AIR = Material.AIR.createBlockData();

    private final StandInServer server;
    private final String name;
    private final Map<List<Integer>, BlockData> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    BlockData dataAt(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), AIR);
    }

    void setData(int x, int y, int z, BlockData data) {
        if (data.getMaterial().isAir()) {
            blocks.remove(List.of(x, y, z));
        } else {
            blocks.put(List.of(x, y, z), data);
        }
    }

    /** Set blocks by position [x, y, z]. */
    Map<List<Integer>, BlockData> blocks() {
        return blocks;
    }

    void addEntity(Entity entity) {
        entities.add(entity);
    }

    void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /** Where players first join: 0 64 0. */
    public Location getSpawnLocation() {
        // This is always the same fixed point, whereas Bukkit returns the world's stored spawn,
        // which can change.
        return new Location(this, 0, 64, 0);
    }

    /** Only text displays can be spawned; the function sets them up before they join the world. */
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        if (clazz != TextDisplay.class) {
            throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
        }
        T entity = clazz.cast(new StandInTextDisplay(server, location));
        if (function != null) {
            function.accept(entity);
        }
        entities.add(entity);
        return entity;
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    /** Drops at exactly that location and prints "[drop] ITEM at world x y z". */
    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // Bukkit's version also nudges the drop by a small random offset; none is applied here.
        StandInItemEntity entity = new StandInItemEntity(server, location, item.clone());
        entities.add(entity);
        server.print("[drop] " + StandInServer.describe(item) + " at " + StandInServer.where(location));
        return entity;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // This only prints: no player hears the sound, and volume and pitch are ignored.
        server.print("[sound] " + sound.getKey() + " at " + StandInServer.where(location));
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        // This only prints: no particle is shown, and the offsets and extra are ignored.
        server.print("[particle] " + particle.getKey() + " x" + count + " at " + StandInServer.where(location));
    }

    @Override
    public String toString() {
        return "StandInWorld{name=" + name + "}";
    }
}
