/*
 * Drives the vote crate's preview editor, reached from the admin GUI by slots 0 and 41, which lays
 * out reward items and decorations in a chest GUI and writes them to crates/vote.yml only on save.
 * Plain clicks, drags, and shift, number-key and drop clicks are sent to it. Save keeps the layout
 * and the decoration fields the editor does not show. Cancel and closing leave the file text as it
 * was. The preview command then shows the saved layout with chances.
 */
package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** The vote crate's editor has 54 slots: save 45, cancel 46, auto 47, size 48, decor 49, info 50, template 51, preview 52, back 53. */
class PreviewEditorTest extends StandInServerTest {

    /**
     * Leaves Alex inside the preview editor for vote.
     */
    private void openEditor() {
        run("join Alex", "op Alex", "as Alex crates admin", "click Alex 0", "click Alex 41");
    }

    /**
     * Reads the crate file from disk on each call, so it shows only what has been saved.
     */
    private YamlConfiguration vote() {
        return YamlConfiguration.loadConfiguration(dataFile("crates/vote.yml"));
    }

    @Test
    void movedAndDraggedRewardsAreSavedAndShownInThePreview() throws Exception {
        // Decoration 0 gets lore first, so the test can check that saving keeps a field the editor
        // does not edit.
        YamlConfiguration withLore = vote();
        withLore.set("preview.decorations.0.lore", List.of("&7Ozdoba"));
        withLore.save(dataFile("crates/vote.yml"));
        run("crates reload");
        openEditor();
        // The reward at 12 goes to 22, the reward at 14 is dragged across 30 and 31 and recorded
        // at 30, and slot 45 saves.
        String out = run("click Alex 12", "click Alex 22", "click Alex 14", "drag Alex 30 31", "click Alex 45");
        assertTrue(out.contains("Uloženo."), out);
        YamlConfiguration file = vote();
        // Moving rewards switches the layout to CUSTOM, with a slot stored under each reward id.
        assertEquals("CUSTOM", file.getString("preview.layout-mode"));
        assertEquals(22, file.getInt("preview.reward-slots.iron"));
        assertEquals(30, file.getInt("preview.reward-slots.netherite"));
        assertEquals(List.of("&7Ozdoba"), file.getStringList("preview.decorations.0.lore"));

        out = run("close Alex", "as Alex crates preview vote", "inv Alex");
        // The preview lists each reward at its saved slot with its chance in the lore.
        assertTrue(out.contains("22: IRON_INGOT x32 [ | Šance: 35.00%"), out);
        assertTrue(out.contains("30: NETHERITE_INGOT x1 [ | Šance: 5.00%"), out);
        assertFalse(out.contains("12: IRON_INGOT"), out);
    }

