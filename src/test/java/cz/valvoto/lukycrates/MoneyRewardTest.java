/*
 * Checks money rewards against the economy. writeCrates saves three INSTANT crates with one reward
 * each and reloads them before every test: one pays 500, one charges 50 and one needs a balance of
 * at least 200. The tests open them with the open command or a right click and read balances with
 * the money command. The last test restarts with the second start flag set to false, so that no
 * economy is present.
 */
package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MoneyRewardTest extends StandInServerTest {

    @BeforeEach
    void writeCrates() throws IOException {
        crate("gift", "item-type: GOLD_INGOT\n    economy-give: 500");
        crate("fee", "item-type: EMERALD\n    economy-take: 50");
        crate("rich", "item-type: DIAMOND\n    economy-min: 200");
        run("crates reload", "join Bob");
    }

    /**
     * The reward text goes under rewards.r at a four-space indent, so a second key has to follow a
     * newline and the same indent, as the callers write it.
     */
    void crate(String id, String reward) throws IOException {
        Files.writeString(dataFile("crates/" + id + ".yml").toPath(),
                "animation: INSTANT\nrewards:\n  r:\n    " + reward + "\n");
    }

    @Test
    void moneyRewardIsDeposited() {
        // 10 plus the 500 reward gives 510, and the gold ingot is given as well.
        run("money Bob 10", "crates open gift Bob");
        assertTrue(run("money Bob").contains("money Bob: 510"));
        assertTrue(run("inv Bob").contains("GOLD_INGOT x1"));
    }

    @Test
    void takeNeedsTheMoneyAndMinimumBalanceLeavesTheRewardOut() {
        // With 20 the fee of 50 cannot be paid, so the balance stays 20 and no emerald is given.
        String out = run("money Bob 20", "crates open fee Bob", "money Bob", "inv Bob");
        assertTrue(out.contains("[Bob] [LukyCrates] Nemáš dost peněz.") && out.contains("money Bob: 20"), out);
        assertFalse(out.contains("EMERALD"), out);
        // With 80, paying 50 leaves 30 and the emerald is given.
        out = run("money Bob 80", "crates open fee Bob", "money Bob", "inv Bob");
        assertTrue(out.contains("money Bob: 30") && out.contains("EMERALD x1"), out);

        // 199 is one below the minimum of 200, so the only reward is unavailable and the virtual
        // key is kept; at 200 the diamond is given.
        run("money Bob 199", "crates key virtual give Bob rich 1", "join Admin", "op Admin",
                "setblock 0 64 3 STONE", "look Admin 0 64 3", "as Admin crates setlocation rich");
        out = run("right Bob 0 64 3", "crates key virtual balance Bob rich");
        assertTrue(out.contains("Tato bedna nemá žádné dostupné odměny.") && out.contains("rich: 1"), out);
        out = run("money Bob 200", "right Bob 0 64 3", "inv Bob");
        assertTrue(out.contains("DIAMOND x1"), out);
    }

    @Test
    void withoutAnEconomyMoneyIsNotPaidButTheItemIs() {
        server.stop();
        // Without an economy the paying reward reports that no money was paid but still gives its
        // item, while the charging reward is refused as if the balance were too low.
        server = start(true, false);
        String out = run("join Bob", "crates open gift Bob", "inv Bob");
        assertTrue(out.contains("[Bob] [LukyCrates] Ekonomika není dostupná, peněžní odměna nebyla vyplacena."), out);
        assertTrue(out.contains("GOLD_INGOT x1"), out);
        assertTrue(run("crates open fee Bob").contains("Nemáš dost peněz."));
    }
}
