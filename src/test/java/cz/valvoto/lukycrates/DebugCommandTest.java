/*
 * Checks the debug subcommand for an op player. Three modes give test keys and crate items and log
 * their final names. The key take command then shows which of those items count as vote keys. The
 * second test covers the usage text for a missing or unknown mode, a refusal from the console and
 * a refusal for a non-op player.
 */
package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DebugCommandTest extends StandInServerTest {

    @Test
    void givesDebugKeysAndTestItems() {
        run("join Alex", "op Alex");
        String out = run("as Alex crates debug keycolor", "as Alex crates debug compareitems", "as Alex crates debug rawkey");
        assertTrue(out.contains("[Alex] Debug klíč vytvořen: Vote Key (parser=legacy, crate=vote)"), out);
        assertTrue(out.contains("[LukyCrates] [KeyDebug] crate-item-final=&e&lTest Crate"), out);
        assertTrue(out.contains("[LukyCrates] [KeyDebug] physical-key-final=&e&lTest Key"), out);
        assertTrue(out.contains("[Alex] Raw debug klíč: Vote Key"), out);
        String inv = run("inv Alex");
        assertTrue(inv.contains("0: TRIPWIRE_HOOK x1 \"Vote Key\" [Debug key color test]"), inv);
        assertTrue(inv.contains("1: CHEST x1 \"Test Crate\"") && inv.contains("2: TRIPWIRE_HOOK x1 \"Test Key\"")
                && inv.contains("3: TRIPWIRE_HOOK x1 \"Vote Key\""), inv);
        // The keycolor and compareitems keys count as vote keys, the raw key does not; the crate keeps its names.
        assertTrue(run("crates key take Alex vote 2").contains("odebráno 2x"));
        // Two vote keys were taken, and the raw key in slot 3 is not matched, so asking for one
        // more fails.
        assertTrue(run("crates key take Alex vote 1").contains("Hráč nemá dostatek klíčů."));
        // The take removed the Test Key, and a newly given crate item carries the configured name
        // Vote Crate rather than stacking onto the Test Crate.
        inv = run("crates crate give Alex vote", "crates key give Alex vote 1", "inv Alex");
        assertTrue(inv.contains("CHEST x1 \"Vote Crate\"") && !inv.contains("Test Key"), inv);
    }

    @Test
    void refusesUnknownModesConsoleAndNonAdmins() {
        run("join Alex", "join Bea", "op Alex");
        String out = run("as Alex crates debug", "as Alex crates debug foo");
        // Both a missing mode and an unknown mode print the usage line, so it appears twice.
        assertEquals(2, out.split("Použití: /crates debug", -1).length - 1, out);
        assertTrue(run("crates debug rawkey").contains("Tento příkaz může použít jen hráč."));
        assertTrue(run("as Bea crates debug rawkey").contains("[Bea] [LukyCrates] Na tohle nemáš oprávnění."));
        // Bea's listing ends right after the empty cursor, so the refused rawkey gave her nothing.
        assertTrue(run("inv Bea").endsWith("inventory:\ncursor: empty"));
    }
}
