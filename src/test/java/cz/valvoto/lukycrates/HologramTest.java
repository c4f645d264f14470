/*
 * Exercises the crate hologram. Placing the vote crate creates text displays, and the hologram
 * editor, reached from the admin GUI by slots 0 and 34, changes them live and writes its settings
 * to crates/vote.yml. Each test starts with placeAndOpenEditor, then clicks editor slots and
 * answers the chat prompts that follow. holograms lists the shown lines with their coordinates,
 * and displays() reads the TextDisplay entities from the world.
 */
package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Display;
import org.bukkit.entity.TextDisplay;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class HologramTest extends StandInServerTest {

    /** Alex, op, with the vote crate placed at 0 64 3 and its hologram editor open. */
    private String placeAndOpenEditor() {
        // setblock gives a solid block to aim at, and setlocation places the crate on the block
        // that look made Alex face.
        return run("join Alex", "op Alex", "setblock 0 64 3 STONE", "look Alex 0 64 3", "as Alex crates setlocation vote",
                "as Alex crates admin", "click Alex 0", "click Alex 34");
    }

    /**
     * The display entities are read from the server's world, so their scale, colours and alignment
     * can be checked beyond the text that holograms prints.
     */
    private List<TextDisplay> displays() {
        return server.world().getEntities().stream()
                .filter(TextDisplay.class::isInstance).map(TextDisplay.class::cast).toList();
    }

    @Test
    void placedCrateHasItsHologramWhichTheEditorMovesTogglesAndRemovalTakesAway() {
        placeAndOpenEditor();
        String shown = run("holograms");
        // The lines sit over the block centre, x 0.5 and z 3.5, and the second line is 0.56 below
        // the first: 66.35 and 65.79.
        assertTrue(shown.contains("hologram world 0.5 66.35 3.5: Vote Crate"), shown);
        assertTrue(shown.contains("hologram world 0.5 65.79 3.5: Pravý klik » Otevřít bednu"), shown);

        // Slot 10 hides the hologram and removes every line; a second click brings back three
        // displays.
        assertEquals("no holograms", run("click Alex 10", "holograms"));
        run("click Alex 10");
        assertEquals(3, displays().size());
        // The height prompt takes a decimal comma, so 3,5 is read as 3.5 and the top line moves to
        // block y 64 plus 3.5, which is 67.5.
        shown = run("click Alex 11", "chat Alex 3,5", "holograms");
        assertTrue(shown.contains("hologram world 0.5 67.5 3.5: Vote Crate"), shown);

        // A non-numeric answer is refused, so the file keeps the height of 3.5.
        assertTrue(run("click Alex 11", "chat Alex vysoko").contains("Neplatné číslo: vysoko"));
        assertEquals(3.5, YamlConfiguration.loadConfiguration(dataFile("crates/vote.yml")).getDouble("hologram.height"));
        run("as Alex crates removelocation");
        assertEquals("no holograms", run("holograms"));
    }

    @Test
    void styleButtonsReachTheTextDisplays() {
        placeAndOpenEditor();
        // Each button click is followed by its chat answer where it has one. The colour answer is
        // given with spaces around it and is still accepted. Afterwards every display has the
        // scale, shadow, see-through, alignment, billboard, width and background colour that the
        // loop checks.
        String out = run("click Alex 12", "chat Alex 0.5", "click Alex 13", "chat Alex 1,5", "click Alex 14", "click Alex 15",
                "click Alex 16", "click Alex 19", "click Alex 20", "chat Alex 150", "click Alex 21", "chat Alex  #80FF0000 ",
                "holograms");
        // After these changes the second line sits at 65.35.
        assertTrue(out.contains("hologram world 0.5 65.35 3.5: Pravý klik"), out);
        for (TextDisplay display : displays()) {
            assertEquals(1.5f, display.getTransformation().getScale().x());
            assertEquals(false, display.isShadowed());
            assertEquals(true, display.isSeeThrough());
            assertEquals(TextDisplay.TextAlignment.RIGHT, display.getAlignment());
            assertEquals(Display.Billboard.FIXED, display.getBillboard());
            assertEquals(150, display.getLineWidth());
            assertEquals(0x80FF0000, display.getBackgroundColor().asARGB());
        }
        // Slot 49 saves. The width prompt refuses 1,5 even though the scale prompt took it, so the
        // saved width stays 150.
        out = run("click Alex 49", "click Alex 20", "chat Alex 1,5");
        assertTrue(out.contains("Uloženo.") && out.contains("Neplatné číslo: 1,5"), out);
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(dataFile("crates/vote.yml"));
        // The colour is stored as typed, without the surrounding spaces.
        assertEquals("#80FF0000", yaml.getString("hologram.background-color"));
        assertEquals("FIXED", yaml.getString("hologram.billboard"));
        assertEquals(150, yaml.getInt("hologram.max-line-width"));
    }

    @Test
    void lineButtonsEditListClearAndReset() {
        placeAndOpenEditor();
        // Slot 28 adds a line. The listing drops the colour code, and <crate> is replaced by the
        // crate name.
        String out = run("click Alex 28", "chat Alex &cNová <crate>", "holograms");
        assertTrue(out.contains("hologram world 0.5 65.51 3.5: Nová Vote Crate"), out);
        // Editing, removing and editing again leaves three displays, and the line at 65.79 now
        // reads Poslední.
        out = run("click Alex 29", "chat Alex &dUpravený", "click Alex 30", "click Alex 29", "chat Alex Poslední", "holograms");
        assertEquals(3, displays().size(), out);
        assertTrue(out.contains("65.79 3.5: Poslední"), out);
        // Slot 31 prints the lines into Alex's chat, numbered from 0, and closes the inventory.
        out = run("click Alex 31", "inv Alex");
        assertTrue(out.contains("[Alex] 2: Poslední") && out.contains("open: none"), out);

        // Slot 32 clears every line. Nothing is then shown, and both the edit and remove buttons
        // report that there is no line to work on.
        out = run("as Alex crates admin", "click Alex 0", "click Alex 34", "click Alex 32", "holograms", "click Alex 29", "click Alex 30");
        assertTrue(out.contains("no holograms") && out.contains("Žádné řádky k úpravě."), out);
        // Slots 33 and 40 give the reset and saved messages, and the default lines return,
        // including a left-click preview line at 66.07. Slot 45 goes back to the crate's edit
        // menu.
        out = run("click Alex 33", "click Alex 40", "holograms", "click Alex 45", "inv Alex");
        assertTrue(out.contains("Hologram resetován") && out.contains("Uloženo."), out);
        assertTrue(out.contains("66.07 3.5: Levý klik » Náhled odměn"), out);
        assertTrue(out.contains("open: Edit: vote"), out);
    }
}
