/*
 * Drives the locations menu of the admin GUI, reached by slots 0 and 24. Slot 49 places the crate
 * on the block looked at, and each location shows as a compass in index order. A plain click on a
 * compass teleports, and a shift click removes the location, its hologram and its entry in
 * crates/vote.yml. The second test covers placing with no block targeted, placing onto an existing
 * crate, and clicking an empty slot.
 */
package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class LocationsGuiTest extends StandInServerTest {

    @Test
    void addTeleportAndShiftClickRemove() throws Exception {
        run("join Alex", "op Alex", "setblock 0 64 3 STONE", "setblock 5 64 5 STONE", "look Alex 0 64 3",
                "as Alex crates setlocation vote", "as Alex crates admin", "click Alex 0", "click Alex 24");
        // Alex moves and looks at the second stone block before slot 49, so the new location is 5
        // 64 5.
        String out = run("tp Alex 5 64 2", "look Alex 5 64 5", "click Alex 49", "inv Alex");
        assertTrue(out.contains("Bedna Vote Crate byla položena."), out);
        assertTrue(out.contains("0: COMPASS x1 \"#0 world\" [X: 0 | Y: 64 | Z: 3 |"), out);
        assertTrue(out.contains("1: COMPASS x1 \"#1 world\" [X: 5 | Y: 64 | Z: 5 |"), out);

        out = run("click Alex 0");
        // The teleport goes one block above the centre of 0 64 3, which is 0.5 65 3.5.
        assertTrue(out.contains("[teleport] Alex to world 0.5 65 3.5"), out);
        assertTrue(out.contains("Teleportováno na world,0,64,3"), out);
        assertEquals(3.5, server.player("Alex").getLocation().getZ());

        // After the shift click the remaining location is renumbered #0, and the hologram over x
        // 0.5 is gone.
        out = run("click Alex 0 shift", "inv Alex", "holograms");
        assertTrue(out.contains("Lokace bedny vote byla odstraněna."), out);
        assertTrue(out.contains("0: COMPASS x1 \"#0 world\" [X: 5 | Y: 64 | Z: 5 |"), out);
        assertFalse(out.contains("#1 world") || out.contains("hologram world 0.5"), out);
        String file = Files.readString(dataFile("crates/vote.yml").toPath());
        // The saved file keeps the location at x 5 and no longer holds z 3.
        assertTrue(file.contains("x: 5") && !file.contains("z: 3"), file);

        assertTrue(run("click Alex 45", "inv Alex").contains("open: Edit: vote"));
    }

    @Test
    void addRefusesNoTargetAndAnOccupiedBlockAndEmptySlotsDoNothing() {
        String out = run("join Alex", "op Alex", "as Alex crates admin", "click Alex 0", "click Alex 24", "click Alex 49");
        assertTrue(out.contains("Nedíváš se na žádný blok."), out);
        // The first click places the crate. After wait 5 the second click on the same block is
        // refused, and slot 1 holds no compass, so clicking it teleports nobody.
        out = run("setblock 0 64 3 STONE", "look Alex 0 64 3", "click Alex 49", "wait 5", "click Alex 49", "click Alex 1");
        assertTrue(out.contains("Na tomto místě už je bedna."), out);
        assertFalse(out.contains("[teleport]"), out);
        assertTrue(run("inv Alex").contains("open: Locations: vote"));
    }
}
