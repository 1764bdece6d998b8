/*
 * Plays the creative loot menu through simulated keys, clicks and typing, then checks the config
 * directory for the JSON files the server writes or deletes. The first test builds a style book in
 * the tree editor and shows that a non-numeric value keeps the edit box open and saves nothing. It
 * then saves the number 5 and removes the book. The second test checks that the menu opens only in
 * creative and refuses a blank or taken id. It creates one definition in each of four editors,
 * then edits, resets and re-edits an equipment override. Every step relies on the screen the
 * previous one left open, so the commands cannot be reordered.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Key J (creative) opens the loot menu; its editors save definitions through the server and remove them. */
class LootMenuTest {
    /**
     * The tests rely on this pack for the book test:rare and the equipment Test Blade.
     */
    static final Path PACK = Path.of("src/test/resources/client");

    @Test
    void styleBookIsCreatedInTheTreeEditorSavedByTheServerAndRemoved() throws IOException {
        Path config = Files.createTempDirectory("config");
        // The typed name mine is saved under the combat_styles namespace, in the style_books
        // folder of the temporary config.
        Path saved = config.resolve("combat_styles/style_books/combat_styles/mine.json");
        try (Host host = Hosted.start(config, PACK)) {
            host.run("gamemode creative");
            host.run("key J");
            host.run("click screen.combat_styles.loot_menu_books");
            host.run("click screen.combat_styles.content_new");
            host.run("type mine");
            host.run("key enter");
            host.run("press Max Attacks"); // opens the value box on the row
            host.run("key backspace");
            host.run("type x");
            host.run("click screen.combat_styles.apply"); // no number: the box stays open, nothing is saved
            // A rejected value must leave no file behind.
            assertFalse(Files.exists(saved));
            host.run("key backspace");
            host.run("type 5");
            host.run("key enter");
            host.run("click screen.combat_styles.apply");
            assertTrue(Files.readString(saved).contains("\"max_attacks\": 5"), Files.readString(saved));
            // The saved book shows in the list under the display name Mine.
            assertTrue(host.run("screen").contains("\"Mine\""));

            host.run("press x"); // the row's remove box
            assertFalse(Files.exists(saved));
            // Only the config file is deleted; the pack's book remains, leaving one entry.
            assertTrue(host.run("screen").contains("content_count[1]")); // the data pack's book stays
        }
    }

    @Test
    void otherEditorsSaveWhatTheServerWritesAndRefuseBadInput() throws IOException {
        Path config = Files.createTempDirectory("config");
        try (Host host = Hosted.start(config, PACK)) {
            host.run("key J");
            assertEquals("no screen open\n", host.run("screen")); // creative only
            host.run("gamemode creative");
            host.run("key J");
            host.run("click screen.combat_styles.loot_menu_books");
            host.run("click screen.combat_styles.content_new");
            host.run("key enter");
            // Enter on an empty line shows an error whose key starts with definition_nee; the
            // check matches only that start.
            assertTrue(host.run("screen").contains("definition_nee")); // no id typed (the line is trimmed)
            host.run("type test:rare");
            host.run("key enter");
            assertTrue(host.run("screen").contains("definition_exi")); // the data pack's book
            host.run("key escape");
            // Two escapes leave the id prompt and the books editor, so the loop below starts from
            // the loot menu.
            host.run("key escape");

            // Each pair is a menu button suffix and the config folder its saves go to; the
            // one-letter id t is saved under the combat_styles namespace.
            for (String[] editor : new String[][] {{"rolls", "weapon_rolls"}, {"abilities", "summon_abilities"},
                    {"crits", "crit_groups"}, {"drops", "equipment_drops"}}) {
                host.run("click screen.combat_styles.loot_menu_" + editor[0]);
                host.run("click screen.combat_styles.content_new");
                host.run("type t");
                host.run("key enter");
                host.run("click screen.combat_styles.apply");
                // gui.back returns to the loot menu, so the next pair's button is on screen.
                host.run("click gui.back");
                assertTrue(Files.exists(config.resolve("combat_styles/" + editor[1] + "/combat_styles/t.json")), editor[1]);
            }

            host.run("click screen.combat_styles.loot_menu_equipment");
            host.run("press Test Blade");
            host.run("press burn");
            host.run("press effect_row_cooldown"); // the cooldown's tree editor: ticks 100
            // The minus step lowers the cooldown's 100 ticks to 99, the value checked in the file.
            host.run("press -");
            host.run("click screen.combat_styles.apply");
            host.run("click screen.combat_styles.apply");
            // One apply per open editor, innermost first, before the override file is written.
            host.run("click screen.combat_styles.apply");
            Path override = config.resolve("combat_styles/equipment_overrides/test_blade.json");
            assertTrue(Files.readString(override).contains("\"cooldown\": 99"), Files.readString(override));
            host.run("press Test Blade");
            // Reset deletes the override file.
            host.run("click screen.combat_styles.equipment_reset");
            assertFalse(Files.exists(override));

            host.run("press Test Blade");
            host.run("press burn");
            host.run("press burn"); // the name box, the caret amid the name
            host.run("key right");
            host.run("key right");
            // The caret moves and four characters are erased, so the effect's name becomes the
            // typed effect2.
            for (int i = 0; i < 4; i++) host.run("key backspace");
            host.run("type effect2");
            host.run("click screen.combat_styles.apply");
            // The added effect is named effect3 because effect2 is now taken.
            host.run("click screen.combat_styles.equipment_add_effect"); // one effect: "effect2" is taken
            host.run("click screen.combat_styles.apply");
            host.run("click screen.combat_styles.apply");
            String kept = Files.readString(override);
            // The saved override holds the new effect3 and still contains ignite.
            assertTrue(kept.contains("\"effect3\"") && kept.contains("\"ignite\""), kept);
        }
    }
}
