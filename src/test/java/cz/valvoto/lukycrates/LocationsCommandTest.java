/*
 * Checks the locations and teleport commands. Crates placed with setlocation are listed with
 * indexes in the order they were placed, and teleport, or tp, moves the player above the location
 * at the given index. The second test covers an index out of range, a negative or non-numeric
 * index, an unknown crate, use from the console and a non-op sender.
 */
package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LocationsCommandTest extends StandInServerTest {

    @Test
    void listsLocationsAndTeleportsAboveOne() {
        run("join Alex", "op Alex", "setblock 3 64 -2 STONE", "look Alex 3 64 -2", "as Alex crates setlocation vote",
                "wait 6", "setblock -3 64 -2 STONE", "look Alex -3 64 -2", "as Alex crates setlocation vote");
        assertEquals("Lokace bedny vote (2):\n#0 world 3, 64, -2\n#1 world -3, 64, -2", run("crates locations vote"));
        String out = run("as Alex crates teleport vote 1");
        // The target is the block centre one block up, so block -3 64 -2 gives -2.5 65 -1.5.
        assertTrue(out.contains("[teleport] Alex to world -2.5 65 -1.5"), out);
        assertTrue(out.contains("[Alex] [LukyCrates] Teleportován k bedně vote (lokace #1)."), out);
        assertTrue(run("as Alex crates tp vote 0").contains("[teleport] Alex to world 3.5 65 -1.5"));
    }

    @Test
    void refusesBadIndexesUnknownCratesConsoleAndNonAdmins() {
        run("join Alex", "join Bea", "op Alex", "setblock 3 64 -2 STONE", "look Alex 3 64 -2",
                "as Alex crates setlocation vote");
        String out = run("as Alex crates tp vote 1", "as Alex crates tp vote -1");
        // With a single location, 1 is past the end and -1 is negative, and both get the index
        // message.
        assertEquals(2, out.split("Neplatný index lokace", -1).length - 1, out);
        assertTrue(run("as Alex crates tp vote x").contains("Neplatné číslo: x"));
        assertTrue(run("crates locations nope").contains("Bedna nope neexistuje."));
        assertTrue(run("as Alex crates tp nope 0").contains("Bedna nope neexistuje."));
        assertTrue(run("crates tp vote 0").contains("Tento příkaz může použít jen hráč."));
        out = run("as Bea crates locations vote", "as Bea crates tp vote 0");
        assertEquals(2, out.split("Na tohle nemáš oprávnění", -1).length - 1, out);
        // A sum of 0 shows Bea did not reach the crate at 3, -2, whose sum would be 1.
        assertEquals(0, server.player("Bea").getLocation().getBlockX() + server.player("Bea").getLocation().getBlockZ());
    }
}
