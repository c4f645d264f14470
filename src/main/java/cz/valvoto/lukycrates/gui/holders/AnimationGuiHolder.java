/*
 * Backs the inventory shown while a crate opening animation plays: it holds the opening session,
 * cancels every click, and ends the session when the inventory is closed before the session
 * reports completion.
 */
package cz.valvoto.lukycrates.gui.holders;

import cz.valvoto.lukycrates.gui.GuiHolder;
import cz.valvoto.lukycrates.sessions.OpeningSession;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

/**
 * GUI holder of the crate opening animation.
 */
public final class AnimationGuiHolder implements GuiHolder {

    private final OpeningSession session;
    /**
     * Stays null until setInventory is called, so getInventory returns null before that.
     */
    private Inventory inventory;

    public AnimationGuiHolder(OpeningSession session) {
        this.session = session;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public OpeningSession getSession() {
        return session;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        // Cancelling every click keeps items in the animation inventory from being taken or moved.
        event.setCancelled(true);
    }

    @Override
    public void onClose(InventoryCloseEvent event) {
        // Closing before the animation finished ends the session on the player's thread
        if (!session.isCompleted() && event.getPlayer() instanceof Player player) {
            // The end call is handed to the scheduler for this player instead of running inside
            // the close event itself.
            session.getPlugin().getScheduler().runEntity(player, 
                () -> session.getPlugin().getSessionManager().end(player, true));
        }
    }
}
