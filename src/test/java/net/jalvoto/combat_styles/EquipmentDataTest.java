/*
 * Loads equipment definitions, default styles and equipment tags from the loaders pack, or from
 * packs that Packs.loadersWith builds from alternating path and JSON pairs. Each test then checks
 * the log lines captured by ModLog, command output, and lookups reached by reflection through
 * Packs.call. A rejected definition is counted in the load summary, while a warning leaves the
 * definition loaded. Tag files are read in layers, where a layer with replace set discards what
 * earlier layers listed.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The {@code equipment}, {@code default_styles} and equipment tag ({@code tags/equipment}) data. */
class EquipmentDataTest {
    @Test
    void packLoadsEquipmentDefaultStylesAndEquipmentTags() {
        try (Host host = Hosted.start(Packs.LOADERS)) {
            host.run("hold minecraft:iron_sword");
            String equipment = host.run("/combatstyles equipment");
            assertTrue(equipment.contains("equipment.definition[test:ring, 1, 1, 0, 0]"), equipment);
            assertTrue(equipment.contains(", test:ring]"), equipment);
            // the default style replaces the sword's own three-attack sequence
            String inspect = host.run("/combatstyles inspect");
            assertTrue(inspect.contains("inspect[Sword, 1]\n - minecraft:iron_sword/1"), inspect);
            // tagged returns the items under an equipment tag, and its toString gives the
            // bracketed list compared here.
            assertEquals("[minecraft:iron_sword]", Packs.call(host, "loot.EquipmentDrops", "tagged", "rare").toString());
        }
    }

    @Test
    void unusableDefinitionsAreRejectedAndTagLayersReplace() {
        // Template for a definition on the iron sword with one effect named main. formatted fills
        // in the id and the effect's JSON.
        String effect = "{\"id\": \"test:%s\", \"items\": [\"minecraft:iron_sword\"], \"effects\": {\"main\": {\"effect\": %s}}}";
        try (ModLog log = ModLog.capture(); Host host = Hosted.start(Packs.loadersWith(
                "test/equipment/bare.json", "{\"id\": \"test:bare\"}",
                "test/equipment/blank.json", effect.formatted("blank", "{}"),
                "test/equipment/odd.json", effect.formatted("odd", "{\"grant_affixes\": [\"test:nope\"]}"),
                "test/default_styles/empty.json", "{}",
                "test/default_styles/bad.json", "{\"priority\": \"high\"}",
                "zz/tags/equipment/rare.json", "{\"replace\": true, \"values\": [\"minecraft:iron_axe\"]}",
                "zz/tags/equipment/epic.json", "{\"values\": [{\"id\": \"minecraft:iron_axe\"}, \"minecraft:iron_sword\"]}"))) {
            String text = log.text();
            // bare has no effects at all and blank's effect is an empty object, and both count
            // toward the two rejected.
            assertTrue(text.contains("Equipment test:bare declares no effects"), text);
            assertTrue(text.contains("Equipment test:blank.main declares no effect the loader recognises"), text);
            // an unknown granted affix only warns: the definition loads and the integrity check names it
            assertTrue(text.contains("Loaded 2 equipment definitions (2 rejected)"), text);
            assertTrue(text.contains("test:odd.main grants unknown affix test:nope"), text);
            // empty has neither entries nor a slot override, while bad gives priority as a string
            // instead of a number.
            assertTrue(text.contains("Default style test:empty has no entries and no slot override"), text);
            assertTrue(text.contains("Loaded 1 default combat style definitions (0 slot overrides, 1 rejected"), text);
            // a later layer with replace drops what the earlier ones listed
            assertEquals("[minecraft:iron_axe]", Packs.call(host, "loot.EquipmentDrops", "tagged", "rare").toString());
            // an entry in the object form is read like a bare id
            assertEquals("[minecraft:iron_axe, minecraft:iron_sword]", Packs.call(host, "loot.EquipmentDrops", "tagged", "epic").toString());
        }
    }

    @Test
    void aDefaultStyleOfTuneRulesAloneTunesTheNativeAttacks() {
        // A default style made only of tune rules: slot 0 of the sword's own sequence gets a
        // damage multiplier of 2.0.
        try (Host host = Hosted.start(Packs.loadersWith("test/default_styles/sword.json", "{\"applies_to\": {\"items\": [\"minecraft:iron_sword\"]},"
                + " \"tune\": [{\"slot\": 0, \"attack\": {\"damage_multiplier\": 2.0}}]}"))) {
            host.run("hold iron_sword");
            host.run("spawn zombie noai");
            host.run("tick 20");
            // the sword's first slash at twice its damage: 12 less the zombie's armour
            String attacked = host.run("attack");
            assertTrue(attacked.contains("health 20.0 -> health 8.19"), attacked);
        }
    }

    @Test
    void aMalformedOverrideFileIsSkipped() throws Exception {
        Path config = Files.createTempDirectory("config");
        Path dir = config.resolve("combat_styles/equipment_overrides");
        // A truncated JSON object placed beside a valid override that defines a new id, mine:band.
        Packs.write(dir.resolve("bad.json"), "{ \"id\": ");
        Packs.write(dir.resolve("mine_band.json"), "{\"id\": \"mine:band\", \"items\": [\"minecraft:iron_sword\"],"
                + " \"effects\": {\"keen\": {\"effect\": {\"grant_affixes\": [\"test:keen\"]}}}}");
        try (ModLog log = ModLog.capture(); Host host = Hosted.start(config, Packs.LOADERS)) {
            assertTrue(log.text().contains("Failed to read equipment override " + dir.resolve("bad.json")), log.text());
            String detail = "command.combat_styles.equipment.detail_header[";
            // The pack's own test:ring still loads and the valid override adds mine:band, so only
            // the broken file was skipped.
            assertTrue(host.run("/combatstyles equipment test:ring").startsWith(detail + "test:ring, 1]"), "the pack's own");
            assertTrue(host.run("/combatstyles equipment mine:band").startsWith(detail + "mine:band, 1]"), "the good override");
        }
    }
}
