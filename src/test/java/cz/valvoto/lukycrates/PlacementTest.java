/*
 * Checks the three ways to place a crate: putting down a crate item, setlocation on the block
 * looked at, and crate place. A placed crate becomes a chest block with a sound, particles, a
 * message and a hologram, and its location is listed. The second test covers refusals next to a
 * chest or trapped chest, onto an existing crate, for an unknown crate id and for a non-op player.
 * Each refusal leaves the block and the item as they were.
 */
package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PlacementTest extends StandInServerTest {

    @Test
    void placesByItemAndAtTheBlockLookedAt() {
        run("join Alex", "op Alex", "crates crate give Alex vote 2");
        // Placing one of the two crate items leaves one in the inventory.
        String out = run("place Alex 0 64 3");
        assertTrue(out.contains("[sound] minecraft:block.chest.open at world 0 64 3"), out);
        // Particles use the block centre, so 0 64 3 gives 0.5 64.5 3.5; the hologram's first line
        // sits at 66.35.
        assertTrue(out.contains("[particle] minecraft:happy_villager x12 at world 0.5 64.5 3.5"), out);
        assertTrue(out.contains("[Alex] [LukyCrates] Bedna Vote Crate byla položena."), out);
        assertEquals("block 0 64 3: CHEST [facing=north,type=single]", run("block 0 64 3"));
        assertTrue(run("inv Alex").contains("CHEST x1 \"Vote Crate\""));
        assertTrue(run("holograms").contains("hologram world 0.5 66.35 3.5: Vote Crate"));

        // The two command placements become #1 and #2 after the crate placed from the item at #0,
        // and wait 6 separates each placement from the one before.
        out = run("wait 6", "setblock 3 64 -2 STONE", "look Alex 3 64 -2", "as Alex crates setlocation vote",
                "wait 6", "setblock -3 64 -2 STONE", "look Alex -3 64 -2", "as Alex crates crate place vote");
        assertEquals(2, out.split("byla položena", -1).length - 1, out);
        assertEquals("block -3 64 -2: CHEST [facing=east,type=single]", run("block -3 64 -2"));
        String locations = run("crates locations vote");
        assertTrue(locations.contains("#1 world 3, 64, -2") && locations.contains("#2 world -3, 64, -2"), locations);
    }

    @Test
    void refusesNextToAChestOnACrateWithoutPermissionAndUnknownCrates() {
        run("join Alex", "join Bea", "op Alex", "crates crate give Alex vote 1", "setblock 1 64 3 CHEST");
        // The chest at 1 64 3 touches 0 64 3, so the item placement is refused.
        assertTrue(run("place Alex 0 64 3").contains("Crate nelze položit vedle jiné chestky."));
        // A chest crate next to a trapped chest is taken back as well.
        String out = run("wait 6", "setblock 2 64 -2 STONE", "setblock 3 64 -2 TRAPPED_CHEST",
                "look Alex 2 64 -2", "as Alex crates setlocation vote");
        assertTrue(out.contains("Crate nelze položit vedle jiné chestky."), out);
        // Neither refusal changed a block, the stone stays at 2 64 -2 and 0 64 3 is still air, and
        // the crate item is still in the inventory.
        assertEquals("block 2 64 -2: STONE", run("block 2 64 -2"));
        assertEquals("block 0 64 3: AIR", run("block 0 64 3"));
        assertTrue(run("inv Alex").contains("CHEST x1 \"Vote Crate\""));

        out = run("wait 6", "setblock -2 64 -2 STONE", "look Alex -2 64 -2", "as Alex crates crate place vote",
                "wait 6", "as Alex crates setlocation vote");
        // crate place puts a crate on -2 64 -2, so the later setlocation on the same block is
        // refused.
        assertTrue(out.contains("Na tomto místě už je bedna."), out);
        assertTrue(run("as Alex crates setlocation nope").contains("Bedna nope neexistuje."));

        out = run("crates crate give Bea vote 1", "place Bea 0 64 -3", "look Bea -2 64 -2",
                "as Bea crates setlocation vote", "as Bea crates crate place vote");
        // The item placement, setlocation and crate place by Bea are each denied, three in all.
        // Her item stays, 0 64 -3 stays air, and vote keeps one location, at -2 64 -2.
        assertEquals(3, out.split("Na tohle nemáš oprávnění", -1).length - 1, out);
        assertEquals("block 0 64 -3: AIR", run("block 0 64 -3"));
        assertTrue(run("inv Bea").contains("CHEST x1 \"Vote Crate\""));
        assertTrue(run("crates locations vote").contains("Lokace bedny vote (1):"));
    }
}
