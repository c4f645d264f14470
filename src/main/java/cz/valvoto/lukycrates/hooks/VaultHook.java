package cz.valvoto.lukycrates.hooks;

import cz.valvoto.lukycrates.LukyCratesPlugin;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Money through Vault's Economy. Without Vault or without an economy plugin behind it, the hook
 * stays disabled and money rewards are not available.
 */
public final class VaultHook {

    private final LukyCratesPlugin plugin;
    private Economy economy;

    public VaultHook(LukyCratesPlugin plugin) {
        this.plugin = plugin;
    }

    /** Vault is checked first, so its classes are only touched when it is installed. */
    public void hook() {
        economy = null;
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
            plugin.getLogger().info("Vault not found, money rewards are disabled.");
            return;
        }
        RegisteredServiceProvider<Economy> registration = Bukkit.getServicesManager().getRegistration(Economy.class);
        if (registration == null) {
            plugin.getLogger().info("Vault found, but no economy is registered; money rewards are disabled.");
            return;
        }
        economy = registration.getProvider();
        plugin.getLogger().info("Hooked into Vault economy.");
    }

    public boolean isEnabled() {
        return economy != null;
    }

    public double getBalance(Player player) {
        return economy == null ? 0D : economy.getBalance(player);
    }

    /** False when there is no economy or it refuses, e.g. for too little money. */
    public boolean withdraw(Player player, double amount) {
        return economy != null && economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    public boolean deposit(Player player, double amount) {
        return economy != null && economy.depositPlayer(player, amount).transactionSuccess();
    }
}
