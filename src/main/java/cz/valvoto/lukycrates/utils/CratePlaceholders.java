/*
 * Builds the map of placeholder names to values used when text mentions a crate. The shown name is
 * the display name, or the crate ID when that is blank, and it is stored under three alias keys.
 * The two click-action texts come from the hologram config when a plugin is given, and from
 * built-in Czech defaults otherwise.
 */
package cz.valvoto.lukycrates.utils;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.crates.Crate;

import java.util.HashMap;
import java.util.Map;

/** Sdílený set placeholderů pro bednu. */
public final class CratePlaceholders {

    private CratePlaceholders() { }

    /** Zobrazovaný název bedny, jinak ID. */
    public static String displayName(Crate crate) {
        if (crate == null) return "";
        String dn = crate.getDisplayName();
        // A display name of "  " counts as blank, so the crate ID is shown instead.
        return dn == null || dn.isBlank() ? crate.getId() : dn;
    }

    public static Map<String, String> of(Crate crate) {
        return of(null, crate);
    }

    public static Map<String, String> of(LukyCratesPlugin plugin, Crate crate) {
        Map<String, String> map = new HashMap<>();
        // A null crate gives an empty map that can still be changed, not null.
        if (crate == null) return map;
        String name = displayName(crate);
        map.put("crate", name);
        map.put("crate_name", name);
        map.put("display", name);
        map.put("crate_id", crate.getId());
        map.put("key_name", crate.getKeyName() == null ? "" : crate.getKeyName());
        String left = "Náhled odměn";
        String right = "Otevřít bednu";
        // The one-argument of() passes a null plugin, so it always gets the default texts.
        if (plugin != null) {
            left = plugin.getConfigManager().getConfig().getString("hologram.left-click-text", left);
            right = plugin.getConfigManager().getConfig().getString("hologram.right-click-text", right);
        }
        // Guards against getString returning null even though a default is passed.
        map.put("left_click_action", left == null ? "Náhled odměn" : left);
        map.put("right_click_action", right == null ? "Otevřít bednu" : right);
        return map;
    }

    /** Spoj výchozí placeholdery bedny s poskytnutými přepisy. */
    public static Map<String, String> of(Crate crate, Map<String, String> extra) {
        // Click-action entries here are the built-in defaults unless extra supplies its own
        // values.
        Map<String, String> map = of(crate);
        if (extra != null) {
            // putAll lets extra override any default key; for example, an extra "crate" entry
            // replaces the display name.
            map.putAll(extra);
        }
        return map;
    }
}
