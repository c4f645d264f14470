// Stand-in for the Paper API: only what LukyCrates calls.
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** An enchantment, known by key. */
public abstract class Enchantment implements Keyed {
    public static final Enchantment UNBREAKING = new Enchantment(NamespacedKey.minecraft("unbreaking")) { };

    private final NamespacedKey key;

    protected Enchantment(NamespacedKey key) {
        this.key = key;
    }

    /** Null when unknown. */
    public static Enchantment getByKey(NamespacedKey key) {
        return UNBREAKING.key.equals(key) ? UNBREAKING : null;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
