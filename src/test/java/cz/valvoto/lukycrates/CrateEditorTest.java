/*
 * Drives the editor of one crate, which is opened from slot 1 of the admin list after gold is
 * created next to vote. A button toggles or cycles a value, takes the item or block in hand, acts
 * in the world, or asks for a chat answer. The tests read the saved YAML through crateFile and the
 * reopened editor through inv.
 */
package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Job 14: the crate editor (AdminCrateEditGui) of one crate. */
class CrateEditorTest extends StandInServerTest {

    /**
     * Loads the file again on each call, so it shows what was last written to disk.
     */
    private YamlConfiguration crateFile(String id) {
        return YamlConfiguration.loadConfiguration(dataFile("crates/" + id + ".yml"));
    }

    /** Op Alex with the crate gold, whose editor is opened from slot 1 of the admin list. */
    private String openGold(String... more) {
        run("join Alex", "op Alex", "crates create gold");
        // gold is in slot 1 because vote fills slot 0.
        run("as Alex crates admin", "click Alex 1");
        return run(more);
    }

    @Test
    void buttonsEditTheCrateAndSaveItsFile() {
        // Slots 11 and 13 take the held diamonds as icon and key material. Slots 16, 17, 25, 26
        // and 27 switch the five flags off, and 18 steps the animation from ROULETTE to WHEEL.
        // Every other slot takes the chat line that follows it.
        openGold("give Alex DIAMOND 3",
                "click Alex 10", "chat Alex <gold>Zlatá",
                "click Alex 11", "click Alex 13",
                "click Alex 12", "chat Alex řádek",
                "click Alex 15", "chat Alex <player> vyhrál",
                "click Alex 16", "click Alex 17", "click Alex 18", "click Alex 25", "click Alex 26", "click Alex 27",
                "click Alex 19", "chat Alex 30",
                "click Alex 20", "chat Alex gold.use",
                "click Alex 28", "chat Alex &6Klíč",
                "click Alex 29", "chat Alex klíčový",
                "click Alex 35", "chat Alex 3,5");
        YamlConfiguration file = crateFile("gold");
        assertEquals("<gold>Zlatá", file.getString("display-name"));
        assertEquals("DIAMOND", file.getItemStack("icon").getType().name());
        assertEquals("DIAMOND", file.getString("physical-key.material"));
        assertEquals(List.of("řádek"), file.getStringList("lore"));
        assertEquals("<player> vyhrál", file.getString("broadcast"));
        assertEquals("WHEEL", file.getString("animation"));
        for (String off : List.of("preview-enabled", "quick-open", "placeable", "breakable", "drop-item-on-break")) {
            assertEquals("false", file.getString(off), off);
        }
        assertEquals("30", file.getString("cooldown"));
        assertEquals("gold.use", file.getString("permission"));
        assertEquals("&6Klíč", file.getString("physical-key.name"));
        assertEquals(List.of("klíčový"), file.getStringList("physical-key.lore"));
        // The answer 3,5 is read with a decimal comma as 3.5.
        assertEquals(3.5, file.getDouble("hologram.height"));

        // Every change reopened the editor showing the new state; save confirms.
        String shown = run("inv Alex", "click Alex 49");
        assertTrue(shown.contains("18: CLOCK x1 \"Animace: WHEEL\""), shown);
        assertTrue(shown.contains("[Alex] [LukyCrates] Uloženo."), shown);
    }

    @Test
    void handAndChatButtonsRefuseWhatTheyCannotUse() {
        String out = openGold("click Alex 11", "click Alex 13", "give Alex DIAMOND 1", "click Alex 21",
                "click Alex 19", "chat Alex 1.5");
        // Both hand-item buttons refuse while the hand is empty, and slot 21 refuses the held
        // diamond because it wants a block.
        assertEquals(2, out.split("Drž item v ruce\\.", -1).length - 1, out);
        assertTrue(out.contains("[Alex] Drž blok v ruce."), out);
        // Cooldown takes only whole numbers, so 1.5 is rejected.
        assertTrue(out.contains("Neplatné číslo: 1.5"), out);
        run("as Alex crates admin", "click Alex 1");
        // A bad height is rejected, and a second lore answer of CLEAR empties the line set by the
        // first.
        out = run("click Alex 35", "chat Alex vysoko", "as Alex crates admin", "click Alex 1",
                "click Alex 12", "chat Alex a", "click Alex 12", "chat Alex CLEAR");
        assertTrue(out.contains("Neplatné číslo: vysoko"), out);
        YamlConfiguration file = crateFile("gold");
        // Nothing that was refused reached the file, so the defaults stay, including a hologram
        // height of 2.35.
        assertEquals("CHEST", file.getItemStack("icon").getType().name());
        assertEquals("TRIPWIRE_HOOK", file.getString("physical-key.material"));
        assertEquals("CHEST", file.getString("block-type"));
        assertEquals("0", file.getString("cooldown"));
        assertEquals(2.35, file.getDouble("hologram.height"));
        assertEquals(List.of(), file.getStringList("lore"));
    }

