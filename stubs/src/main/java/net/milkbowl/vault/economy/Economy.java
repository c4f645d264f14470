// Stand-in for the Vault API: only what LukyCrates calls.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** An economy served by a plug-in through the services manager. */
public interface Economy {
    double getBalance(OfflinePlayer player);

    /** Refused (FAILURE) when the balance is short or the amount negative. */
    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
