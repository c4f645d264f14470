// Stand-in for the Paper API: only what LukyCrates calls.
package org.bukkit;

/** Something with a namespaced key. */
public interface Keyed {
    NamespacedKey getKey();
}
