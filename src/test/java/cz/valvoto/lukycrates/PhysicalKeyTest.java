/*
 * Checks the physical key commands. give, take and giveall add or remove tripwire-hook keys named
 * Vote Key. A bad amount, an unknown crate, too few keys or a non-op sender is refused, and
 * inventories stay as they were.
 */
package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PhysicalKeyTest extends StandInServerTest {

    @Test
    void givesTakesAndGivesAllKeys() {
        run("join Alex", "join Bea");
        // Alex gets 3, loses 2 and then gets 4 from giveall, 5 in all; Bea holds only the 4 from
        // giveall.
        String out = run("crates key give Alex vote 3", "crates key take Alex vote 2", "crates key giveall vote 4");
        assertTrue(out.contains("[Alex] [LukyCrates] Dostal jsi 3x klíč k bedně vote."), out);
        assertTrue(out.contains("Hráči Alex bylo odebráno 2x klíčů k bedně vote."), out);
        assertTrue(out.contains("[Bea] [LukyCrates] Dostal jsi 4x klíč k bedně vote."), out);
        assertTrue(run("inv Alex").contains("0: TRIPWIRE_HOOK x5 \"Vote Key\""));
        assertTrue(run("inv Bea").contains("0: TRIPWIRE_HOOK x4 \"Vote Key\""));
    }

    @Test
    void refusesBadAmountsUnknownCratesMissingKeysAndNonAdmins() {
        run("join Alex", "join Bea", "crates key give Alex vote 2", "crates crate give Alex vote 5");
        String out = run("crates key give Alex vote 0", "crates key giveall vote abc", "crates key take Alex vote -1");
        // Zero, a non-number and a negative amount are each refused.
        assertTrue(out.contains("Neplatné číslo: 0") && out.contains("Neplatné číslo: abc")
                && out.contains("Neplatné číslo: -1"), out);
        assertTrue(run("crates key give Alex nope 1").contains("Bedna nope neexistuje."));
        // The 5 crate items share the key's tags but not its type, so they are not counted as keys.
        assertTrue(run("crates key take Alex vote 3").contains("Hráč nemá dostatek klíčů."));
        // Bea is not op, so even giving keys to herself is refused.
        assertTrue(run("as Bea crates key give Bea vote 5").contains("[Bea] [LukyCrates] Na tohle nemáš oprávnění."));
        String inv = run("inv Alex");
        assertTrue(inv.contains("TRIPWIRE_HOOK x2 \"Vote Key\"") && inv.contains("CHEST x5 \"Vote Crate\""), inv);
        assertFalse(run("inv Bea").contains("TRIPWIRE_HOOK"));
    }
}
