/*
 * Builds a 54-slot admin chest menu that edits one crate's hologram settings and lines. The menu
 * is drawn only once, in the constructor. Each click that changes something updates the crate,
 * saves it, refreshes its hologram and opens a fresh instance, so the new menu is drawn from the
 * crate's current state. Numeric and text settings are not read from the menu. The click only
 * registers a chat prompt, and the change happens later in the callback that receives the typed
 * text. Toggle and cycle buttons apply their change at once.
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

/**
 * GUI pro nastavení multi-line hologramu (TextDisplay) u bedny.
 */
public final class AdminHologramGui implements GuiHolder {

    /**
     * Shared with the chat callbacks, which mutate this same crate object after the menu may
     * already be closed.
     */
    private final LukyCratesPlugin plugin;
    private final Crate crate;
    private final Inventory inventory;

    public AdminHologramGui(LukyCratesPlugin plugin, Crate crate) {
        this.plugin = plugin;
        this.crate = crate;
        // Passing this as the holder ties the inventory back to this object, so clicks on it can
        // be dispatched to onClick.
        this.inventory = Bukkit.createInventory(this, 54, TextUtil.parse("&dHologram Editor: &e" + crate.getId()));
        // Drawn once here; nothing redraws this inventory later, which is why every action reopens
        // a new instance instead.
        render();
    }

    public static void open(LukyCratesPlugin plugin, Player player, Crate crate) {
        player.openInventory(new AdminHologramGui(plugin, crate).getInventory());
    }

