package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class PlayerDataTest extends StandInServerTest {

    @Test
    void keysCooldownAndLastRewardSurviveQuitReloadAndRestart() throws IOException {
        // One INSTANT crate with one reward and an hour of cooldown, so the opening is certain.
        Files.writeString(dataFile("crates/solo.yml").toPath(),
                "animation: INSTANT\ncooldown: 3600\nrewards:\n- id: gem\n  item-type: DIAMOND\n");
        run("crates reload", "join Alex", "crates key virtual give Alex solo 3", "crates open solo Alex", "wait 5");
        run("quit Alex");
        String saved = Files.readString(playerFile().toPath());
        assertTrue(saved.contains("solo: 3") && saved.contains("solo: gem"), saved);

        run("join Alex");
        assertShows(3);
        // Changes since the last save are written before reload reads the files again.
        run("crates key virtual give Alex solo 2", "crates reload");
        assertShows(5);
        restart();
        run("join Alex");
        assertShows(5);
    }

    @Test
    void autosaveWritesOnlinePlayersWithoutStop() throws IOException {
        File config = dataFile("config.yml");
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("autosave-interval: 300", "autosave-interval: 1"));
        restart();
        run("join Alex", "crates key virtual give Alex vote 2");
        assertFalse(dataFile("playerdata").exists());
        run("wait 25");
        assertEquals("virtual-keys:\n  vote: 2\n", Files.readString(playerFile().toPath()));
    }

    /** Alex's keys, last reward and remaining cooldown (about an hour) of the solo crate. */
    private void assertShows(int keys) {
        String shown = run("papi Alex %lukycrates_keys_solo% %lukycrates_last_reward_solo% %lukycrates_cooldown_solo%");
        assertTrue(shown.matches(keys + " gem 3[56]\\d\\d"), shown);
    }

    private File playerFile() {
        File[] files = dataFile("playerdata").listFiles();
        assertEquals(1, files.length);
        return files[0];
    }
}
