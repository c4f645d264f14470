// Stand-in for the Paper API: only what LukyCrates calls.
package org.bukkit;

/** An ARGB colour. */
public final class Color {
    private final int argb;

    private Color(int argb) {
        this.argb = argb;
    }

    /**
     * Bukkit's Color also has fromRGB and constants such as RED; this stub does not.
     */
    public static Color fromARGB(int argb) {
        return new Color(argb);
    }

    public int asARGB() {
        return argb;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color c && c.argb == argb;
    }

    @Override
    public int hashCode() {
        return argb;
    }

    @Override
    public String toString() {
        return "Color:[argb0x" + Integer.toHexString(argb).toUpperCase() + "]";
    }
}
