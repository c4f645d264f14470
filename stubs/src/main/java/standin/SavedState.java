// Stand-in for the Paper server: the world and players kept between runs.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

/**
 * As a server saves its world, run/world/state.yml keeps the set blocks and each player's op state,
 * game mode, position, held slot and inventory from one run to the next.
 */
final class SavedState {
    private SavedState() {
    }

    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(options), options);
    }

    /**
     * Only set blocks and the listed player fields are written, while a real server's world save
     * also keeps entities; dropped items and text displays here are not saved.
     */
    static void save(StandInServer server, File file) throws IOException {
        Map<String, Object> blocks = new LinkedHashMap<>();
        server.world().blocks().forEach((pos, data) -> blocks.put(pos.get(0) + " " + pos.get(1) + " " + pos.get(2), data.getAsString()));
        Map<String, Object> players = new LinkedHashMap<>();
        for (StandInPlayer player : server.players()) {
            Location at = player.getLocation();
            Map<String, Object> inventory = new LinkedHashMap<>();
            ItemStack[] contents = player.getInventory().getContents();
            for (int i = 0; i < contents.length; i++) {
                if (contents[i] != null) {
                    inventory.put(String.valueOf(i), contents[i].serialize());
                }
            }
            Map<String, Object> saved = new LinkedHashMap<>();
            saved.put("op", player.isOp());
            saved.put("gamemode", player.getGameMode().name());
            saved.put("location", List.of(at.getX(), at.getY(), at.getZ(), (double) at.getYaw(), (double) at.getPitch()));
            saved.put("held", player.getInventory().getHeldItemSlot());
            saved.put("inventory", inventory);
            players.put(player.getName(), saved);
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("blocks", blocks);
        root.put("players", players);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), yaml().dump(root), StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    static void load(StandInServer server, File file) throws IOException {
        if (!file.exists()) {
            return;
        }
        Map<String, Object> root = yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        ((Map<String, String>) root.get("blocks")).forEach((pos, data) -> {
            String[] xyz = pos.split(" ");
            server.world().getBlockAt(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]))
                    .setBlockData(StandInBlockData.parse(data));
        });
        ((Map<String, Map<String, Object>>) root.get("players")).forEach((name, saved) -> {
            StandInPlayer player = server.playerOrNew(name);
            player.setOp((Boolean) saved.get("op"));
            player.setGameMode(GameMode.valueOf((String) saved.get("gamemode")));
            List<Number> at = new ArrayList<>((List<Number>) saved.get("location"));
            player.location = new Location(server.world(), at.get(0).doubleValue(), at.get(1).doubleValue(), at.get(2).doubleValue(),
                    at.get(3).floatValue(), at.get(4).floatValue());
            player.getInventory().setHeldItemSlot((Integer) saved.get("held"));
            ((Map<String, Map<String, Object>>) saved.get("inventory")).forEach((slot, stack) ->
                    player.getInventory().setItem(Integer.parseInt(slot), ItemStack.deserialize(stack)));
        });
    }
}
