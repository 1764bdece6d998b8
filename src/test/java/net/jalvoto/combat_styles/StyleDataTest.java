/*
 * Builds the style index from the loaders pack and checks it through commands, a reflective call
 * and captured log text. The first test checks the index after start, then shows that /reload
 * picks up a custom attack written into the copied pack. The second test adds one invalid file per
 * loader and a stale entry in the style id ledger. It then checks the rejection counts, the
 * integrity report and the rewritten ledger.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Better Combat weapon attributes, custom attacks and styles, affixes and crit groups build the style index. */
class StyleDataTest {
    @Test
    void packBuildsTheStyleIndexOnStartAndReload() {
        // A fresh copy, so files written into it leave the source pack untouched.
        Path pack = Packs.loadersWith();
        // Resources close in reverse order, so ModLog closes after the host and stderr stays
        // captured until the host has shut down.
        try (ModLog log = ModLog.capture(); Host host = Hosted.start(pack)) {
            String list = host.run("/combatstyles list");
            assertTrue(list.contains("sword: minecraft:iron_sword/0, minecraft:iron_sword/1, test:quick"), list);
            assertTrue(list.contains("custom: test:heavy"), list);
            assertTrue(host.run("/combatstyles custom_styles").contains("test_group\n  test:quick"));
            assertTrue(host.run("/combatstyles affixes").contains(" - test:keen (rare, x1.5)"));
            // No command shows the global crit groups, so the list is read from CritGroups
            // directly.
            assertEquals("[test:big]", Packs.call(host, "damage.CritGroups", "globalIds").toString());
            assertTrue(log.text().contains("Data integrity check passed"), log.text());

            Packs.write(pack.resolve("data/test/custom_attacks/lunge.json"),
                    "{\"id\": \"test:lunge\", \"attack\": {\"animation\": \"bettercombat:one_handed_stab_long\"}}");
            // Reload rereads the copied pack, so the new attack shows in the list.
            host.run("/reload");
            assertTrue(host.run("/combatstyles list").contains("test:lunge"));
        }
    }

    @Test
    void badDefinitionsAreRejectedAndBrokenReferencesReported() throws Exception {
        // One bad file per loader: an empty animation, a style naming an unknown base style, an
        // unknown rarity and a non-numeric chance.
        Path pack = Packs.loadersWith(
                "test/custom_attacks/blank.json", "{\"id\": \"test:blank\", \"attack\": {\"animation\": \"\"}}",
                "test/custom_styles/lost.json", "{\"id\": \"test:lost\", \"style\": {\"style\": \"minecraft:gone/0\"}}",
                "test/style_affixes/bad.json", "{\"id\": \"test:bad\", \"rarity\": \"shiny\"}",
                "test/crit_groups/bad.json", "{\"chance\": \"often\"}");
        Path config = Files.createTempDirectory("config");
        // The ledger's entry for iron_sword/0 names a different attack, so the load reports a
        // changed id.
        Packs.write(config.resolve("combat_styles/style_ids.json"), "{\"minecraft:iron_sword/0\": \"an older attack\"}");
        try (ModLog log = ModLog.capture(); Host host = Hosted.start(config, pack)) {
            String text = log.text();
            assertTrue(text.contains("Custom attack test:blank has no animation"), text);
            assertTrue(text.contains("Loaded 1 custom attacks (1 rejected)"), text);
            assertTrue(text.contains("Loaded 1 style affixes (1 rejected)"), text);
            assertTrue(text.contains("Loaded 1 crit groups (1 rejected)"), text);
            // a custom style on an unknown style loads, but has no page and fails the integrity check
            assertTrue(host.run("/combatstyles custom_styles").contains("test:lost"));
            assertFalse(host.run("/combatstyles list").contains("test:lost"));
            assertTrue(text.contains("1 of 2 custom styles FAILED"), text);
            assertTrue(text.contains("test:lost  wants [minecraft:gone/0]  reason: NOT PRESENT"), text);
            // the style id ledger reports an id that now means another attack, and records the new one
            assertTrue(text.contains("1 style ids now point at a different attack than last load"), text);
            // After the report, the ledger is rewritten without the old entry's text.
            assertFalse(Files.readString(config.resolve("combat_styles/style_ids.json")).contains("an older attack"));
        }
    }
}
