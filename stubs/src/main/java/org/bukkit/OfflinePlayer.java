// Stand-in for the Paper API: only what LukyCrates calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

import org.bukkit.permissions.ServerOperator;

public interface OfflinePlayer extends ServerOperator {
    boolean isOnline();

    UUID getUniqueId();

    /** The online player, or null. */
    Player getPlayer();
}
