/*
 * Tests the virtual key balance that `crates key virtual` keeps per player and crate. Giving adds
 * up, taking subtracts, and balance shows one crate or the total. The command refuses bad numbers,
 * unknown crates or players, short balances and senders without permission. Replies to Alex are
 * printed with his name in brackets; console replies are not.
 */
package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VirtualKeyTest extends StandInServerTest {

    @Test
    void givesTakesAndShowsVirtualKeys() {
        // The two gives to gold add up to 3.
        String out = run("join Alex", "crates create gold", "crates key virtual give Alex vote 3",
                "crates key virtual give Alex gold 2", "crates key virtual give Alex gold 1");
        assertTrue(out.contains("[Alex] [LukyCrates] Dostal jsi 3x klíč k bedně vote."), out);
        out = run("crates key virtual take Alex vote 1", "crates key virtual balance Alex vote",
                "crates key virtual balance Alex gold", "crates key virtual balance Alex");
        // Balance without a crate sums all crates: the 2 left of vote plus 3 of gold gives 5.
        assertEquals("[LukyCrates] Hráči Alex bylo odebráno 1x klíčů k bedně vote.\n"
                + "[LukyCrates] Virtuální klíče k bedně vote: 2\n"
                + "[LukyCrates] Virtuální klíče k bedně gold: 3\n"
                + "[LukyCrates] Virtuální klíče celkem: 5", out);
        // Virtual keys put nothing in the inventory or on the cursor.
        assertEquals("open: none\ninventory:\ncursor: empty", run("inv Alex"), "virtual keys are no items");
        run("op Alex");
        // Once op, Alex may leave out his name and gets his own total.
        assertTrue(run("as Alex crates key virtual balance").endsWith("celkem: 5"));
    }

    @Test
    void refusesWhatTheCommandChecks() {
        run("join Alex", "crates key virtual give Alex vote 2");
        // Taking 3 of 2 is refused, and the balance stays 2, as the last line checks.
        assertEquals("Hráč nemá dostatek klíčů.", run("crates key virtual take Alex vote 3"));
        assertTrue(run("crates key virtual give Alex nope 1").endsWith("Bedna nope neexistuje."));
        // Zero counts as an invalid number, like a non-number.
        assertTrue(run("crates key virtual give Alex vote 0").endsWith("Neplatné číslo: 0"));
        assertTrue(run("crates key virtual take Alex vote x").endsWith("Neplatné číslo: x"));
        assertTrue(run("crates key virtual give Steve vote 1").endsWith("Hráč Steve nebyl nalezen."));
        assertTrue(run("crates key virtual give Alex vote").startsWith("Použití:"));
        // Without a player name, the console has no balance to show.
        assertTrue(run("crates key virtual balance").endsWith("Tento příkaz může použít jen hráč."));
        assertTrue(run("as Alex crates key virtual give Alex vote 5").endsWith("Na tohle nemáš oprávnění."));
        assertTrue(run("crates key virtual balance Alex vote").endsWith("vote: 2"));
    }
}
