/*
 * Applies rewards to players: canReceive checks the permission and balance rules, give carries out
 * a reward, and the helpers build placeholders and format chances. give works in a fixed order:
 * take money, pay money, hand over the item, run console commands and send messages. It then
 * records the last reward and any cooldown in player data storage. Economy calls go through the
 * plugin's Vault hook, and messages go through its message manager.
 */
package cz.valvoto.lukycrates.rewards;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.crates.Crate;
import cz.valvoto.lukycrates.utils.CratePlaceholders;
import cz.valvoto.lukycrates.utils.TextUtil;

import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class RewardService {
    private final LukyCratesPlugin plugin;

    public RewardService(LukyCratesPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Permission is checked first. When a minimum balance applies and the economy is enabled, a
     * lower balance gives false; the cost is checked after it. A cost cannot be met while the
     * economy is disabled.
     */
    public boolean canReceive(Player player, Reward reward) {
        if (reward.getPermission() != null && !reward.getPermission().isBlank() && !player.hasPermission(reward.getPermission())) {
            return false;
        }
        if (reward.getEconomyMinBalance() > 0 && plugin.getVaultHook().isEnabled()
                && plugin.getVaultHook().getBalance(player) < reward.getEconomyMinBalance()) {
            return false;
        }
        if (reward.getEconomyTake() > 0) {
            if (!plugin.getVaultHook().isEnabled()) return false;
            return plugin.getVaultHook().getBalance(player) >= reward.getEconomyTake();
        }
        return true;
    }

    /**
     * Does not call canReceive itself. A failed or impossible withdrawal is the only check that
     * aborts, and it aborts before anything else is given.
     */
    public void give(Player player, Crate crate, Reward reward) {
        if (reward == null) return;

        if (reward.getEconomyTake() > 0) {
            if (!plugin.getVaultHook().isEnabled() || !plugin.getVaultHook().withdraw(player, reward.getEconomyTake())) {
                plugin.getMessageManager().send(player, "not-enough-money");
                return;
            }
        }
        // With the economy off, the deposit is skipped with a message, but the rest of the reward
        // still goes through.
        if (reward.getEconomyGive() > 0) {
            if (plugin.getVaultHook().isEnabled()) {
                plugin.getVaultHook().deposit(player, reward.getEconomyGive());
            } else {
                plugin.getMessageManager().send(player, "economy-not-available");
            }
        }

        // Both flags are tested because giveItem can be set true again after commandOnly was
        // enabled; command-only wins.
        if (reward.isGiveItem() && !reward.isCommandOnly()) {
            ItemStack stack = reward.createGiveStack();
            if (stack != null) {
                giveItemSafe(player, stack);
            }
        }

        for (String command : reward.getCommands()) {
            if (command == null || command.isBlank()) continue;
            // Both the %player% and <player> forms, and the same two forms for the crate, are
            // replaced before the command runs as the console.
            String parsed = command
                    .replace("%player%", player.getName())
                    .replace("<player>", player.getName())
                    .replace("%crate%", crate.getId())
                    .replace("<crate>", crate.getId());
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), parsed);
        }

        Map<String, String> placeholders = basePlaceholders(player, crate, reward);
        // A reward's own message replaces the default crate-opened message and receives the same
        // placeholders.
        if (reward.getPlayerMessage() != null && !reward.getPlayerMessage().isBlank()) {
            plugin.getMessageManager().sendPrefixed(player, reward.getPlayerMessage(), placeholders);
        } else {
            plugin.getMessageManager().send(player, "crate-opened", placeholders);
        }
        String broadcast = reward.getBroadcastMessage();
        // A blank reward broadcast falls back to the crate's broadcast; if both are blank, nothing
        // is broadcast.
        if (broadcast == null || broadcast.isBlank()) {
            broadcast = crate.getBroadcast();
        }
        if (broadcast != null && !broadcast.isBlank()) {
            plugin.getMessageManager().broadcastPrefixed(broadcast, placeholders);
        }

        plugin.getPlayerDataStorage().setLastReward(player.getUniqueId(), crate.getId(), reward.getId());
        if (crate.getCooldownSeconds() > 0) {
            // The 1000L literal makes the product a long; a 300-second cooldown ends 300000 ms
            // from now.
            long until = System.currentTimeMillis() + crate.getCooldownSeconds() * 1000L;
            plugin.getPlayerDataStorage().setCooldown(player.getUniqueId(), crate.getId(), until);
        }
    }

    public void giveItemSafe(Player player, ItemStack stack) {
        // addItem returns the stacks that did not fit, so an empty map means everything was
        // stored.
        Map<Integer, ItemStack> leftover = player.getInventory().addItem(stack);
        if (!leftover.isEmpty()) {
            boolean drop = plugin.getConfigManager().getConfig().getBoolean("settings.drop-on-full-inventory", true);
            if (drop) {
                for (ItemStack left : leftover.values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), left);
                }
                plugin.getMessageManager().send(player, "inventory-full-dropped");
            } else {
                for (ItemStack left : leftover.values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), left);
                }
                plugin.getMessageManager().send(player, "inventory-full-dropped");
            }
        }
    }

    public Map<String, String> basePlaceholders(Player player, Crate crate, Reward reward) {
        Map<String, String> map = CratePlaceholders.of(crate);
        map.put("player", player.getName());
        ItemStack item = reward.getItem();
        String rewardName = "reward";
        // Prefers the item's display name as plain text, else the material name lower-cased with
        // spaces, so DIAMOND_SWORD gives "diamond sword"; with no item the name stays "reward".
        if (item != null && item.getItemMeta() != null && item.getItemMeta().displayName() != null) {
            rewardName = TextUtil.plain(item.getItemMeta().displayName());
        } else if (item != null) {
            rewardName = item.getType().name().toLowerCase().replace('_', ' ');
        }
        map.put("reward", rewardName);
        return map;
    }

    /**
     * Divides the reward weight by the crate total and prints two decimals with a US locale, so
     * the separator is a dot: weight 10 of total 40 gives 25.00%.
     */
    public String formatChance(Crate crate, Reward reward) {
        double total = crate.totalWeight();
        // A zero or negative total short-circuits to 0% instead of dividing.
        if (total <= 0) return "0%";
        double percent = reward.getWeight() / total * 100.0;
        return String.format(Locale.US, "%.2f%%", percent);
    }
}
