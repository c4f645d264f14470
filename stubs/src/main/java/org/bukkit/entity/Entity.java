// Stand-in for the Paper API: only what LukyCrates calls.
package org.bukkit.entity;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataHolder;

public interface Entity extends Metadatable, CommandSender, PersistentDataHolder {
    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    CompletableFuture<Boolean> teleportAsync(Location location);

    /** The horizontal direction the entity looks to, from its yaw. */
    BlockFace getFacing();

    void remove();

    /** False once removed (for players: once they left). */
    boolean isValid();

    boolean isPersistent();

    void setPersistent(boolean persistent);

    EntityScheduler getScheduler();
}
