// Stand-in for the Paper API: only what LukyCrates calls.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

/** An entity that only shows something. */
public interface Display extends Entity {
    Billboard getBillboard();

    void setBillboard(Billboard billboard);

    Transformation getTransformation();

    void setTransformation(Transformation transformation);

    enum Billboard {
        FIXED, VERTICAL, HORIZONTAL, CENTER
    }
}
