package cz.valvoto.lukycrates.utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;

/** Reads and writes crate locations, as a world/x/y/z section or as one line "world,x,y,z". */
public final class LocationUtil {

    private LocationUtil() {
    }

    /** Null when the section is null or its world is missing or not loaded. */
    public static Location read(ConfigurationSection section) {
        if (section == null) {
            return null;
        }
        String worldName = section.getString("world");
        World world = worldName == null ? null : Bukkit.getWorld(worldName);
        if (world == null) {
            return null;
        }
        return new Location(world, section.getDouble("x"), section.getDouble("y"), section.getDouble("z"));
    }

    /** Block coordinates, e.g. "world,10,64,-5". A location without a world gives "". */
    public static String serialize(Location location) {
        if (location == null || location.getWorld() == null) {
            return "";
        }
        return location.getWorld().getName() + "," + location.getBlockX() + ","
                + location.getBlockY() + "," + location.getBlockZ();
    }

    /**
     * Accepts "world,x,y,z" with spaces and decimals, e.g. "world, 10.0, 64, -5". Null when the
     * text is malformed or the world is not loaded.
     */
    public static Location deserialize(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length < 4) {
            return null;
        }
        World world = Bukkit.getWorld(parts[0].trim());
        if (world == null) {
            return null;
        }
        try {
            return new Location(world, Double.parseDouble(parts[1].trim()),
                    Double.parseDouble(parts[2].trim()), Double.parseDouble(parts[3].trim()));
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