    @Test
    void refusedMovesDropDeletesAndCancelOrCloseKeepTheFile() {
        openEditor();
        String before = vote().saveToString();
        // Shift and number-key clicks on 13 are refused and the gold stays. A drop click on 11
        // removes the diamond from the layout without dropping anything into the world, and the
        // cursor and player inventory stay empty.
        String out = run("click Alex 13 shift", "click Alex 13 number 0", "click Alex 11 drop", "inv Alex");
        assertTrue(out.contains("13: GOLD_INGOT") && !out.contains("11: DIAMOND") && !out.contains("[drop]"), out);
        assertTrue(out.contains("inventory:\ncursor: empty"), out);

        // Cancel returns to the crate's edit menu, and the file text matches the copy taken
        // before.
        out = run("click Alex 46", "inv Alex");
        assertTrue(out.contains("Změny preview editoru zrušeny.") && out.contains("open: Edit: vote"), out);
        assertEquals(before, vote().saveToString());

        // The item picked up from 10 does not stay on the cursor after close, and the file is
        // untouched.
        out = run("click Alex 41", "click Alex 10", "close Alex", "inv Alex");
        assertTrue(out.contains("Preview Editor zavřen bez uložení"), out);
        assertTrue(out.contains("inventory:\ncursor: empty"), out);
        assertEquals(before, vote().saveToString());

        // A drop on 11 followed by back, slot 53, is not kept, so it is done again after reopening
        // and then saved with slot 45. The diamonds reward then has no slot, and the file gains
        // visible: false.
        run("as Alex crates admin", "click Alex 0", "click Alex 41", "click Alex 11 drop", "click Alex 53", "click Alex 41",
                "click Alex 11 drop", "click Alex 45");
        assertEquals(-1, vote().getInt("preview.reward-slots.diamonds", -1));
        assertTrue(vote().saveToString().contains("visible: false"));
        out = run("close Alex", "as Alex crates preview vote", "inv Alex");
        // The preview shows cooked beef at 10 and no diamond at all.
        assertTrue(out.contains("10: COOKED_BEEF") && !out.contains("DIAMOND"), out);

        // Cancel takes back what info had already put into the crate.
        out = run("close Alex", "as Alex crates admin", "click Alex 0", "click Alex 41", "click Alex 50",
                "chat Alex &bNové info", "click Alex 46", "close Alex", "as Alex crates preview vote", "inv Alex");
        // The info book at 45 keeps its old name.
        assertTrue(out.contains("45: BOOK x1 \"Informace\"") && !out.contains("Nové info"), out);
    }

    @Test
    void decorationInfoSizeTemplateAutoAndPreviewButtons() {
        openEditor();
        // Slot 49 with nothing in hand asks for a decorative item. With an emerald held, the next
        // click on 20 places it there with a blank name.
        String out = run("click Alex 49", "give Alex EMERALD", "click Alex 49", "click Alex 20", "inv Alex");
        assertTrue(out.contains("Drž dekorativní item v ruce"), out);
        assertTrue(out.contains("Dekorace umístěna do slotu 20.") && out.contains("20: EMERALD x1 \" \""), out);

        // Slot 51 shows the GOLD_BORDER template and fills slot 0 with yellow panes.
        out = run("click Alex 51", "inv Alex");
        assertTrue(out.contains("51: PAINTING x1 \"Šablona: GOLD_BORDER\"") && out.contains("0: YELLOW_STAINED_GLASS_PANE"), out);
        // The auto layout replaces the border with gray panes and removes the emerald decoration.
        out = run("click Alex 47", "inv Alex");
        assertTrue(out.contains("Automatické rozložení připraveno.") && out.contains("0: GRAY_STAINED_GLASS_PANE"), out);
        assertFalse(out.contains("20: EMERALD"), out);

        // An answer of 40 gives a 36-slot editor, and its control row moves from 45 to 53 down to
        // 27 to 35. The info button is now 32, size 30, preview 34 and save 27.
        out = run("click Alex 48", "chat Alex 40", "click Alex 32", "chat Alex &bMoje info", "inv Alex");
        assertTrue(out.contains("Info item nastaven.") && out.contains("open: Preview Editor: vote (36 slots)"), out);
        assertTrue(out.contains("30: CHEST x1 \"Změnit velikost GUI\" [Aktuálně: 36]"), out);
        out = run("click Alex 34", "inv Alex");
        // The preview has 36 slots and shows the info item as an emerald named Moje info at 26.
        assertTrue(out.contains("open: vote (36 slots)") && out.contains("26: EMERALD x1 \"Moje info\""), out);

        // Clicking 27, the save button in the 36-slot editor, leaves size 36 and the info button's
        // name and material in the file.
        run("close Alex", "as Alex crates admin", "click Alex 0", "click Alex 41", "click Alex 27");
        YamlConfiguration file = vote();
        assertEquals(36, file.getInt("preview.size"));
        assertEquals("&bMoje info", file.getString("preview.info-button.name"));
        assertEquals("EMERALD", file.getString("preview.info-button.material"));
    }
}
