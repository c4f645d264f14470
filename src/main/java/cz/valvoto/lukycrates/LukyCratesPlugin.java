/*
 * Bukkit entry point that builds every service with a reference to the plugin, then loads data,
 * hooks Vault and placeholders, registers listeners and the crates command, and schedules the
 * autosave and hologram timers. Each service receives the plugin itself and can reach the others
 * through the getters. Construction and loading are therefore split into separate passes, so every
 * service exists before any of them loads. Shutdown cancels sessions and removes holograms before
 * saving player and crate data, and reloadAll repeats that teardown, reloads from storage and
 * respawns holograms without a restart.
 */
package cz.valvoto.lukycrates;

import cz.valvoto.lukycrates.animations.AnimationRegistry;
import cz.valvoto.lukycrates.commands.CratesCommand;
import cz.valvoto.lukycrates.commands.CratesTabCompleter;
import cz.valvoto.lukycrates.crates.CrateItemService;
import cz.valvoto.lukycrates.crates.CrateManager;
import cz.valvoto.lukycrates.crates.CratePlacementService;
import cz.valvoto.lukycrates.gui.GuiListener;
import cz.valvoto.lukycrates.holograms.HologramManager;
import cz.valvoto.lukycrates.hooks.PlaceholderHook;
import cz.valvoto.lukycrates.hooks.VaultHook;
import cz.valvoto.lukycrates.keys.KeyManager;
import cz.valvoto.lukycrates.listeners.ChatInputListener;
import cz.valvoto.lukycrates.listeners.CrateInteractListener;
import cz.valvoto.lukycrates.listeners.CrateProtectionListener;
import cz.valvoto.lukycrates.listeners.PlayerSessionListener;
import cz.valvoto.lukycrates.listeners.WorldLoadListener;
import cz.valvoto.lukycrates.rewards.RewardService;
import cz.valvoto.lukycrates.scheduler.SchedulerAdapter;
import cz.valvoto.lukycrates.sessions.SessionManager;
import cz.valvoto.lukycrates.storage.ConfigManager;
import cz.valvoto.lukycrates.storage.CrateStorage;
import cz.valvoto.lukycrates.storage.MessageManager;
import cz.valvoto.lukycrates.storage.PlayerDataStorage;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * LukyCrates - crate-based reward plugin.
 * Wires all services, listeners and commands together.
 */
public final class LukyCratesPlugin extends JavaPlugin {

    /**
     * Created first in onEnable; the autosave timer and the delayed hologram respawn at the end of
     * onEnable are both scheduled through it.
     */
    private SchedulerAdapter scheduler;
    private ConfigManager configManager;
    private MessageManager messageManager;
    private CrateStorage crateStorage;
    private PlayerDataStorage playerDataStorage;
    private CrateManager crateManager;
    private KeyManager keyManager;
    private CrateItemService crateItemService;
    private CratePlacementService placementService;
    private HologramManager hologramManager;
    private SessionManager sessionManager;
    private RewardService rewardService;
    private AnimationRegistry animationRegistry;
    private VaultHook vaultHook;
    private PlaceholderHook placeholderHook;
    private ChatInputListener chatInputListener;

