/*
 * Builds a three-row admin menu for editing the item that represents a crate: its material, name,
 * lore, glow and custom model data, plus a button that hands the admin one copy. Each edit changes
 * the shared Crate object, saves it through the crate manager and then reopens a freshly built
 * menu, which is how the shown values are refreshed. Chat-based edits only register a callback
 * with the chat input listener, so the change, save and reopen happen later, once the player
 * answers in chat.
 */
package cz.valvoto.lukycrates.gui.admin;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.crates.Crate;
import cz.valvoto.lukycrates.gui.GuiHolder;
import cz.valvoto.lukycrates.utils.ItemUtil;
import cz.valvoto.lukycrates.utils.TextUtil;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class AdminCrateItemGui implements GuiHolder {

    private final LukyCratesPlugin plugin;

    private final Crate crate;

    private final Inventory inventory;



    public AdminCrateItemGui(LukyCratesPlugin plugin, Crate crate) {

        this.plugin = plugin;

        this.crate = crate;

        this.inventory = Bukkit.createInventory(this, 27, TextUtil.parse("&6Crate Item: &e" + crate.getId()));

        // The menu is drawn only here, so a change to the crate shows up only after a new instance
        // is built by open.
        render();

    }



    public static void open(LukyCratesPlugin plugin, Player player, Crate crate) {

        player.openInventory(new AdminCrateItemGui(plugin, crate).getInventory());

    }



    private void render() {

        // Every slot is first filled with gray filler, then slots 4, 10 to 15 and 22 are
        // overwritten, so any other slot shows filler and falls to the default case when clicked.
        inventory.clear();

        for (int i = 0; i < inventory.getSize(); i++) {

            inventory.setItem(i, ItemUtil.filler(Material.GRAY_STAINED_GLASS_PANE));

        }

        // The preview in slot 4 comes from the crate item service at amount 1, so it reflects the
        // crate's current item settings.
        inventory.setItem(4, plugin.getCrateItemService().createCrateItem(crate, 1));

        inventory.setItem(10, ItemUtil.named(crate.getCrateItemMaterial(), TextUtil.parse("&eMateriál"),

                ItemUtil.lore(TextUtil.parse("&7Item v ruce (blok doporučen)"))));

        inventory.setItem(11, ItemUtil.named(Material.NAME_TAG, TextUtil.parse("&eNázev itemu"),

                ItemUtil.lore(TextUtil.parse("&7" + crate.getCrateItemName()))));

        inventory.setItem(12, ItemUtil.named(Material.WRITABLE_BOOK, TextUtil.parse("&eLore itemu"),

                ItemUtil.lore(TextUtil.parse("&7Řádků: " + crate.getCrateItemLore().size()))));

        // The glow flag picks both the icon and the label, for example true gives glowstone dust
        // with the ON text.
        inventory.setItem(13, ItemUtil.named(crate.isCrateItemGlowing() ? Material.GLOWSTONE_DUST : Material.GUNPOWDER,

                TextUtil.parse(crate.isCrateItemGlowing() ? "&aGlowing: ON" : "&cGlowing: OFF")));

        inventory.setItem(14, ItemUtil.named(Material.COMPARATOR, TextUtil.parse("&eCustom Model Data"),

                ItemUtil.lore(TextUtil.parse("&7" + (crate.getCustomModelData() == null ? "nenastaveno" : crate.getCustomModelData())))));

        inventory.setItem(15, ItemUtil.named(Material.CHEST, TextUtil.parse("&aDát si 1x"),

                ItemUtil.lore(TextUtil.parse("&7Do inventáře"))));

        inventory.setItem(22, ItemUtil.named(Material.ARROW, TextUtil.parse("&eZpět")));

    }



    private void save() {

        plugin.getCrateManager().save(crate);

    }



    @Override

    public Inventory getInventory() {

        return inventory;

    }



    @Override

    public void onClick(InventoryClickEvent event) {

        // Cancelling comes before any other check, so no click can move items, even on filler
        // slots or by a non-player.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) {

            return;

        }

        // Raw slots 0 to 26 are this menu's slots; clicks in the player's own inventory have
        // higher raw slots and reach the default case.
        switch (event.getRawSlot()) {

            case 10 -> {

                ItemStack hand = player.getInventory().getItemInMainHand();

                // With an empty hand only a message is sent; nothing is changed, saved or
                // reopened.
                if (ItemUtil.isEmpty(hand)) {

                    plugin.getMessageManager().sendRaw(player, "&cDrž item v ruce.");

                    return;

                }

                // Only the material type is copied from the held item; its name, lore and other
                // data are ignored.
                crate.setCrateItemMaterial(hand.getType());

                save();

                open(plugin, player, crate);

            }

            case 11 -> plugin.getChatInputListener().request(player, "chat-displayname", text -> {

                crate.setCrateItemName(text);

                save();

                open(plugin, player, crate);

            });

            case 12 -> plugin.getChatInputListener().requestRaw(player, "&aNapiš lore crate itemu (nebo clear):", text -> {

                // The word clear, in any letter case, replaces the lore with a new empty list; any
                // other answer appends one line to the list the getter returns, so several lines
                // take several clicks.
                if (text.equalsIgnoreCase("clear")) {

                    crate.setCrateItemLore(new ArrayList<>());

                } else {

                    crate.getCrateItemLore().add(text);

                }

                save();

                open(plugin, player, crate);

            });

            case 13 -> {

                crate.setCrateItemGlowing(!crate.isCrateItemGlowing());

                save();

                open(plugin, player, crate);

            }

            case 14 -> plugin.getChatInputListener().requestRaw(player, "&aNapiš custom model data (nebo clear):", text -> {

                if (text.equalsIgnoreCase("clear")) {

                    crate.setCustomModelData(null);

                } else {

                    try {

                        crate.setCustomModelData(Integer.parseInt(text));

                    } catch (NumberFormatException ex) {

                        // On a non-integer answer such as 12a the player gets the invalid-number
                        // message with their input, and the return skips both saving and
                        // reopening.
                        plugin.getMessageManager().send(player, "invalid-number", plugin.getMessageManager().map("input", text));

                        return;

                    }

                }

                save();

                open(plugin, player, crate);

            });

            case 15 -> {

                // The crate itself is not changed here, so nothing is saved and the menu stays
                // open.
                plugin.getCrateItemService().give(player, crate, 1);

                plugin.getMessageManager().send(player, "crate-item-given",

                        plugin.getMessageManager().map("crate", crate.getId(), "amount", "1"));

            }

            case 22 -> AdminCrateEditGui.open(plugin, player, crate);

            default -> { }

        }

    }

}
