/*
 * Builds a three-row menu for a crate's six effect settings, a sound and a particle for each of
 * placing, breaking and opening. Each setting sits in one of slots 10 to 15; clicking one asks for
 * a new value in chat, normalizes the typed text, stores it through a setter bound to the crate,
 * saves the crate and reopens the menu. Values are kept as text, and nothing here checks that they
 * name a real sound or particle.
 */
package cz.valvoto.lukycrates.gui.admin;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.crates.Crate;
import cz.valvoto.lukycrates.gui.GuiHolder;
import cz.valvoto.lukycrates.utils.ItemUtil;
import cz.valvoto.lukycrates.utils.TextUtil;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public final class AdminEffectsGui implements GuiHolder {

    private final LukyCratesPlugin plugin;

    private final Crate crate;

    private final Inventory inventory;



    public AdminEffectsGui(LukyCratesPlugin plugin, Crate crate) {

        this.plugin = plugin;

        this.crate = crate;

        this.inventory = Bukkit.createInventory(this, 27, TextUtil.parse("&6Effects: &e" + crate.getId()));

        render();

    }



    public static void open(LukyCratesPlugin plugin, Player player, Crate crate) {

        player.openInventory(new AdminEffectsGui(plugin, crate).getInventory());

    }



    private void render() {

        inventory.clear();

        // Every slot is filled first, so only slots 10 to 15 and the back arrow in slot 22 show
        // anything else.
        for (int i = 0; i < inventory.getSize(); i++) {

            inventory.setItem(i, ItemUtil.filler(Material.GRAY_STAINED_GLASS_PANE));

        }

        inventory.setItem(10, ItemUtil.named(Material.NOTE_BLOCK, TextUtil.parse("&ePlace sound"),

                ItemUtil.lore(TextUtil.parse("&7" + crate.getPlaceSound()))));

        inventory.setItem(11, ItemUtil.named(Material.FIREWORK_STAR, TextUtil.parse("&ePlace particle"),

                ItemUtil.lore(TextUtil.parse("&7" + crate.getPlaceParticle()))));

        inventory.setItem(12, ItemUtil.named(Material.NOTE_BLOCK, TextUtil.parse("&eBreak sound"),

                ItemUtil.lore(TextUtil.parse("&7" + crate.getBreakSound()))));

        inventory.setItem(13, ItemUtil.named(Material.FIREWORK_STAR, TextUtil.parse("&eBreak particle"),

                ItemUtil.lore(TextUtil.parse("&7" + crate.getBreakParticle()))));

        inventory.setItem(14, ItemUtil.named(Material.NOTE_BLOCK, TextUtil.parse("&eOpen sound"),

                ItemUtil.lore(TextUtil.parse("&7" + crate.getOpenSound()))));

        inventory.setItem(15, ItemUtil.named(Material.FIREWORK_STAR, TextUtil.parse("&eOpen particle"),

                ItemUtil.lore(TextUtil.parse("&7" + crate.getOpenParticle()))));

        inventory.setItem(22, ItemUtil.named(Material.ARROW, TextUtil.parse("&eZpět")));

    }



    private void save() {

        plugin.getCrateManager().save(crate);

    }



    /**
     * The current value only appears in the prompt; the setter runs later, when the player answers
     * in chat.
     */
    private void ask(Player player, String current, Consumer<String> setter) {

        plugin.getChatInputListener().requestRaw(player, "&aNapiš enum hodnotu (aktuálně: &e" + current + "&a):", text -> {

            // Normalizing trims, uppercases and turns dashes and dots into underscores, so
            // block.note-block.bell becomes BLOCK_NOTE_BLOCK_BELL; the result is stored without
            // any check.
            setter.accept(text.trim().toUpperCase().replace('-', '_').replace('.', '_'));

            save();

            open(plugin, player, crate);

        });

    }



    @Override

    public Inventory getInventory() {

        return inventory;

    }



    @Override

    public void onClick(InventoryClickEvent event) {

        // Cancelling first keeps items from being moved, even on filler slots.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) {

            return;

        }

        // The slot cases match the order used in render, so each slot edits the value its icon
        // shows.
        switch (event.getRawSlot()) {

            // The method references are bound to this menu's crate, the same object that save then
            // writes.
            case 10 -> ask(player, crate.getPlaceSound(), crate::setPlaceSound);

            case 11 -> ask(player, crate.getPlaceParticle(), crate::setPlaceParticle);

            case 12 -> ask(player, crate.getBreakSound(), crate::setBreakSound);

            case 13 -> ask(player, crate.getBreakParticle(), crate::setBreakParticle);

            case 14 -> ask(player, crate.getOpenSound(), crate::setOpenSound);

            case 15 -> ask(player, crate.getOpenParticle(), crate::setOpenParticle);

            case 22 -> AdminCrateEditGui.open(plugin, player, crate);

            default -> { }

        }

    }

}
