package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertTrue;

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
}
