package cz.valvoto.lukycrates.preview;

import java.util.Locale;

/**
 * Border style of the preview inventory. The editors cycle through the values by ordinal, so the
 * order NONE, SIMPLE_BORDER, GOLD_BORDER, DARK_BORDER, CUSTOM is part of the behaviour.
 */
public enum PreviewTemplate {
    NONE,
    SIMPLE_BORDER,
    GOLD_BORDER,
    DARK_BORDER,
    CUSTOM;

    /**
     * Matches the name in any case. Null or an unknown name gives null, which
     * PreviewSettings.setTemplate turns into SIMPLE_BORDER.
     */
    public static PreviewTemplate fromString(String name) {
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
