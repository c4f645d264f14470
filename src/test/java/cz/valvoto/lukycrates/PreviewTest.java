/*
 * Drives the crate preview through console lines. A left click on a crate block, or `crates
 * preview`, opens a bordered chest view of the rewards with their chance and weight. The bottom
 * row holds info and close buttons, and arrows appear once the rewards fill more than one page.
 * Unknown, disabled or forbidden previews are refused.
 */
package cz.valvoto.lukycrates;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class PreviewTest extends StandInServerTest {

    @Test
    void leftClickShowsBorderRewardsWithChanceAndButtons() {
        // setlocation acts on the block Admin looks at, so the stone is placed and looked at
        // first. Bob then left-clicks that block as a plain player.
        run("join Admin", "op Admin", "join Bob", "setblock 0 64 3 STONE", "look Admin 0 64 3",
                "as Admin crates setlocation vote", "left Bob 0 64 3");
        String inv = run("inv Bob");
        // Glass at slot 0 is the border around the rewards.
        assertTrue(inv.contains("0: GRAY_STAINED_GLASS_PANE"), inv);
        // Weight 25 giving 25.00% and weight 5 giving 5.00% fit a chance of weight over total
        // weight, with vote's weights summing to 100.
        assertTrue(inv.contains("DIAMOND x8 [ | Šance: 25.00% | Váha: 25.0]"), inv);
        assertTrue(inv.contains("NETHERITE_INGOT x1 [ | Šance: 5.00% | Váha: 5.0]"), inv);
        // Slots 45 and 49 are the first and middle slots of the sixth row.
        assertTrue(inv.contains("45: BOOK x1 \"Informace\""), inv);
        assertTrue(inv.contains("49: BARRIER x1 \"Zavřít\""), inv);

        run("click Bob 49");
        assertTrue(run("inv Bob").contains("open: none"));
    }

    @Test
    void rewardsBeyondOnePageAreReachedByTheArrows() throws IOException {
        StringBuilder yaml = new StringBuilder("rewards:\n");
        // Reward i gets amount i+1, so the stack size tells which reward is in a slot: r00 shows
        // as x1 and r29 as x30.
        for (int i = 0; i < 30; i++) {
            yaml.append(String.format("  r%02d:%n    item-type: STONE%n    amount: %d%n", i, i + 1));
        }
        // The file is written before `crates reload`, which is what makes the plug-in read it.
        Files.writeString(dataFile("crates/many.yml").toPath(), yaml);
        run("crates reload", "join Bob", "as Bob crates preview many");

        // 28 slots inside the border per page, next at the default slot 50.
        String first = run("inv Bob");
        // Four inner rows of seven slots run from 10–16 to 37–43, so the 28th reward lands in slot
        // 43.
        assertTrue(first.contains("43: STONE x28 "), first);
        assertTrue(first.contains("50: ARROW x1 \"Další\""), first);
        assertFalse(first.contains("x29") || first.contains("Předchozí"), first);

        run("click Bob 50");
        String second = run("inv Bob");
        // The last two rewards fill the first inner slots. The last page has a previous arrow at
        // 48 and no next arrow.
        assertTrue(second.contains("10: STONE x29 ") && second.contains("11: STONE x30 "), second);
        assertTrue(second.contains("48: ARROW x1 \"Předchozí\""), second);
        assertFalse(second.contains("Další") || second.contains("12: STONE"), second);

        run("click Bob 48");
        assertTrue(run("inv Bob").contains("10: STONE x1 "));
    }

    @Test
    void previewIsRefusedForUnknownOrDisabledCrateAndWithoutPermission() throws IOException {
        // A file holding only preview-enabled: false still loads as a crate, so the reply is about
        // the preview, not an unknown id.
        Files.writeString(dataFile("crates/hidden.yml").toPath(), "preview-enabled: false\n");
        run("crates reload", "join Bob");
        assertTrue(run("as Bob crates preview nope").contains("[Bob] [LukyCrates] Bedna nope neexistuje."));
        assertTrue(run("as Bob crates preview hidden").contains("Náhled této bedny je vypnutý."));

        run("join Admin", "op Admin", "setblock 0 64 3 STONE", "look Admin 0 64 3", "as Admin crates setlocation hidden");
        assertTrue(run("left Bob 0 64 3").contains("Náhled této bedny je vypnutý."));

        server.player("Bob").setPermission("lukycrates.preview", false);
        assertTrue(run("as Bob crates preview vote").contains("Na tohle nemáš oprávnění."));
        // This block is the hidden crate, yet the reply is the permission one, so permission is
        // checked before preview-enabled.
        assertTrue(run("left Bob 0 64 3").contains("Na tohle nemáš oprávnění."));
        assertTrue(run("inv Bob").contains("open: none"));
    }
}
