// Stand-in for the Paper server: a persistent data container.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** Keys to primitive values (strings). */
public final class StandInPdc implements PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // A null value is stored here and later reads back as absent, whereas Paper's container
        // rejects a null value with an IllegalArgumentException.
        values.put(key, type.toPrimitive(value));
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (value == null) {
            return null;
        }
        Class<P> primitive = type.getPrimitiveType();
        if (!primitive.isInstance(value)) {
            throw new IllegalArgumentException("The found tag instance (" + value.getClass().getSimpleName()
                    + ") cannot store " + primitive.getSimpleName());
        }
        return type.fromPrimitive(primitive.cast(value));
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    public StandInPdc copy() {
        StandInPdc copy = new StandInPdc();
        copy.values.putAll(values);
        return copy;
    }

    /** "namespace:key" to value, for saving. */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key.toString(), value));
        return map;
    }

    public static StandInPdc deserialize(Map<?, ?> map) {
        StandInPdc pdc = new StandInPdc();
        map.forEach((key, value) -> pdc.values.put(NamespacedKey.fromString(String.valueOf(key)), value));
        return pdc;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInPdc other && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
