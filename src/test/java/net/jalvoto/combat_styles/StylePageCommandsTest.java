/*
 * Checks apply_affix and strip_affix on the held style page through command replies and the
 * tooltip. The first test applies two affixes and then strips them. The second shows refusals on
 * items that are not pages, on a page without a style and on lists with an unknown or empty name,
 * each leaving the page as it was. The third loads affixes from the config folder, checks that
 * they survive /reload, and checks that they are gone once their files are deleted.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** Apply_affix and strip_affix rebuild the held style page. */
class StylePageCommandsTest {
    /**
     * Tooltip text of the unaffixed iron_sword/0 page, used to check that a page is back to plain.
     */
    private static final String PLAIN = "\"item.combat_styles.style_page[One-Handed Horizontal Slash Right]\"";

    @Test
    void affixesAreAppliedToAndStrippedFromTheHeldPage() {
        try (Host host = Hosted.start(InspectionCommandsTest.PACK)) {
            host.run("/combatstyles give @s minecraft:iron_sword/0");
            assertTrue(host.run("tooltip").contains(PLAIN));
            // The list is split on commas, spaces and plus signs; the duplicate keen is dropped
            // and the rest sorted, giving heavy keen.
            assertEquals("command.combat_styles.affix_applied[heavy keen, minecraft:iron_sword/0]\n",
                    host.run("/combatstyles apply_affix keen, heavy+keen"), "split, deduplicated and sorted");
            String affixed = host.run("tooltip");
            assertTrue(affixed.contains("style_page.affixed[Heavy Keen, One-Handed Horizontal Slash Right]"), affixed);
            assertTrue(affixed.contains("tooltip.combat_styles.affix_cost_total[1.5]"), affixed);
            assertEquals("command.combat_styles.affix_stripped[minecraft:iron_sword/0]\n", host.run("/combatstyles strip_affix"));
            assertTrue(host.run("tooltip").contains(PLAIN));
        }
    }

    @Test
    void badAffixListsAndNonPagesChangeNothing() throws Exception {
        try (Host host = Hosted.start(InspectionCommandsTest.PACK)) {
            host.run("hold iron_sword");
            assertEquals("error: command.combat_styles.not_a_page\n", host.run("/combatstyles apply_affix keen"));
            assertEquals("error: command.combat_styles.not_a_page\n", host.run("/combatstyles strip_affix"));
            // A style page without a style id is also refused as not a page.
            host.run("hold combat_styles:style_page");
            assertEquals("error: command.combat_styles.not_a_page\n", host.run("/combatstyles apply_affix keen"));

            host.run("hold air");
            host.run("/combatstyles give @s minecraft:iron_sword/0 3");
            // One unknown name fails the whole list and is named in the error.
            assertEquals("error: command.combat_styles.unknown_affix[nope]\n", host.run("/combatstyles apply_affix keen nope"));
            // A list of nothing but separators yields an empty name and is refused as well.
            assertEquals("error: command.combat_styles.unknown_affix[]\n", host.run("/combatstyles apply_affix , +"));
            assertTrue(host.run("tooltip").contains(PLAIN), "no subset of a bad list is applied");
            // A namespaced id is accepted too.
            host.run("/combatstyles apply_affix combat_styles:keen");
            Object player = host.player();
            Object stack = player.getClass().getMethod("method_6047").invoke(player);
            // Applying rebuilds the page but keeps all three items in the stack.
            assertEquals(3, stack.getClass().getMethod("method_7947").invoke(stack), "the stack keeps its count");
        }
    }

    @Test
    void configAffixesAreUsableAfterTheStartAndAReload() throws Exception {
        Path config = Files.createTempDirectory("config");
        Path dir = config.resolve("combat_styles/custom_affixes");
        Packs.write(dir.resolve("mine_sharp.json"),
                "{\"id\": \"mine:sharp\", \"rarity\": \"rare\", \"damage_multiplier\": 1.3, \"cost_modifier\": 1.2}");
        Packs.write(dir.resolve("mine_dull.json"), "{\"id\": \"mine:dull\", \"rarity\": \"common\", \"cost_modifier\": 0.8}");
        try (Host host = Hosted.start(config, InspectionCommandsTest.PACK)) {
            String affixes = host.run("/combatstyles affixes");
            // Four affixes: the two from the pack plus the two config files.
            assertTrue(affixes.startsWith("command.combat_styles.affix_header[4]"), affixes);
            // The listed factor is cost_modifier, not damage_multiplier: sharp shows x1.2, not
            // 1.3.
            assertTrue(affixes.contains(" - mine:sharp (rare, x1.2)") && affixes.contains(" - mine:dull (common, x0.8)"), affixes);
            host.run("/reload");
            assertEquals(affixes, host.run("/combatstyles affixes"), "listed again after /reload");
            host.run("/combatstyles give @s minecraft:iron_sword/0");
            assertEquals("command.combat_styles.affix_applied[mine:sharp, minecraft:iron_sword/0]\n",
                    host.run("/combatstyles apply_affix mine:sharp"));
            Files.delete(dir.resolve("mine_sharp.json"));
            Files.delete(dir.resolve("mine_dull.json"));
            // Files.delete removes only an empty folder, so the two files go first.
            Files.delete(dir);
            host.run("/reload");
            String left = host.run("/combatstyles affixes");
            // After a reload without the folder, only the pack's two affixes remain.
            assertTrue(left.startsWith("command.combat_styles.affix_header[2]") && !left.contains("mine:"), left);
        }
    }
}
