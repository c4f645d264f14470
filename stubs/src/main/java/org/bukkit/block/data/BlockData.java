// Stand-in for the Paper API: only what LukyCrates calls.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();

    /** Like "minecraft:chest[facing=north,type=single]". */
    String getAsString();

    BlockData clone();
}
