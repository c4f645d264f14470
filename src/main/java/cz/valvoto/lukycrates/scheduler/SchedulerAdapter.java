package cz.valvoto.lukycrates.scheduler;

import cz.valvoto.lukycrates.LukyCratesPlugin;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * The one way the plugin schedules work. Everything goes through Paper's global, region and entity
 * schedulers, so the same code runs on Paper and on Folia. Paper refuses delays and periods below
 * one tick, so they are raised to 1.
 */
public final class SchedulerAdapter {

    private final LukyCratesPlugin plugin;

    public SchedulerAdapter(LukyCratesPlugin plugin) {
        this.plugin = plugin;
    }

    /** Repeats on the global region, for work not tied to a place or entity (autosave). */
    public ScheduledTask runGlobalTimer(Runnable runnable, long delay, long period) {
        return Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, task -> runnable.run(),
                Math.max(1L, delay), Math.max(1L, period));
    }

    public ScheduledTask runGlobalLater(Runnable runnable, long delay) {
        return Bukkit.getGlobalRegionScheduler().runDelayed(plugin, task -> runnable.run(), Math.max(1L, delay));
    }

    /** Runs on the region that owns the location, e.g. to change a block there. */
    public ScheduledTask runAtLocation(Location location, Runnable runnable) {
        return Bukkit.getRegionScheduler().run(plugin, location, task -> runnable.run());
    }

    /**
     * Runs on the entity's own scheduler. Returns null, and never runs, when the entity is already
     * gone (for a player: has left).
     */
    public ScheduledTask runEntity(Entity entity, Runnable runnable) {
        return entity.getScheduler().run(plugin, task -> runnable.run(), null);
    }

    /** The returned task is what an opening session keeps and later passes to {@link #cancel}. */
    public ScheduledTask runEntityTimer(Entity entity, Runnable runnable, long delay, long period) {
        return entity.getScheduler().runAtFixedRate(plugin, task -> runnable.run(), null,
                Math.max(1L, delay), Math.max(1L, period));
    }

    public ScheduledTask runEntityLater(Entity entity, Runnable runnable, long delay) {
        return entity.getScheduler().runDelayed(plugin, task -> runnable.run(), null, Math.max(1L, delay));
    }

    /** A null task is ignored, so callers may pass a task that was never scheduled. */
    public void cancel(ScheduledTask task) {
        if (task != null) {
            task.cancel();
        }
    }
}
