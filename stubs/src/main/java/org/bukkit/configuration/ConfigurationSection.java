// Stand-in for the Bukkit configuration API: only what LukyCrates calls.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/** A map of values addressed by paths whose parts are separated by '.'. */
public interface ConfigurationSection {

    /** Direct keys, or with {@code deep} every nested path too, in insertion order. */
    Set<String> getKeys(boolean deep);

    boolean contains(String path);

    Object get(String path);

    /** Null removes the value; parts of a dotted path become sections; a Map is kept as a Map. */
    void set(String path, Object value);

    ConfigurationSection createSection(String path, Map<?, ?> values);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    long getLong(String path, long def);

    double getDouble(String path);

    double getDouble(String path, double def);

    boolean getBoolean(String path, boolean def);

    List<?> getList(String path);

    boolean isList(String path);

    /** Never null: scalar entries become strings, other entries are skipped. */
    List<String> getStringList(String path);

    ConfigurationSection getConfigurationSection(String path);

    ItemStack getItemStack(String path);
}
