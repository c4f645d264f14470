/*
 * Turns config strings into Sound and Particle values by searching Bukkit registries, and falls
 * back to the caller's default with a warning when no match is found. It also plays sounds and
 * spawns particles, doing nothing when the location, world or effect is null. Parsing accepts
 * mixed case, dashes and either dots or underscores as separators.
 */
package cz.valvoto.lukycrates.utils;

import cz.valvoto.lukycrates.LukyCratesPlugin;

import java.util.Locale;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

public final class EffectUtil {
    private EffectUtil() {
    }

    public static Sound parseSound(LukyCratesPlugin plugin, String raw, Sound fallback) {
        if (raw == null || raw.isBlank()) {
            return fallback;
        }
        // For example, " Entity-Player-Levelup " becomes "entity_player_levelup", and the dotted
        // form becomes "entity.player.levelup" for the direct key lookup.
        String normalized = raw.trim().toLowerCase(Locale.ROOT).replace('-', '_');
        String dotted = normalized.replace('_', '.');
        // A string that is not a valid key makes NamespacedKey throw, and the exception only moves
        // parsing on to the full registry scan.
        try {
            NamespacedKey key = NamespacedKey.minecraft(dotted);
            Sound sound = Registry.SOUNDS.get(key);
            if (sound != null) {
                return sound;
            }
        } catch (Exception ignored) {
        }
        try {
            // Keys that keep an underscore inside a part ("block.note_block.pling") are matched with
            // their dots turned into underscores.
            for (Sound sound : Registry.SOUNDS) {
                if (sound.getKey().getKey().replace('.', '_').equals(normalized.replace('.', '_'))) {
                    return sound;
                }
            }
        } catch (Exception ignored) {
        }
        // The fallback is returned as given and may be null if the caller passed null.
        plugin.getLogger().warning("Invalid sound '" + raw + "', using fallback.");
        return fallback;
    }

    public static Particle parseParticle(LukyCratesPlugin plugin, String raw, Particle fallback) {
        if (raw == null || raw.isBlank()) {
            return fallback;
        }
        // For example, "happy-villager" becomes "HAPPY_VILLAGER", which matches the enum name; the
        // other two checks compare against the registry key with dots and underscores turned into
        // each other.
        String normalized = raw.trim().toUpperCase(Locale.ROOT).replace('-', '_').replace('.', '_');
        try {
            for (Particle particle : Registry.PARTICLE_TYPE) {
                if (particle.name().equalsIgnoreCase(normalized)
                        || particle.getKey().getKey().equalsIgnoreCase(normalized.toLowerCase(Locale.ROOT).replace('_', '.'))
                        || particle.getKey().getKey().replace('.', '_').equalsIgnoreCase(normalized)) {
                    return particle;
                }
            }
        } catch (Exception ex) {
            // A failed registry scan is logged at FINE only, and the warning below still follows.
            plugin.getLogger().log(Level.FINE, "Particle registry lookup failed", ex);
        }
        plugin.getLogger().warning("Invalid particle '" + raw + "', using fallback.");
        return fallback;
    }

    public static void playSound(Location location, Sound sound) {
        if (location == null || location.getWorld() == null || sound == null) {
            return;
        }
        // Played in the world at volume 1 and pitch 1, so nearby players hear it.
        location.getWorld().playSound(location, sound, 1.0F, 1.0F);
    }

    public static void playSound(Player player, Sound sound) {
        if (player == null || sound == null) {
            return;
        }
        // Heard only by this player, at their own position.
        player.playSound(player.getLocation(), sound, 1.0F, 1.0F);
    }

    public static void spawnParticle(Location location, Particle particle, int count) {
        if (location == null || location.getWorld() == null || particle == null) {
            return;
        }
        try {
            World world = location.getWorld();
            // The +0.5 offsets move a block-corner location to the block's centre; a count of 0 or
            // less is raised to 1, the spread is 0.25/0.35/0.25 and the speed is 0.01.
            world.spawnParticle(particle, location.clone().add(0.5, 0.5, 0.5), Math.max(1, count), 0.25, 0.35, 0.25, 0.01);
        } catch (Exception ex) {
            // The static method has no plugin reference, so the plugin is looked up by name; if it
            // is not found, the error is dropped silently.
            LukyCratesPlugin plugin = Bukkit.getPluginManager().getPlugin("LukyCrates") instanceof LukyCratesPlugin p ? p : null;
            if (plugin != null) {
                plugin.getLogger().log(Level.FINE, "Could not spawn particle " + particle, ex);
            }
        }
    }
}
