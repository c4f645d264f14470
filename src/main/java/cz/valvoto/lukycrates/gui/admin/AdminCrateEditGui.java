/*
 * Builds and drives a 54-slot admin menu for editing one crate's settings. The constructor fills
 * the inventory through render, which paints every slot with a gray filler pane and then
 * overwrites fixed slots with buttons whose icons and labels mirror the crate's current values.
 * onClick cancels every click and dispatches on the raw slot number. Toggles and cycles change the
 * crate, persist it through save and reopen a freshly built menu so the buttons show the new
 * state, while text edits go through a chat prompt whose callback does the same once the player
 * replies. Other slots hand off to sibling admin menus, give items, start test sessions, teleport
 * or delete the crate.
 */
package cz.valvoto.lukycrates.gui.admin;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.crates.AnimationType;
import cz.valvoto.lukycrates.crates.Crate;
import cz.valvoto.lukycrates.gui.GuiHolder;
import cz.valvoto.lukycrates.keys.KeyManager;
import cz.valvoto.lukycrates.preview.PreviewLayoutMode;
import cz.valvoto.lukycrates.preview.PreviewTemplate;
import cz.valvoto.lukycrates.utils.ItemUtil;
import cz.valvoto.lukycrates.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds the crate being edited by reference: onClick changes that object in place, and the save
 * helper persists it.
 */
public final class AdminCrateEditGui implements GuiHolder {

    private final LukyCratesPlugin plugin;
    private final Crate crate;
    private final Inventory inventory;

    public AdminCrateEditGui(LukyCratesPlugin plugin, Crate crate) {
        this.plugin = plugin;
        this.crate = crate;
        // Passing this as the holder ties the inventory to this object, so getHolder() on the
        // inventory returns it; 54 slots give six rows of nine, numbered 0 to 53.
        this.inventory = Bukkit.createInventory(this, 54, TextUtil.parse("&6Edit: &e" + crate.getId()));
        // render writes into the inventory field, so it must run after that field is assigned.
        render();
    }

    /**
     * Each call builds a new instance, so the reopened menu is rendered from the crate's current
     * state; onClick calls this after every change instead of re-rendering the open inventory.
     */
    public static void open(LukyCratesPlugin plugin, Player player, Crate crate) {
        player.openInventory(new AdminCrateEditGui(plugin, crate).getInventory());
    }

