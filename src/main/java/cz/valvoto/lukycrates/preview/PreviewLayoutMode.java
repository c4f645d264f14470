package cz.valvoto.lukycrates.preview;

import java.util.Locale;

/** AUTO packs rewards into free slots in order; CUSTOM uses each reward's stored slot. */
public enum PreviewLayoutMode {
    AUTO,
    CUSTOM;

    /**
     * Matches the name in any case. Null or an unknown name gives null, which
     * PreviewSettings.setLayoutMode turns into AUTO.
     */
    public static PreviewLayoutMode fromString(String name) {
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
