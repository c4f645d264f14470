package cz.valvoto.lukycrates.listeners;

import cz.valvoto.lukycrates.LukyCratesPlugin;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

/**
 * Keeps placed crate blocks from plain breaking and from explosions.
 */
public final class CrateProtectionListener implements Listener {

    private final LukyCratesPlugin plugin;

    public CrateProtectionListener(LukyCratesPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The plain break is always cancelled. breakCrate then checks the permissions, removes the
     * hologram and the stored location, clears the block and gives the crate item when the crate
     * drops one.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        if (!isCrate(block)) {
            return;
        }
        event.setCancelled(true);
        plugin.getPlacementService().breakCrate(event.getPlayer(), block, true);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        event.blockList().removeIf(this::isCrate);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        event.blockList().removeIf(this::isCrate);
    }

    private boolean isCrate(Block block) {
        return plugin.getCrateManager().getCrateAt(block.getLocation()) != null;
    }
}
