/*
 * Edits one reward's settings through a 45-slot inventory whose slots each show a current value.
 * render lays out those values, and onClick maps each raw slot either to an immediate toggle or to
 * a chat-input request. Each path mutates the reward or crate in place, calls save to persist the
 * crate, then opens a new editor so the shown values are rebuilt. A reply that fails to parse as a
 * number sends invalid-number and leaves the reward unchanged without reopening the editor.
 */
package cz.valvoto.lukycrates.gui.admin;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.crates.Crate;
import cz.valvoto.lukycrates.gui.GuiHolder;
import cz.valvoto.lukycrates.preview.PreviewLayoutMode;
import cz.valvoto.lukycrates.preview.PreviewTemplate;
import cz.valvoto.lukycrates.rewards.Reward;
import cz.valvoto.lukycrates.utils.ItemUtil;
import cz.valvoto.lukycrates.utils.TextUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class AdminRewardEditGui implements GuiHolder {

    private final LukyCratesPlugin plugin;
    private final Crate crate;
    /**
     * Edits are applied to this instance directly; save then persists the crate passed alongside
     * it.
     */
    private final Reward reward;
    private final Inventory inventory;

    public AdminRewardEditGui(LukyCratesPlugin plugin, Crate crate, Reward reward) {
        this.plugin = plugin;
        this.crate = crate;
        this.reward = reward;
        // The title shows the reward id, and the inventory is rendered once here; every change
        // opens a new instance instead of re-rendering this one.
        this.inventory = Bukkit.createInventory(this, 45, TextUtil.parse("<gold>Reward: " + reward.getId()));
        render();
    }

    public static void open(LukyCratesPlugin plugin, Player player, Crate crate, Reward reward) {
        player.openInventory(new AdminRewardEditGui(plugin, crate, reward).getInventory());
    }

    private void render() {
        inventory.clear();
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, ItemUtil.filler(Material.GRAY_STAINED_GLASS_PANE));
        }

        // The reward's own stack is put in slot 4 without cloning; a reward without an item shows
        // a barrier.
        ItemStack preview = reward.getItem() == null ? new ItemStack(Material.BARRIER) : reward.getItem();
        inventory.setItem(4, preview);

        // Shows the raw weight and, in the lore, the chance the reward service formats from this
        // crate and reward.
        inventory.setItem(10, ItemUtil.named(
                Material.GOLD_NUGGET,
                TextUtil.parse("<yellow>Váha/šance: " + reward.getWeight()),
                ItemUtil.lore(TextUtil.parse("<gray>Aktuální šance: <white>" + plugin.getRewardService().formatChance(crate, reward)))
        ));
        inventory.setItem(11, ItemUtil.named(Material.SLIME_BALL, TextUtil.parse("<yellow>Množství: " + reward.getAmount())));
        // The lore shows how many commands are stored; slot 12 appends one and slot 23 drops the
        // last.
        inventory.setItem(12, ItemUtil.named(Material.COMMAND_BLOCK, TextUtil.parse("<yellow>Přidat příkaz"), ItemUtil.lore(TextUtil.parse("<gray>Příkazy: <white>" + reward.getCommands().size()))));
        inventory.setItem(13, ItemUtil.named(Material.PAPER, TextUtil.parse("<yellow>Zpráva hráči")));
        inventory.setItem(14, ItemUtil.named(Material.BELL, TextUtil.parse("<yellow>Broadcast")));
        inventory.setItem(15, ItemUtil.named(
                reward.isGiveItem() ? Material.LIME_DYE : Material.GRAY_DYE,
                TextUtil.parse(reward.isGiveItem() ? "<green>Dát item: ON" : "<red>Dát item: OFF")
        ));
        inventory.setItem(16, ItemUtil.named(
                reward.isCommandOnly() ? Material.LIME_DYE : Material.GRAY_DYE,
                TextUtil.parse(reward.isCommandOnly() ? "<green>Jen příkaz: ON" : "<red>Jen příkaz: OFF")
        ));
        // A blank permission is shown as "Žádná"; slot 19 stores a blank reply as an empty string.
        inventory.setItem(19, ItemUtil.named(
                Material.IRON_DOOR,
                TextUtil.parse("<yellow>Permission"),
                ItemUtil.lore(TextUtil.parse(reward.getPermission().isBlank() ? "<gray>Žádná" : "<white>" + reward.getPermission()))
        ));
        inventory.setItem(20, ItemUtil.named(Material.EMERALD, TextUtil.parse("<yellow>Economy give: " + reward.getEconomyGive())));
        inventory.setItem(21, ItemUtil.named(Material.REDSTONE, TextUtil.parse("<yellow>Economy take: " + reward.getEconomyTake())));
        inventory.setItem(22, ItemUtil.named(Material.GOLD_INGOT, TextUtil.parse("<yellow>Min. balance: " + reward.getEconomyMinBalance())));
        inventory.setItem(23, ItemUtil.named(Material.TNT, TextUtil.parse("<red>Smazat poslední příkaz")));
        inventory.setItem(24, ItemUtil.named(
                reward.isPreviewVisible() ? Material.LIME_DYE : Material.GRAY_DYE,
                TextUtil.parse(reward.isPreviewVisible() ? "<green>Preview: viditelná" : "<red>Preview: skrytá"),
                ItemUtil.lore(TextUtil.parse("<gray>Slot: <white>" + reward.getPreviewSlot()), TextUtil.parse("<gray>Order: <white>" + reward.getPreviewOrder()))
        ));
        // Per its lore, -1 means automatic placement in the preview.
        inventory.setItem(25, ItemUtil.named(Material.TARGET, TextUtil.parse("<yellow>Preview slot: " + reward.getPreviewSlot()), ItemUtil.lore(TextUtil.parse("<gray>Napiš číslo slotu (-1 = auto)"))));
        inventory.setItem(26, ItemUtil.named(Material.REPEATER, TextUtil.parse("<yellow>Preview order: " + reward.getPreviewOrder()), ItemUtil.lore(TextUtil.parse("<gray>Pořadí v preview / animaci"))));

        inventory.setItem(36, ItemUtil.named(Material.ARROW, TextUtil.parse("<yellow>Zpět")));
        inventory.setItem(40, ItemUtil.named(Material.EMERALD_BLOCK, TextUtil.parse("<green>Uložit")));
    }

    /**
     * Every change path calls this, so each edit is persisted as soon as it is made.
     */
    private void save() {
        plugin.getCrateManager().save(crate);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public void onClick(InventoryClickEvent event) {
        // Every click is cancelled so no display item can be taken out.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        // Cases follow the slots laid out in render; any other slot falls to the empty default.
        switch (event.getRawSlot()) {
            // Commas become dots before parsing, so a reply of "12,5" sets weight 12.5.
            case 10 -> plugin.getChatInputListener().request(player, "chat-chance", raw -> {
                try {
                    reward.setWeight(Double.parseDouble(raw.replace(',', '.')));
                    save();
                    open(plugin, player, crate, reward);
                } catch (NumberFormatException exception) {
                    plugin.getMessageManager().send(player, "invalid-number", plugin.getMessageManager().map("input", raw));
                }
            });
            // The reply is parsed as given, without trimming, so it must be a plain integer.
            case 11 -> plugin.getChatInputListener().request(player, "chat-amount", raw -> {
                try {
                    reward.setAmount(Integer.parseInt(raw));
                    save();
                    open(plugin, player, crate, reward);
                } catch (NumberFormatException exception) {
                    plugin.getMessageManager().send(player, "invalid-number", plugin.getMessageManager().map("input", raw));
                }
            });
            // A leading slash is stripped, so "/give" is stored as "give"; commands are appended
            // to the end of the list.
            case 12 -> plugin.getChatInputListener().request(player, "chat-command", raw -> {
                reward.getCommands().add(raw.startsWith("/") ? raw.substring(1) : raw);
                save();
                open(plugin, player, crate, reward);
            });
            case 13 -> plugin.getChatInputListener().request(player, "chat-message", raw -> {
                reward.setPlayerMessage(raw);
                save();
                open(plugin, player, crate, reward);
            });
            case 14 -> plugin.getChatInputListener().request(player, "chat-broadcast", raw -> {
                reward.setBroadcastMessage(raw);
                save();
                open(plugin, player, crate, reward);
            });
            // Turning giveItem on also switches commandOnly off; turning it off leaves commandOnly
            // as it was.
            case 15 -> {
                reward.setGiveItem(!reward.isGiveItem());
                if (reward.isGiveItem()) {
                    reward.setCommandOnly(false);
                }
                save();
                open(plugin, player, crate, reward);
            }
            // Toggling commandOnly does not change giveItem.
            case 16 -> {
                reward.setCommandOnly(!reward.isCommandOnly());
                save();
                open(plugin, player, crate, reward);
            }
            // A blank reply clears the permission by storing an empty string.
            case 19 -> plugin.getChatInputListener().request(player, "chat-permission", raw -> {
                reward.setPermission(raw.isBlank() ? "" : raw);
                save();
                open(plugin, player, crate, reward);
            });
            // Slots 20, 21 and 22 share the chat-economy prompt but write economy give, take and
            // minimum balance respectively, each with the same comma-to-dot parsing.
            case 20 -> plugin.getChatInputListener().request(player, "chat-economy", raw -> {
                try {
                    reward.setEconomyGive(Double.parseDouble(raw.replace(',', '.')));
                    save();
                    open(plugin, player, crate, reward);
                } catch (NumberFormatException exception) {
                    plugin.getMessageManager().send(player, "invalid-number", plugin.getMessageManager().map("input", raw));
                }
            });
            case 21 -> plugin.getChatInputListener().request(player, "chat-economy", raw -> {
                try {
                    reward.setEconomyTake(Double.parseDouble(raw.replace(',', '.')));
                    save();
                    open(plugin, player, crate, reward);
                } catch (NumberFormatException exception) {
                    plugin.getMessageManager().send(player, "invalid-number", plugin.getMessageManager().map("input", raw));
                }
            });
            case 22 -> plugin.getChatInputListener().request(player, "chat-economy", raw -> {
                try {
                    reward.setEconomyMinBalance(Double.parseDouble(raw.replace(',', '.')));
                    save();
                    open(plugin, player, crate, reward);
                } catch (NumberFormatException exception) {
                    plugin.getMessageManager().send(player, "invalid-number", plugin.getMessageManager().map("input", raw));
                }
            });
            // With no commands nothing is saved and the editor simply reopens.
            case 23 -> {
                if (!reward.getCommands().isEmpty()) {
                    reward.getCommands().remove(reward.getCommands().size() - 1);
                    save();
                }
                open(plugin, player, crate, reward);
            }
            case 24 -> {
                reward.setPreviewVisible(!reward.isPreviewVisible());
                save();
                open(plugin, player, crate, reward);
            }
            // Uses requestRaw with a literal prompt instead of a message key; the reply is trimmed
            // before parsing.
            case 25 -> plugin.getChatInputListener().requestRaw(player, "&aNapiš preview slot (-1 = auto):", raw -> {
                try {
                    reward.setPreviewSlot(Integer.parseInt(raw.trim()));
                    // A slot of 0 or more is also written to the crate's per-reward slot map, and
                    // the crate's layout mode and template switch to CUSTOM; a negative value
                    // changes only the reward's own field.
                    if (reward.getPreviewSlot() >= 0) {
                        crate.getPreviewSettings().getRewardSlots().put(reward.getId(), reward.getPreviewSlot());
                        crate.getPreviewSettings().setLayoutMode(PreviewLayoutMode.CUSTOM);
                        crate.getPreviewSettings().setTemplate(PreviewTemplate.CUSTOM);
                    }
                    save();
                    open(plugin, player, crate, reward);
                } catch (NumberFormatException exception) {
                    plugin.getMessageManager().send(player, "invalid-number", plugin.getMessageManager().map("input", raw));
                }
            });
            case 26 -> plugin.getChatInputListener().requestRaw(player, "&aNapiš preview/animation order:", raw -> {
                try {
                    // One number sets both the preview order and the animation order, so entering
                    // 3 makes both 3.
                    int parsed = Integer.parseInt(raw.trim());
                    reward.setPreviewOrder(parsed);
                    reward.setAnimationOrder(parsed);
                    save();
                    open(plugin, player, crate, reward);
                } catch (NumberFormatException exception) {
                    plugin.getMessageManager().send(player, "invalid-number", plugin.getMessageManager().map("input", raw));
                }
            });
            // Going back does not save; each edit was already saved when made.
            case 36 -> AdminRewardsGui.open(plugin, player, crate);
            // Saves once more and confirms in chat without reopening the editor.
            case 40 -> {
                save();
                plugin.getMessageManager().send(player, "saved");
            }
            default -> {
            }
        }
    }
}
