/*
 * Opens a 54-slot chest of black panes, fills an 18-slot ring from a sorted copy of the session
 * snapshot and shows a nether star in center slot 22. A timer every 2 ticks advances each ring
 * slot one place through the reward list and shows the current reward in the center. After 50 runs
 * the center shows the session's reward, the timer stops and the session completes 25 ticks later.
 */
package cz.valvoto.lukycrates.animations;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.gui.holders.AnimationGuiHolder;
import cz.valvoto.lukycrates.rewards.Reward;
import cz.valvoto.lukycrates.sessions.OpeningSession;
import cz.valvoto.lukycrates.utils.ItemUtil;
import cz.valvoto.lukycrates.utils.TextUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A spinning ring ("fortune wheel") of rewards that stops on the win. */
public final class WheelAnimation implements CrateAnimation {

    /**
     * Ring slots in a nine-wide grid, listed in row order; slot 22 sits in the middle of the space
     * they surround.
     */
    private static final int[] RING = {1, 2, 3, 5, 6, 7, 10, 16, 19, 25, 28, 34, 37, 38, 39, 41, 42, 43};

    private final LukyCratesPlugin plugin;

    public WheelAnimation(LukyCratesPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void play(OpeningSession session) {
        Player player = session.getPlayer();
        if (player == null) {
            return;
        }

        Component title = TextUtil.parse("<gold>Wheel • <crate>".replace("<crate>", session.getCrate().getId()));
        AnimationGuiHolder holder = new AnimationGuiHolder(session);
        Inventory inventory = Bukkit.createInventory(holder, 54, title);
        holder.setInventory(inventory);
        session.setAnimationInventory(inventory);

        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, ItemUtil.filler(Material.BLACK_STAINED_GLASS_PANE));
        }

        List<Reward> pool = new ArrayList<>(session.getRewardSnapshot());
        pool.sort(Comparator.comparingInt(Reward::getAnimationOrder).thenComparing(Reward::getId));
        if (pool.isEmpty()) {
            session.complete();
            return;
        }

        for (int i = 0; i < RING.length; i++) {
            // Wraps the list when it has fewer than 18 rewards; with 5 rewards the ring reads
            // 0,1,2,3,4,0,1,... from its first slot.
            inventory.setItem(RING[i], display(pool.get(i % pool.size())));
        }
        inventory.setItem(22, ItemUtil.named(Material.NETHER_STAR, TextUtil.parse("<yellow>Spinning...")));
        player.openInventory(inventory);

        AtomicInteger offset = new AtomicInteger();
        AtomicInteger runs = new AtomicInteger();
        // 50 runs at a 2-tick period: the first run on tick 1, the last on tick 99.
        int duration = 50;

        session.setTask(plugin.getScheduler().runEntityTimer(player, () -> {
            if (!player.isOnline() || session.isCompleted()) {
                plugin.getSessionManager().end(player, !session.isCompleted());
                return;
            }

            int off = offset.getAndIncrement();
            for (int j = 0; j < RING.length; j++) {
                // Slot j shows reward (j + off) mod n, so with 5 rewards and off 7, RING[0] shows
                // reward 2 and RING[1] reward 3. The center then takes the same reward as RING[0].
                Reward reward = pool.get(Math.floorMod(j + off, pool.size()));
                inventory.setItem(RING[j], display(reward));
            }
            // Center always shows the reward it is currently passing.
            inventory.setItem(22, display(pool.get(Math.floorMod(off, pool.size()))));
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 0.5f, 1.2f);

            runs.incrementAndGet();
            if (runs.get() >= duration) {
                // Only the center is set to the winner; the ring keeps its last rotation.
                inventory.setItem(22, display(session.getReward()));
                player.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1f, 1f);
                plugin.getScheduler().cancel(session.getTask());
                plugin.getScheduler().runEntityLater(player, session::complete, 25L);
            }
        }, 1L, 2L));
    }

    private ItemStack display(Reward reward) {
        // A null item shows as a barrier named Empty; otherwise a clone of the returned stack is
        // placed.
        ItemStack stack = reward.getItem();
        if (stack == null) {
            return ItemUtil.named(Material.BARRIER, TextUtil.parse("<red>Empty"));
        }
        return stack.clone();
    }
}
