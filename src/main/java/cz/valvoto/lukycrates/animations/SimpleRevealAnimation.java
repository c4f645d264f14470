/*
 * Opens a 27-slot chest of yellow panes and runs a timer every 5 ticks. The first eight steps
 * flash every slot white or orange, with a random reward from a sorted copy of the snapshot in
 * slot 13 and a rising note. The ninth step turns every slot lime, puts the session's reward in
 * slot 13, stops the timer and completes the session 30 ticks later.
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
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A quick color-cycle reveal before the final reward is shown. */
public final class SimpleRevealAnimation implements CrateAnimation {

    private final LukyCratesPlugin plugin;

    public SimpleRevealAnimation(LukyCratesPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void play(OpeningSession session) {
        Player player = session.getPlayer();
        if (player == null) {
            return;
        }

        Component title = TextUtil.parse("<gold>Reveal");
        AnimationGuiHolder holder = new AnimationGuiHolder(session);
        Inventory inventory = Bukkit.createInventory(holder, 27, title);
        holder.setInventory(inventory);
        session.setAnimationInventory(inventory);

        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, ItemUtil.filler(Material.YELLOW_STAINED_GLASS_PANE));
        }
        player.openInventory(inventory);

        List<Reward> pool = new ArrayList<>(session.getRewardSnapshot());
        pool.sort(Comparator.comparingInt(Reward::getAnimationOrder).thenComparing(Reward::getId));

        AtomicInteger step = new AtomicInteger();
        // First run after 1 tick, then every 5: flash steps 0 to 7 land on ticks 1 to 36, the
        // reveal on tick 41 and completion on tick 71.
        session.setTask(plugin.getScheduler().runEntityTimer(player, () -> {
            if (!player.isOnline() || session.isCompleted()) {
                // The flag is true only when the player went offline before the session completed.
                plugin.getSessionManager().end(player, !session.isCompleted());
                return;
            }

            int current = step.getAndIncrement();
            if (current < 8) {
                // Even steps flash white and odd steps orange.
                ItemStack flash = (current % 2 == 0)
                        ? ItemUtil.filler(Material.WHITE_STAINED_GLASS_PANE)
                        : ItemUtil.filler(Material.ORANGE_STAINED_GLASS_PANE);
                for (int j = 0; j < inventory.getSize(); j++) {
                    inventory.setItem(j, flash);
                }
                // With an empty snapshot the center slot keeps the flash pane.
                if (!pool.isEmpty()) {
                    Reward random = pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
                    ItemStack item = random.getItem();
                    inventory.setItem(13, item == null ? new ItemStack(Material.BARRIER) : item.clone());
                }
                // Pitch climbs by 0.1 per step, from 0.8 on step 0 to 1.5 on step 7.
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.7f,
                        0.8f + current * 0.1f);
            } else {
                for (int j = 0; j < inventory.getSize(); j++) {
                    inventory.setItem(j, ItemUtil.filler(Material.LIME_STAINED_GLASS_PANE));
                }
                ItemStack win = session.getReward().getItem();
                inventory.setItem(13, win == null ? new ItemStack(Material.BARRIER) : win.clone());
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
                // Cancelling here keeps the reveal branch from running again while completion
                // waits 30 ticks.
                plugin.getScheduler().cancel(session.getTask());
                plugin.getScheduler().runEntityLater(player, session::complete, 30L);
            }
        }, 1L, 5L));
    }
}
