/*
 * Checks how crate files on disk are read and written back. The first test writes a fixture
 * without its id line, restarts twice, and expects the file to match the full fixture byte for
 * byte each time. The second writes files in older and invalid layouts, reloads them, and reads
 * the rewritten YAML to see each old key turned into the current one.
 */
package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class CrateFileTest extends StandInServerTest {

    @Test
    void savedCrateLoadsBackTheSameAfterRestart() throws IOException {
        // Every field CrateStorage writes, none at its default; without the id line the file name
        // gives it, so the file on disk is the plug-in's own rewrite.
        String full;
        try (InputStream in = getClass().getResourceAsStream("/crates/full.yml")) {
            full = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        File file = dataFile("crates/full.yml");
        Files.writeString(file.toPath(), full.substring(full.indexOf('\n') + 1));
        restart();
        assertEquals(full, Files.readString(file.toPath()));
        assertTrue(run("crates locations full").contains("#0 world 5, 64, -3"));
        // A second restart shows that the rewrite stays the same once it is in the current layout.
        restart();
        assertEquals(full, Files.readString(file.toPath()));
    }

    @Test
    void olderLayoutsLoadInTheCurrentLayout() throws IOException {
        Files.writeString(dataFile("crates/old.yml").toPath(), """
                icon-type: GOLD_BLOCK
                animation: instant
                hologram:
                  lines:
                  - '&6&lOLD'
                  - '&fPravý klik &8» &aOtevřít'
                  - '&fLevý klik &8» &eNáhled'
                locations:
                - world,1,64,2
                - 'world, 3.5, 65, -4'
                - nether,1,2,3
                rewards:
                  gem:
                    item-type: EMERALD
                    amount: 3
                    preview-visible: false
                    preview-slot: 20
                    preview-order: 4
                  coin:
                    item-type: GOLD_NUGGET
                    preview:
                      slot: 21
                """);
        Files.writeString(dataFile("crates/odd.yml").toPath(), "icon-type: NOPE\nanimation: spin\n");
        run("crates reload");
        // Of the three old locations, the nether one is not kept, and 3.5 65 -4 becomes the whole
        // block 3, 65, -4.
        assertEquals("Lokace bedny old (2):\n#0 world 1, 64, 2\n#1 world 3, 65, -4", run("crates locations old"));

        YamlConfiguration old = YamlConfiguration.loadConfiguration(dataFile("crates/old.yml"));
        assertEquals("old", old.getString("id"));
        assertEquals(Material.GOLD_BLOCK, old.getItemStack("icon").getType());
        assertEquals("INSTANT", old.getString("animation"));
        // The old hologram lines are replaced by the current default lines with placeholders; they
        // are not carried over.
        assertEquals(List.of("<crate_name>", "&fLevý klik &8» &e<left_click_action>", "&fPravý klik &8» &a<right_click_action>"),
                old.getStringList("hologram.lines"));
        assertEquals(2, old.getList("locations").size());
        // The rewards map becomes a list in file order, gem then coin, and each entry keeps its
        // former key as id.
        Map<?, ?> gem = (Map<?, ?>) old.getList("rewards").get(0);
        Map<?, ?> coin = (Map<?, ?>) old.getList("rewards").get(1);
        assertEquals("gem", gem.get("id"));
        assertEquals(3, gem.get("amount"));
        // The flat preview-visible, preview-slot and preview-order keys fold into one preview map,
        // and animation-order takes the order value. Where fields are missing, as for coin, they
        // become visible true and order 0.
        assertEquals(Map.of("visible", false, "slot", 20, "order", 4, "animation-order", 4), gem.get("preview"));
        assertEquals(Map.of("visible", true, "slot", 21, "order", 0, "animation-order", 0), coin.get("preview"));

        // Unknown names keep the crate's defaults.
        YamlConfiguration odd = YamlConfiguration.loadConfiguration(dataFile("crates/odd.yml"));
        assertEquals(Material.CHEST, odd.getItemStack("icon").getType());
        assertEquals("ROULETTE", odd.getString("animation"));
    }
}
