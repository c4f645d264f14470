package cz.valvoto.lukycrates.storage;

import cz.valvoto.lukycrates.LukyCratesPlugin;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/** Holds config.yml from the data folder. */
public final class ConfigManager {

    private final LukyCratesPlugin plugin;
    private FileConfiguration config = new YamlConfiguration();

    public ConfigManager(LukyCratesPlugin plugin) {
        this.plugin = plugin;
    }

    /** Copies the bundled config.yml when the data folder has none, then reads the file. */
    public void load() {
        File file = new File(plugin.getDataFolder(), "config.yml");
        if (!file.exists()) {
            plugin.saveResource("config.yml", false);
        }
        config = YamlConfiguration.loadConfiguration(file);
    }

    public FileConfiguration getConfig() {
        return config;
    }
}
