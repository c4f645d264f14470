// Stand-in for the Paper API: only what LukyCrates calls.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.Color;

/** A floating text. */
public interface TextDisplay extends Display {
    Component text();

    void text(Component text);

    int getLineWidth();

    void setLineWidth(int width);

    boolean isShadowed();

    void setShadowed(boolean shadow);

    boolean isSeeThrough();

    void setSeeThrough(boolean seeThrough);

    /** Null when the default background is used. */
    Color getBackgroundColor();

    void setBackgroundColor(Color color);

    TextAlignment getAlignment();

    void setAlignment(TextAlignment alignment);

    enum TextAlignment {
        CENTER, LEFT, RIGHT
    }
}
