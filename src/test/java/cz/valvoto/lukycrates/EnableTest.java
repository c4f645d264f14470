/*
 * Checks startup and shutdown. A first enable writes the default config, messages and vote crate
 * files. A stop followed by start(...) on the same data folder keeps the player data and the
 * crates, and brings back the hologram and the click handling of a placed crate.
 */
package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class EnableTest extends StandInServerTest {

    @Test
    void enablesWithTheDefaultVoteCrate() {
        assertTrue(server.plugin().isEnabled());
        assertTrue(dataFile("config.yml").isFile());
        assertTrue(dataFile("messages.yml").isFile());
        assertTrue(dataFile("crates/vote.yml").isFile());
        assertTrue(run("crates list").contains("vote"));
    }

    @Test
    void disableSavesDataAndRemovesHologramsWhichComeBackOnEnable() throws IOException {
        run("join Alex", "op Alex", "setblock 0 64 3 STONE", "look Alex 0 64 3", "as Alex crates setlocation vote",
                "crates key virtual give Alex vote 2", "crates create gold", "wait 40");
        assertTrue(run("holograms").contains("hologram world 0.5 66.35 3.5: Vote Crate"));
        server.stop();
        // Stopping removes every text display and writes Alex's 2 virtual keys to a YAML file
        // named by his UUID.
        assertEquals("no holograms", run("holograms"));
        String uuid = server.player("Alex").getUniqueId().toString();
        assertTrue(Files.readString(dataFile("playerdata/" + uuid + ".yml").toPath()).contains("vote: 2"));

        // Two crate files exist by now, vote and gold, so the new start loads both and adds no
        // default crate.
        server = start(true, true);
        assertTrue(run("crates list").contains("Bedny (2)"), "the existing crates load, no vote crate is added");
        assertTrue(run("wait 40", "holograms").contains("Vote Crate"));
        // The interact listener is registered: a left click on the crate opens its preview.
        assertTrue(run("join Alex", "left Alex 0 64 3", "inv Alex").contains("open: vote (54 slots)"));
        assertTrue(run("crates key virtual balance Alex vote").contains(": 2"));
    }
}
