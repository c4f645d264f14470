/*
 * Checks what tab completion offers for the crates command at each argument position. Lines are
 * typed from the console, with two players online and the crates vote and gold. Suggestions are
 * filtered by the typed prefix without regard to case, so "RE" and "b" both match.
 */
package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TabCompleteTest extends StandInServerTest {

    @BeforeEach
    void twoCratesAndTwoPlayers() {
        // vote comes with the plug-in's default files. With gold created here, each test sees two
        // crates, vote first.
        run("join Alex", "join Bob", "crates create gold");
    }

    private List<String> tab(String line) {
        // Completes the whole line as typed, so a trailing space asks for the next argument and a
        // partial word filters it.
        return server.tabComplete(server.getConsoleSender(), line);
    }

    @Test
    void completesTheSubcommandAndItsArguments() {
        // The bare subcommand position offers all 17 subcommands.
        assertEquals(17, tab("crates ").size());
        // The matches keep the command's own order rather than an alphabetical one.
        assertEquals(List.of("removelocation", "reload", "reward"), tab("crates RE"));
        assertEquals(List.of("vote", "gold"), tab("crates preview "));
        assertEquals(List.of("gold"), tab("crates delete g"));
        // A new id gets only the hint <id>.
        assertEquals(List.of("<id>"), tab("crates create "));
        assertEquals(List.of("Alex", "Bob"), tab("crates open vote "));
        assertEquals(List.of(), tab("crates open vote Alex "));
        assertEquals(List.of("0", "1", "2"), tab("crates tp vote "));
        assertEquals(List.of("Bob"), tab("crates givecrate b"));
        assertEquals(List.of("vote"), tab("crates givecrate Bob v"));
        assertEquals(List.of("16"), tab("crates givecrate Bob vote 16"));
        assertEquals(List.of("keycolor", "compareitems", "rawkey"), tab("crates debug "));
        assertEquals(List.of(), tab("crates list "));
    }

    @Test
    void completesNestedKeyCrateAndRewardPositions() {
        assertEquals(List.of("give", "take", "giveall", "virtual"), tab("crates key "));
        assertEquals(List.of("Alex"), tab("crates key give A"));
        assertEquals(List.of("vote", "gold"), tab("crates key take Alex "));
        // The amount choices are 1, 8, 16, 32 and 64. Prefix 6 leaves 64, and 3 leaves 32.
        assertEquals(List.of("1", "8", "16", "32", "64"), tab("crates key give Alex vote "));
        assertEquals(List.of("gold"), tab("crates key giveall g"));
        assertEquals(List.of("64"), tab("crates key giveall gold 6"));
        assertEquals(List.of("balance"), tab("crates key virtual b"));
        assertEquals(List.of("Alex", "Bob"), tab("crates key virtual give "));
        assertEquals(List.of("vote", "gold"), tab("crates key virtual take Bob "));
        assertEquals(List.of("32"), tab("crates key virtual give Bob vote 3"));
        assertEquals(List.of("gold"), tab("crates key virtual balance Bob g"));
        assertEquals(List.of(), tab("crates key virtual balance Bob gold "));
        assertEquals(List.of("give", "take", "place", "remove"), tab("crates crate "));
        assertEquals(List.of("Bob"), tab("crates crate take B"));
        // Typing 8 matches only 8, since 16 does not start with it.
        assertEquals(List.of("8"), tab("crates crate give Bob vote 8"));
        assertEquals(List.of("vote", "gold"), tab("crates crate place "));
        assertEquals(List.of(), tab("crates crate remove "));
        assertEquals(List.of("remove"), tab("crates reward "));
        // Reward ids of vote come in file order, and the typed n narrows them to netherite.
        assertEquals(List.of("diamonds", "iron", "money", "command-feed", "netherite"), tab("crates reward remove vote "));
        assertEquals(List.of("netherite"), tab("crates reward remove vote n"));
        // An unknown crate has no rewards to offer.
        assertEquals(List.of(), tab("crates reward remove nope "));
    }
}