    private void render() {
        // Every slot is filled with a grey pane first, so any slot not assigned a button below
        // shows filler rather than staying empty.
        inventory.clear();
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, ItemUtil.filler(Material.GRAY_STAINED_GLASS_PANE));
        }
        // Slot 4 is an information header only; onClick has no case for it, so clicking it does
        // nothing.
        inventory.setItem(4, ItemUtil.named(Material.ARMOR_STAND, TextUtil.parse("&dHologram Editor"),
                ItemUtil.lore(
                        TextUtil.parse("&7Řádků: &f" + crate.getHologramLines().size()),
                        TextUtil.parse("&7Výška: &f" + crate.getHologramHeight()))));

        // Základní nastavení
        inventory.setItem(10, button(crate.isHologramEnabled() ? Material.LIME_DYE : Material.GRAY_DYE,
                crate.isHologramEnabled() ? "&aHologram: ON" : "&cHologram: OFF", "&7Zapnout / vypnout"));
        // The raw slot numbers chosen here must match the case labels in onClick, or a button will
        // trigger the wrong action.
        inventory.setItem(11, button(Material.ENDER_PEARL, "&eVýška: " + crate.getHologramHeight(), "&7Napiš číslo (např. 2.35)"));
        inventory.setItem(12, button(Material.LADDER, "&eMezera: " + crate.getHologramLineSpacing(), "&7Mezera mezi řádky"));
        inventory.setItem(13, button(Material.SLIME_BALL, "&eScale: " + crate.getHologramScale(), "&7Velikost textu (0.9)"));

        // Pokročilé nastavení
        inventory.setItem(14, button(crate.isHologramShadowed() ? Material.LIME_DYE : Material.GRAY_DYE,
                crate.isHologramShadowed() ? "&aShadow: ON" : "&cShadow: OFF", "&7Stín textu"));
        inventory.setItem(15, button(crate.isHologramSeeThrough() ? Material.LIME_DYE : Material.GRAY_DYE,
                crate.isHologramSeeThrough() ? "&aSee-through: ON" : "&cSee-through: OFF", "&7Prosvítání skrz bloky"));
        inventory.setItem(16, button(Material.ITEM_FRAME, "&eAlignment: " + crate.getHologramAlignment(),
                "&7CENTER / LEFT / RIGHT"));
        inventory.setItem(19, button(Material.PAINTING, "&eBillboard: " + crate.getHologramBillboard(),
                "&7CENTER = čitelné ze všech stran"));
        inventory.setItem(20, button(Material.BOOK, "&eMax šířka: " + crate.getHologramMaxLineWidth(), "&7max-line-width"));
        inventory.setItem(21, button(Material.INK_SAC, "&ePozadí: " + crate.getHologramBackgroundColor(),
                "&7#AARRGGBB / #00000000 = žádné"));

        // Práce s řádky
        inventory.setItem(28, button(Material.OAK_SIGN, "&ePřidat řádek",
                "&7Napiš text (& kódy / placeholdery)",
                "&7<crate_name> <left_click_action> ..."));
        // Shows the current bottom line so the admin sees what the edit in slot 29 will replace.
        inventory.setItem(29, button(Material.WRITABLE_BOOK, "&eUpravit poslední řádek", lastLinePreview()));
        inventory.setItem(30, button(Material.TNT, "&cSmazat poslední řádek", "&7Odstraní spodní řádek"));
        inventory.setItem(31, button(Material.PAPER, "&eVypsat řádky", "&7Počet: &f" + crate.getHologramLines().size()));
        inventory.setItem(32, button(Material.BARRIER, "&cVymazat všechny řádky", "&7lines.clear"));

        // Reset + refresh
        inventory.setItem(33, button(Material.COMPASS, "&eReset výchozí vzhled", "&7Obnoví doporučené 3 řádky"));
        inventory.setItem(40, button(Material.NETHER_STAR, "&aŽivý refresh", "&7Okamžitě přegeneruje TextDisplay"));

        inventory.setItem(45, button(Material.ARROW, "&eZpět", "&7Edit bedny"));
        inventory.setItem(49, button(Material.EMERALD, "&aUložit", "&7Uloží YAML + refresh"));
    }

    /**
     * Builds the lore shown on the "edit last line" button, with a placeholder message when there
     * are no lines. A line longer than 40 characters is cut to its first 40 followed by "...", so
     * a 55-character line shows as 40 characters plus the ellipsis.
     */
    private String lastLinePreview() {
        List<String> lines = crate.getHologramLines();
        if (lines.isEmpty()) return "&7Žádné řádky";
        String last = lines.get(lines.size() - 1);
        if (last.length() > 40) last = last.substring(0, 40) + "...";
        return "&7" + last;
    }

    /**
     * Converts each lore string through TextUtil.parse, so the & colour codes in every button
     * label and lore line are interpreted.
     */
    private ItemStack button(Material mat, String name, String... loreLines) {
        List<Component> lore = new ArrayList<>();
        for (String l : loreLines) lore.add(TextUtil.parse(l));
        return ItemUtil.named(mat, TextUtil.parse(name), lore);
    }

    /**
     * Saving comes before refreshing, so the displayed hologram reflects what was just written for
     * this crate.
     */
    private void saveAndRefresh() {
        plugin.getCrateManager().save(crate);
        plugin.getHologramManager().refreshCrate(crate);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        // Cancelled before anything else, so no item can be taken or moved from the menu or the
        // player's inventory while it is open.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Raw slots 0–53 address this 54-slot menu, and higher numbers fall through to the empty
        // default case.
        switch (event.getRawSlot()) {
            case 10 -> { crate.setHologramEnabled(!crate.isHologramEnabled()); saveAndRefresh(); open(plugin, player, crate); }
            // Commas are turned into dots so "2,35" parses as 2.35. Double.parseDouble ignores
            // surrounding whitespace itself, so no trim is needed. Unparseable text only sends the
            // invalid-number message with the input, leaving the crate unsaved and the menu
            // closed.
            case 11 -> plugin.getChatInputListener().requestRaw(player, "&aNapiš výšku hologramu:", text -> {
                try {
                    crate.setHologramHeight(Double.parseDouble(text.replace(',', '.')));
                    saveAndRefresh();
                    open(plugin, player, crate);
                } catch (NumberFormatException e) {
                    plugin.getMessageManager().send(player, "invalid-number",
                            plugin.getMessageManager().map("input", text));
                }
            });
            case 12 -> plugin.getChatInputListener().requestRaw(player, "&aNapiš mezeru mezi řádky:", text -> {
                try {
                    crate.setHologramLineSpacing(Double.parseDouble(text.replace(',', '.')));
                    saveAndRefresh();
                    open(plugin, player, crate);
                } catch (NumberFormatException e) {
                    plugin.getMessageManager().send(player, "invalid-number",
                            plugin.getMessageManager().map("input", text));
                }
            });
            case 13 -> plugin.getChatInputListener().requestRaw(player, "&aNapiš scale (např. 0.9):", text -> {
                try {
                    crate.setHologramScale(Float.parseFloat(text.replace(',', '.')));
                    saveAndRefresh();
                    open(plugin, player, crate);
                } catch (NumberFormatException e) {
                    plugin.getMessageManager().send(player, "invalid-number",
                            plugin.getMessageManager().map("input", text));
                }
            });
            case 14 -> { crate.setHologramShadowed(!crate.isHologramShadowed()); saveAndRefresh(); open(plugin, player, crate); }
            case 15 -> { crate.setHologramSeeThrough(!crate.isHologramSeeThrough()); saveAndRefresh(); open(plugin, player, crate); }
            // Cycles LEFT → CENTER → RIGHT → LEFT, comparing case-insensitively. Any other stored
            // value, RIGHT included, becomes LEFT.
            case 16 -> {
                String next = switch (crate.getHologramAlignment().toUpperCase()) {
                    case "LEFT" -> "CENTER";
                    case "CENTER" -> "RIGHT";
                    default -> "LEFT";
                };
                crate.setHologramAlignment(next);
                saveAndRefresh();
                open(plugin, player, crate);
            }
            // Cycles CENTER → FIXED → VERTICAL → HORIZONTAL → CENTER. The default branch covers
            // HORIZONTAL and any unrecognised value, both of which become CENTER.
            case 19 -> {
                String next = switch (crate.getHologramBillboard().toUpperCase()) {
                    case "CENTER" -> "FIXED";
                    case "FIXED" -> "VERTICAL";
                    case "VERTICAL" -> "HORIZONTAL";
                    default -> "CENTER";
                };
                crate.setHologramBillboard(next);
                saveAndRefresh();
                open(plugin, player, crate);
            }
            case 20 -> plugin.getChatInputListener().requestRaw(player, "&aNapiš max-line-width (např. 200):", text -> {
                try {
                    // Unlike the decimal prompts, this is trimmed first because Integer.parseInt
                    // rejects surrounding whitespace. The input is not checked for commas, so
                    // "200" parses but "200,0" fails.
                    crate.setHologramMaxLineWidth(Integer.parseInt(text.trim()));
                    saveAndRefresh();
                    open(plugin, player, crate);
                } catch (NumberFormatException e) {
                    plugin.getMessageManager().send(player, "invalid-number",
                            plugin.getMessageManager().map("input", text));
                }
            });
            case 21 -> plugin.getChatInputListener().requestRaw(player, "&aNapiš barvu pozadí (#AARRGGBB):", text -> {
                // The text is only trimmed and stored as is, with no parsing in this class, so no
                // invalid-number path exists for this prompt.
                crate.setHologramBackgroundColor(text.trim());
                saveAndRefresh();
                open(plugin, player, crate);
            });
            case 28 -> plugin.getChatInputListener().requestRaw(player, "&aNapiš nový řádek hologramu (& kódy OK):", text -> {
                crate.getHologramLines().add(text);
                saveAndRefresh();
                open(plugin, player, crate);
            });
            // The empty check runs at click time, and the callback then replaces whichever line is
            // last when the reply arrives.
            case 29 -> {
                if (crate.getHologramLines().isEmpty()) {
                    plugin.getMessageManager().sendRaw(player, "&cŽádné řádky k úpravě.");
                    return;
                }
                plugin.getChatInputListener().requestRaw(player, "&aNapiš nový text posledního řádku:", text -> {
                    crate.getHologramLines().set(crate.getHologramLines().size() - 1, text);
                    saveAndRefresh();
                    open(plugin, player, crate);
                });
            }
            // The menu is reopened even when there was nothing to remove. Saving and refreshing
            // happen only when a line was actually deleted.
            case 30 -> {
                if (!crate.getHologramLines().isEmpty()) {
                    crate.getHologramLines().remove(crate.getHologramLines().size() - 1);
                    saveAndRefresh();
                }
                open(plugin, player, crate);
            }
            case 31 -> {
                // The menu is closed so the listing appears in chat. Lines are numbered from 0 in
                // list order.
                player.closeInventory();
                plugin.getMessageManager().sendRaw(player, "&dHologram řádky (&e" + crate.getId() + "&d):");
                int i = 0;
                for (String line : crate.getHologramLines()) {
                    plugin.getMessageManager().sendRaw(player, "&7" + (i++) + ": &f" + line);
                }
            }
            case 32 -> { crate.setHologramLines(new ArrayList<>()); saveAndRefresh(); open(plugin, player, crate); }
            case 33 -> {
                crate.resetHologramDefaults();
                saveAndRefresh();
                plugin.getMessageManager().sendRaw(player, "&aHologram resetován na výchozí vzhled.");
                open(plugin, player, crate);
            }
            // Regenerates the display from the in-memory crate without calling save, then sends
            // the "saved" message.
            case 40 -> {
                plugin.getHologramManager().refreshCrate(crate);
                plugin.getMessageManager().send(player, "saved");
            }
            case 45 -> AdminCrateEditGui.open(plugin, player, crate);
            case 49 -> { saveAndRefresh(); plugin.getMessageManager().send(player, "saved"); }
            default -> {}
        }
    }
}
