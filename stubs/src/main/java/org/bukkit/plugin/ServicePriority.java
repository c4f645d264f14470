// Stand-in for the Paper API: only what LukyCrates calls.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
