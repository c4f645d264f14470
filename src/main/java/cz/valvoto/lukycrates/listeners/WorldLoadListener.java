/*
 * On every world load, schedules a global task that respawns all holograms 40 ticks later, which
 * is two seconds at the standard 20 ticks per second.
 */
package cz.valvoto.lukycrates.listeners;

import cz.valvoto.lukycrates.LukyCratesPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.WorldLoadEvent;

public final class WorldLoadListener implements Listener {

    private final LukyCratesPlugin plugin;

    public WorldLoadListener(LukyCratesPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onWorldLoad(WorldLoadEvent event) {
        plugin.getScheduler().runGlobalLater(() -> plugin.getHologramManager().respawnAll(), 40L);
    }
}
