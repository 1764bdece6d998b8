/*
 * Drives a hosted game through text commands to check three things. The loot functions attach a
 * rolled style sequence to generated swords and style items. Weapon rolls apply only to the table
 * they name and skip drops authored with roll false. Crafting rolls a sword only when the config
 * file enables it. Each test opens its own Host in try-with-resources, so the game closes even
 * when an assertion fails, and the helper loot parses the output.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The loot functions, weapon rolls and equipment drops on loot tables, crafted-weapon rolls. */
class LootFunctionsTest {
    /**
     * Prefix of the component text that a rolled sword's stack shows; the tests use contains, so
     * the rest of the sequence may vary.
     */
    private static final String ROLLED = "combat_styles:rolled_sequence=Optional[StyleSequence[name=Rolled Thrust";

    /** The stacks a loot table gives, one line each. */
    private static List<String> loot(Host host, String table) {
        String out = host.run("loot " + table);
        assertTrue(out.startsWith("loot " + table + ":"), out);
        // The first line is the header checked above, so index 0 of the result is the table's
        // first stack.
        return out.lines().skip(1).toList();
    }

    @Test
    void lootTableNamingTheFunctionsParsesAndGenerates() {
        try (Host host = Hosted.start(ItemUseTest.PACK)) {
            List<String> plain = loot(host, "items:chests/plain");
            assertTrue(plain.get(1).contains("minecraft:iron_sword") && plain.get(1).contains(ROLLED), plain.toString());
            String style = loot(host, "items:chests/cache").get(1);
            // Either outcome passes: a common style book of iron_sword/2, or a style page whose id
            // starts with the iron sword's prefix, so whichever item the table yields the test
            // holds.
            assertTrue(style.contains("combat_styles:style_book_common") && style.contains("styleId=minecraft:iron_sword/2")
                    || style.contains("combat_styles:style_page") && style.contains("combat_styles:style_id=Optional[minecraft:iron_sword/"), style);
        }
    }

    @Test
    void weaponRollsFollowTheirTablesAndSkipAuthoredDrops() {
        try (Host host = Hosted.start(ItemUseTest.PACK)) {
            // The roll names only items:chests/cache: a sword from another table stays plain.
            assertTrue(loot(host, "items:chests/plain").get(0).endsWith("{}"));
            List<String> cache = loot(host, "items:chests/cache");
            // Four stacks in a fixed order: the table's own sword, an entry at index 1 not checked
            // here, a rolled equipment drop and an authored drop.
            assertEquals(4, cache.size(), cache.toString());
            assertTrue(cache.get(0).contains(ROLLED), "the table's own sword");
            assertTrue(cache.get(2).contains("minecraft:iron_sword") && cache.get(2).contains(ROLLED), "a rolled equipment drop");
            assertTrue(cache.get(3).contains("minecraft:iron_sword") && cache.get(3).endsWith("{}"), "an authored drop (roll: false)");
            assertTrue(host.run("loot items:chests/missing").contains("error: unknown loot table"));
        }
    }

    @Test
    void craftedWeaponsRollOnlyWhenConfigured() throws IOException {
        try (Host host = Hosted.start(ItemUseTest.PACK)) {
            host.run("craft minecraft:iron_sword");
            // With no config file the crafted sword reports three styles.
            assertTrue(host.run("/combatstyles inspect").contains("inspect[Sword, 3]"));
        }
        Path config = Files.createTempDirectory("config");
        Files.createDirectories(config.resolve("combat_styles"));
        // The same craft under this config leaves exactly one style, minecraft:iron_sword/2.
        Files.writeString(config.resolve("combat_styles/combat_styles.json"), "{\"rollCraftedWeapons\": true}");
        try (Host host = Hosted.start(config, ItemUseTest.PACK)) {
            host.run("craft minecraft:iron_sword");
            assertTrue(host.run("/combatstyles inspect").contains("inspect[Sword, 1]\n - minecraft:iron_sword/2"));
        }
    }
}
