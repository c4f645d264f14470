/*
 * Ties per-player storage to the join and quit lifecycle. On quit, any running session is ended
 * first with true passed to end, and only then is the player's stored data unloaded. On join, get
 * is called and its result is discarded.
 */
package cz.valvoto.lukycrates.listeners;

import cz.valvoto.lukycrates.LukyCratesPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class PlayerSessionListener implements Listener {

    private final LukyCratesPlugin plugin;

    public PlayerSessionListener(LukyCratesPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.getPlayerDataStorage().get(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        if (plugin.getSessionManager().hasSession(event.getPlayer())) {
            plugin.getSessionManager().end(event.getPlayer(), true);
        }
        plugin.getPlayerDataStorage().unload(event.getPlayer().getUniqueId());
    }
}
