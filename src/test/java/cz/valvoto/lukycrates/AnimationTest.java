/*
 * Checks the three opening animations and the two ways an opening can end early. placeCrate writes
 * a one-reward crate file with the chosen animation, reloads, and binds the crate to the stone
 * block at 0 64 3, which each test places first. Bob then right-clicks that block while holding a
 * key. The tests wait a set number of steps for the reward message, then check the open inventory
 * and the diamonds Bob holds.
 */
package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class AnimationTest extends StandInServerTest {

    void placeCrate(String animation) throws IOException {
        Files.writeString(dataFile("crates/one.yml").toPath(), "animation: " + animation + "\n" + OpeningTest.GEM);
        run("crates reload", "look Admin 0 64 3", "as Admin crates setlocation one");
    }

    @Test
    void everyAnimationShowsItsInventoryAndEndsWithTheReward() throws IOException {
        run("join Admin", "op Admin", "join Bob", "setblock 0 64 3 STONE");
        // Each row holds the animation name, the title its inventory shows while it runs, and a
        // wait long enough for it to finish and pay out.
        String[][] cases = {{"ROULETTE", "Opening one...", "270"}, {"WHEEL", "Wheel • one", "130"},
                {"SIMPLE_REVEAL", "Reveal", "80"}};
        int diamonds = 0;
        for (String[] c : cases) {
            placeCrate(c[0]);
            run("crates key virtual give Bob one 1", "right Bob 0 64 3", "wait 5");
            String inv = run("inv Bob");
            assertTrue(inv.contains("open: " + c[1]), inv);
            String out = run("wait " + c[2]);
            assertTrue(out.contains("Máš diamond z one!"), c[0] + ": " + out);
            // Each opening adds three diamonds, so the expected stack grows to 3, 6 and 9 over the
            // three rows.
            diamonds += 3;
            inv = run("inv Bob");
            assertTrue(inv.contains("open: none") && inv.contains("DIAMOND x" + diamonds), inv);
        }
    }

    @Test
    void closingEarlyRefundsTheKeyAndSneakingSkipsTheAnimation() throws IOException {
        run("join Admin", "op Admin", "join Bob", "setblock 0 64 3 STONE");
        placeCrate("WHEEL");
        run("crates key give Bob one 1", "right Bob 0 64 3");
        assertTrue(run("right Bob 0 64 3").contains("[Bob] [LukyCrates] Už otevíráš bednu."));
        String out = run("close Bob");
        assertTrue(out.contains("[Bob] [LukyCrates] Otevírání bedny bylo přerušeno, klíč ti byl vrácen."), out);
        assertFalse(run("wait 130").contains("Máš diamond"));
        String inv = run("inv Bob");
        assertTrue(inv.contains("TRIPWIRE_HOOK x1") && !inv.contains("DIAMOND"), inv);

        run("sneak Bob on");
        assertTrue(run("right Bob 0 64 3").contains("Máš diamond z one!"));
        inv = run("inv Bob");
        assertTrue(inv.contains("open: none") && inv.contains("DIAMOND x3") && !inv.contains("TRIPWIRE_HOOK"), inv);
    }
}
