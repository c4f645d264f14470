/*
 * Checks opening a placed crate. placeCrate writes crates/one.yml from the given settings plus the
 * GEM reward, reloads, and has Admin place the crate at 0 64 3, which Bob then right-clicks. The
 * tests follow key use, the reward's item, command, private message and broadcast, the cooldown,
 * the permission check and the saved player data. They also cover the admin open command, which
 * uses no key.
 */
package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class OpeningTest extends StandInServerTest {

    /**
     * The reward gives 3 diamonds and runs a console command. %player% and <player> become the
     * opener's name, <reward> shows as diamond and <crate> as the crate id one.
     */
    static final String GEM = "rewards:\n  gem:\n    item-type: DIAMOND\n    amount: 3\n"
            + "    commands: ['say hi %player%']\n    player-message: '&aMáš <reward> z <crate>!'\n"
            + "    broadcast: '<player> vyhrál <reward>'\n";

    /** Writes crates/one.yml with the reward above, reloads, and places it at 0 64 3. */
    void placeCrate(String settings) throws IOException {
        // settings has to end with a newline so that GEM starts on its own line.
        Files.writeString(dataFile("crates/one.yml").toPath(), settings + GEM);
        run("crates reload", "join Admin", "op Admin", "join Bob", "setblock 0 64 3 STONE", "look Admin 0 64 3",
                "as Admin crates setlocation one");
    }

    @Test
    void rightClickTakesAKeyGivesTheRewardAndStartsTheCooldown() throws IOException {
        placeCrate("animation: INSTANT\ncooldown: 30\n");
        run("crates key give Bob one 1", "crates key virtual give Bob one 1");

        String out = run("right Bob 0 64 3");
        assertTrue(out.contains("[dispatch] say hi Bob"), out);
        assertTrue(out.contains("[Bob] [LukyCrates] Máš diamond z one!"), out);
        assertTrue(out.contains("[broadcast] [LukyCrates] Bob vyhrál diamond"), out);
        String inv = run("inv Bob");
        assertTrue(inv.contains("0: DIAMOND x3") && !inv.contains("TRIPWIRE_HOOK"), inv);
        // The physical key went first; the virtual one is left, and the cooldown keeps it.
        assertTrue(run("right Bob 0 64 3").contains("Tuto bednu můžeš znovu otevřít za 30s."));
        assertTrue(run("crates key virtual balance Bob one").contains("one: 1"));

        // After reload the player file holds the last reward and a cooldown entry for crate one.
        run("crates reload");
        String data = Files.readString(dataFile("playerdata/" + server.player("Bob").getUniqueId() + ".yml").toPath());
        assertTrue(data.contains("last-rewards:\n  one: gem"), data);
        assertTrue(data.contains("cooldowns:\n  one: "), data);
    }

    @Test
    void virtualKeyPermissionNoKeyAndOpenCommand() throws IOException {
        placeCrate("animation: INSTANT\npermission: vip.one\n");
        run("crates key virtual give Bob one 1");
        // Without vip.one Bob is refused even though he holds a key; Admin passes the check as op
        // but holds no key.
        assertTrue(run("right Bob 0 64 3").contains("[Bob] [LukyCrates] Na tohle nemáš oprávnění."));
        assertTrue(run("right Admin 0 64 3").contains("[Admin] [LukyCrates] Nemáš klíč k této bedně."));

        server.player("Bob").setPermission("vip.one", true);
        assertTrue(run("right Bob 0 64 3").contains("Máš diamond z one!"));
        // The permitted opening used Bob's only virtual key.
        assertTrue(run("crates key virtual balance Bob one").contains("one: 0"));

        // crates open is for admins and takes no key.
        assertTrue(run("as Bob crates open one").contains("Na tohle nemáš oprávnění."));
        assertTrue(run("crates open one Nobody").contains("Hráč Nobody nebyl nalezen."));
        assertTrue(run("crates open one Bob").contains("Máš diamond z one!"));
        // 3 diamonds from the right click plus 3 from open makes 6.
        assertTrue(run("inv Bob").contains("DIAMOND x6"));
        // Bob has no key left, so a right click gives no reward.
        assertFalse(run("right Bob 0 64 3").contains("Máš diamond"));
    }
}
