/*
 * Shows a six-row admin list with one icon per crate in the top five rows, a create button in slot
 * 49 and a save-all button in slot 53. Icons are placed in the order getCrates yields them, and a
 * click maps back to a crate by using the slot as an index into a new list of that same
 * collection. Creating a crate asks for a name in chat, turns it into an id and opens the crate
 * edit menu for the new crate.
 */
package cz.valvoto.lukycrates.gui.admin;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.crates.Crate;
import cz.valvoto.lukycrates.gui.GuiHolder;
import cz.valvoto.lukycrates.utils.ItemUtil;
import cz.valvoto.lukycrates.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class AdminCratesGui implements GuiHolder {

    private final LukyCratesPlugin plugin;

    private final Inventory inventory;



    public AdminCratesGui(LukyCratesPlugin plugin) {

        this.plugin = plugin;

        // The title comes from the gui.admin-title config key, with the given fallback when the
        // key is missing.
        String title = plugin.getConfigManager().getConfig().getString("gui.admin-title", "<green>LukyCrates Admin");

        this.inventory = Bukkit.createInventory(this, 54, TextUtil.parse(title));

        render();

    }



    public static void open(LukyCratesPlugin plugin, Player player) {

        player.openInventory(new AdminCratesGui(plugin).getInventory());

    }



    private void render() {

        inventory.clear();

        int slot = 0;

        for (Crate crate : plugin.getCrateManager().getCrates()) {

            // At most 45 crates fit in slots 0 to 44, so any crate past the 45th is not shown in
            // this menu.
            if (slot >= 45) {

                break;

            }

            ItemStack icon = crate.getIcon();

            ItemMeta meta = icon.getItemMeta();

            // If the icon has no meta, it is placed as is, without the name and the lore lines.
            if (meta != null) {

                meta.displayName(crate.displayNameComponent());

                List<Component> lore = new ArrayList<>();

                lore.add(TextUtil.parse("<gray>ID: <yellow>" + crate.getId()));

                lore.add(TextUtil.parse("<gray>Odměny: <yellow>" + crate.getRewards().size()));

                lore.add(TextUtil.parse("<gray>Umístění: <yellow>" + crate.getLocations().size()));

                lore.add(Component.empty());

                lore.add(TextUtil.parse("<yellow>Klikni pro úpravu"));

                meta.lore(lore);

                icon.setItemMeta(meta);

            }

            inventory.setItem(slot++, icon);

        }

        inventory.setItem(49, ItemUtil.named(Material.LIME_DYE, TextUtil.parse("<green>Vytvořit bednu"),

                ItemUtil.lore(TextUtil.parse("<gray>Vytvoří novou bednu"))));

        inventory.setItem(53, ItemUtil.named(Material.BOOK, TextUtil.parse("<aqua>Uložit vše"),

                ItemUtil.lore(TextUtil.parse("<gray>Uloží všechny bedny"))));

    }



    @Override

    public Inventory getInventory() {

        return inventory;

    }



    @Override

    public void onClick(InventoryClickEvent event) {

        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) {

            return;

        }

        int slot = event.getRawSlot();

        // Clicks outside the 54 top slots, such as in the player's inventory or outside the
        // window, are ignored.
        if (slot < 0 || slot >= inventory.getSize()) {

            return;

        }

        if (slot == 49) {

            plugin.getChatInputListener().request(player, "chat-rename", text -> {

                // The id is the answer lowercased with spaces turned into underscores, so Vote
                // Crate becomes vote_crate; the existence check uses that id.
                String id = text.toLowerCase().replace(' ', '_');

                if (plugin.getCrateManager().exists(id)) {

                    plugin.getMessageManager().send(player, "crate-exists", plugin.getMessageManager().map("crate", id));

                    return;

                }

                var created = plugin.getCrateManager().create(id);

                // If create returns null, nothing is sent and no menu is opened.
                if (created != null) {

                    plugin.getMessageManager().send(player, "crate-created", plugin.getMessageManager().map("crate", id));

                    AdminCrateEditGui.open(plugin, player, created);

                }

            });

            return;

        }

        if (slot == 53) {

            plugin.getCrateManager().saveAll();

            plugin.getMessageManager().send(player, "saved");

            return;

        }

        if (slot < 45) {

            // The slot is an index into the crate order at click time; if the crates changed since
            // rendering, a slot can point to a different crate than the icon shown.
            List<Crate> crates = new ArrayList<>(plugin.getCrateManager().getCrates());

            if (slot < crates.size()) {

                AdminCrateEditGui.open(plugin, player, crates.get(slot));

            }

        }

    }

}