    /**
     * Clearing and then filling every slot means any slot without a button below shows a filler
     * pane, namely slots 0 to 3, 5 to 8, 43, 44, 46 to 48 and 50 to 52.
     */
    private void render() {
        inventory.clear();
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, ItemUtil.filler(Material.GRAY_STAINED_GLASS_PANE));
        }

        // Row 0–1: identity
        inventory.setItem(4, labeled(crate.getIcon(), crate.displayNameComponent(), TextUtil.parse("&7ID: &e" + crate.getId())));
        // Each slot number used here must match the case with the same number in onClick; moving a
        // button means moving its case as well.
        inventory.setItem(9, button(Material.NAME_TAG, "&ePřejmenovat ID", "&7Změní interní ID"));
        inventory.setItem(10, button(Material.OAK_SIGN, "&eZobrazovaný název", "&7Podporuje & kódy i MiniMessage"));
        inventory.setItem(11, button(Material.ITEM_FRAME, "&eNastavit ikonu", "&7Item v ruce"));
        inventory.setItem(12, button(Material.PAPER, "&eLore bedny", "&7Přidá řádek / clear"));
        // The icon is the crate's current key material, so the button previews the value a click
        // on slot 13 replaces.
        inventory.setItem(13, button(crate.getKeyMaterial(), "&eTyp klíče", "&7Material z itemu v ruce"));

        // Row 1–2: gameplay
        inventory.setItem(14, button(Material.CHEST, "&eOdměny", "&7Upravit odměny"));
        inventory.setItem(15, button(Material.BELL, "&eBroadcast", "&7Zpráva při výhře"));
        // Toggle buttons take both icon and label from the same flag, so after a click and reopen
        // the slot shows the flipped state.
        inventory.setItem(16, button(crate.isPreviewEnabled() ? Material.LIME_DYE : Material.GRAY_DYE,
                crate.isPreviewEnabled() ? "&aPreview: ON" : "&cPreview: OFF", "&7Přepnout"));
        inventory.setItem(17, button(crate.isQuickOpen() ? Material.FEATHER : Material.GRAY_DYE,
                crate.isQuickOpen() ? "&aQuick-open: ON" : "&cQuick-open: OFF", "&7Shift+RMB"));
        // Shows the name of the current animation constant; clicking advances to the next
        // constant.
        inventory.setItem(18, button(Material.CLOCK, "&eAnimace: " + crate.getAnimationType().name(), "&7Další typ"));
        inventory.setItem(19, button(Material.COMPASS, "&eCooldown: " + crate.getCooldownSeconds() + "s", "&7Nastavit"));
        // A blank permission string gets a placeholder lore line; otherwise the permission itself
        // is listed.
        inventory.setItem(20, button(Material.IRON_DOOR, "&ePermission",
                crate.getPermission().isBlank() ? "&7Žádná" : "&e" + crate.getPermission()));

        // Row 2–3: world/block
        inventory.setItem(21, button(crate.getBlockType(), "&eBlok bedny", "&7Blok z ruky"));
        inventory.setItem(22, button(Material.ENDER_EYE, "&eUmístit bednu", "&7Blok, na který se díváš"));
        inventory.setItem(23, button(Material.BARRIER, "&eOdstranit umístění", "&7Cílové umístění"));
        // The label counts the crate's stored locations, e.g. three placed crate blocks show (3).
        inventory.setItem(24, button(Material.MAP, "&eLokace (" + crate.getLocations().size() + ")", "&7Seznam / teleport"));
        inventory.setItem(25, button(crate.isPlaceable() ? Material.LIME_CONCRETE : Material.RED_CONCRETE,
                crate.isPlaceable() ? "&aPoložit item: ON" : "&cPoložit item: OFF", "&7placeable"));
        inventory.setItem(26, button(crate.isBreakable() ? Material.LIME_CONCRETE : Material.RED_CONCRETE,
                crate.isBreakable() ? "&aNičení: ON" : "&cNičení: OFF", "&7breakable"));
        inventory.setItem(27, button(crate.isDropItemOnBreak() ? Material.LIME_DYE : Material.GRAY_DYE,
                crate.isDropItemOnBreak() ? "&aDrop item: ON" : "&cDrop item: OFF", "&7Po zničení"));

        // Row 3: item / keys
        inventory.setItem(28, button(Material.TRIPWIRE_HOOK, "&eNázev klíče", "&7& kódy / MiniMessage"));
        inventory.setItem(29, button(Material.WRITABLE_BOOK, "&eLore klíče", "&7Přidá řádek / clear"));
        inventory.setItem(30, button(Material.CHEST_MINECART, "&eCrate item nastavení", "&7Materiál, název, lore..."));
        inventory.setItem(31, button(Material.CHEST, "&aDát si crate item", "&7Do inventáře"));
        inventory.setItem(32, button(Material.TRIPWIRE_HOOK, "&aDát si klíč", "&7Fyzický klíč"));
        inventory.setItem(33, button(crate.isHologramEnabled() ? Material.ARMOR_STAND : Material.GRAY_DYE,
                crate.isHologramEnabled() ? "&aHologram: ON" : "&cHologram: OFF", "&7Klik = Hologram Editor"));
        inventory.setItem(34, button(Material.OAK_HANGING_SIGN, "&dHologram Editor", "&7Výška, řádky, shadow, scale..."));
        // The double is concatenated as is, so a height of 2.35 reads 2.35 in the lore.
        inventory.setItem(35, button(Material.ENDER_PEARL, "&eVýška hologramu", "&7Aktuálně: " + crate.getHologramHeight()));

        // Row 4: effects/actions
        inventory.setItem(36, button(Material.NOTE_BLOCK, "&eZvuky / částice", "&7Upravit effects"));
        inventory.setItem(37, button(Material.FIREWORK_ROCKET, "&eTest animace", "&7Bez spotřeby klíče"));
        inventory.setItem(38, button(Material.DIAMOND, "&eTest výhry", "&7Okamžitá odměna"));
        inventory.setItem(39, button(Material.ENDER_EYE, "&eTeleport k bedně", "&7První lokace"));
        inventory.setItem(40, button(Material.NETHER_STAR, "&eObnovit hologramy", "&7Respawn TextDisplay"));
        // Two lore lines are passed here; button accepts any number of them through its varargs.
        inventory.setItem(41, button(Material.PAINTING, "&dPreview Editor", "&7Vlastní rozložení odměn", "&7Šablony ohraničení"));
        // Shows the current template's constant name; slot 42 cycles through the constants.
        inventory.setItem(42, button(Material.ITEM_FRAME, "&eŠablona: " + crate.getPreviewSettings().getTemplate().name(),
                "&7NONE / SIMPLE / GOLD / DARK / CUSTOM"));

        // Row 5: save/delete
        inventory.setItem(45, button(Material.ARROW, "&eZpět", "&7Seznam beden"));
        inventory.setItem(49, button(Material.EMERALD, "&aUložit", "&7Uloží tuto bednu"));
        inventory.setItem(53, button(Material.TNT, "&cSmazat bednu", "&7Nevratné"));
    }

    /**
     * Parses the name and each lore line with TextUtil.parse, keeping their order; with no lore
     * arguments the lore list is empty.
     */
    private ItemStack button(Material material, String name, String... loreLines) {
        List<Component> lore = new ArrayList<>();
        for (String line : loreLines) lore.add(TextUtil.parse(line));
        return ItemUtil.named(material, TextUtil.parse(name), lore);
    }

    /**
     * Clones the base so the crate's own icon stack keeps its name and lore; if getItemMeta
     * returns null, the clone is returned without the new name or lore.
     */
    private ItemStack labeled(ItemStack base, Component name, Component loreLine) {
        ItemStack stack = base.clone();
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            meta.displayName(name);
            List<Component> lore = new ArrayList<>();
            lore.add(loreLine);
            meta.lore(lore);
            stack.setItemMeta(meta);
        }
        return stack;
    }

    /**
     * Persists the crate and then refreshes holograms by crate id, so placed holograms are updated
     * after each edit.
     */
    private void save() {
        plugin.getCrateManager().save(crate);
        plugin.getHologramManager().updateHologramsForCrate(crate.getId());
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        // Cancelling first stops the player taking or moving any button, and it also covers slots
        // that reach the default branch, such as raw slots 54 and up in the player's own
        // inventory.
        event.setCancelled(true);
        // Clicks by a non-player entity are ignored after being cancelled.
        if (!(event.getWhoClicked() instanceof Player player)) return;
        switch (event.getRawSlot()) {
            // The reply is lowercased and spaces become underscores before renaming, e.g. "Gold
            // Box" becomes "gold_box"; a null result from rename is reported as an existing crate,
            // and on success the menu reopens on the returned crate rather than the old object.
            case 9 -> plugin.getChatInputListener().request(player, "chat-rename", text -> {
                Crate renamed = plugin.getCrateManager().rename(crate, text.toLowerCase().replace(' ', '_'));
                if (renamed == null) {
                    plugin.getMessageManager().send(player, "crate-exists", plugin.getMessageManager().map("crate", text));
                } else {
                    plugin.getMessageManager().send(player, "saved");
                    open(plugin, player, renamed);
                }
            });
            // This calls the crate manager and hologram refresh directly, the same two steps the
            // save helper performs.
            case 10 -> plugin.getChatInputListener().request(player, "chat-displayname", text -> {
                crate.setDisplayName(text);
                plugin.getCrateManager().save(crate);
                plugin.getHologramManager().updateHologramsForCrate(crate.getId());
                open(plugin, player, crate);
            });
            // An empty hand is rejected with a message, and return leaves onClick with the crate
            // unchanged and unsaved.
            case 11 -> {
                ItemStack hand = player.getInventory().getItemInMainHand();
                if (ItemUtil.isEmpty(hand)) {
                    plugin.getMessageManager().sendRaw(player, "&cDrž item v ruce.");
                    return;
                }
                crate.setIcon(hand);
                save();
                open(plugin, player, crate);
            }
            // Replying "clear" in any letter case empties the lore; any other reply is appended as
            // one new line, so several lines need several clicks.
            case 12 -> plugin.getChatInputListener().requestRaw(player, "&aNapiš řádek lore (nebo clear):", text -> {
                if (text.equalsIgnoreCase("clear")) crate.setLore(new ArrayList<>());
                else crate.getLore().add(text);
                save();
                open(plugin, player, crate);
            });
            case 13 -> {
                ItemStack hand = player.getInventory().getItemInMainHand();
                if (ItemUtil.isEmpty(hand)) {
                    plugin.getMessageManager().sendRaw(player, "&cDrž item v ruce.");
                    return;
                }
                // Only the held item's material is kept, not its name, lore or other meta.
                crate.setKeyMaterial(hand.getType());
                save();
                open(plugin, player, crate);
            }
            case 14 -> AdminRewardsGui.open(plugin, player, crate);
            case 15 -> plugin.getChatInputListener().request(player, "chat-broadcast", text -> {
                crate.setBroadcast(text);
                save();
                open(plugin, player, crate);
            });
            case 16 -> { crate.setPreviewEnabled(!crate.isPreviewEnabled()); save(); open(plugin, player, crate); }
            case 17 -> { crate.setQuickOpen(!crate.isQuickOpen()); save(); open(plugin, player, crate); }
            case 18 -> {
                AnimationType[] values = AnimationType.values();
                // Advances by ordinal and wraps to the first constant; with four constants, for
                // example, ordinal 3 goes to (3 + 1) % 4 = 0.
                crate.setAnimationType(values[(crate.getAnimationType().ordinal() + 1) % values.length]);
                save();
                open(plugin, player, crate);
            }
            case 19 -> plugin.getChatInputListener().request(player, "chat-cooldown", text -> {
                try {
                    // Text that is not a whole number, such as "10s", throws before anything is
                    // set, so the crate is left unchanged and the menu is not reopened.
                    crate.setCooldownSeconds(Long.parseLong(text));
                    save();
                    open(plugin, player, crate);
                } catch (NumberFormatException ex) {
                    plugin.getMessageManager().send(player, "invalid-number", plugin.getMessageManager().map("input", text));
                }
            });
            case 20 -> plugin.getChatInputListener().request(player, "chat-permission", text -> {
                // A blank reply, such as only spaces, stores an empty string, which render then
                // shows with the placeholder line.
                crate.setPermission(text.isBlank() ? "" : text);
                save();
                open(plugin, player, crate);
            });
            case 21 -> {
                ItemStack hand = player.getInventory().getItemInMainHand();
                // The held material must be a block, so e.g. a diamond is rejected while a chest
                // is accepted.
                if (ItemUtil.isEmpty(hand) || !hand.getType().isBlock()) {
                    plugin.getMessageManager().sendRaw(player, "&cDrž blok v ruce.");
                    return;
                }
                crate.setBlockType(hand.getType());
                save();
                open(plugin, player, crate);
            }
            case 22 -> {
                // Placement is left to the placement service; reopening refreshes the location
                // count on slot 24.
                plugin.getPlacementService().placeAtTarget(player, crate);
                open(plugin, player, crate);
            }
            case 23 -> {
                // Looks at most 6 blocks ahead; null means no block was hit within that range.
                Block target = player.getTargetBlockExact(6);
                if (target == null) {
                    plugin.getMessageManager().send(player, "location-not-looking");
                    return;
                }
                Location loc = target.getLocation();
                // removeLocation returns false when the block is not one of this crate's
                // locations, and nothing is saved; on success the hologram at that location is
                // removed before saving.
                if (!crate.removeLocation(loc)) {
                    plugin.getMessageManager().send(player, "location-not-crate");
                    return;
                }
                plugin.getHologramManager().remove(loc);
                save();
                plugin.getMessageManager().send(player, "location-removed", plugin.getMessageManager().map("crate", crate.getId()));
                open(plugin, player, crate);
            }
            case 24 -> AdminLocationsGui.open(plugin, player, crate);
            case 25 -> { crate.setPlaceable(!crate.isPlaceable()); save(); open(plugin, player, crate); }
            case 26 -> { crate.setBreakable(!crate.isBreakable()); save(); open(plugin, player, crate); }
            case 27 -> { crate.setDropItemOnBreak(!crate.isDropItemOnBreak()); save(); open(plugin, player, crate); }
            case 28 -> plugin.getChatInputListener().request(player, "chat-displayname", text -> {
                crate.setKeyName(text);
                save();
                open(plugin, player, crate);
            });
            case 29 -> plugin.getChatInputListener().requestRaw(player, "&aNapiš lore klíče (nebo clear):", text -> {
                if (text.equalsIgnoreCase("clear")) crate.setKeyLore(new ArrayList<>());
                else crate.getKeyLore().add(text);
                save();
                open(plugin, player, crate);
            });
            case 30 -> AdminCrateItemGui.open(plugin, player, crate);
            case 31 -> {
                // Gives exactly one crate item, and the message amount is fixed at "1" to match.
                plugin.getCrateItemService().give(player, crate, 1);
                plugin.getMessageManager().send(player, "crate-item-given", plugin.getMessageManager().map("crate", crate.getId(), "amount", "1"));
            }
            case 32 -> {
                plugin.getKeyManager().givePhysicalKeys(player, crate, 1);
                plugin.getMessageManager().send(player, "key-received", plugin.getMessageManager().map("crate", crate.getId(), "amount", "1"));
            }
            // Both slots open the hologram menu; slot 33 does not flip the hologram flag itself.
            case 33, 34 -> AdminHologramGui.open(plugin, player, crate);
            case 35 -> plugin.getChatInputListener().requestRaw(player, "&aNapiš výšku hologramu (např. 2.35):", text -> {
                try {
                    // Commas become dots so "2,35" parses like "2.35"; refreshCrate then refreshes
                    // the crate's holograms in addition to the refresh save already does.
                    crate.setHologramHeight(Double.parseDouble(text.replace(',', '.')));
                    save();
                    plugin.getHologramManager().refreshCrate(crate);
                    open(plugin, player, crate);
                } catch (NumberFormatException ex) {
                    plugin.getMessageManager().send(player, "invalid-number", plugin.getMessageManager().map("input", text));
                }
            });
            case 36 -> AdminEffectsGui.open(plugin, player, crate);
            case 37 -> {
                // The menu closes before the session check, so a player who is already opening a
                // crate loses the menu and only gets the message.
                player.closeInventory();
                if (plugin.getSessionManager().hasSession(player)) {
                    plugin.getMessageManager().send(player, "already-opening");
                    return;
                }
                // Slots 37 and 38 both start a session with KeyConsumeResult.NONE and differ only
                // in the last argument, false here and true for slot 38.
                plugin.getSessionManager().start(player, crate, KeyManager.KeyConsumeResult.NONE, false);
            }
            case 38 -> {
                player.closeInventory();
                if (plugin.getSessionManager().hasSession(player)) {
                    plugin.getMessageManager().send(player, "already-opening");
                    return;
                }
                plugin.getSessionManager().start(player, crate, KeyManager.KeyConsumeResult.NONE, true);
            }
            case 39 -> {
                if (crate.getLocations().isEmpty()) {
                    plugin.getMessageManager().sendRaw(player, "&cBedna nemá žádnou lokaci.");
                    return;
                }
                // The location is cloned because add changes the Location it is called on, which
                // would otherwise shift the stored crate location; +0.5 on x and z and +1 on y
                // send a crate at (10, 64, -3) to (10.5, 65, -2.5).
                Location loc = crate.getLocations().get(0).clone().add(0.5, 1, 0.5);
                player.teleportAsync(loc);
            }
            case 40 -> {
                // Refreshes holograms without saving the crate, then sends the saved message.
                plugin.getHologramManager().refreshCrate(crate);
                plugin.getMessageManager().send(player, "saved");
            }
            case 41 -> AdminPreviewEditorGui.open(plugin, player, crate);
            case 42 -> {
                PreviewTemplate[] values = PreviewTemplate.values();
                // Cycles to the next template by ordinal with wrap-around, then sets the layout to
                // match: bordered templates apply their border and use AUTO, NONE clears
                // decorations and uses AUTO, and CUSTOM switches the layout to CUSTOM without
                // touching decorations.
                PreviewTemplate next = values[(crate.getPreviewSettings().getTemplate().ordinal() + 1) % values.length];
                crate.getPreviewSettings().setTemplate(next);
                if (next != PreviewTemplate.CUSTOM && next != PreviewTemplate.NONE) {
                    crate.getPreviewSettings().applyTemplateBorder();
                    crate.getPreviewSettings().setLayoutMode(PreviewLayoutMode.AUTO);
                } else if (next == PreviewTemplate.NONE) {
                    crate.getPreviewSettings().getDecorations().clear();
                    crate.getPreviewSettings().setLayoutMode(PreviewLayoutMode.AUTO);
                } else {
                    crate.getPreviewSettings().setLayoutMode(PreviewLayoutMode.CUSTOM);
                }
                save();
                open(plugin, player, crate);
            }
            case 45 -> AdminCratesGui.open(plugin, player);
            // Persists without reopening, so the open menu stays as it is.
            case 49 -> {
                save();
                plugin.getMessageManager().send(player, "saved");
            }
            case 53 -> {
                // Deletes by id, then reads crate.getId() again from the in-memory object for the
                // message before returning to the crate list.
                plugin.getCrateManager().delete(crate.getId());
                plugin.getMessageManager().send(player, "crate-deleted", plugin.getMessageManager().map("crate", crate.getId()));
                AdminCratesGui.open(plugin, player);
            }
            default -> {}
        }
    }
}
