// Stand-in for the Paper server: the console verbs that play the host's and the players' part.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import io.papermc.paper.event.player.AsyncChatEvent;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * join, quit, op, as, chat, give, hold, sneak, gamemode, tp, look, setblock, place, break, left, right,
 * explode, click, drag, close, inv, block, holograms, papi, money, wait, stop; any other line is a
 * console command.
 */
final class Verbs {
    private Verbs() {
    }

    static void run(StandInServer server, String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] w = line.split("\\s+");
        try {
            runVerb(server, line, w);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
            server.print(w[0] + ": bad line: " + line);
        } catch (IllegalArgumentException ex) {
            server.print(w[0] + ": " + ex.getMessage());
        } catch (RuntimeException ex) {
            server.print(w[0] + ": " + ex);
            ex.printStackTrace();
        }
    }

    private static void runVerb(StandInServer server, String line, String[] w) {
        switch (w[0].toLowerCase(Locale.ROOT)) {
            case "join" -> join(server, w[1]);
            case "quit" -> quit(server, online(server, w[1]));
            case "op" -> {
                server.playerOrNew(w[1]).setOp(true);
                server.print("Made " + server.playerOrNew(w[1]).getName() + " a server operator");
            }
            case "as" -> {
                StandInPlayer player = online(server, w[1]);
                String command = rest(line, 2);
                command = command.startsWith("/") ? command.substring(1) : command;
                if (!server.runCommand(player, command)) {
                    player.sendMessage("Unknown command. Type \"/help\" for help.");
                }
            }
            case "chat" -> {
                StandInPlayer player = online(server, w[1]);
                // The event is called on this thread, not asynchronously as on Paper, and the
                // printed line is the plain message rather than the output of the event's
                // renderer.
                AsyncChatEvent event = new AsyncChatEvent(player, Component.text(rest(line, 2)));
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    server.print("<" + player.getName() + "> " + StandInServer.plain(event.message()));
                }
            }
            case "give" -> {
                StandInPlayer player = online(server, w[1]);
                Material material = material(w[2]);
                for (ItemStack drop : player.getInventory().addItem(new ItemStack(material, w.length > 3 ? Integer.parseInt(w[3]) : 1)).values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), drop);
                }
            }
            case "hold" -> online(server, w[1]).getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
            case "sneak" -> online(server, w[1]).setSneaking(w[2].equalsIgnoreCase("on"));
            case "gamemode" -> online(server, w[1]).setGameMode(GameMode.valueOf(w[2].toUpperCase(Locale.ROOT)));
            case "tp" -> {
                StandInPlayer player = online(server, w[1]);
                float yaw = w.length > 5 ? Float.parseFloat(w[5]) : player.getLocation().getYaw();
                // The location is set directly, so no PlayerTeleportEvent is called as with
                // Paper's teleport; pitch becomes 0 and yaw is kept unless given.
                player.location = new Location(server.world(), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), yaw, 0F);
            }
            case "look" -> online(server, w[1]).lookAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
            case "setblock" -> {
                Material material = material(w[4]);
                if (!material.isBlock()) {
                    server.print("setblock: " + material + " is not a block");
                    return;
                }
                block(server, w, 1).setType(material);
            }
            case "place" -> place(server, online(server, w[1]), block(server, w, 2));
            case "break" -> breakBlock(server, online(server, w[1]), block(server, w, 2));
            case "left", "right" -> interact(server, online(server, w[1]), block(server, w, 2), w[0].equalsIgnoreCase("left"));
            case "explode" -> explode(server, block(server, w, 1), Double.parseDouble(w[4]));
            case "click" -> {
                String type = w.length > 3 ? w[3].toLowerCase(Locale.ROOT) : "left";
                ClickType click = switch (type) {
                    case "left" -> ClickType.LEFT;
                    case "right" -> ClickType.RIGHT;
                    case "shift" -> ClickType.SHIFT_LEFT;
                    case "middle" -> ClickType.MIDDLE;
                    case "drop" -> ClickType.DROP;
                    case "number" -> ClickType.NUMBER_KEY;
                    default -> throw new IllegalArgumentException("unknown click type " + type);
                };
                Clicks.click(server, online(server, w[1]), Integer.parseInt(w[2]), click, w.length > 4 ? Integer.parseInt(w[4]) : 0);
            }
            case "drag" -> {
                List<Integer> raws = new ArrayList<>();
                for (int i = 2; i < w.length; i++) {
                    raws.add(Integer.parseInt(w[i]));
                }
                Clicks.drag(server, online(server, w[1]), raws);
            }
            case "close" -> online(server, w[1]).close(InventoryCloseEvent.Reason.PLAYER);
            case "inv" -> inv(server, online(server, w[1]));
            case "block" -> {
                Block block = block(server, w, 1);
                String data = block.getBlockData().getAsString();
                server.print("block " + block.getX() + " " + block.getY() + " " + block.getZ() + ": " + block.getType()
                        + (data.contains("[") ? " " + data.substring(data.indexOf('[')) : ""));
            }
            case "holograms" -> {
                int count = 0;
                for (Entity entity : server.world().getEntities()) {
                    if (entity instanceof TextDisplay display) {
                        server.print("hologram " + StandInServer.where(display.getLocation()) + ": "
                                + StandInServer.plain(display.text()).replace("\n", " | "));
                        count++;
                    }
                }
                if (count == 0) {
                    server.print("no holograms");
                }
            }
            case "papi" -> {
                if (!server.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
                    server.print("papi: PlaceholderAPI is not enabled");
                    return;
                }
                server.print(PlaceholderAPI.setPlaceholders(known(server, w[1]), rest(line, 2)));
            }
            case "money" -> {
                if (!server.getPluginManager().isPluginEnabled("Vault")) {
                    server.print("money: Vault is not enabled");
                    return;
                }
                StandInPlayer player = known(server, w[1]);
                if (w.length > 2) {
                    server.economy().setBalance(player, Double.parseDouble(w[2]));
                }
                server.print("money " + player.getName() + ": " + StandInServer.number(server.economy().getBalance(player)));
            }
            case "wait" -> {
                for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                    server.tick();
                }
            }
            case "stop" -> server.stop();
            default -> {
                if (!server.runCommand(server.getConsoleSender(), line.startsWith("/") ? line.substring(1) : line)) {
                    server.print("Unknown command. Type \"/help\" for help.");
                }
            }
        }
    }

    /** The text after the first n words. */
    private static String rest(String line, int n) {
        String[] parts = line.split("\\s+", n + 1);
        return parts.length > n ? parts[n] : "";
    }

    private static StandInPlayer online(StandInServer server, String name) {
        StandInPlayer player = server.player(name);
        if (player == null || !player.isOnline()) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static StandInPlayer known(StandInServer server, String name) {
        StandInPlayer player = server.player(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " never joined");
        }
        return player;
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new IllegalArgumentException("unknown material " + name);
        }
        return material;
    }

    private static Block block(StandInServer server, String[] w, int from) {
        return server.world().getBlockAt(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static void join(StandInServer server, String name) {
        StandInPlayer player = server.playerOrNew(name);
        if (player.isOnline()) {
            throw new IllegalArgumentException(name + " is already online");
        }
        player.setOnline(true);
        server.world().addEntity(player);
        // Only PlayerJoinEvent is called here; Paper calls the login events before it.
        PlayerJoinEvent event = new PlayerJoinEvent(player, Component.text(player.getName() + " joined the game", NamedTextColor.YELLOW));
        server.getPluginManager().callEvent(event);
        if (event.joinMessage() != null) {
            server.print(StandInServer.plain(event.joinMessage()));
        }
    }

    private static void quit(StandInServer server, StandInPlayer player) {
        player.close(InventoryCloseEvent.Reason.DISCONNECT);
        PlayerQuitEvent event = new PlayerQuitEvent(player, Component.text(player.getName() + " left the game", NamedTextColor.YELLOW));
        server.getPluginManager().callEvent(event);
        if (event.quitMessage() != null) {
            server.print(StandInServer.plain(event.quitMessage()));
        }
        player.setOnline(false);
        server.world().removeEntity(player);
    }

    /** Places the held block item: BlockPlaceEvent; kept unless cancelled, one item used unless creative. */
    private static void place(StandInServer server, StandInPlayer player, Block block) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (hand.isEmpty() || !hand.getType().isBlock()) {
            server.print("place: " + player.getName() + " holds no block");
            return;
        }
        if (!block.getType().isAir()) {
            server.print("place: " + block.getX() + " " + block.getY() + " " + block.getZ() + " is not empty");
            return;
        }
        player.lookAt(block.getX(), block.getY(), block.getZ());
        BlockData before = block.getBlockData();
        // The placed state is the material's default with at most the facing set, whereas Paper
        // works out the full placement state, such as a slab's half or a stair's shape.
        BlockData placed = hand.getType().createBlockData();
        BlockFace front = player.getFacing().getOppositeFace();
        if (placed instanceof Directional directional && directional.getFaces().contains(front)) {
            directional.setFacing(front);
        }
        block.setBlockData(placed);
        BlockPlaceEvent event = new BlockPlaceEvent(block, hand, player);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            block.setBlockData(before);
        } else if (player.getGameMode() != GameMode.CREATIVE) {
            hand.setAmount(hand.getAmount() - 1);
        }
    }

    /** BlockBreakEvent; unless cancelled the block becomes air and, unless creative, drops its item. */
    private static void breakBlock(StandInServer server, StandInPlayer player, Block block) {
        if (block.getType().isAir()) {
            server.print("break: nothing at " + block.getX() + " " + block.getY() + " " + block.getZ());
            return;
        }
        player.lookAt(block.getX(), block.getY(), block.getZ());
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            Material type = block.getType();
            block.setType(Material.AIR);
            if (player.getGameMode() != GameMode.CREATIVE && event.isDropItems()) {
                // The drop is always one item of the block's own type, where Paper uses the
                // block's loot table and the held tool.
                block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 0.5, 0.5), new ItemStack(type));
            }
        }
    }

    private static void interact(StandInServer server, StandInPlayer player, Block block, boolean left) {
        boolean air = block.getType().isAir();
        player.lookAt(block.getX(), block.getY(), block.getZ());
        Action action = left ? air ? Action.LEFT_CLICK_AIR : Action.LEFT_CLICK_BLOCK : air ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK;
        ItemStack hand = player.getInventory().getItemInMainHand();
        server.getPluginManager().callEvent(new PlayerInteractEvent(player, action, hand.isEmpty() ? null : hand,
                air ? null : block, EquipmentSlot.HAND));
    }

    /** EntityExplodeEvent with the non-air blocks within the radius; the blocks left in the list become air. */
    private static void explode(StandInServer server, Block center, double radius) {
        List<Block> blocks = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    Block block = center.getRelative(dx, dy, dz);
                    // Blocks are picked by a plain sphere of the given radius; a real explosion
                    // casts rays and weighs each block's blast resistance.
                    if (Math.sqrt(dx * dx + dy * dy + dz * dz) <= radius && !block.getType().isAir()) {
                        blocks.add(block);
                    }
                }
            }
        }
        Location at = center.getLocation().add(0.5, 0.5, 0.5);
        Entity tnt = new StandInEntity(server, UUID.randomUUID(), at) {
            @Override
            public String getName() {
                return "Primed TNT";
            }
        };
        EntityExplodeEvent event = new EntityExplodeEvent(tnt, blocks);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            server.print("[explosion] at " + StandInServer.where(at) + ": cancelled");
            return;
        }
        for (Block block : event.blockList()) {
            // Destroyed blocks drop nothing here, though in Paper the event's yield gives each a
            // chance to drop.
            block.setType(Material.AIR);
        }
        server.print("[explosion] at " + StandInServer.where(at) + ": " + event.blockList().size() + " blocks destroyed");
    }

    /** The open inventory's title and filled slots, the player's own inventory, then the cursor. */
    private static void inv(StandInServer server, StandInPlayer player) {
        StandInView view = player.openView();
        if (view == null) {
            server.print("open: none");
        } else {
            server.print("open: " + StandInServer.plain(view.title()) + " (" + view.getTopInventory().getSize() + " slots)");
            printSlots(server, view.getTopInventory().getContents());
        }
        server.print("inventory:");
        printSlots(server, player.getInventory().getContents());
        server.print("cursor: " + StandInServer.describe(player.getItemOnCursor()));
    }

    private static void printSlots(StandInServer server, ItemStack[] contents) {
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] != null) {
                server.print("  " + i + ": " + StandInServer.describe(contents[i]));
            }
        }
    }
}
