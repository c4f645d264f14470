/*
 * Checks the PlaceholderAPI expansion through papi, which fills placeholders in a line for a
 * player: keys per crate and in total, remaining cooldown and last reward. Unknown placeholders
 * are left as typed. The second test starts without PlaceholderAPI and checks that the plugin
 * still enables and gives keys.
 */
package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class PlaceholderTest extends StandInServerTest {

    @Test
    void expansionAnswersKeysCooldownAndLastReward() throws IOException {
        Path vote = dataFile("crates/vote.yml").toPath();
        // The vote crate's cooldown line is changed from 0 to 90 seconds in its file, and reload
        // then reads it.
        Files.writeString(vote, Files.readString(vote).replace("\ncooldown: 0\n", "\ncooldown: 90\n"));
        run("crates reload", "join Alex", "crates create gold", "crates key virtual give Alex vote 3",
                "crates key virtual give Alex gold 2", "crates key give Alex vote 2");
        // keys_vote counts 3 virtual plus 2 physical keys, which makes 5, and total_keys adds
        // gold's 2 to make 7. Before any opening the cooldown is 0 and the last reward is empty.
        assertEquals("5 2 7 0 [] %lukycrates_foo%", run("papi Alex %lukycrates_keys_vote% %lukycrates_keys_gold% "
                + "%lukycrates_total_keys% %lukycrates_cooldown_vote% [%lukycrates_last_reward_vote%] %lukycrates_foo%"));

        run("crates open vote Alex");
        String out = run("papi Alex %lukycrates_cooldown_vote% %lukycrates_last_reward_vote% %lukycrates_cooldown_gold%");
        // The cooldown reads 89 or 90 depending on the time that has passed, the last reward is
        // one of the ids the pattern allows, and gold has no cooldown.
        assertTrue(out.matches("(89|90) (diamonds|iron|money|command-feed|netherite) 0"), out);
    }

    @Test
    void enablesWithoutPlaceholderApi() {
        server.stop();
        server = start(false, true);
        assertTrue(server.plugin().isEnabled());
        assertTrue(server.placeholderExpansions().isEmpty());
        assertTrue(run("join Alex", "crates key virtual give Alex vote 1").contains("Dostal jsi 1x klíč"));
    }
}
