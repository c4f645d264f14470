/*
 * Keeps at most one OpeningSession per player UUID and controls how each one starts and ends.
 * start picks a reward, registers the session, and then either completes it at once or hands it to
 * the animation registry. The end overloads remove the session, clean it up, and refund the key
 * when asked and the session has not completed. complete is the path OpeningSession uses after it
 * has paid out, and cancelAll tears down every session.
 */
package cz.valvoto.lukycrates.sessions;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.crates.Crate;
import cz.valvoto.lukycrates.keys.KeyManager;
import cz.valvoto.lukycrates.rewards.Reward;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public final class SessionManager {
    private final LukyCratesPlugin plugin;
    /**
     * Keyed by player UUID, and hasSession checks it before start adds an entry.
     */
    private final Map<UUID, OpeningSession> sessions = new ConcurrentHashMap<>();

    public SessionManager(LukyCratesPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean hasSession(Player player) {
        return sessions.containsKey(player.getUniqueId());
    }

    public OpeningSession getSession(Player player) {
        return sessions.get(player.getUniqueId());
    }

    public OpeningSession start(Player player, Crate crate, KeyManager.KeyConsumeResult keyResult, boolean skipAnimation) {
        // A second start while a session is registered returns null and leaves the running session
        // untouched.
        if (hasSession(player)) {
            return null;
        }
        Reward reward = plugin.getCrateManager().pickReward(crate, player);
        // The crate has no reward available for this player, so the already-consumed key is
        // refunded and no session is created.
        if (reward == null) {
            plugin.getKeyManager().refundKey(player, crate, keyResult);
            plugin.getMessageManager().sendRaw(player, "<red>Tato bedna nemá žádné dostupné odměny.");
            return null;
        }
        OpeningSession session = new OpeningSession(plugin, player, crate, reward, keyResult);
        // Registered before complete() or play() runs, because complete() removes the entry
        // through complete(session); putting it in afterwards would leave a stale entry behind.
        sessions.put(player.getUniqueId(), session);
        if (skipAnimation) {
            // With skipAnimation set, the session is already finished and unregistered by the time
            // it is returned.
            session.complete();
        } else {
            plugin.getAnimationRegistry().play(session);
        }
        return session;
    }

    public void end(Player player, boolean refund) {
        if (player == null) {
            return;
        }
        // The entry is removed before cleanup(), so any call back into end that cleanup causes
        // finds nothing and returns.
        OpeningSession session = sessions.remove(player.getUniqueId());
        if (session == null) {
            return;
        }
        session.cleanup();
        if (refund && !session.isCompleted()) {
            // Uses the player currently online under this UUID if there is one, and otherwise the
            // Player passed in.
            plugin.getKeyManager().refundKey(session.getPlayer() != null ? session.getPlayer() : player, session.getCrate(), session.getKeyResult());
            if (player.isOnline()) {
                plugin.getMessageManager().send(player, "opening-cancelled");
            }
        }
    }

    /**
     * Works without a Player object; for an offline player only a virtual key can be put back, and
     * it is written straight to storage.
     */
    public void end(UUID playerId, boolean refund) {
        OpeningSession session = sessions.remove(playerId);
        if (session == null) {
            return;
        }
        session.cleanup();
        if (refund && !session.isCompleted()) {
            Player player = session.getPlayer();
            if (player != null) {
                plugin.getKeyManager().refundKey(player, session.getCrate(), session.getKeyResult());
            } else if (session.getKeyResult() == KeyManager.KeyConsumeResult.VIRTUAL) {
                int current = plugin.getPlayerDataStorage().getVirtualKeys(playerId, session.getCrate().getId());
                plugin.getPlayerDataStorage().setVirtualKeys(playerId, session.getCrate().getId(), current + 1);
            }
        }
    }

    /**
     * Called by OpeningSession.complete() on both the reward path and the offline path; no refund
     * happens here.
     */
    public void complete(OpeningSession session) {
        sessions.remove(session.getPlayerId());
        session.cleanup();
    }

    public void cancelAll(boolean refund) {
        // get may return null if the entry was removed while the loop was running, and that entry
        // is skipped.
        for (UUID uuid : sessions.keySet()) {
            OpeningSession session = sessions.get(uuid);
            if (session == null) {
                continue;
            }
            session.cleanup();
            if (refund && !session.isCompleted()) {
                Player player = session.getPlayer();
                // This loop refunds only players who are online.
                if (player != null) {
                    plugin.getKeyManager().refundKey(player, session.getCrate(), session.getKeyResult());
                }
            }
        }
        // Cleared after the loop, so every session has been cleaned up before the map empties.
        sessions.clear();
    }
}
