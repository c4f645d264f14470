// Stand-in for the PlaceholderAPI API: only what LukyCrates calls.
package me.clip.placeholderapi.expansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

import standin.StandInServer;

/** Fills the placeholders %identifier_params% of one identifier. */
public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }
    /** Registers with PlaceholderAPI (replacing one of the same identifier); false without it. */
    public boolean register() {
        StandInServer server = StandInServer.current();
        if (server == null || !server.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            return false;
        }
        server.placeholderExpansions().put(getIdentifier().toLowerCase(), this);
        return true;
    }

    public boolean unregister() {
        StandInServer server = StandInServer.current();
        return server != null && server.placeholderExpansions().remove(getIdentifier().toLowerCase(), this);
    }

    /** Asks onPlaceholderRequest with the online player, or with null. */
    public String onRequest(OfflinePlayer player, String params) {
        return onPlaceholderRequest(player != null && player.isOnline() ? player.getPlayer() : null, params);
    }

    /** Null leaves the placeholder as it is. */
    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }
}
