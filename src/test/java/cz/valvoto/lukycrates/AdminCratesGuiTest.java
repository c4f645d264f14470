/*
 * Drives the admin crate list that crates admin opens. run feeds it script lines such as join, op,
 * click, chat and inv and returns their output. The first test creates a crate from a chat answer,
 * saves all crates and reopens one from its list slot. The second checks a taken id, that the
 * prompt takes only one chat line, and that non-ops and the console are refused.
 */
package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 13: the admin crate list of `crates admin`. */
class AdminCratesGuiTest extends StandInServerTest {

    @Test
    void listOpensAnEditorCreatesByChatAndSavesAll() {
        run("join Alex", "op Alex", "as Alex crates admin");
        // Clicking slot 49 asks for a name, and the chat answer Gold Crate becomes the id
        // gold_crate, lowercased with the space turned into an underscore; the editor for the new
        // crate opens straight away.
        String created = run("click Alex 49", "chat Alex Gold Crate", "inv Alex");
        assertTrue(created.contains("Bedna gold_crate byla vytvořena."), created);
        assertTrue(created.contains("open: Edit: gold_crate"), created);
        assertTrue(dataFile("crates/gold_crate.yml").isFile());

        // Save all writes every crate again, also one whose file went missing.
        assertTrue(dataFile("crates/vote.yml").delete());
        String saved = run("as Alex crates admin", "click Alex 53");
        assertTrue(saved.contains("[Alex] [LukyCrates] Uloženo."), saved);
        assertTrue(dataFile("crates/vote.yml").isFile());

        // Slot 1 is the second crate in the list.
        String list = run("inv Alex");
        assertTrue(list.contains("1: CHEST x1 \"gold_crate\" [ID: gold_crate | Odměny: 0"), list);
        assertTrue(run("click Alex 1", "inv Alex").contains("open: Edit: gold_crate"));
    }

    @Test
    void createRefusesATakenIdHidesTheAnswerAndNonAdminsGetNoList() {
        run("join Alex", "op Alex", "as Alex crates admin", "click Alex 49");
        String taken = run("chat Alex Vote", "inv Alex");
        assertTrue(taken.contains("Bedna vote už existuje."), taken);
        assertTrue(taken.contains("open: none"), taken);
        // The prompt consumes the answer, so it never shows as an ordinary chat line with the
        // <Alex> prefix.
        assertFalse(taken.contains("<Alex>"), taken);
        // Only the one line after the prompt is taken.
        assertTrue(run("chat Alex ahoj").contains("<Alex> ahoj"));

        String denied = run("join Bob", "as Bob crates admin", "inv Bob");
        assertTrue(denied.contains("[Bob] [LukyCrates] Na tohle nemáš oprávnění."), denied);
        assertTrue(denied.contains("open: none"), denied);
        assertTrue(run("crates admin").contains("Tento příkaz může použít jen hráč."));
    }
}