    @Test
    void worldButtonsPlaceTeleportRenameRemoveAndGive() {
        // Slot 39 reports that there is no location before slot 22 places the crate. Slot 21 takes
        // the held gold block as the block type, and slot 22 sets it at the stone being looked at.
        String out = openGold("click Alex 39", "setblock 0 64 3 STONE", "look Alex 0 64 3",
                "give Alex GOLD_BLOCK 1", "click Alex 21", "click Alex 22", "block 0 64 3", "click Alex 39");
        assertTrue(out.contains("[Alex] Bedna nemá žádnou lokaci."), out);
        assertTrue(out.contains("block 0 64 3: GOLD_BLOCK"), out);
        // The teleport goes to the block centre, one block up: 0 64 3 becomes 0.5 65 3.5.
        assertTrue(out.contains("[teleport] Alex to world 0.5 65 3.5"), out);

        // Rename refuses a taken id and keeps the placed crate and its hologram.
        out = run("click Alex 9", "chat Alex vote", "as Alex crates admin", "click Alex 1",
                "click Alex 9", "chat Alex Gold Two", "inv Alex", "holograms", "crates locations gold_two");
        // Rename changes only the id: the hologram still shows the display name gold, and the old
        // file is removed.
        assertTrue(out.contains("Bedna vote už existuje."), out);
        assertTrue(out.contains("open: Edit: gold_two"), out);
        assertTrue(out.contains("hologram world 0.5 66.35 3.5: gold"), out);
        assertTrue(out.contains("#0 world 0, 64, 3"), out);
        assertFalse(dataFile("crates/gold.yml").exists());

        // Slot 23 removes the location being looked at, so its second click finds no crate. The
        // last clicks hand out the crate item and a key.
        out = run("tp Alex 0 64 0", "look Alex 0 64 3", "click Alex 23", "holograms", "click Alex 23",
                "click Alex 40", "click Alex 31", "click Alex 32", "inv Alex");
        assertTrue(out.contains("Lokace bedny gold_two byla odstraněna."), out);
        assertTrue(out.contains("no holograms"), out);
        assertTrue(out.contains("Na tomto bloku není bedna."), out);
        assertTrue(out.contains("1: CHEST x1 \"gold\""), out);
        assertTrue(out.contains("2: TRIPWIRE_HOOK x1"), out);
        assertTrue(run("crates locations gold_two").contains("(0)"));
    }

    @Test
    void templateCyclesThroughCustomAndNoneAndDeleteRemovesTheCrate() {
        // SIMPLE_BORDER -> GOLD_BORDER -> DARK_BORDER -> CUSTOM keeps the border, CUSTOM layout.
        openGold("click Alex 42", "click Alex 42", "click Alex 42");
        YamlConfiguration file = crateFile("gold");
        assertEquals("CUSTOM", file.getString("preview.template"));
        assertEquals("CUSTOM", file.getString("preview.layout-mode"));
        assertFalse(file.getConfigurationSection("preview.decorations").getKeys(false).isEmpty());

        run("click Alex 42");
        file = crateFile("gold");
        // One more click moves the template to NONE, which sets the layout back to AUTO and clears
        // the decorations.
        assertEquals("NONE", file.getString("preview.template"));
        assertEquals("AUTO", file.getString("preview.layout-mode"));
        assertFalse(file.contains("preview.decorations.0"));

        // Slot 53 deletes the crate and returns to the admin list.
        String out = run("click Alex 53", "inv Alex");
        assertTrue(out.contains("Bedna gold byla smazána."), out);
        assertTrue(out.contains("open: LukyCrates Admin"), out);
        assertFalse(dataFile("crates/gold.yml").exists());
    }

    @Test
    void testButtonsRunTheCrateWithoutAKey() {
        run("join Alex", "op Alex", "as Alex crates admin", "click Alex 0");
        String animation = run("click Alex 37", "inv Alex");
        // Slot 37 starts the opening animation and slot 38 grants a reward at once, even though
        // Alex holds no key.
        assertTrue(animation.contains("open: Opening vote..."), animation);
        run("close Alex", "as Alex crates admin", "click Alex 0");
        String win = run("click Alex 38");
        assertTrue(win.contains("[broadcast] [LukyCrates] Alex otevřel Vote Crate a vyhrál"), win);
    }
}
