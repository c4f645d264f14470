// Stand-in for the Paper API: only what LukyCrates calls.
package org.bukkit.inventory;

public enum ItemRarity {
    COMMON, UNCOMMON, RARE, EPIC
}
