// Stand-in for the Paper API: only what LukyCrates calls.
package org.bukkit;

import java.util.Locale;

/** Particle types; the key is the lower-case name. */
public enum Particle implements Keyed {
    ANGRY_VILLAGER, CLOUD, CRIT, DRAGON_BREATH, ENCHANT, ENCHANTED_HIT, END_ROD, EXPLOSION, FIREWORK, FLAME,
    HAPPY_VILLAGER, HEART, LARGE_SMOKE, NOTE, PORTAL, SMOKE, SOUL_FIRE_FLAME, TOTEM_OF_UNDYING, WITCH;

    private final NamespacedKey key = NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
