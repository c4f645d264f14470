/*
 * Places and removes crate blocks for players, checking permissions, two per-player cooldown maps
 * and chest adjacency before the world is changed. placeCrate runs canPlace, then the 250 ms place
 * cooldown, then the occupancy, double-chest and held-item checks. It then sets the block, turns
 * it toward the player, records the location on the crate, saves it and spawns a hologram, undoing
 * these steps if the hand item cannot be taken. breakCrate ends any open session, clears the
 * hologram, location and block, and may hand back a crate item. placeAtTarget and removeLookingAt
 * resolve the block the player looks at within six blocks and delegate.
 */
package cz.valvoto.lukycrates.crates;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.utils.CratePlaceholders;
import cz.valvoto.lukycrates.utils.EffectUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.type.Chest;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class CratePlacementService {

    private final LukyCratesPlugin plugin;
    /**
     * Time of each player's last accepted place attempt, in epoch milliseconds, keyed by UUID.
     */
    private final Map<UUID, Long> placeCooldown = new ConcurrentHashMap<>();
    /**
     * Kept apart from placeCooldown so that placing and breaking never throttle each other.
     */
    private final Map<UUID, Long> breakCooldown = new ConcurrentHashMap<>();

    /**
     * Only the four side neighbours are scanned for chests; blocks above and below are ignored.
     */
    private static final BlockFace[] HORIZONTAL = {
            BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST
    };

    public CratePlacementService(LukyCratesPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The admin node skips the node checks and the crate's placePermission but not isPlaceable.
     * Otherwise the player needs the general place node or "lukycrates.crate.place.<id>", plus the
     * crate's own placePermission when it is non-blank.
     */
    public boolean canPlace(Player player, Crate crate) {
        if (player == null || crate == null) {
            return false;
        }
        if (!crate.isPlaceable()) {
            return false;
        }
        if (player.hasPermission("lukycrates.admin")) {
            return true;
        }
        if (!player.hasPermission("lukycrates.crate.place")
                && !player.hasPermission("lukycrates.crate.place." + crate.getId())) {
            return false;
        }
        if (crate.getPlacePermission() != null && !crate.getPlacePermission().isBlank()
                && !player.hasPermission(crate.getPlacePermission())) {
            return false;
        }
        return true;
    }

    /**
     * A crate that is not breakable is refused to everyone but admins, and admins get true even
     * then. Others need the general or "lukycrates.crate.break.<id>" node plus any non-blank
     * breakPermission.
     */
    public boolean canBreak(Player player, Crate crate) {
        if (player == null || crate == null) {
            return false;
        }
        if (!crate.isBreakable() && !player.hasPermission("lukycrates.admin")) {
            return false;
        }
        if (player.hasPermission("lukycrates.admin")) {
            return true;
        }
        if (!player.hasPermission("lukycrates.crate.break")
                && !player.hasPermission("lukycrates.crate.break." + crate.getId())) {
            return false;
        }
        if (crate.getBreakPermission() != null && !crate.getBreakPermission().isBlank()
                && !player.hasPermission(crate.getBreakPermission())) {
            return false;
        }
        return crate.isBreakable();
    }

    /**
     * A refused call leaves the stored time unchanged, so the window runs from the last accepted
     * call. With ms 250 and last 1000, now 1200 gives 200 < 250 and true; now 1300 gives false and
     * stores 1300.
     */
    public boolean isOnCooldown(Map<UUID, Long> map, Player player, long ms) {
        long now = System.currentTimeMillis();
        Long last = map.get(player.getUniqueId());
        if (last != null && now - last < ms) {
            return true;
        }
        map.put(player.getUniqueId(), now);
        return false;
    }

    /**
     * Any result other than the four cardinal faces falls back to a face derived from yaw.
     */
    public BlockFace getHorizontalFacing(Player player) {
        BlockFace facing = player.getFacing();
        return switch (facing) {
            case NORTH, SOUTH, EAST, WEST -> facing;
            default -> yawToBlockFace(player.getLocation().getYaw());
        };
    }

    private static BlockFace yawToBlockFace(float yaw) {
        // Normalises any yaw into 0..360. For example -90 becomes (-90 % 360 + 360) % 360 = 270,
        // which falls in the last branch and gives EAST, while 90 gives WEST.
        float rot = (yaw % 360F + 360F) % 360F;
        if (rot >= 315F || rot < 45F) {
            return BlockFace.SOUTH;
        }
        if (rot < 135F) {
            return BlockFace.WEST;
        }
        if (rot < 225F) {
            return BlockFace.NORTH;
        }
        return BlockFace.EAST;
    }

    /**
     * The block's front is set opposite the player's facing, so a player looking north sees the
     * front facing south toward them. Chests are also forced to SINGLE so they keep no
     * double-chest half. Other directional blocks are turned only when that face is allowed.
     * Blocks without direction are left alone.
     */
    public void applyCrateFacing(Player player, Block block) {
        if (player == null || block == null) {
            return;
        }
        BlockData data = block.getBlockData();
        if (!(data instanceof Directional directional)) {
            return;
        }
        BlockFace playerFacing = getHorizontalFacing(player);
        BlockFace frontTowardsPlayer = playerFacing.getOppositeFace();
        if (data instanceof Chest chest) {
            chest.setFacing(frontTowardsPlayer);
            chest.setType(Chest.Type.SINGLE);
            block.setBlockData(chest, false);
        } else if (directional.getFaces().contains(frontTowardsPlayer)) {
            directional.setFacing(frontTowardsPlayer);
            block.setBlockData(directional, false);
        }
    }

    /**
     * Counts a chest or trapped chest of either kind, unlike wouldFormDoubleChest.
     */
    public boolean hasAdjacentChest(Block block) {
        for (BlockFace face : HORIZONTAL) {
            Material type = block.getRelative(face).getType();
            if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a side neighbour of exactly placeType counts, and non-chest types always return false.
     */
    public boolean wouldFormDoubleChest(Block block, Material placeType) {
        if (placeType != Material.CHEST && placeType != Material.TRAPPED_CHEST) {
            return false;
        }
        for (BlockFace face : HORIZONTAL) {
            Material type = block.getRelative(face).getType();
            if (type == placeType) {
                return true;
            }
        }
        return false;
    }

    public boolean placeCrate(Player player, Crate crate, Block block, boolean consumeItem) {
        if (player == null || crate == null || block == null) {
            return false;
        }
        if (!canPlace(player, crate)) {
            plugin.getMessageManager().send(player, "no-permission");
            return false;
        }
        // Checked after the permission test, so a denied attempt records no timestamp.
        if (isOnCooldown(placeCooldown, player, 250L)) {
            return false;
        }

        Crate existing = plugin.getCrateManager().getCrateAt(block.getLocation());
        if (existing != null) {
            plugin.getMessageManager().sendRaw(player, "&cNa tomto místě už je bedna.");
            return false;
        }

        // An unset type, a non-block type or air falls back to CHEST.
        Material type = crate.getBlockType();
        if (type == null || !type.isBlock() || type.isAir()) {
            type = Material.CHEST;
        }
        if (wouldFormDoubleChest(block, type)) {
            plugin.getMessageManager().sendRaw(player, "&cCrate nelze položit vedle jiné chestky.");
            return false;
        }

        // The main-hand item must resolve to a crate with the same id. This is checked before the
        // block changes, so a mismatch fails silently with nothing to undo.
        if (consumeItem) {
            ItemStack hand = player.getInventory().getItemInMainHand();
            Crate fromItem = plugin.getCrateItemService().getCrate(hand);
            if (fromItem == null || !fromItem.getId().equals(crate.getId())) {
                return false;
            }
        }

        // Kept so that the adjacency revert below restores exactly what stood there.
        BlockData previous = block.getBlockData();
        block.setType(type, false);
        applyCrateFacing(player, block);

        // This re-check after placing is stricter than the earlier one. A chest crate next to any
        // chest or trapped chest is reverted to the block that stood there before.
        if (wouldFormDoubleChest(block, type) || (type == Material.CHEST || type == Material.TRAPPED_CHEST) && hasAdjacentChest(block)) {
            block.setBlockData(previous, false);
            plugin.getMessageManager().sendRaw(player, "&cCrate nelze položit vedle jiné chestky.");
            return false;
        }

        // The location is stored and saved before the item is taken. If taking it fails, hologram,
        // location and save are undone in reverse, and the block becomes air rather than its
        // previous data.
        Location location = block.getLocation();
        crate.addLocation(location);
        plugin.getCrateManager().save(crate);
        plugin.getHologramManager().spawn(crate, location);

        if (consumeItem && !plugin.getCrateItemService().takeOneFromHand(player)) {
            plugin.getHologramManager().remove(location);
            crate.removeLocation(location);
            plugin.getCrateManager().save(crate);
            block.setType(Material.AIR, false);
            return false;
        }

        // Parsed with chest-open and happy-villager passed in as the defaults, then played at the
        // crate location.
        Sound sound = EffectUtil.parseSound(plugin, crate.getPlaceSound(), Sound.BLOCK_CHEST_OPEN);
        Particle particle = EffectUtil.parseParticle(plugin, crate.getPlaceParticle(), Particle.HAPPY_VILLAGER);
        EffectUtil.playSound(location, sound);
        EffectUtil.spawnParticle(location, particle, 12);

        plugin.getMessageManager().send(player, "crate-placed", CratePlaceholders.of(crate));
        return true;
    }

    public boolean placeAtTarget(Player player, Crate crate) {
        // The looked-at block itself is replaced and no item is consumed. Air counts as looking at
        // nothing.
        Block target = player.getTargetBlockExact(6);
        if (target == null || target.getType().isAir()) {
            plugin.getMessageManager().send(player, "location-not-looking");
            return false;
        }
        return placeCrate(player, crate, target, false);
    }

    public boolean breakCrate(Player player, Block block, boolean dropItem) {
        if (player == null || block == null) {
            return false;
        }
        Crate crate = plugin.getCrateManager().getCrateAt(block.getLocation());
        if (crate == null) {
            return false;
        }
        if (!canBreak(player, crate)) {
            plugin.getMessageManager().send(player, "crate-break-denied");
            return false;
        }
        if (isOnCooldown(breakCooldown, player, 250L)) {
            return false;
        }

        Location location = block.getLocation();
        // The player's session is ended before the crate's location and block are removed.
        if (plugin.getSessionManager().hasSession(player)) {
            plugin.getSessionManager().end(player, true);
        }

        plugin.getHologramManager().remove(location);
        crate.removeLocation(location);
        plugin.getCrateManager().save(crate);
        block.setType(Material.AIR, false);

        // A drop needs both the caller's flag and the crate's dropItemOnBreak setting.
        boolean shouldDrop = dropItem && crate.isDropItemOnBreak();
        if (shouldDrop) {
            ItemStack item = plugin.getCrateItemService().createCrateItem(crate, 1);
            // Creative players get the item through give; others get it in their inventory, and
            // whatever does not fit is dropped at their feet.
            if (player.getGameMode() == GameMode.CREATIVE) {
                plugin.getCrateItemService().give(player, crate, 1);
            } else {
                Map<Integer, ItemStack> leftover = player.getInventory().addItem(item);
                for (ItemStack left : leftover.values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), left);
                }
            }
        }

        Sound sound = EffectUtil.parseSound(plugin, crate.getBreakSound(), Sound.BLOCK_CHEST_CLOSE);
        Particle particle = EffectUtil.parseParticle(plugin, crate.getBreakParticle(), Particle.SMOKE);
        EffectUtil.playSound(location, sound);
        EffectUtil.spawnParticle(location, particle, 10);

        plugin.getMessageManager().send(player, "crate-broken", CratePlaceholders.of(crate));
        return true;
    }

    public boolean removeLookingAt(Player player) {
        Block target = player.getTargetBlockExact(6);
        if (target == null) {
            plugin.getMessageManager().send(player, "location-not-looking");
            return false;
        }
        Crate crate = plugin.getCrateManager().getCrateAt(target.getLocation());
        if (crate == null) {
            plugin.getMessageManager().send(player, "location-not-crate");
            return false;
        }
        // Needs admin or the remove node, and breakCrate still applies canBreak and the break
        // cooldown. The drop follows the crate's own setting alone.
        if (!player.hasPermission("lukycrates.admin") && !player.hasPermission("lukycrates.crate.remove")) {
            plugin.getMessageManager().send(player, "no-permission");
            return false;
        }
        return breakCrate(player, target, crate.isDropItemOnBreak());
    }
}
