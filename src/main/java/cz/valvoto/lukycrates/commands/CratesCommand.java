/*
 * Routes every subcommand of the crates command: the first argument picks a handler, and most
 * handlers check the sender type, permissions and argument count before acting. Crates are looked
 * up by id through the crate manager and players by exact online name. The work is then passed to
 * plugin services: the session manager opens crates, the placement service places blocks, the
 * crate item service handles crate items and the key manager handles keys. Feedback goes through
 * the message manager's template keys. The only state held is the plugin reference, so each call
 * stands alone. The virtual key subcommands reuse the physical give and take code by removing the
 * extra "virtual" token with shiftOut, which puts the remaining arguments back in the same
 * positions.
 */
package cz.valvoto.lukycrates.commands;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.crates.Crate;
import cz.valvoto.lukycrates.gui.admin.AdminCratesGui;
import cz.valvoto.lukycrates.gui.holders.CratePreviewHolder;
import cz.valvoto.lukycrates.keys.KeyManager;
import cz.valvoto.lukycrates.utils.TextUtil;

import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

public final class CratesCommand implements CommandExecutor {

    /**
     * Entry point to every manager and service used below, set once in the constructor.
     */
    private final LukyCratesPlugin plugin;

    public CratesCommand(LukyCratesPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The length test runs first so that args[0] is never read from an empty array; a bare
        // command and "help" both show the help list.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender);
            return true;
        }
        // Locale.ROOT keeps the lowercase mapping the same whatever the server's default locale
        // is, so a subcommand such as "list" still matches under, for example, Turkish casing
        // rules.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "admin" -> {
                // A console sender fails requirePlayer, which already sends player-only, and is
                // not a Player in the else-if, so it gets one message and not two. A player
                // without admin permission gets no-permission.
                if (requirePlayer(sender) && hasAdmin(sender)) {
                    AdminCratesGui.open(plugin, (Player) sender);
                } else if (sender instanceof Player) {
                    plugin.getMessageManager().send(sender, "no-permission");
                }
                return true;
            }
            case "preview" -> handlePreview(sender, args);
            case "open" -> handleOpen(sender, args);
            case "create" -> handleCreate(sender, args);
            case "delete" -> handleDelete(sender, args);
            case "setlocation" -> handleSetLocation(sender, args);
            case "removelocation" -> handleRemoveLocation(sender, args);
            // Reload is allowed either by its own permission node or by the general admin node.
            case "reload" -> {
                if (sender.hasPermission("lukycrates.command.reload") || hasAdmin(sender)) {
                    plugin.reloadAll();
                    plugin.getMessageManager().send(sender, "reload-success");
                } else {
                    plugin.getMessageManager().send(sender, "no-permission");
                }
            }
            case "list" -> handleList(sender);
            case "key" -> handleKey(sender, args);
            case "crate" -> handleCrate(sender, args);
            case "givecrate" -> handleGiveCrate(sender, args);
            case "locations" -> handleLocations(sender, args);
            case "teleport", "tp" -> handleTeleport(sender, args);
            case "debug" -> handleDebug(sender, args);
            case "reward" -> handleReward(sender, args);
            default -> plugin.getMessageManager().send(sender, "unknown-command");
        }
        // The method returns true on every path, including unknown subcommands, so Bukkit never
        // falls back to printing the plugin.yml usage text.
        return true;
    }

    /**
     * Expects "reward remove <crate-id> <reward-id>", which puts the action at args[1], the crate
     * at args[2] and the reward at args[3]. Permission is checked before any argument is read.
     */
    private void handleReward(CommandSender sender, String[] args) {
        if (!sender.hasPermission("lukycrates.reward.remove") && !hasAdmin(sender)) {
            plugin.getMessageManager().send(sender, "no-permission");
            return;
        }
        if (args.length < 2) {
            plugin.getMessageManager().sendRaw(sender, "&cPoužití: /crates reward remove <crate-id> <reward-id>");
            return;
        }
        if (!args[1].equalsIgnoreCase("remove")) {
            plugin.getMessageManager().sendRaw(sender, "&cPoužití: /crates reward remove <crate-id> <reward-id>");
            return;
        }
        if (args.length < 4) {
            plugin.getMessageManager().sendRaw(sender, "&cPoužití: /crates reward remove <crate-id> <reward-id>");
            return;
        }
        Crate crate = plugin.getCrateManager().getCrate(args[2]);
        if (crate == null) {
            plugin.getMessageManager().send(sender, "crate-not-found", map("crate", args[2]));
            return;
        }
        String rewardId = args[3];
        // Checking that the reward exists first lets a missing reward and a failed removal produce
        // different messages.
        if (crate.getReward(rewardId) == null) {
            plugin.getMessageManager().send(sender, "reward-not-found");
            return;
        }
        if (!plugin.getCrateManager().removeReward(crate, rewardId)) {
            plugin.getMessageManager().send(sender, "reward-delete-failed");
            return;
        }
        // The crate id is passed under both "crate" and "crate_id" so the message template can use
        // either placeholder.
        plugin.getMessageManager().send(sender, "reward-deleted",
                map("crate", crate.getId(), "crate_name", crate.getDisplayName(), "crate_id", crate.getId()));
    }

    /**
     * Admin permission is checked before the player check, so a non-admin console sender gets
     * no-permission rather than player-only.
     */
    private void handleDebug(CommandSender sender, String[] args) {
        if (!hasAdmin(sender)) {
            plugin.getMessageManager().send(sender, "no-permission");
            return;
        }
        if (!requirePlayer(sender)) {
            return;
        }
        if (args.length < 2) {
            plugin.getMessageManager().sendRaw(sender, "&cPoužití: /crates debug <keycolor|compareitems|rawkey>");
            return;
        }
        Player player = (Player) sender;
        String mode = args[1].toLowerCase(Locale.ROOT);
        if (mode.equals("rawkey")) {
            // The rawkey mode builds a key through the crate manager's raw debug path, independent
            // of any crate.
            ItemStack key = plugin.getCrateManager().createRawDebugKey("&e&lVote Key");
            // addItem returns the stacks that did not fit; dropping them at the player's location
            // means a full inventory does not lose the item.
            player.getInventory().addItem(key).values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
            plugin.getMessageManager().sendRaw(player,
                    "&aRaw debug klíč: &e&lVote Key &7(čistý TRIPWIRE_HOOK, bez YAML ItemStack)");
            return;
        }
        if (mode.equals("keycolor")) {
            // Both keycolor and compareitems test against whichever crate comes first in the
            // collection returned by getCrates.
            Crate crate = plugin.getCrateManager().getCrates().stream().findFirst().orElse(null);
            if (crate == null) {
                plugin.getMessageManager().sendRaw(sender, "&cNeexistuje žádná bedna pro test.");
                return;
            }
            ItemStack key = plugin.getCrateManager().createPhysicalKey(crate, 1, "&e&lVote Key", "debug/keycolor");
            player.getInventory().addItem(key).values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
            plugin.getMessageManager().sendRaw(player,
                    "&aDebug klíč vytvořen: &e&lVote Key &7(parser=" + TextUtil.parserType("&e&lVote Key") + ", crate=" + crate.getId() + ")");
            return;
        }
        if (mode.equals("compareitems")) {
            Crate crate = plugin.getCrateManager().getCrates().stream().findFirst().orElse(null);
            if (crate == null) {
                plugin.getMessageManager().sendRaw(sender, "&cNeexistuje žádná bedna pro test.");
                return;
            }
            // The current names are saved so they can be put back once the test items are built;
            // the crate itself is only used as a template here.
            String savedCrateName = crate.getCrateItemName();
            String savedKeyName = crate.getKeyName();
            crate.setCrateItemName("&e&lTest Crate");
            crate.setKeyName("&e&lTest Key");
            // Both items are built while the temporary test names are set, so each shows a test
            // name rather than the configured one.
            ItemStack crateItem = plugin.getCrateItemService().createCrateItem(crate, 1);
            ItemStack keyItem = plugin.getCrateManager().createPhysicalKey(crate, 1, null, "debug/compareitems");
            // The saved names are restored right after both items exist, before the items are
            // handed out or logged.
            crate.setCrateItemName(savedCrateName);
            crate.setKeyName(savedKeyName);
            player.getInventory().addItem(crateItem, keyItem).values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
            // getItemMeta may be null, so each display name is null-checked before conversion. It
            // is logged in ampersand form so the two final names can be compared side by side in
            // the console.
            ItemMeta crateMeta = crateItem.getItemMeta();
            ItemMeta keyMeta = keyItem.getItemMeta();
            plugin.getLogger().info("[KeyDebug] crate-item-final=" + TextUtil.toAmpersand(crateMeta == null ? null : crateMeta.displayName()));
            plugin.getLogger().info("[KeyDebug] physical-key-final=" + TextUtil.toAmpersand(keyMeta == null ? null : keyMeta.displayName()));
            plugin.getMessageManager().sendRaw(player,
                    "&aCompare: &e&lTest Crate &7+ &e&lTest Key &7(oba displayName + TextUtil.parse)");
            return;
        }
        // Any mode other than rawkey, keycolor or compareitems reaches this usage line.
        plugin.getMessageManager().sendRaw(sender, "&cPoužití: /crates debug <keycolor|compareitems|rawkey>");
    }

    /**
     * Checks run in this order: the sender must be a player, then have permission, then name an
     * existing crate whose preview is enabled.
     */
    private void handlePreview(CommandSender sender, String[] args) {
        if (!requirePlayer(sender)) return;
        if (!sender.hasPermission("lukycrates.preview") && !hasAdmin(sender)) {
            plugin.getMessageManager().send(sender, "no-permission");
            return;
        }
        if (args.length < 2) {
            plugin.getMessageManager().sendRaw(sender, "<red>Použití: /crates preview <crate>");
            return;
        }
        Crate crate = plugin.getCrateManager().getCrate(args[1]);
        if (crate == null) {
            plugin.getMessageManager().send(sender, "crate-not-found", map("crate", args[1]));
            return;
        }
        if (!crate.isPreviewEnabled()) {
            plugin.getMessageManager().send(sender, "preview-disabled");
            return;
        }
        CratePreviewHolder.open(plugin, (Player) sender, crate);
    }

    /**
     * Opens a crate through the session manager without using a key. The optional third argument
     * lets the console, or another player, open it for someone online.
     */
    private void handleOpen(CommandSender sender, String[] args) {
        if (!sender.hasPermission("lukycrates.command.open") && !hasAdmin(sender)) {
            plugin.getMessageManager().send(sender, "no-permission");
            return;
        }
        if (args.length < 2) {
            plugin.getMessageManager().sendRaw(sender, "<red>Použití: /crates open <crate> [hráč]");
            return;
        }
        Crate crate = plugin.getCrateManager().getCrate(args[1]);
        if (crate == null) {
            plugin.getMessageManager().send(sender, "crate-not-found", map("crate", args[1]));
            return;
        }
        Player target;
        // A named target must be online under that exact name. Without a name the sender is the
        // target, and a console sender without a name is refused.
        if (args.length >= 3) {
            target = Bukkit.getPlayerExact(args[2]);
            if (target == null) {
                plugin.getMessageManager().send(sender, "player-not-found", map("player", args[2]));
                return;
            }
        } else if (sender instanceof Player p) {
            target = p;
        } else {
            plugin.getMessageManager().send(sender, "player-only");
            return;
        }
        // Only one opening session per player is allowed at a time, so a second open is refused
        // while one is running.
        if (plugin.getSessionManager().hasSession(target)) {
            plugin.getMessageManager().send(sender, "already-opening");
            return;
        }
        // KeyConsumeResult.NONE is passed because this admin path takes no key from the target.
        plugin.getSessionManager().start(target, crate, KeyManager.KeyConsumeResult.NONE, true);
    }

    private void handleCreate(CommandSender sender, String[] args) {
        if (!hasAdmin(sender)) {
            plugin.getMessageManager().send(sender, "no-permission");
            return;
        }
        if (args.length < 2) {
            plugin.getMessageManager().sendRaw(sender, "<red>Použití: /crates create <id>");
            return;
        }
        // The id is lowercased before both the existence check and creation, so "Gold" and "gold"
        // end up as the same new crate.
        String id = args[1].toLowerCase(Locale.ROOT);
        if (plugin.getCrateManager().exists(id)) {
            plugin.getMessageManager().send(sender, "crate-exists", map("crate", id));
            return;
        }
        plugin.getCrateManager().create(id);
        plugin.getMessageManager().send(sender, "crate-created", map("crate", id));
    }

    private void handleDelete(CommandSender sender, String[] args) {
        if (!hasAdmin(sender)) {
            plugin.getMessageManager().send(sender, "no-permission");
            return;
        }
        if (args.length < 2) {
            plugin.getMessageManager().sendRaw(sender, "<red>Použití: /crates delete <id>");
            return;
        }
        // A false result from delete is reported as crate-not-found, using the id exactly as
        // typed.
        if (!plugin.getCrateManager().delete(args[1])) {
            plugin.getMessageManager().send(sender, "crate-not-found", map("crate", args[1]));
            return;
        }
        plugin.getMessageManager().send(sender, "crate-deleted", map("crate", args[1]));
    }

    /**
     * The sender must be a player because placement works on what that player is targeting; only
     * admin permission is accepted.
     */
    private void handleSetLocation(CommandSender sender, String[] args) {
        if (!requirePlayer(sender)) return;
        if (!hasAdmin(sender)) {
            plugin.getMessageManager().send(sender, "no-permission");
            return;
        }
        if (args.length < 2) {
            plugin.getMessageManager().sendRaw(sender, "&cPoužití: /crates setlocation <crate>");
            return;
        }
        Crate crate = plugin.getCrateManager().getCrate(args[1]);
        if (crate == null) {
            plugin.getMessageManager().send(sender, "crate-not-found", map("crate", args[1]));
            return;
        }
        plugin.getPlacementService().placeAtTarget((Player) sender, crate);
    }

    /**
     * Takes no arguments; the crate to remove is found from the block the player is looking at.
     * Either admin or the crate.remove node is enough.
     */
    private void handleRemoveLocation(CommandSender sender, String[] args) {
        if (!requirePlayer(sender)) return;
        if (!hasAdmin(sender) && !sender.hasPermission("lukycrates.crate.remove")) {
            plugin.getMessageManager().send(sender, "no-permission");
            return;
        }
        plugin.getPlacementService().removeLookingAt((Player) sender);
    }

    /**
     * The action sits at args[1]. give and take then read the player at args[2], the crate at
     * args[3] and an optional amount at args[4].
     */
    private void handleCrate(CommandSender sender, String[] args) {
        if (args.length < 2) {
            plugin.getMessageManager().sendRaw(sender, "&cPoužití: /crates crate <give|take|place|remove> ...");
            return;
        }
        switch (args[1].toLowerCase(Locale.ROOT)) {
            case "give" -> handleCrateGive(sender, args);
            case "take" -> handleCrateTake(sender, args);
            // Does the same as setlocation, but also accepts the crate.place node instead of admin
            // alone. A return inside the arrow block leaves the whole method.
            case "place" -> {
                if (!requirePlayer(sender)) return;
                if (!hasAdmin(sender) && !sender.hasPermission("lukycrates.crate.place")) {
                    plugin.getMessageManager().send(sender, "no-permission");
                    return;
                }
                if (args.length < 3) {
                    plugin.getMessageManager().sendRaw(sender, "&cPoužití: /crates crate place <crate-id>");
                    return;
                }
                Crate crate = plugin.getCrateManager().getCrate(args[2]);
                if (crate == null) {
                    plugin.getMessageManager().send(sender, "crate-not-found", map("crate", args[2]));
                    return;
                }
                plugin.getPlacementService().placeAtTarget((Player) sender, crate);
            }
            // Does the same as removelocation, with the same permission rule.
            case "remove" -> {
                if (!requirePlayer(sender)) return;
                if (!hasAdmin(sender) && !sender.hasPermission("lukycrates.crate.remove")) {
                    plugin.getMessageManager().send(sender, "no-permission");
                    return;
                }
                plugin.getPlacementService().removeLookingAt((Player) sender);
            }
            default -> plugin.getMessageManager().sendRaw(sender, "&cNeznámá crate akce.");
        }
    }

    /**
     * Same behaviour as "crate give", but with every argument one position earlier: player at
     * args[1], crate at args[2], amount at args[3].
     */
    private void handleGiveCrate(CommandSender sender, String[] args) {
        if (!sender.hasPermission("lukycrates.crate.give") && !hasAdmin(sender)) {
            plugin.getMessageManager().send(sender, "no-permission");
            return;
        }
        if (args.length < 3) {
            plugin.getMessageManager().sendRaw(sender, "&cPoužití: /crates givecrate <hráč> <crate-id> [počet]");
            return;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            plugin.getMessageManager().send(sender, "player-not-found", map("player", args[1]));
            return;
        }
        Crate crate = plugin.getCrateManager().getCrate(args[2]);
        if (crate == null) {
            plugin.getMessageManager().send(sender, "crate-not-found", map("crate", args[2]));
            return;
        }
        // The amount defaults to 1. parsePositive has already sent invalid-number when it returns
        // -1, so the caller only needs to stop.
        int amount = 1;
        if (args.length >= 4) {
            amount = parsePositive(sender, args[3]);
            if (amount < 0) return;
        }
        plugin.getCrateItemService().give(target, crate, amount);
        // Both the sender and the target are told; if a player gives to themselves they get both
        // messages.
        plugin.getMessageManager().send(sender, "crate-item-given-other",
                map("player", target.getName(), "crate", crate.getId(), "amount", String.valueOf(amount)));
        plugin.getMessageManager().send(target, "crate-item-given",
                map("crate", crate.getId(), "amount", String.valueOf(amount)));
    }

    /**
     * Permission is checked before the argument count, so an unauthorised sender never sees the
     * usage text.
     */
    private void handleCrateGive(CommandSender sender, String[] args) {
        if (!sender.hasPermission("lukycrates.crate.give") && !hasAdmin(sender)) {
            plugin.getMessageManager().send(sender, "no-permission");
            return;
        }
        if (args.length < 4) {
            plugin.getMessageManager().sendRaw(sender, "&cPoužití: /crates crate give <hráč> <crate-id> [počet]");
            return;
        }
        Player target = Bukkit.getPlayerExact(args[2]);
        if (target == null) {
            plugin.getMessageManager().send(sender, "player-not-found", map("player", args[2]));
            return;
        }
        Crate crate = plugin.getCrateManager().getCrate(args[3]);
        if (crate == null) {
            plugin.getMessageManager().send(sender, "crate-not-found", map("crate", args[3]));
            return;
        }
        int amount = 1;
        if (args.length >= 5) {
            amount = parsePositive(sender, args[4]);
            if (amount < 0) return;
        }
        plugin.getCrateItemService().give(target, crate, amount);
        plugin.getMessageManager().send(sender, "crate-item-given-other",
                map("player", target.getName(), "crate", crate.getId(), "amount", String.valueOf(amount)));
        plugin.getMessageManager().send(target, "crate-item-given",
                map("crate", crate.getId(), "amount", String.valueOf(amount)));
    }

    /**
     * Only the sender is notified; the player who loses the items gets no message.
     */
    private void handleCrateTake(CommandSender sender, String[] args) {
        if (!sender.hasPermission("lukycrates.crate.take") && !hasAdmin(sender)) {
            plugin.getMessageManager().send(sender, "no-permission");
            return;
        }
        if (args.length < 4) {
            plugin.getMessageManager().sendRaw(sender, "&cPoužití: /crates crate take <hráč> <crate-id> [počet]");
            return;
        }
        Player target = Bukkit.getPlayerExact(args[2]);
        if (target == null) {
            plugin.getMessageManager().send(sender, "player-not-found", map("player", args[2]));
            return;
        }
        Crate crate = plugin.getCrateManager().getCrate(args[3]);
        if (crate == null) {
            plugin.getMessageManager().send(sender, "crate-not-found", map("crate", args[3]));
            return;
        }
        int amount = 1;
        if (args.length >= 5) {
            amount = parsePositive(sender, args[4]);
            if (amount < 0) return;
        }
        // A false result from take is reported as the player not having enough crate items, and
        // nothing is announced.
        if (!plugin.getCrateItemService().take(target, crate, amount)) {
            plugin.getMessageManager().sendRaw(sender, "&cHráč nemá dostatek crate itemů.");
            return;
        }
        plugin.getMessageManager().send(sender, "crate-item-taken",
                map("player", target.getName(), "crate", crate.getId(), "amount", String.valueOf(amount)));
    }

    /**
     * Lists each stored location with a zero-based index, which is the same index the teleport
     * subcommand expects.
     */
    private void handleLocations(CommandSender sender, String[] args) {
        if (!sender.hasPermission("lukycrates.crate.locations") && !hasAdmin(sender)) {
            plugin.getMessageManager().send(sender, "no-permission");
            return;
        }
        if (args.length < 2) {
            plugin.getMessageManager().sendRaw(sender, "&cPoužití: /crates locations <crate-id>");
            return;
        }
        Crate crate = plugin.getCrateManager().getCrate(args[1]);
        if (crate == null) {
            plugin.getMessageManager().send(sender, "crate-not-found", map("crate", args[1]));
            return;
        }
        plugin.getMessageManager().sendRaw(sender, "&6Lokace bedny &e" + crate.getId() + "&6 (&f" + crate.getLocations().size() + "&6):");
        int i = 0;
        for (Location loc : crate.getLocations()) {
            // A location whose world is not loaded or not set is shown with "?" instead of a world
            // name; coordinates are whole block positions.
            String world = loc.getWorld() == null ? "?" : loc.getWorld().getName();
            plugin.getMessageManager().sendRaw(sender, "&7#" + i + " &f" + world + " &7" + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ());
            i++;
        }
    }

    private void handleTeleport(CommandSender sender, String[] args) {
        if (!requirePlayer(sender)) return;
        if (!sender.hasPermission("lukycrates.crate.teleport") && !hasAdmin(sender)) {
            plugin.getMessageManager().send(sender, "no-permission");
            return;
        }
        if (args.length < 3) {
            plugin.getMessageManager().sendRaw(sender, "&cPoužití: /crates teleport <crate-id> <index>");
            return;
        }
        Crate crate = plugin.getCrateManager().getCrate(args[1]);
        if (crate == null) {
            plugin.getMessageManager().send(sender, "crate-not-found", map("crate", args[1]));
            return;
        }
        // A non-numeric index such as "two" gets invalid-number; a value outside the int range
        // also fails parsing and ends up here.
        int index;
        try {
            index = Integer.parseInt(args[2]);
        } catch (NumberFormatException ex) {
            plugin.getMessageManager().send(sender, "invalid-number", map("input", args[2]));
            return;
        }
        // Valid indexes run from 0 to size-1; for example, with three locations, 0, 1 and 2 pass
        // and 3 or -1 are refused.
        if (index < 0 || index >= crate.getLocations().size()) {
            plugin.getMessageManager().sendRaw(sender, "&cNeplatný index lokace.");
            return;
        }
        // Location.add changes the object it is called on, so the stored location is cloned first.
        // The offset moves to the block centre and one block up, for example from 10, 64, -5 to
        // 10.5, 65, -4.5, so the player lands on top of the crate block.
        Location loc = crate.getLocations().get(index).clone().add(0.5, 1, 0.5);
        ((Player) sender).teleportAsync(loc);
        // teleportAsync returns without waiting, so this message is sent before the teleport has
        // finished.
        plugin.getMessageManager().send(sender, "teleported",
                map("crate", crate.getId(), "index", String.valueOf(index)));
    }

    /**
     * Listing is allowed with admin or with the preview node, the same node that allows /crates
     * preview.
     */
    private void handleList(CommandSender sender) {
        if (!hasAdmin(sender) && !sender.hasPermission("lukycrates.preview")) {
            plugin.getMessageManager().send(sender, "no-permission");
            return;
        }
        // The header gets the total count. Each entry then shows the id and the display name,
        // passed through TextUtil.plain as a string.
        plugin.getMessageManager().send(sender, "crate-list-header",
                map("count", String.valueOf(plugin.getCrateManager().getCrates().size())));
        for (Crate crate : plugin.getCrateManager().getCrates()) {
            plugin.getMessageManager().send(sender, "crate-list-entry",
                    map("crate", crate.getId(), "display", TextUtil.plain(crate.displayNameComponent())));
        }
    }

    /**
     * This single permission check covers every key action, including the virtual ones reached
     * through handleVirtualKey.
     */
    private void handleKey(CommandSender sender, String[] args) {
        if (!sender.hasPermission("lukycrates.command.key") && !hasAdmin(sender)) {
            plugin.getMessageManager().send(sender, "no-permission");
            return;
        }
        if (args.length < 2) {
            plugin.getMessageManager().sendRaw(sender, "<red>Použití: /crates key <give|take|giveall|virtual> ...");
            return;
        }
        // give and take read the player at args[2], the crate at args[3] and a required amount at
        // args[4].
        switch (args[1].toLowerCase(Locale.ROOT)) {
            case "give" -> keyGive(sender, args, false);
            case "take" -> keyTake(sender, args, false);
            case "giveall" -> keyGiveAll(sender, args);
            case "virtual" -> handleVirtualKey(sender, args);
            default -> plugin.getMessageManager().sendRaw(sender, "<red>Neznámá key akce.");
        }
    }

    /**
     * For virtual give and take, the args are, for example, [key, virtual, give, Steve, gold, 5].
     * Removing index 1 gives [key, give, Steve, gold, 5], the same layout keyGive and keyTake read
     * for physical keys. balance keeps the original array.
     */
    private void handleVirtualKey(CommandSender sender, String[] args) {
        if (args.length < 3) {
            plugin.getMessageManager().sendRaw(sender, "<red>Použití: /crates key virtual <give|take|balance> ...");
            return;
        }
        switch (args[2].toLowerCase(Locale.ROOT)) {
            case "give" -> keyGive(sender, shiftOut(args, 1), true);
            case "take" -> keyTake(sender, shiftOut(args, 1), true);
            case "balance" -> keyBalance(sender, args);
            default -> plugin.getMessageManager().sendRaw(sender, "<red>Neznámá virtual key akce.");
        }
    }

    /**
     * Unlike crate give, the amount is required here, so five arguments are needed.
     */
    private void keyGive(CommandSender sender, String[] args, boolean virtual) {
        if (args.length < 5) {
            plugin.getMessageManager().sendRaw(sender, "<red>Použití: /crates key " + (virtual ? "virtual " : "") + "give <hráč> <crate> <počet>");
            return;
        }
        Player target = Bukkit.getPlayerExact(args[2]);
        if (target == null) {
            plugin.getMessageManager().send(sender, "player-not-found", map("player", args[2]));
            return;
        }
        Crate crate = plugin.getCrateManager().getCrate(args[3]);
        if (crate == null) {
            plugin.getMessageManager().send(sender, "crate-not-found", map("crate", args[3]));
            return;
        }
        int amount = parsePositive(sender, args[4]);
        if (amount < 0) return;
        // Virtual keys are recorded against the crate id in the key manager, while physical keys
        // are handed out as items built from the crate object.
        if (virtual) {
            plugin.getKeyManager().addVirtualKeys(target, crate.getId(), amount);
        } else {
            plugin.getKeyManager().givePhysicalKeys(target, crate, amount);
        }
        plugin.getMessageManager().send(sender, "key-given",
                map("amount", String.valueOf(amount), "crate", crate.getId(), "player", target.getName()));
        plugin.getMessageManager().send(target, "key-received",
                map("amount", String.valueOf(amount), "crate", crate.getId()));
    }

    /**
     * Both kinds of take report the same not-enough-keys message when the key manager returns
     * false, and only the sender is notified on success.
     */
    private void keyTake(CommandSender sender, String[] args, boolean virtual) {
        if (args.length < 5) {
            plugin.getMessageManager().sendRaw(sender, "<red>Použití: /crates key " + (virtual ? "virtual " : "") + "take <hráč> <crate> <počet>");
            return;
        }
        Player target = Bukkit.getPlayerExact(args[2]);
        if (target == null) {
            plugin.getMessageManager().send(sender, "player-not-found", map("player", args[2]));
            return;
        }
        Crate crate = plugin.getCrateManager().getCrate(args[3]);
        if (crate == null) {
            plugin.getMessageManager().send(sender, "crate-not-found", map("crate", args[3]));
            return;
        }
        int amount = parsePositive(sender, args[4]);
        if (amount < 0) return;
        boolean ok = virtual
                ? plugin.getKeyManager().takeVirtualKeys(target, crate.getId(), amount)
                : plugin.getKeyManager().takePhysicalKey(target, crate.getId(), amount);
        if (!ok) {
            plugin.getMessageManager().sendRaw(sender, "<red>Hráč nemá dostatek klíčů.");
            return;
        }
        plugin.getMessageManager().send(sender, "key-taken",
                map("amount", String.valueOf(amount), "crate", crate.getId(), "player", target.getName()));
    }

    /**
     * No player argument is taken, so the crate is at args[2] and the amount at args[3]. The check
     * and parse run once, before the loop, so an invalid amount gives nobody keys.
     */
    private void keyGiveAll(CommandSender sender, String[] args) {
        if (args.length < 4) {
            plugin.getMessageManager().sendRaw(sender, "<red>Použití: /crates key giveall <crate> <počet>");
            return;
        }
        Crate crate = plugin.getCrateManager().getCrate(args[2]);
        if (crate == null) {
            plugin.getMessageManager().send(sender, "crate-not-found", map("crate", args[2]));
            return;
        }
        int amount = parsePositive(sender, args[3]);
        if (amount < 0) return;
        // Every player online at this moment gets physical keys and their own key-received
        // message; the sender then gets a single summary.
        for (Player p : Bukkit.getOnlinePlayers()) {
            plugin.getKeyManager().givePhysicalKeys(p, crate, amount);
            plugin.getMessageManager().send(p, "key-received",
                    map("amount", String.valueOf(amount), "crate", crate.getId()));
        }
        plugin.getMessageManager().send(sender, "key-giveall",
                map("amount", String.valueOf(amount), "crate", crate.getId()));
    }

    /**
     * Reads the original, unshifted array: an optional player at args[3], otherwise the sender,
     * and an optional crate at args[4].
     */
    private void keyBalance(CommandSender sender, String[] args) {
        Player target;
        if (args.length >= 4) {
            target = Bukkit.getPlayerExact(args[3]);
            if (target == null) {
                plugin.getMessageManager().send(sender, "player-not-found", map("player", args[3]));
                return;
            }
        } else if (sender instanceof Player p) {
            target = p;
        } else {
            plugin.getMessageManager().send(sender, "player-only");
            return;
        }
        // With a crate named, only that crate's virtual count from the key manager is shown.
        if (args.length >= 5) {
            Crate crate = plugin.getCrateManager().getCrate(args[4]);
            if (crate == null) {
                plugin.getMessageManager().send(sender, "crate-not-found", map("crate", args[4]));
                return;
            }
            int amount = plugin.getKeyManager().getVirtualKeys(target, crate.getId());
            plugin.getMessageManager().send(sender, "key-virtual-balance",
                    map("crate", crate.getId(), "amount", String.valueOf(amount)));
            return;
        }
        // With no crate named, the counts stored for every crate in the player data storage are
        // added up by UUID; for example, gold=2 and vote=5 give 7.
        int total = 0;
        for (Integer v : plugin.getPlayerDataStorage().getAllVirtualKeys(target.getUniqueId()).values()) {
            total += v;
        }
        plugin.getMessageManager().send(sender, "key-virtual-balance-total", map("amount", String.valueOf(total)));
    }

    /**
     * The whole list is sent whatever the sender's permissions; each line goes through the
     * help-line template with args and desc placeholders.
     */
    private void sendHelp(CommandSender sender) {
        plugin.getMessageManager().send(sender, "help-header");
        sendHelpLine(sender, "admin", "Admin GUI editor");
        sendHelpLine(sender, "preview <crate>", "Náhled odměn");
        sendHelpLine(sender, "open <crate> [hráč]", "Otevřít bednu");
        sendHelpLine(sender, "create <id>", "Vytvořit bednu");
        sendHelpLine(sender, "delete <id>", "Smazat bednu");
        sendHelpLine(sender, "setlocation <crate>", "Umístit bednu");
        sendHelpLine(sender, "removelocation", "Odstranit umístění");
        sendHelpLine(sender, "list", "Seznam beden");
        sendHelpLine(sender, "reload", "Reload pluginu");
        sendHelpLine(sender, "key ...", "Správa klíčů");
        sendHelpLine(sender, "crate give <hráč> <crate> [počet]", "Dát crate item");
        sendHelpLine(sender, "givecrate <hráč> <crate> [počet]", "Alias pro crate give");
        sendHelpLine(sender, "crate place <crate>", "Položit bednu");
        sendHelpLine(sender, "crate remove", "Odstranit bednu");
        sendHelpLine(sender, "locations <crate>", "Seznam lokací");
        sendHelpLine(sender, "teleport <crate> <index>", "Teleport k bedně");
        sendHelpLine(sender, "debug keycolor|compareitems|rawkey", "Test barev klíčů");
        sendHelpLine(sender, "reward remove <crate> <reward-id>", "Odstranit odměnu");
    }

    private void sendHelpLine(CommandSender sender, String args, String desc) {
        plugin.getMessageManager().send(sender, "help-line",
                plugin.getMessageManager().map("args", args, "desc", desc));
    }

    /**
     * Sends player-only itself on failure, so callers can simply return when this gives false.
     */
    private boolean requirePlayer(CommandSender sender) {
        if (sender instanceof Player) return true;
        plugin.getMessageManager().send(sender, "player-only");
        return false;
    }

    /**
     * The single node that grants every action in this class.
     */
    private boolean hasAdmin(CommandSender sender) {
        return sender.hasPermission("lukycrates.admin");
    }

    /**
     * Returns the parsed value when it is at least 1. Otherwise it sends invalid-number and
     * returns -1, which callers test with amount < 0. For example, "3" gives 3, while "0", "-2"
     * and "abc" each give -1.
     */
    private int parsePositive(CommandSender sender, String raw) {
        try {
            int v = Integer.parseInt(raw);
            if (v <= 0) {
                plugin.getMessageManager().send(sender, "invalid-number", map("input", raw));
                return -1;
            }
            return v;
        } catch (NumberFormatException e) {
            plugin.getMessageManager().send(sender, "invalid-number", map("input", raw));
            return -1;
        }
    }

    /**
     * Passes alternating key and value strings to the message manager, so map("crate", "gold")
     * sets the placeholder crate to gold.
     */
    private Map<String, String> map(String... kv) {
        return plugin.getMessageManager().map(kv);
    }

    /**
     * Returns a copy of args that is one element shorter, without the element at removeIndex and
     * with the order of the rest kept. removeIndex must lie inside the array, because the output
     * has exactly one slot fewer than the input.
     */
    private String[] shiftOut(String[] args, int removeIndex) {
        String[] out = new String[args.length - 1];
        int j = 0;
        for (int i = 0; i < args.length; i++) {
            if (i != removeIndex) out[j++] = args[i];
        }
        return out;
    }
}
