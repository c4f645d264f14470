/*
 * Shows a 54-slot admin menu listing a crate's placed locations, one compass per location. A click
 * teleports the player there, and a shift-click removes the location. The list is copied when the
 * menu is built, so a slot number is also the index into that copy. Adding or removing a location
 * opens a new instance, which takes a fresh copy and redraws.
 */
package cz.valvoto.lukycrates.gui.admin;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.crates.Crate;
import cz.valvoto.lukycrates.gui.GuiHolder;
import cz.valvoto.lukycrates.utils.ItemUtil;
import cz.valvoto.lukycrates.utils.LocationUtil;
import cz.valvoto.lukycrates.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/**
 * Seznam fyzických lokací bedny. Klik = teleport, shift+klik = odstranit.
 */
public final class AdminLocationsGui implements GuiHolder {

    private final LukyCratesPlugin plugin;
    private final Crate crate;
    private final Inventory inventory;
    /**
     * Slot n shows snapshot element n. Later changes to the crate's list do not shift this mapping
     * for the open menu.
     */
    private final List<Location> snapshot;

    public AdminLocationsGui(LukyCratesPlugin plugin, Crate crate) {
        this.plugin = plugin;
        this.crate = crate;
        this.snapshot = new ArrayList<>(crate.getLocations());
        this.inventory = Bukkit.createInventory(this, 54, TextUtil.parse("&6Locations: &e" + crate.getId()));
        render();
    }

    public static void open(LukyCratesPlugin plugin, Player player, Crate crate) {
        player.openInventory(new AdminLocationsGui(plugin, crate).getInventory());
    }

    private void render() {
        inventory.clear();
        int slot = 0;
        for (Location loc : snapshot) {
            // Only the first 45 locations get buttons, in the rows above the control row. Any
            // locations beyond that are not listed or clickable.
            if (slot >= 45) break;
            // A location whose world is null is still listed, labelled "?". Clicking it does not
            // teleport.
            String world = loc.getWorld() == null ? "?" : loc.getWorld().getName();
            inventory.setItem(slot, ItemUtil.named(Material.COMPASS, TextUtil.parse("&e#" + slot + " &7" + world),
                    ItemUtil.lore(
                            TextUtil.parse("&7X: &f" + loc.getBlockX()),
                            TextUtil.parse("&7Y: &f" + loc.getBlockY()),
                            TextUtil.parse("&7Z: &f" + loc.getBlockZ()),
                            TextUtil.parse("&aKlik = teleport"),
                            TextUtil.parse("&cShift+klik = odstranit"))));
            slot++;
        }

        inventory.setItem(49, ItemUtil.named(Material.ENDER_EYE, TextUtil.parse("&aPřidat lokaci"),
                ItemUtil.lore(TextUtil.parse("&7Blok, na který se díváš"))));
        inventory.setItem(45, ItemUtil.named(Material.ARROW, TextUtil.parse("&eZpět")));
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        int slot = event.getRawSlot();
        if (slot == 45) {
            AdminCrateEditGui.open(plugin, player, crate);
            return;
        }
        if (slot == 49) {
            // After placing at the block the player is looking at, the menu is reopened so the new
            // location appears in a fresh snapshot.
            plugin.getPlacementService().placeAtTarget(player, crate);
            open(plugin, player, crate);
            return;
        }
        // Ignores clicks outside the window (negative raw slot), the bottom row, empty slots past
        // the snapshot, and the player's own inventory.
        if (slot < 0 || slot >= 45 || slot >= snapshot.size()) return;
        Location loc = snapshot.get(slot);
        if (event.isShiftClick()) {
            // Removes the location from the crate and its hologram, then saves, so removing a
            // crate location also deletes its hologram.
            crate.removeLocation(loc);
            plugin.getHologramManager().remove(loc);
            plugin.getCrateManager().save(crate);
            plugin.getMessageManager().send(player, "location-removed",
                    plugin.getMessageManager().map("crate", crate.getId()));
            open(plugin, player, crate);
        } else {
            if (loc.getWorld() != null) {
                // The location is cloned so the stored one is not shifted. The offset puts the
                // player at the block's centre, one block above it. For example, a block at 10,
                // 64, −3 gives 10.5, 65, −2.5.
                player.teleportAsync(loc.clone().add(0.5, 1.0, 0.5));
                plugin.getMessageManager().sendRaw(player, "&aTeleportováno na &e" +
                        LocationUtil.serialize(loc));
            }
        }
    }
}
