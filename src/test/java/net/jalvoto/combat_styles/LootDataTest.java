/*
 * Loads the loaders test pack (Packs.LOADERS) and checks that weapon rolls, style books and drop
 * pools load and act. The second test adds malformed definitions through Packs.loadersWith and
 * captures the mod log with ModLog, so that each bad file is matched to its message and the totals
 * are checked.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import org.junit.jupiter.api.Test;

/** The {@code weapon_rolls}, {@code style_books} and {@code equipment_drops} data. */
class LootDataTest {
    @Test
    void packLoadsWeaponRollsStyleBooksAndDropPools() {
        try (Host host = Hosted.start(Packs.LOADERS)) {
            assertTrue(host.run("/combatstyles rolls").contains("roll_count[1]"));
            host.run("hold minecraft:iron_sword");
            assertTrue(host.run("/combatstyles roll").contains("command.combat_styles.rolled"));
            // The roll adds test:heavy to the inspect listing of the held sword.
            assertTrue(host.run("/combatstyles inspect").contains(" - test:heavy"));
            // the rare book holds the one style its pool lists
            host.run("hold minecraft:air");
            host.run("/combatstyles book rare");
            host.run("use");
            assertTrue(host.run("/combatstyles learned").contains("minecraft:iron_sword/0 x1"));
            // a file named after a rarity replaces that rarity's pool
            String pools = Packs.call(host, "loot.DropPools", "all").toString();
            assertTrue(pools.contains("combat_styles:rare=DropPool[chance=0.5, tables=[minecraft:chests/simple_dungeon]"), pools);
        }
    }

    @Test
    void badDefinitionsAreRejectedOrReported() {
        // The pack's own roll plus never and odd make the 3 loaded weapon rolls, while mode.json
        // is the one rejected. That is why /combatstyles rolls reports 3 at the end.
        try (ModLog log = ModLog.capture(); Host host = Hosted.start(Packs.loadersWith(
                "test/weapon_rolls/mode.json", "{\"mode\": \"shuffle\"}",
                "test/weapon_rolls/never.json", "{\"weight\": 0}",
                "test/weapon_rolls/odd.json", "{\"mode\": \"affix\", \"affixes\": [\"test:nope\"]}",
                "test/style_books/bad.json", "{\"rarity\": \"shiny\"}",
                "test/style_books/empty.json", "{}",
                "test/equipment_drops/bad.json", "{\"chance\": \"often\"}"))) {
            String text = log.text();
            assertTrue(text.contains("Unknown weapon roll mode 'shuffle', expected one of [append, replace, slot, affix]"), text);
            // A zero weight still loads, with only a warning that the roll will never be drawn.
            assertTrue(text.contains("Weapon roll test:never has weight <= 0 and will never be drawn"), text);
            assertTrue(text.contains("Weapon roll test:odd targets a random slot (affix mode)"), text);
            assertTrue(text.contains("Loaded 3 weapon roll definitions (1 rejected)"), text);
            // An unknown affix is reported on its own line; the roll is still counted among the
            // loaded ones.
            assertTrue(text.contains("weapon roll test:odd grants unknown affix test:nope"), text);
            assertTrue(text.contains("Style book test:empty has no pool and no categories"), text);
            assertTrue(text.contains("Rejected 1 invalid style book definitions"), text);
            assertTrue(text.contains("Loaded 1 drop pools (1 rejected)"), text);
            assertTrue(host.run("/combatstyles rolls").contains("roll_count[3]"));
        }
    }
}
