package cz.valvoto.lukycrates.crates;

import java.util.Locale;

/** How a crate opening is animated. */
public enum AnimationType {
    ROULETTE,
    WHEEL,
    INSTANT,
    SIMPLE_REVEAL;

    /**
     * Matches the name in any case, e.g. "wheel" gives WHEEL. Null or an unknown name gives null,
     * which Crate.setAnimationType turns into its default.
     */
    public static AnimationType fromString(String name) {
        if (name == null) {
            return null;
        }
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
