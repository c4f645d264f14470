package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Exercises the crates subcommands from the console and from players: help, create, list, delete
 * and reload, plus the permission refusal for non-ops. Players are set up with join and op. Data
 * files are changed on disk through edit. The output is compared with exact listings, in which a
 * vote crate already exists.
 */
class CommandTest extends StandInServerTest {

    @Test
    void helpListsTheSubcommandsAndAnUnknownOneIsRefused() {
        String help = run("crates help");
        assertTrue(help.contains("/crates create <id> - Vytvořit bednu"), help);
        assertTrue(help.contains("/crates reward remove <crate> <reward-id> - Odstranit odměnu"), help);
        assertTrue(run("crates").contains("/crates list - Seznam beden"));

        String unknown = run("crates foo");
        assertTrue(unknown.contains("Neznámý příkaz"), unknown);
    }

    @Test
    void createsListsAndDeletesCrates() {
        // Ids are lowercased, so Gold becomes gold, and a new crate's display name is its id; the
        // list shows vote, then gold, then silver.
        String out = run("crates create Gold", "crates create silver", "crates list");
        assertTrue(out.contains("Bedna gold byla vytvořena."), out);
        assertTrue(out.contains("Bedny (3):\n- vote (Vote Crate)\n- gold (gold)\n- silver (silver)"), out);
        assertTrue(dataFile("crates/gold.yml").isFile());

        run("join Alex", "op Alex", "setblock 0 64 3 STONE", "look Alex 0 64 3", "as Alex crates setlocation vote");
        // Deleting vote after it was placed also removes its hologram, which leaves no holograms
        // at all.
        out = run("crates delete gold", "crates delete vote", "crates list", "holograms");
        assertTrue(out.contains("Bedna vote byla smazána."), out);
        assertTrue(out.contains("Bedny (1):\n- silver (silver)\nno holograms"), out);
        assertFalse(dataFile("crates/gold.yml").exists());
    }

    @Test
    void createAndDeleteRefuseExistingAndUnknownIdsAndNonAdmins() {
        assertTrue(run("crates create VOTE").contains("Bedna vote už existuje."));
        assertTrue(run("crates delete nope").contains("Bedna nope neexistuje."));
        String bob = run("join Bob", "as Bob crates create iron", "as Bob crates delete vote", "as Bob crates list");
        // Bob's list still answers while create and delete are refused, and neither refusal writes
        // or removes a file.
        assertTrue(bob.startsWith("Bob joined the game\n[Bob] [LukyCrates] Na tohle nemáš oprávnění.\n"
                + "[Bob] [LukyCrates] Na tohle nemáš oprávnění.\n[Bob] [LukyCrates] Bedny (1):"), bob);
        assertFalse(dataFile("crates/iron.yml").exists());
        assertTrue(dataFile("crates/vote.yml").exists());
    }

    @Test
    void reloadRereadsTheFilesAndKeepsPlayerData() throws IOException {
        run("join Alex", "op Alex", "setblock 0 64 3 STONE", "look Alex 0 64 3", "as Alex crates setlocation vote",
                "crates key virtual give Alex vote 3");
        // The three edits change the message prefix, the left-click label in config.yml and the
        // vote display name, and each must show after reload.
        edit("messages.yml", "&6LukyCrates", "&6Bedny");
        edit("config.yml", "\"Náhled odměn\"", "\"Ukázka\"");
        edit("crates/vote.yml", "'&a&lVote Crate'", "'&bHlasovací'");
        // The virtual key balance of 3 given before the reload must still be there afterwards.
        String out = run("crates reload", "crates list", "crates key virtual balance Alex vote", "wait 20", "holograms");
        assertTrue(out.contains("[Bedny] Konfigurace, zprávy, bedny a data hráčů znovu načteny."), out);
        assertTrue(out.contains("- vote (Hlasovací)"), out);
        assertTrue(out.contains("vote: 3"), out);
        assertTrue(out.contains(": Hlasovací\n") && out.contains("Levý klik » Ukázka"), out);

        assertTrue(run("join Bob", "as Bob crates reload").endsWith("[Bob] [Bedny] Na tohle nemáš oprávnění."));
    }

    /**
     * Asserts the old text is present first, so a changed default file fails the test instead of
     * the replacement silently doing nothing.
     */
    private void edit(String file, String from, String to) throws IOException {
        Path path = dataFile(file).toPath();
        String text = Files.readString(path);
        assertTrue(text.contains(from), file);
        Files.writeString(path, text.replace(from, to));
    }
}
