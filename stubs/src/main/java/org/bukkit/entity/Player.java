// Stand-in for the Paper API: only what LukyCrates calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.block.Block;

public interface Player extends HumanEntity, OfflinePlayer {
    boolean isSneaking();

    /** The first non-air block the player looks at within the distance, or null. */
    Block getTargetBlockExact(int maxDistance);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void updateInventory();
}
