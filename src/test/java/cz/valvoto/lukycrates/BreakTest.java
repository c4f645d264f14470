package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * Covers taking placed vote crates away: breaking by an op, the removelocation and crate remove
 * commands, refusal for a player without permission, surviving an explosion, and the
 * drop-item-on-break switch. placeCrates sets up every case; the tests then check the output, the
 * blocks, the holograms, the inventory and the crates locations listing.
 */
class BreakTest extends StandInServerTest {

    /** Alex (op) places vote crates at the given blocks, each looked at. */
    private void placeCrates(int... xz) {
        run("join Alex", "op Alex");
        for (int i = 0; i < xz.length; i += 2) {
            run("setblock " + xz[i] + " 64 " + xz[i + 1] + " STONE", "look Alex " + xz[i] + " 64 " + xz[i + 1],
                    "as Alex crates setlocation vote", "wait 6");
        }
    }

    @Test
    void breakingAndRemoveCommandsTakeTheCrateAwayAndGiveItsItem() {
        // Four x z pairs give four crates: one is broken in survival, one broken in creative, one
        // removed with removelocation and one with crate remove.
        placeCrates(3, -2, -3, -2, 2, 2, -2, 2);
        String out = run("break Alex 3 64 -2");
        assertTrue(out.contains("[sound] minecraft:block.chest.close at world 3 64 -2"), out);
        // The particle sits at the block corner plus 0.5 on each axis, the block centre: 3 64 -2
        // becomes 3.5 64.5 -1.5.
        assertTrue(out.contains("[particle] minecraft:smoke x10 at world 3.5 64.5 -1.5"), out);
        assertTrue(out.contains("[Alex] [LukyCrates] Bedna Vote Crate byla odstraněna."), out);
        assertEquals("block 3 64 -2: AIR", run("block 3 64 -2"));
        assertFalse(run("holograms").contains("world 3.5 66.35 -1.5"));

        // Creative players get the item as well.
        out = run("wait 6", "gamemode Alex creative", "break Alex -3 64 -2", "wait 6",
                "look Alex 2 64 2", "as Alex crates removelocation", "wait 6",
                "look Alex -2 64 2", "as Alex crates crate remove");
        // Splitting on the message gives one more piece than it has matches, so subtracting one
        // counts the removals, three here.
        assertEquals(3, out.split("byla odstraněna", -1).length - 1, out);
        // All four removals hand back a crate item, so slot 0 holds a stack of four.
        assertTrue(run("inv Alex").contains("0: CHEST x4 \"Vote Crate\""));
        assertTrue(run("crates locations vote").contains("Lokace bedny vote (0):"));
        assertEquals("no holograms", run("holograms"));
    }

    @Test
    void crateStandsAgainstPlayersWithoutPermissionAndExplosions() {
        placeCrates(3, -2);
        run("join Bea", "setblock 4 64 -2 STONE");
        assertTrue(run("break Bea 3 64 -2").contains("[Bea] [LukyCrates] Tuto bednu nemůžeš rozbít."));
        assertTrue(run("look Bea 3 64 -2", "as Bea crates removelocation").contains("Na tohle nemáš oprávnění."));
        // Only the stone beside the crate counts as destroyed; the crate block and its stored
        // location stay.
        assertTrue(run("explode 3 64 -2 2").contains("1 blocks destroyed"));
        assertTrue(run("block 3 64 -2").contains("CHEST"));
        assertEquals("block 4 64 -2: AIR", run("block 4 64 -2"));
        assertTrue(run("crates locations vote").contains("#0 world 3, 64, -2"));

        String out = run("setblock 1 64 1 STONE", "look Alex 1 64 1", "as Alex crates crate remove");
        assertTrue(out.contains("Na tomto bloku není bedna."), out);
    }

    @Test
    void noItemWhenTheCrateDropsNone() throws Exception {
        placeCrates(3, -2);
        var file = dataFile("crates/vote.yml").toPath();
        // The flag is switched by a text replacement in the saved file, so crates reload must read
        // it back before the break.
        Files.writeString(file, Files.readString(file).replace("drop-item-on-break: true", "drop-item-on-break: false"));
        String out = run("crates reload", "break Alex 3 64 -2");
        assertTrue(out.contains("byla odstraněna"), out);
        assertFalse(run("inv Alex").contains("CHEST"));
    }
}
