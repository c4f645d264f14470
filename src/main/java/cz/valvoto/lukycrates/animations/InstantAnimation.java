/*
 * Finishes an opening session with no GUI by scheduling its completion on the player's own
 * scheduler.
 */
package cz.valvoto.lukycrates.animations;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.sessions.OpeningSession;

import org.bukkit.entity.Player;

/** Reveals the reward immediately - no GUI animation. */
public final class InstantAnimation implements CrateAnimation {

    private final LukyCratesPlugin plugin;

    public InstantAnimation(LukyCratesPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void play(OpeningSession session) {
        Player player = session.getPlayer();
        // A missing or offline player ends the session instead, passing true, and nothing is
        // completed.
        if (player == null || !player.isOnline()) {
            plugin.getSessionManager().end(session.getPlayerId(), true);
            return;
        }
        plugin.getScheduler().runEntity(player, session::complete);
    }
}
