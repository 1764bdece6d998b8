/*
 * Drives the mod's config screen through the host's input commands. The tests open it with
 * modmenu, narrow the list with the search box and press or click labelled widgets. They then
 * check either what reached combat_styles.json on disk or what the screen dump shows. Changes
 * reach the file only on save or done, and cancel with a pending change asks first. The HUD test
 * reads the anchor and offsets the screen reports after each drag and key nudge.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Mod Menu's config screen changes, saves and resets settings, and places the cooldown HUD. */
class ConfigScreenTest {
    /**
     * Client pack shared with CustomizerTest, which uses the same path.
     */
    static final Path PACK = Path.of("src/test/resources/client");

    /**
     * Reads the settings file as raw text, so the tests match exact key and value spelling,
     * including a trailing comma.
     */
    private static String settings(Path config) throws IOException {
        return Files.readString(config.resolve("combat_styles/combat_styles.json"));
    }

    /**
     * Clicks the search box to focus it and then types. Later presses and clicks rely on the
     * search having left their widget visible.
     */
    private static void search(Host host, String words) {
        host.run("click screen.combat_styles.config.search");
        host.run("type " + words);
    }

    @Test
    void toggledSettingIsSavedThenResetToItsDefault() throws IOException {
        Path config = Files.createTempDirectory("config");
        try (Host host = Hosted.start(config, PACK)) {
            host.run("modmenu");
            search(host, "debug");
            // Pressing the button labelled off turns debug logging on, as the saved true shows.
            host.run("press screen.combat_styles.config.off");
            host.run("click screen.combat_styles.config.save");
            assertTrue(settings(config).contains("\"debugLogging\": true"));

            host.run("modmenu");
            search(host, "debug");
            // The reset in this second session returns the saved true to the default false.
            host.run("click screen.combat_styles.config.reset"); // resets what the search shows
            host.run("click screen.combat_styles.config.save");
            assertTrue(settings(config).contains("\"debugLogging\": false"));
        }
    }

    @Test
    void typedValuesAreCheckedAndUnsavedChangesCanBeDiscarded() throws IOException {
        Path config = Files.createTempDirectory("config");
        try (Host host = Hosted.start(config, PACK)) {
            host.run("modmenu");
            search(host, "maxAttacksPer");
            host.run("click maxAttacksPerSequence");
            host.run("key backspace");
            host.run("key backspace");
            host.run("type 0");
            host.run("click screen.combat_styles.config.save");
            // A typed 0 is not refused but clamped to the least allowed value when saved.
            assertTrue(settings(config).contains("\"maxAttacksPerSequence\": 1,")); // clamped to the least

            host.run("modmenu");
            search(host, "maxAttacksPer");
            host.run("click maxAttacksPerSequence");
            host.run("type x"); // "1x" is no number: the old value stays
            assertTrue(host.run("screen").contains("field \"maxAttacksPerSequence\" = \"1x\""));
            host.run("click screen.combat_styles.config.save");
            assertTrue(settings(config).contains("\"maxAttacksPerSequence\": 1,"));

            host.run("modmenu");
            search(host, "debug");
            host.run("press screen.combat_styles.config.off");
            // Cancel with a pending change opens the unsaved-changes prompt instead of closing.
            // Discard then drops the change, so the reopened screen still shows off.
            host.run("click screen.combat_styles.config.cancel");
            assertTrue(host.run("screen").contains("UnsavedChangesScreen"));
            host.run("click screen.combat_styles.unsaved_changes.discard");
            host.run("modmenu");
            search(host, "debug");
            assertTrue(host.run("screen").contains("screen.combat_styles.config.off"));
        }
    }

    @Test
    void optionsAreGroupedByTheFirstWrittenKeyword() {
        try (Host host = Hosted.start(PACK)) {
            host.run("modmenu");
            search(host, "budgetper"); // "budget" is written before "style"
            // The label joins the group name and the option's title with a middle dot.
            assertTrue(host.run("screen").contains("\"Budget · Budget Per Style\""));
            host.run("modmenu");
            search(host, "maxloot"); // "affix" is written before "loot"
            assertTrue(host.run("screen").contains("\"Affixes · Max Loot Affixes\""));
        }
    }

    @Test
    void hudIsDraggedSnappedNudgedAndItsPlaceSaved() throws IOException {
        Path config = Files.createTempDirectory("config");
        try (Host host = Hosted.start(config, PACK)) {
            host.run("modmenu");
            search(host, "hud_move");
            host.run("press screen.combat_styles.hud_move");
            host.run("drag 12 12 150 100"); // grabbed 4 px inside its top-left at 8,8
            // The reported anchor after the drag is center with an offset. Each arrow key then
            // moves it one pixel, from -48,-2 to -47,-1.
            assertTrue(host.run("screen").contains("hud_anchor[center, -48, -2]"));
            host.run("key right");
            host.run("key down");
            assertTrue(host.run("screen").contains("hud_anchor[center, -47, -1]"));
            host.run("drag 150 100 1000 1000"); // past the corner: clamped and snapped to it
            host.run("key left"); // one pixel off the edge snaps back
            assertTrue(host.run("screen").contains("hud_anchor[bottom_right, 0, 0]"));
            // Done saves the HUD's place: the bottom_right anchor and the zero offsets appear in
            // the settings file.
            host.run("click gui.done");
            String saved = settings(config);
            assertTrue(saved.contains("\"cooldownHudAnchor\": \"bottom_right\"") && saved.contains("\"cooldownHudOffsetX\": 0,"), saved);
        }
    }
}
