/*
 * Drives the crate-item commands through run(), which takes command lines and returns their
 * collected output, then checks the messages and Alex's inventory listing. One test gives crate
 * items, gives more through the givecrate alias and takes some back. The other checks that a zero
 * or non-numeric amount, an unknown crate, too few items and a non-op sender are each refused and
 * leave inventories as they were.
 */
package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CrateItemTest extends StandInServerTest {

    @Test
    void givesTakesAndGivecrateAlias() {
        run("join Alex");
        // Give 3 plus givecrate's default of 1 makes 4, and taking 2 leaves the 2 items that the
        // inventory check expects in slot 0.
        String out = run("crates crate give Alex vote 3", "crates givecrate Alex vote", "crates crate take Alex vote 2");
        assertTrue(out.contains("[Alex] [LukyCrates] Dostal jsi 3x bednu vote."), out);
        assertTrue(out.contains("[Alex] [LukyCrates] Dostal jsi 1x bednu vote."), out);
        assertTrue(out.contains("Hráči Alex bylo odebráno 2x bedny vote."), out);
        String inv = run("inv Alex");
        assertTrue(inv.contains("0: CHEST x2 \"Vote Crate\" [Polož tuto bednu na zem. | Pravý klik = otevření]"), inv);
    }

    @Test
    void refusesBadAmountsUnknownCratesMissingItemsAndNonAdmins() {
        run("join Alex", "join Bea", "crates crate give Alex vote 2", "crates key give Alex vote 5");
        String out = run("crates givecrate Alex vote 0", "crates crate give Alex vote x");
        assertTrue(out.contains("Neplatné číslo: 0") && out.contains("Neplatné číslo: x"), out);
        assertTrue(run("crates givecrate Alex nope").contains("Bedna nope neexistuje."));
        // Keys are not crate items, so only the 2 crate items count.
        assertTrue(run("crates crate take Alex vote 3").contains("Hráč nemá dostatek crate itemů."));
        out = run("as Bea crates crate give Bea vote", "as Bea crates givecrate Bea vote", "as Bea crates crate take Alex vote");
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is how
        // often the denial appears: once for each of Bea's three commands.
        assertEquals(3, out.split("Na tohle nemáš oprávnění", -1).length - 1, out);
        String inv = run("inv Alex");
        assertTrue(inv.contains("CHEST x2 \"Vote Crate\"") && inv.contains("TRIPWIRE_HOOK x5"), inv);
        // None of Bea's refused commands put a crate item into her inventory.
        assertFalse(run("inv Bea").contains("CHEST"));
    }
}
