/*
 * Tests the admin reward screens of a freshly created crate gold. It covers adding stacks from the
 * player's inventory, duplicating, editing every field through chat, deleting through a
 * confirmation, and the `crates reward remove` command. Clicks are raw slot numbers of the open
 * view. Each change is checked on screen and in the crate's YAML file on disk.
 */
package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Job 15: the rewards list, the reward editor, the delete confirmation and `crates reward remove`. */
class RewardsGuiTest extends StandInServerTest {

    /**
     * Loads the file anew from disk on each call, so assertions see only what the plug-in has
     * saved.
     */
    private YamlConfiguration crateFile(String id) {
        return YamlConfiguration.loadConfiguration(dataFile("crates/" + id + ".yml"));
    }

    /**
     * Null when the file has no rewards key, as getList gives for an absent path.
     */
    private List<?> rewards(String crate) {
        return crateFile(crate).getList("rewards");
    }

    /** Op Alex holding 5 diamonds (raw slot 81 below the list) in the rewards list of the new crate gold. */
    private String openRewards(String... more) {
        run("join Alex", "op Alex", "crates create gold", "give Alex DIAMOND 5",
                "as Alex crates admin", "click Alex 1", "click Alex 14");
        // Only the output of the extra lines is returned; the setup output is dropped.
        return run(more);
    }

    @Test
    void addDuplicateEditAndDeleteRewards() {
        // Clicking 49 prints the hint, and clicking the diamonds at raw slot 81 adds them as
        // reward_001. A middle click on reward 0 then duplicates it as reward_002.
        String out = openRewards("click Alex 49", "click Alex 81", "click Alex 0 middle", "inv Alex");
        assertTrue(out.contains("Klikni na item ve svém inventáři pro přidání odměny."), out);
        // Two rewards at the default weight 10 each get 10/20 = 50.00%.
        assertTrue(out.contains("0: DIAMOND x5 [ | ID: reward_001 | Váha: 10.0 | Šance: 50.00%"), out);
        assertTrue(out.contains("1: DIAMOND x5 [ | ID: reward_002 | Váha: 10.0 | Šance: 50.00%"), out);
        // The stack stays with the player.
        assertTrue(out.contains("inventory:\n  0: DIAMOND x5"), out);
        assertEquals(2, rewards("gold").size());

        // A left click opens reward_001's editor. Slot 10 followed by a chat line sets its weight,
        // and the decimal comma is read as 12.5. Slot 36 goes back, and a right click on
        // reward_002 asks to delete it.
        out = run("click Alex 0", "click Alex 10", "chat Alex 12,5", "click Alex 36", "click Alex 1 right", "inv Alex");
        assertTrue(out.contains("open: Smazat odměnu?"), out);
        out = run("click Alex 11", "inv Alex");
        assertTrue(out.contains("Odměna byla smazána z bedny gold."), out);
        // With reward_002 gone, 12.5 of a total 12.5 gives 100.00%.
        assertTrue(out.contains("0: DIAMOND x5 [ | ID: reward_001 | Váha: 12.5 | Šance: 100.00%"), out);
        assertFalse(out.contains("reward_002"), out);
        assertEquals(1, rewards("gold").size());
    }

