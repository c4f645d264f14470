// Stand-in for the Bukkit configuration API: only what LukyCrates calls.
package org.bukkit.configuration.serialization;

import java.util.Map;

/**
 * An object that a configuration saves as a map. The class also provides
 * {@code public static X deserialize(Map<String, Object>)} to read that map back.
 */
public interface ConfigurationSerializable {

    Map<String, Object> serialize();
}
