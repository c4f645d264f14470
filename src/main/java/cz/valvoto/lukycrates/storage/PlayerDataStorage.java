package cz.valvoto.lukycrates.storage;

import cz.valvoto.lukycrates.LukyCratesPlugin;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Per-player data in playerdata/<uuid>.yml: virtual keys, cooldown end (epoch milliseconds) and
 * last reward id, each keyed by crate id. A player's file is read on first use and kept cached
 * until unload, so offline players can be read and changed the same way; saveAll writes them.
 */
public final class PlayerDataStorage {

    private static final String KEYS = "virtual-keys.";
    private static final String COOLDOWNS = "cooldowns.";
    private static final String LAST_REWARDS = "last-rewards.";

    private final LukyCratesPlugin plugin;
    private final File folder;
    private final Map<UUID, YamlConfiguration> cache = new ConcurrentHashMap<>();

    public PlayerDataStorage(LukyCratesPlugin plugin) {
        this.plugin = plugin;
        this.folder = new File(plugin.getDataFolder(), "playerdata");
    }

    /**
     * Drops the cache, so every player's data is read again from file on next use. Reload calls
     * saveAll first, so nothing unsaved is lost.
     */
    public void load() {
        cache.clear();
    }

    public void saveAll() {
        for (Map.Entry<UUID, YamlConfiguration> entry : cache.entrySet()) {
            save(entry.getKey(), entry.getValue());
        }
    }

    /** The player's data, read from file on first use; a player without a file starts empty. */
    public YamlConfiguration get(UUID playerId) {
        return cache.computeIfAbsent(playerId, id -> {
            File file = file(id);
            return file.exists() ? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
        });
    }

    /** Saves and forgets the player's data. */
    public void unload(UUID playerId) {
        YamlConfiguration data = cache.remove(playerId);
        if (data != null) {
            save(playerId, data);
        }
    }

    public int getVirtualKeys(UUID playerId, String crateId) {
        return get(playerId).getInt(KEYS + id(crateId), 0);
    }

    /** Zero or less removes the entry. */
    public void setVirtualKeys(UUID playerId, String crateId, int amount) {
        get(playerId).set(KEYS + id(crateId), amount > 0 ? amount : null);
    }

    /** Crate id to key count, a new map. */
    public Map<String, Integer> getAllVirtualKeys(UUID playerId) {
        Map<String, Integer> result = new LinkedHashMap<>();
        ConfigurationSection section = get(playerId).getConfigurationSection("virtual-keys");
        if (section != null) {
            for (String crateId : section.getKeys(false)) {
                result.put(crateId, section.getInt(crateId));
            }
        }
        return result;
    }

    /** End of the cooldown in epoch milliseconds, 0 when none was set. */
    public long getCooldown(UUID playerId, String crateId) {
        return get(playerId).getLong(COOLDOWNS + id(crateId), 0L);
    }

    public void setCooldown(UUID playerId, String crateId, long until) {
        get(playerId).set(COOLDOWNS + id(crateId), until);
    }

    /** The last reward id won from the crate, "" when none. */
    public String getLastReward(UUID playerId, String crateId) {
        return get(playerId).getString(LAST_REWARDS + id(crateId), "");
    }

    public void setLastReward(UUID playerId, String crateId, String rewardId) {
        get(playerId).set(LAST_REWARDS + id(crateId), rewardId);
    }

    private File file(UUID playerId) {
        return new File(folder, playerId + ".yml");
    }

    // Crate ids are stored lower-cased, as Crate keeps them.
    private static String id(String crateId) {
        return crateId.toLowerCase(Locale.ROOT);
    }

    private void save(UUID playerId, YamlConfiguration data) {
        if (!folder.exists() && !folder.mkdirs()) {
            plugin.getLogger().warning("Could not create playerdata folder.");
            return;
        }
        try {
            data.save(file(playerId));
        } catch (IOException ex) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save player data " + playerId, ex);
        }
    }
}
