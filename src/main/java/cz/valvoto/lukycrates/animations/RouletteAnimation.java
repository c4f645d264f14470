/*
 * Shows a 27-slot chest with a seven-slot reward strip in the middle row between two hoppers and
 * animates it from a per-tick timer. Each shift moves the strip left and adds a random reward from
 * a sorted copy of the session snapshot on the right. The last three shifts add the session's own
 * reward, and the pause between shifts grows as the strip runs. After 60 shifts the timer stops,
 * the center slot gets the reward and the session completes 25 ticks later.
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

/**
 * A horizontal "CS-style" roulette strip: 7 reward slots cycle to the left while the
 * speed gradually slows down, then lands on the pre-selected reward.
 */
public final class RouletteAnimation implements CrateAnimation {

    /**
     * Middle row of the 27-slot inventory; its middle entry, slot 13, sits between the hoppers at
     * 4 and 22.
     */
    private static final int[] STRIP = {10, 11, 12, 13, 14, 15, 16};

    private final LukyCratesPlugin plugin;

    public RouletteAnimation(LukyCratesPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void play(OpeningSession session) {
        Player player = session.getPlayer();
        if (player == null) {
            plugin.getSessionManager().end(session.getPlayerId(), true);
            return;
        }

        Component title = TextUtil.parse(plugin.getConfigManager().getConfig()
                .getString("gui.animation-title", "<gold>Opening <crate>...")
                .replace("<crate>", session.getCrate().getId()));
        AnimationGuiHolder holder = new AnimationGuiHolder(session);
        Inventory inventory = Bukkit.createInventory(holder, 27, title);
        holder.setInventory(inventory);
        session.setAnimationInventory(inventory);

        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, ItemUtil.filler(Material.GRAY_STAINED_GLASS_PANE));
        }
        inventory.setItem(4, ItemUtil.named(Material.HOPPER, TextUtil.parse("<gold>▼")));
        inventory.setItem(22, ItemUtil.named(Material.HOPPER, TextUtil.parse("<gold>▲")));

        List<Reward> pool = new ArrayList<>(session.getRewardSnapshot());
        pool.sort(Comparator.comparingInt(Reward::getAnimationOrder).thenComparing(Reward::getId));
        // With no rewards to show, the session completes at once and the GUI is never opened.
        if (pool.isEmpty()) {
            session.complete();
            return;
        }

        player.openInventory(inventory);

        // Atomic holders give the timer lambda mutable counters, since captured locals must be
        // effectively final.
        AtomicInteger shifts = new AtomicInteger();
        AtomicInteger delay = new AtomicInteger(1);
        AtomicInteger sinceLast = new AtomicInteger();
        int totalShifts = 60;

        session.setTask(plugin.getScheduler().runEntityTimer(player, () -> {
            if (!player.isOnline() || session.isCompleted()) {
                plugin.getSessionManager().end(player, !session.isCompleted());
                return;
            }

            // The timer fires every tick, but sinceLast counts ticks and a shift happens only once
            // it reaches delay, so delay is ticks per shift.
            sinceLast.incrementAndGet();
            if (sinceLast.get() < delay.get()) {
                return;
            }
            sinceLast.set(0);

            // Shift the strip one step to the left and push a new reward on the right.
            for (int j = 0; j < STRIP.length - 1; j++) {
                inventory.setItem(STRIP[j], inventory.getItem(STRIP[j + 1]));
            }

            Reward shown;
            // The last three shifts (57 to 59) push the winning reward. The strip therefore
            // already shows it as it slows to a stop.
            if (shifts.get() >= totalShifts - 3) {
                // Traced: the winner pushed at shift 57 moves two slots left by the end, so slots
                // 14 to 16 all show it when the strip stops.
                shown = session.getReward();
            } else {
                shown = pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
            }
            inventory.setItem(STRIP[STRIP.length - 1], display(shown));
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.6f, 1.4f);

            shifts.incrementAndGet();
            // Delay rises after shifts 8, 16, 24, 32 and 40 and caps at 6, so the 60 shifts take
            // 8+16+24+32+40+120 = 240 ticks.
            if (shifts.get() % 8 == 0 && delay.get() < 6) {
                delay.incrementAndGet();
            }

            if (shifts.get() >= totalShifts) {
                // STRIP.length / 2 is 3, so this is slot 13 between the hoppers, the one strip
                // slot near the end not already holding the winner.
                inventory.setItem(STRIP[STRIP.length / 2], display(session.getReward()));
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
                plugin.getScheduler().cancel(session.getTask());
                // The short delay keeps the finished strip visible before completion.
                plugin.getScheduler().runEntityLater(player, session::complete, 25L);
            }
        }, 1L, 1L));
    }

    private ItemStack display(Reward reward) {
        ItemStack stack = reward.getItem();
        if (stack == null) {
            return ItemUtil.named(Material.BARRIER, TextUtil.parse("<red>Empty"));
        }
        return stack.clone();
    }
}
