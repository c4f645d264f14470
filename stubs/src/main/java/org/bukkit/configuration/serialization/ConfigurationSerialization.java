// Stand-in for the Bukkit configuration API: only what LukyCrates calls.
package org.bukkit.configuration.serialization;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Turns a map written by {@link ConfigurationSerializable#serialize()} back into its object. */
public final class ConfigurationSerialization {

    /** The key that names the class of a serialized object. */
    public static final String SERIALIZED_TYPE_KEY = "==";

    private ConfigurationSerialization() {
    }

    /**
     * Calls {@code deserialize(Map)} of the class named under "==" (a full class name, or the alias
     * "ItemStack"). An unknown class throws; a failing deserialize is logged and gives null.
     */
    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        String name = String.valueOf(args.get(SERIALIZED_TYPE_KEY));
        if (name.equals("ItemStack")) {
            name = "org.bukkit.inventory.ItemStack";
        }
        Class<?> type;
        try {
            type = Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new IllegalArgumentException("Specified class does not exist ('" + name + "')");
        }
        if (!ConfigurationSerializable.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Specified class is not serializable ('" + name + "')");
        }
        try {
            return (ConfigurationSerializable) type.getMethod("deserialize", Map.class).invoke(null, args);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(ConfigurationSerialization.class.getName()).log(Level.SEVERE,
                    "Could not call method 'deserialize' of " + name + " for deserialization", ex.getCause());
        } catch (ReflectiveOperationException ex) {
            Logger.getLogger(ConfigurationSerialization.class.getName()).log(Level.SEVERE,
                    "Could not call method 'deserialize' of " + name + " for deserialization", ex);
        }
        return null;
    }
}
