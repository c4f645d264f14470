package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * Covers two sub-editors reached from the vote crate's editor: the crate-item editor at slot 30
 * and the effects editor at slot 36. The tests click through them and answer chat prompts, then
 * check vote.yml through vote(). For effects, they also check the sound and particle output when
 * the crate is placed and broken.
 */
class CrateItemEditorTest extends StandInServerTest {

    /**
     * Reads vote.yml again on each call, so a later call sees later saves.
     */
    private YamlConfiguration vote() {
        return YamlConfiguration.loadConfiguration(dataFile("crates/vote.yml"));
    }

    @Test
    void crateItemEditorChangesEveryFieldAndGivesTheItem() {
        // Slot 10 takes the held ender chest as material, 11 the name, 12 the lore, 13 switches
        // glowing off, and 14 the custom model data. The first lore answer, clear, empties the
        // lore before the single line is set.
        run("join Alex", "op Alex", "give Alex ENDER_CHEST", "as Alex crates admin", "click Alex 0", "click Alex 30",
                "click Alex 10",
                "click Alex 11", "chat Alex &bSuper <crate>",
                "click Alex 12", "chat Alex clear", "click Alex 12", "chat Alex &eJediný řádek",
                "click Alex 13",
                "click Alex 14", "chat Alex 1234");
        String given = run("click Alex 15", "inv Alex");
        assertTrue(given.contains("Dostal jsi 1x bednu vote."), given);
        // The file keeps the <crate> placeholder in the name, but the given item shows the crate's
        // display name in its place.
        assertTrue(given.contains("1: ENDER_CHEST x1 \"Super Vote Crate\" [Jediný řádek]"), given);
        ItemStack item = server.player("Alex").getInventory().getItem(1);
        assertFalse(item.getItemMeta().hasEnchantmentGlintOverride());
        assertEquals(1234, item.getItemMeta().getCustomModelData());

        YamlConfiguration file = vote();
        assertEquals("ENDER_CHEST", file.getString("crate-item.material"));
        assertEquals("&bSuper <crate>", file.getString("crate-item.name"));
        assertEquals(java.util.List.of("&eJediný řádek"), file.getStringList("crate-item.lore"));
        assertFalse(file.getBoolean("crate-item.glowing", true));
        assertEquals(1234, file.getInt("crate-item.custom-model-data"));

        run("click Alex 14", "chat Alex clear");
        // An answer of clear removes the key altogether instead of storing a number.
        assertFalse(vote().contains("crate-item.custom-model-data"));
        // Slot 22 returns to the crate editor.
        assertTrue(run("click Alex 22", "inv Alex").contains("open: Edit: vote"));
    }

    @Test
    void emptyHandAndBadModelDataChangeNothing() {
        // With an empty hand slot 10 refuses, and abc is not a number, so the file keeps CHEST and
        // no model data.
        String out = run("join Alex", "op Alex", "as Alex crates admin", "click Alex 0", "click Alex 30",
                "click Alex 10", "click Alex 14", "chat Alex abc");
        assertTrue(out.contains("Drž item v ruce."), out);
        assertTrue(out.contains("Neplatné číslo: abc"), out);
        YamlConfiguration file = vote();
        assertEquals("CHEST", file.getString("crate-item.material"));
        assertFalse(file.contains("crate-item.custom-model-data"));
    }

    @Test
    void effectsEditorStoresNormalisedNamesThatPlacingAndBreakingUse() {
        // Answers are trimmed and upper-cased, with dots and dashes turned into underscores, so
        // the padded entity.player-levelup is stored as ENTITY_PLAYER_LEVELUP.
        run("join Alex", "op Alex", "as Alex crates admin", "click Alex 0", "click Alex 36",
                "click Alex 10", "chat Alex  entity.player-levelup ", "click Alex 11", "chat Alex flame",
                "click Alex 12", "chat Alex block.anvil.land", "click Alex 13", "chat Alex cloud",
                "click Alex 14", "chat Alex ui.button.click", "click Alex 15", "chat Alex end_rod");
        YamlConfiguration file = vote();
        assertEquals("ENTITY_PLAYER_LEVELUP", file.getString("effects.place.sound"));
        assertEquals("FLAME", file.getString("effects.place.particle"));
        assertEquals("BLOCK_ANVIL_LAND", file.getString("effects.break.sound"));
        assertEquals("CLOUD", file.getString("effects.break.particle"));
        assertEquals("UI_BUTTON_CLICK", file.getString("effects.open.sound"));
        assertEquals("END_ROD", file.getString("effects.open.particle"));

        String out = run("click Alex 22", "setblock 0 64 3 STONE", "look Alex 0 64 3", "as Alex crates setlocation vote",
                "break Alex 0 64 3");
        // When played, the stored name turns back into a key: ENTITY_PLAYER_LEVELUP sounds as
        // entity.player.levelup.
        assertTrue(out.contains("[sound] minecraft:entity.player.levelup at world 0 64 3"), out);
        assertTrue(out.contains("[particle] minecraft:flame"), out);
        assertTrue(out.contains("[sound] minecraft:block.anvil.land at world 0 64 3"), out);
        assertTrue(out.contains("[particle] minecraft:cloud"), out);
    }

    @Test
    void soundKeysWithUnderscoresAreFoundAndUnknownOnesFallBack() {
        String out = run("join Alex", "op Alex", "as Alex crates admin", "click Alex 0", "click Alex 36",
                "click Alex 10", "chat Alex block.note-block.pling", "click Alex 12", "chat Alex no.such-sound",
                "click Alex 22", "setblock 0 64 3 STONE", "look Alex 0 64 3", "as Alex crates setlocation vote",
                "break Alex 0 64 3");
        assertEquals("BLOCK_NOTE_BLOCK_PLING", vote().getString("effects.place.sound"));
        // An underscore that belongs inside a key part is kept: BLOCK_NOTE_BLOCK_PLING is matched
        // to block.note_block.pling.
        assertTrue(out.contains("[sound] minecraft:block.note_block.pling at world 0 64 3"), out);
        assertTrue(out.contains("Invalid sound 'NO_SUCH_SOUND', using fallback."), out);
        // An unknown sound logs a warning, and the chest-close sound plays in its place.
        assertTrue(out.contains("[sound] minecraft:block.chest.close at world 0 64 3"), out);
    }
}