    @Override
    public void onEnable() {
        // All services are constructed before any load call below, so a service that consults
        // another through the plugin during loading finds it already created.
        this.scheduler = new SchedulerAdapter(this);

        // Wiring.
        this.configManager = new ConfigManager(this);
        this.messageManager = new MessageManager(this);
        this.crateStorage = new CrateStorage(this);
        this.playerDataStorage = new PlayerDataStorage(this);

        this.crateManager = new CrateManager(this, crateStorage);
        this.keyManager = new KeyManager(this, playerDataStorage);
        this.crateItemService = new CrateItemService(this);
        this.placementService = new CratePlacementService(this);
        this.hologramManager = new HologramManager(this);
        this.sessionManager = new SessionManager(this);
        this.rewardService = new RewardService(this);
        this.animationRegistry = new AnimationRegistry(this);
        this.vaultHook = new VaultHook(this);
        this.chatInputListener = new ChatInputListener(this);

        // Load data.
        configManager.load();
        // These loads follow configManager.load(), and later steps in this method, such as the
        // autosave interval, read the configuration it loaded.
        messageManager.load();
        playerDataStorage.load();
        crateManager.load();

        // Integrations.
        vaultHook.hook();
        // Created after Vault is hooked rather than with the other services; the field stays null
        // until here, which is why onDisable checks it.
        placeholderHook = new PlaceholderHook(this);
        placeholderHook.register();

        // Listeners.
        getServer().getPluginManager().registerEvents(new GuiListener(this), this);
        getServer().getPluginManager().registerEvents(new CrateInteractListener(this), this);
        getServer().getPluginManager().registerEvents(new CrateProtectionListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerSessionListener(this), this);
        getServer().getPluginManager().registerEvents(new WorldLoadListener(this), this);
        // The listener registered here is the same instance stored in the field, so
        // getChatInputListener hands out the one receiving events.
        getServer().getPluginManager().registerEvents(chatInputListener, this);

        // Commands.
        PluginCommand command = getCommand("crates");
        // Bukkit returns null when plugin.yml declares no such command; the plugin then only logs
        // the problem and keeps enabling without the command.
        if (command != null) {
            command.setExecutor(new CratesCommand(this));
            command.setTabCompleter(new CratesTabCompleter(this));
        } else {
            getLogger().severe("Command 'crates' is missing from plugin.yml!");
        }

        // Autosave timer (interval in seconds).
        int autosave = configManager.getConfig().getInt("settings.autosave-interval", 300);
        // The setting is in seconds and Bukkit timers count ticks at 20 per second, so the default
        // 300 becomes 6000 ticks, used as both the first delay and the period; zero or a negative
        // value turns autosave off. Multiplying by 20L keeps the product a long. The hologram
        // respawn below uses 40 ticks, about two seconds.
        if (autosave > 0) {
            scheduler.runGlobalTimer(() -> playerDataStorage.saveAll(), autosave * 20L, autosave * 20L);
        }

        // Respawn holograms shortly after startup.
        scheduler.runGlobalLater(() -> hologramManager.respawnAll(), 40L);

        getLogger().info("LukyCrates enabled. Loaded " + crateManager.getCrates().size() + " crate(s).");
    }

    @Override
    public void onDisable() {
        // Every service is null-checked so shutdown still runs when onEnable stopped before
        // creating it. Sessions and holograms are torn down before player and crate data are
        // saved.
        if (sessionManager != null) {
            sessionManager.cancelAll(true);
        }
        if (hologramManager != null) {
            hologramManager.removeAll();
        }
        if (playerDataStorage != null) {
            playerDataStorage.saveAll();
        }
        if (crateManager != null) {
            crateManager.saveAll();
        }
        if (placeholderHook != null) {
            placeholderHook.unregister();
        }
        getLogger().info("LukyCrates disabled.");
    }

    /** Reloads configuration, messages, crate definitions and player data without restarting the server. */
    public void reloadAll() {
        // Running sessions are cancelled and holograms removed before anything reloads, in the
        // same order as onDisable.
        sessionManager.cancelAll(true);
        hologramManager.removeAll();
        configManager.load();
        messageManager.load();
        // Player data is saved before it is loaded again, so changes still held in memory reach
        // storage before the reload reads it back; crates load between those two steps.
        playerDataStorage.saveAll();
        crateManager.load();
        playerDataStorage.load();
        // Holograms were removed at the start of the reload and come back 20 ticks (one second)
        // later.
        scheduler.runGlobalLater(() -> hologramManager.respawnAll(), 20L);
    }

    // ------------------------------------------------------------------ getters

    public SchedulerAdapter getScheduler() {
        return scheduler;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public CrateStorage getCrateStorage() {
        return crateStorage;
    }

    public PlayerDataStorage getPlayerDataStorage() {
        return playerDataStorage;
    }

    public CrateManager getCrateManager() {
        return crateManager;
    }

    public KeyManager getKeyManager() {
        return keyManager;
    }

    public CrateItemService getCrateItemService() {
        return crateItemService;
    }

    public CratePlacementService getPlacementService() {
        return placementService;
    }

    public HologramManager getHologramManager() {
        return hologramManager;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public RewardService getRewardService() {
        return rewardService;
    }

    public AnimationRegistry getAnimationRegistry() {
        return animationRegistry;
    }

    public VaultHook getVaultHook() {
        return vaultHook;
    }

    public ChatInputListener getChatInputListener() {
        return chatInputListener;
    }
}
