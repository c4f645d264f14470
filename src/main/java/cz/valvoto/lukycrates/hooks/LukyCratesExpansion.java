/*
 * Answers PlaceholderAPI requests under the lukycrates identifier with a player's key counts,
 * cooldowns and last rewards. onPlaceholderRequest matches params against fixed prefixes, strips
 * the prefix to get the crate id, and reads from the key manager or player data storage.
 * Unrecognised params return null, and a null player gets an empty string.
 */
package cz.valvoto.lukycrates.hooks;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.crates.Crate;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Exposes LukyCrates data as PlaceholderAPI placeholders (identifier {@code lukycrates}).
 * <ul>
 *   <li>{@code %lukycrates_keys_<crateId>%} - virtual plus physical keys of that crate.</li>
 *   <li>{@code %lukycrates_total_keys%} - total keys across every crate.</li>
 *   <li>{@code %lukycrates_cooldown_<crateId>%} - remaining cooldown in seconds.</li>
 *   <li>{@code %lukycrates_last_reward_<crateId>%} - last reward won from the crate.</li>
 * </ul>
 */
public final class LukyCratesExpansion extends PlaceholderExpansion {

    private final LukyCratesPlugin plugin;

    public LukyCratesExpansion(LukyCratesPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "lukycrates";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean persist() {
        // Keep registered after /papi reload.
        return true;
    }

    @Override
    public @Nullable String onPlaceholderRequest(Player player, @NotNull String params) {
        if (player == null) {
            return "";
        }

        // total_keys is tested before the keys_ prefix. It sums every entry of the stored virtual
        // key map, plus physical keys counted for each crate the crate manager holds.
        if (params.equalsIgnoreCase("total_keys")) {
            int total = 0;
            var virtual = plugin.getPlayerDataStorage().getAllVirtualKeys(player.getUniqueId());
            for (int value : virtual.values()) {
                total += value;
            }
            for (Crate crate : plugin.getCrateManager().getCrates()) {
                total += plugin.getKeyManager().countPhysicalKeys(player, crate.getId());
            }
            return String.valueOf(total);
        }

        if (params.startsWith("keys_")) {
            // Only total_keys ignores case; the prefixes are matched case-sensitively, and the
            // crate id is used exactly as written.
            String crateId = params.substring("keys_".length());
            int virtual = plugin.getKeyManager().getVirtualKeys(player, crateId);
            int physical = plugin.getKeyManager().countPhysicalKeys(player, crateId);
            return String.valueOf(virtual + physical);
        }

        if (params.startsWith("cooldown_")) {
            String crateId = params.substring("cooldown_".length());
            long until = plugin.getPlayerDataStorage().getCooldown(player.getUniqueId(), crateId);
            // Rounds up to whole seconds: 1500 ms left gives (1500 + 999) / 1000 = 2, and an
            // expiry already in the past clamps to 0.
            long remaining = Math.max(0L, (until - System.currentTimeMillis() + 999L) / 1000L);
            return String.valueOf(remaining);
        }

        if (params.startsWith("last_reward_")) {
            String crateId = params.substring("last_reward_".length());
            return plugin.getPlayerDataStorage().getLastReward(player.getUniqueId(), crateId);
        }

        return null;
    }
}