    @Test
    void rewardEditorSetsEveryFieldByChat() {
        // After a click on a field slot, Alex's next chat line becomes that field's value. Slots
        // 23, 24 and 16 act without a chat line.
        openRewards("click Alex 81", "click Alex 0",
                "click Alex 11", "chat Alex 3",
                "click Alex 12", "chat Alex /say ahoj <player>", "click Alex 12", "chat Alex give <player> stone",
                "click Alex 23",
                "click Alex 13", "chat Alex Vyhrál jsi!", "click Alex 14", "chat Alex <player> vyhrál",
                "click Alex 19", "chat Alex vip.reward",
                "click Alex 20", "chat Alex 100", "click Alex 21", "chat Alex 5,5", "click Alex 22", "chat Alex 50",
                "click Alex 24", "click Alex 25", "chat Alex 13", "click Alex 26", "chat Alex 2", "click Alex 16");
        YamlConfiguration file = crateFile("gold");
        Map<?, ?> reward = (Map<?, ?>) file.getList("rewards").get(0);
        assertEquals(3, reward.get("amount"));
        // The typed leading slash is not stored.
        assertEquals(List.of("say ahoj <player>"), reward.get("commands"));
        assertEquals("Vyhrál jsi!", reward.get("player-message"));
        assertEquals("<player> vyhrál", reward.get("broadcast"));
        assertEquals("vip.reward", reward.get("permission"));
        // Economy amounts are saved as doubles, so 100 comes back as 100.0 and 5,5 as 5.5.
        assertEquals(List.of(100.0, 5.5, 50.0), List.of(reward.get("economy-give"), reward.get("economy-take"), reward.get("economy-min")));
        // Only the order was typed, yet animation-order holds the same 2.
        assertEquals(Map.of("visible", false, "slot", 13, "order", 2, "animation-order", 2), reward.get("preview"));
        // A fixed preview slot switches the preview to the custom layout.
        assertEquals(13, file.getInt("preview.reward-slots.reward_001"));
        assertEquals("CUSTOM", file.getString("preview.layout-mode"));
        // Command-only turns item giving off; turning item giving on again clears command-only.
        assertEquals(List.of(true, false), List.of(reward.get("command-only"), reward.get("give-item")));
        String out = run("click Alex 15", "inv Alex");
        reward = (Map<?, ?>) rewards("gold").get(0);
        assertEquals(List.of(false, true), List.of(reward.get("command-only"), reward.get("give-item")));
        // Slot 4 of the editor shows the reward's item with its edited amount 3.
        assertTrue(out.contains("4: DIAMOND x3"), out);
        assertTrue(out.contains("Množství: 3"), out);
    }

    @Test
    void cancelKeepsTheRewardAndARewardGoneMeanwhileIsReported() {
        // Cancel and back keep the reward.
        openRewards("click Alex 81", "click Alex 0 right", "click Alex 15", "click Alex 0 right", "click Alex 22");
        // One reward left shows that neither slot 15 nor slot 22 of the confirmation deletes.
        assertEquals(1, rewards("gold").size());

        // The reward goes by command while the confirmation is open.
        String out = run("click Alex 0 right", "crates reward remove gold reward_001", "click Alex 11", "inv Alex");
        // The confirm click finds no reward, reports it and returns to the list rather than
        // staying on the confirmation.
        assertTrue(out.contains("[Alex] [LukyCrates] Odměna nebyla nalezena."), out);
        assertTrue(out.contains("open: Odměny: gold"), out);

        // And while the list is open.
        out = run("click Alex 81", "crates reward remove gold reward_001", "click Alex 0");
        assertTrue(out.contains("[Alex] [LukyCrates] Odměna nebyla nalezena."), out);
        assertTrue(rewards("gold").isEmpty());
    }

    @Test
    void rewardRemoveCommandChecksItsArguments() throws Exception {
        String out = run("join Bob", "crates reward remove vote", "crates reward delete vote iron",
                "crates reward remove nope iron", "crates reward remove vote nope", "as Bob crates reward remove vote iron",
                "crates reward remove vote iron");
        // Splitting with limit -1 keeps trailing empty parts, so parts minus one counts the usage
        // messages even when one ends the output. Here they come from the missing reward id and
        // from delete, which is not taken as remove.
        assertEquals(2, out.split("Použití: /crates reward remove <crate-id> <reward-id>", -1).length - 1, out);
        assertTrue(out.contains("Bedna nope neexistuje."), out);
        assertTrue(out.contains("Odměna nebyla nalezena."), out);
        assertTrue(out.contains("[Bob] [LukyCrates] Na tohle nemáš oprávnění."), out);
        assertTrue(out.contains("Odměna byla smazána z bedny vote."), out);
        // The raw file text is read to check that only reward iron left vote.
        String vote = Files.readString(dataFile("crates/vote.yml").toPath());
        assertFalse(vote.contains("id: iron"), vote);
        assertTrue(vote.contains("id: money"), vote);
    }
}
