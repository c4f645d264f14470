package cz.valvoto.lukycrates.holograms;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.crates.Crate;
import cz.valvoto.lukycrates.utils.CratePlaceholders;
import cz.valvoto.lukycrates.utils.LocationUtil;
import cz.valvoto.lukycrates.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Display;
import org.bukkit.entity.TextDisplay;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * Text holograms over placed crates: one TextDisplay per hologram line. The displays are not
 * saved with the world, because the plugin spawns them again at start.
 */
public final class HologramManager {

    private final LukyCratesPlugin plugin;
    /** Block key ("world,x,y,z") to the displays spawned over that crate block. */
    private final Map<String, List<TextDisplay>> holograms = new ConcurrentHashMap<>();

    public HologramManager(LukyCratesPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Replaces the hologram over the block. The first line sits at the crate's hologram height
     * above the block and each further line one line spacing lower. Nothing is spawned while the
     * crate's hologram is off.
     */
    public void spawn(Crate crate, Location location) {
        if (crate == null || location == null || location.getWorld() == null) {
            return;
        }
        remove(location);
        if (!crate.isHologramEnabled()) {
            return;
        }
        World world = location.getWorld();
        Map<String, String> placeholders = CratePlaceholders.of(plugin, crate);
        List<String> lines = crate.getHologramLines();
        List<TextDisplay> displays = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++) {
            Component text = TextUtil.parse(lines.get(i), placeholders);
            Location at = new Location(world, location.getBlockX() + 0.5,
                    location.getBlockY() + crate.getHologramHeight() - i * crate.getHologramLineSpacing(),
                    location.getBlockZ() + 0.5);
            displays.add(world.spawn(at, TextDisplay.class, display -> style(display, crate, text)));
        }
        holograms.put(LocationUtil.serialize(location), displays);
    }

    private void style(TextDisplay display, Crate crate, Component text) {
        display.text(text);
        display.setBillboard(valueOr(Display.Billboard.class, crate.getHologramBillboard(), Display.Billboard.CENTER));
        display.setAlignment(valueOr(TextDisplay.TextAlignment.class, crate.getHologramAlignment(),
                TextDisplay.TextAlignment.CENTER));
        display.setLineWidth(crate.getHologramMaxLineWidth());
        display.setShadowed(crate.isHologramShadowed());
        display.setSeeThrough(crate.isHologramSeeThrough());
        display.setBackgroundColor(Color.fromARGB(argb(crate.getHologramBackgroundColor())));
        float scale = crate.getHologramScale();
        display.setTransformation(new Transformation(new Vector3f(), new AxisAngle4f(),
                new Vector3f(scale, scale, scale), new AxisAngle4f()));
        display.setPersistent(false);
    }

    /** Removes the hologram over the block of this location, if there is one. */
    public void remove(Location location) {
        if (location == null) {
            return;
        }
        List<TextDisplay> displays = holograms.remove(LocationUtil.serialize(location));
        if (displays != null) {
            displays.forEach(TextDisplay::remove);
        }
    }

    public void removeAll() {
        for (List<TextDisplay> displays : holograms.values()) {
            displays.forEach(TextDisplay::remove);
        }
        holograms.clear();
    }

    /**
     * Spawns the hologram of every placed crate again. Each one is spawned on the region that owns
     * its block, since this is called from global tasks. Locations in worlds that are not loaded
     * are skipped.
     */
    public void respawnAll() {
        for (Crate crate : plugin.getCrateManager().getCrates()) {
            for (Location location : new ArrayList<>(crate.getLocations())) {
                if (location.getWorld() != null) {
                    plugin.getScheduler().runAtLocation(location, () -> spawn(crate, location));
                }
            }
        }
    }

    /** Rebuilds the holograms at every location of the crate from its current settings. */
    public void refreshCrate(Crate crate) {
        if (crate == null) {
            return;
        }
        for (Location location : new ArrayList<>(crate.getLocations())) {
            spawn(crate, location);
        }
    }

    public void updateHologramsForCrate(String id) {
        refreshCrate(plugin.getCrateManager().getCrate(id));
    }

    /** "#AARRGGBB" as an int; "#RRGGBB" is taken as opaque, anything unreadable as transparent. */
    private static int argb(String value) {
        String hex = value == null ? "" : value.trim().replace("#", "");
        if (hex.length() == 6) {
            hex = "FF" + hex;
        }
        try {
            return (int) Long.parseLong(hex, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The enum constant of that name, ignoring case, or the fallback for an unknown name. */
    private static <E extends Enum<E>> E valueOr(Class<E> type, String name, E fallback) {
        try {
            return Enum.valueOf(type, name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException | NullPointerException e) {
            return fallback;
        }
    }
}
