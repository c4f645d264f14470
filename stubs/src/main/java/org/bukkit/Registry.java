// Stand-in for the Paper API: only what LukyCrates calls.
package org.bukkit;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Keyed values looked up by key. */
public interface Registry<T extends Keyed> extends Iterable<T> {
    Registry<Sound> SOUNDS = new SimpleRegistry<>(Sound.values());
    Registry<Particle> PARTICLE_TYPE = new SimpleRegistry<>(Particle.values());

    T get(NamespacedKey key);

    /** A registry over a fixed set of values. */
    final class SimpleRegistry<T extends Keyed> implements Registry<T> {
        private final Map<NamespacedKey, T> map = new LinkedHashMap<>();

        @SafeVarargs
        public SimpleRegistry(T... values) {
            for (T value : values) {
                map.put(value.getKey(), value);
            }
        }

        @Override
        public T get(NamespacedKey key) {
            return map.get(key);
        }

        @Override
        public Iterator<T> iterator() {
            return map.values().iterator();
        }
    }
}
