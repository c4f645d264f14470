/*
 * Tracks one player's crate opening from the moment a reward is picked until the reward is given
 * or the session is torn down. The reward, a read-only copy of the crate's reward list and the
 * key-consume result are fixed at construction. The animation code attaches its scheduled task and
 * inventory through the setters, so that cleanup() can cancel the task and close the inventory
 * later. complete() either gives the reward or, for an offline player, puts back a virtual key,
 * then has SessionManager remove the session and call cleanup().
 */
package cz.valvoto.lukycrates.sessions;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.crates.Crate;
import cz.valvoto.lukycrates.keys.KeyManager;
import cz.valvoto.lukycrates.rewards.Reward;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class OpeningSession {
    private final LukyCratesPlugin plugin;
    private final UUID playerId;
    private final Crate crate;
    private final Reward reward;
    private final List<Reward> rewardSnapshot;
    private final KeyManager.KeyConsumeResult keyResult;
    private ScheduledTask task;
    private Inventory animationInventory;
    private boolean completed;
    private boolean cleaned;

    public OpeningSession(LukyCratesPlugin plugin, Player player, Crate crate, Reward reward, KeyManager.KeyConsumeResult keyResult) {
        this.plugin = plugin;
        // Only the UUID is kept; getPlayer() looks the player up on each call and returns null
        // once they are offline.
        this.playerId = player.getUniqueId();
        this.crate = crate;
        this.reward = reward;
        // Copied into a new list and wrapped read-only, so later edits to the crate's reward list
        // do not change what this session holds.
        this.rewardSnapshot = Collections.unmodifiableList(new ArrayList<>(crate.getRewards()));
        this.keyResult = keyResult;
    }

    public LukyCratesPlugin getPlugin() {
        return plugin;
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public Player getPlayer() {
        return Bukkit.getPlayer(playerId);
    }

    public Crate getCrate() {
        return crate;
    }

    public Reward getReward() {
        return reward;
    }

    public List<Reward> getRewardSnapshot() {
        return rewardSnapshot;
    }

    public KeyManager.KeyConsumeResult getKeyResult() {
        return keyResult;
    }

    public ScheduledTask getTask() {
        return task;
    }

    public void setTask(ScheduledTask task) {
        this.task = task;
    }

    public Inventory getAnimationInventory() {
        return animationInventory;
    }

    public void setAnimationInventory(Inventory animationInventory) {
        this.animationInventory = animationInventory;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void complete() {
        // completed stops the reward from being given twice, and cleaned stops a session that was
        // already cancelled through end or cancelAll from paying out.
        if (completed || cleaned) {
            return;
        }
        Player player = getPlayer();
        // An offline player gets no reward, and completed stays false; only a virtual key is put
        // back.
        if (player == null || !player.isOnline()) {
            refundOffline();
            plugin.getSessionManager().complete(this);
            return;
        }
        // Set before the reward is given and the inventory is closed, so any
        // SessionManager.end(..., true) reached during this step sees the session as completed and
        // refunds nothing.
        completed = true;
        plugin.getRewardService().give(player, crate, reward);
        player.closeInventory();
        plugin.getSessionManager().complete(this);
    }

    private void refundOffline() {
        // Only VIRTUAL results are put back here, by reading and writing the stored count, so 3
        // stored keys become 4; other results get nothing on this path.
        if (keyResult == KeyManager.KeyConsumeResult.VIRTUAL) {
            int current = plugin.getPlayerDataStorage().getVirtualKeys(playerId, crate.getId());
            plugin.getPlayerDataStorage().setVirtualKeys(playerId, crate.getId(), current + 1);
        }
    }

    public void cleanup() {
        // Runs at most once, because SessionManager.complete and SessionManager.end can both reach
        // it.
        if (cleaned) {
            return;
        }
        cleaned = true;
        if (task != null) {
            task.cancel();
            task = null;
        }
        Player player = getPlayer();
        // The inventory is closed only if the animation inventory is still the top one, so a
        // different menu the player has opened since then stays open.
        if (player != null && player.isOnline() && animationInventory != null
                && player.getOpenInventory().getTopInventory().equals(animationInventory)) {
            player.closeInventory();
        }
        animationInventory = null;
    }
}
