// Stand-in for the Paper API: only what LukyCrates calls.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

/** Runs tasks on the region that owns a location, on server ticks. */
public interface RegionScheduler {
    /** Runs the task on the next tick. */
    ScheduledTask run(Plugin plugin, Location location, Consumer<ScheduledTask> task);
}
