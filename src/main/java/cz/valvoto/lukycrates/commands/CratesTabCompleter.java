/*
 * Supplies tab-completion suggestions for the crates command by branching on how many tokens have
 * been typed and what they are. The first token is matched against a fixed sub-command list, and
 * each later position depends on the sub-command chosen, and for crate and key on a nested action.
 * Candidates come from live crate ids in the plugin's crate manager, names of players online at
 * that moment, or fixed literal lists such as amounts. Every branch ends in filter, so only
 * candidates starting with the typed text come back, and positions with nothing to offer give an
 * empty list.
 */
package cz.valvoto.lukycrates.commands;

import cz.valvoto.lukycrates.LukyCratesPlugin;
import cz.valvoto.lukycrates.crates.Crate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CratesTabCompleter implements TabCompleter {

    /**
     * Offered only for the first token; "tp" is handled below as a teleport synonym but is not
     * suggested here.
     */
    private static final List<String> ROOT = List.of("admin", "preview", "open", "create", "delete", "setlocation", "removelocation", "reload", "list", "key", "help", "crate", "givecrate", "locations", "teleport", "debug", "reward");

    private final LukyCratesPlugin plugin;

    public CratesTabCompleter(LukyCratesPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // args.length is the position of the token being typed, so one argument means the
        // sub-command itself; for example "re" yields removelocation, reload and reward.
        if (args.length == 1) {
            return filter(ROOT, args[0]);
        }

        // Lower-cased with the root locale so "OPEN" and "Open" pick the same branch whatever the
        // server's default locale is.
        String sub = args[0].toLowerCase(Locale.ROOT);
        return switch (sub) {
            case "preview", "open", "delete", "setlocation", "removelocation", "create", "locations" -> {
                // create takes a new id, so instead of existing ids it offers the "<id>"
                // placeholder, which shows while the token is empty or a prefix of it.
                if (args.length == 2) yield sub.equals("create") ? filter(List.of("<id>"), args[1]) : filter(crateIds(), args[1]);
                // Only open takes a third token, a target player; the others in this group stop
                // after the crate id.
                if (sub.equals("open") && args.length == 3) yield filter(playerNames(), args[2]);
                yield Collections.emptyList();
            }
            case "teleport", "tp" -> {
                if (args.length == 2) {
                    yield filter(crateIds(), args[1]);
                }
                if (args.length == 3) {
                    yield filter(List.of("0", "1", "2"), args[2]);
                }
                yield Collections.emptyList();
            }
            case "givecrate" -> {
                if (args.length == 2) yield filter(playerNames(), args[1]);
                if (args.length == 3) yield filter(crateIds(), args[2]);
                if (args.length == 4) yield filter(List.of("1", "8", "16", "32", "64"), args[3]);
                yield Collections.emptyList();
            }
            case "crate" -> completeCrate(args);
            case "key" -> completeKey(args);
            case "debug" -> args.length == 2 ? filter(List.of("keycolor", "compareitems", "rawkey"), args[1]) : Collections.emptyList();
            case "reward" -> {
                if (args.length == 2) yield filter(List.of("remove"), args[1]);
                if (args.length == 3) yield filter(crateIds(), args[2]);
                if (args.length == 4) {
                    // Looks up the crate named in the previous token so its own reward ids can be
                    // offered; a null lookup, as for an unknown id, gives no suggestions.
                    Crate crate = plugin.getCrateManager().getCrate(args[2]);
                    yield crate == null ? Collections.emptyList() : filter(crate.getRewards().stream().map(r -> r.getId()).toList(), args[3]);
                }
                yield Collections.emptyList();
            }
            default -> Collections.emptyList();
        };
    }

    /**
     * Handles "crate <action> ...": args[1] is the action, so player, crate id and amount sit one
     * position later than in givecrate.
     */
    private List<String> completeCrate(String[] args) {
        if (args.length == 2) {
            return filter(List.of("give", "take", "place", "remove"), args[1]);
        }
        return switch (args[1].toLowerCase(Locale.ROOT)) {
            case "give", "take" -> {
                if (args.length == 3) yield filter(playerNames(), args[2]);
                if (args.length == 4) yield filter(crateIds(), args[3]);
                if (args.length == 5) yield filter(List.of("1", "8", "16", "32", "64"), args[4]);
                yield Collections.emptyList();
            }
            case "place" -> args.length == 3 ? filter(crateIds(), args[2]) : Collections.emptyList();
            default -> Collections.emptyList();
        };
    }

    /**
     * give and take follow the same layout as in completeCrate, giveall skips the player, and
     * virtual adds one more action level handled by completeVirtual.
     */
    private List<String> completeKey(String[] args) {
        if (args.length == 2) {
            return filter(List.of("give", "take", "giveall", "virtual"), args[1]);
        }
        return switch (args[1].toLowerCase(Locale.ROOT)) {
            case "give", "take" -> {
                if (args.length == 3) yield filter(playerNames(), args[2]);
                if (args.length == 4) yield filter(crateIds(), args[3]);
                if (args.length == 5) yield filter(List.of("1", "8", "16", "32", "64"), args[4]);
                yield Collections.emptyList();
            }
            case "giveall" -> {
                if (args.length == 3) yield filter(crateIds(), args[2]);
                if (args.length == 4) yield filter(List.of("1", "8", "16", "32", "64"), args[3]);
                yield Collections.emptyList();
            }
            case "virtual" -> completeVirtual(args);
            default -> Collections.emptyList();
        };
    }

    /**
     * Third level under "key virtual": args[2] is the action, so each following position shifts
     * right by one; balance takes a player and a crate id but no amount.
     */
    private List<String> completeVirtual(String[] args) {
        if (args.length == 3) {
            return filter(List.of("give", "take", "balance"), args[2]);
        }
        return switch (args[2].toLowerCase(Locale.ROOT)) {
            case "give", "take" -> {
                if (args.length == 4) yield filter(playerNames(), args[3]);
                if (args.length == 5) yield filter(crateIds(), args[4]);
                if (args.length == 6) yield filter(List.of("1", "8", "16", "32", "64"), args[5]);
                yield Collections.emptyList();
            }
            case "balance" -> {
                if (args.length == 4) yield filter(playerNames(), args[3]);
                if (args.length == 5) yield filter(crateIds(), args[4]);
                yield Collections.emptyList();
            }
            default -> Collections.emptyList();
        };
    }

    private List<String> crateIds() {
        return plugin.getCrateManager().getCrateIds();
    }

    private List<String> playerNames() {
        return Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());
    }

    private List<String> filter(List<String> options, String token) {
        // Bukkit's copyPartialMatches keeps the options that start with the token, ignoring case,
        // in their original order; an empty token keeps them all, and "1" against the amount list
        // gives 1 and 16.
        return StringUtil.copyPartialMatches(token, options, new ArrayList<>());
    }
}
