package cz.valvoto.lukycrates.hooks;

import cz.valvoto.lukycrates.LukyCratesPlugin;

import org.bukkit.Bukkit;

/**
 * Registers the LukyCrates PlaceholderAPI expansion when PlaceholderAPI is enabled. Without it
 * nothing happens.
 */
public final class PlaceholderHook {

    private final LukyCratesPlugin plugin;
    /**
     * Typed as Object, so LukyCratesExpansion (which extends a PlaceholderAPI class) is only
     * loaded once PlaceholderAPI is known to be there.
     */
    private Object expansion;

    public PlaceholderHook(LukyCratesPlugin plugin) {
        this.plugin = plugin;
    }

    public void register() {
        if (!Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            return;
        }
        LukyCratesExpansion created = new LukyCratesExpansion(plugin);
        created.register();
        expansion = created;
        plugin.getLogger().info("Registered PlaceholderAPI expansion.");
    }

    public void unregister() {
        if (expansion != null) {
            ((LukyCratesExpansion) expansion).unregister();
            expansion = null;
        }
    }
}
