package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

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
}
