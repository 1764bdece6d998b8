package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Key K opens the customizer; the picked styles and affixes end up on the held weapon on the server. */
class CustomizerTest {
    static final Path PACK = Path.of("src/test/resources/client");

    @Test
    void pickedStyleAndAffixAreStoredOnTheHeldWeapon() {
        try (Host host = Hosted.start(PACK)) {
            host.run("/combatstyles learnall @s 2");
            host.run("hold iron_sword");
            host.run("key K");
            host.run("press One-Handed Thrust"); // the library row: adds a fourth slot
            host.run("click screen.combat_styles.apply");
            assertEquals("no screen open\n", host.run("screen"));
            String inspect = host.run("/combatstyles inspect");
            assertTrue(inspect.contains("inspect[Sword, 4]") && inspect.indexOf("iron_sword/2") != inspect.lastIndexOf("iron_sword/2"), inspect);
            assertTrue(host.run("/combatstyles budget").contains("spent 21.75"));

            host.run("gamemode creative"); // creative lists every affix in the picker
            host.run("key K");
            host.run("press +"); // slot 1's affix button
            host.run("press Keen");
            host.run("click screen.combat_styles.confirm");
            host.run("click screen.combat_styles.apply");
            // test:keen's cost modifier 1.5 raises slot 1 from 4 to 6 in the server's count
            assertTrue(host.run("/combatstyles budget").contains("spent 23.75"));
            host.run("key K");
            assertTrue(host.run("screen").contains("\"Keen One-Handed"));
        }
    }

    @Test
    void valueTypedIntoTheAffixTuningIsKeptByItsApply() {
        try (Host host = Hosted.start(PACK)) {
            openTuning(host, "Keen");
            host.run("press 1.5"); // the cost modifier's value
            host.run("key backspace");
            host.run("key backspace");
            host.run("key backspace");
            host.run("type 2"); // no Enter
            host.run("click screen.combat_styles.apply");
            host.run("press Keen");
            host.run("click screen.combat_styles.confirm");
            host.run("click screen.combat_styles.apply");
            // slot 1 costs 4 x 2: 8 + 4 + 5.5
            assertTrue(host.run("/combatstyles budget").contains("spent 17.50"));
        }
    }

    /** In creative with the iron sword, opens the picker and right-clicks the affix's row (its
     *  tuning screen); returns the row's position as "x y". */
    private static String openTuning(Host host, String affix) {
        host.run("/combatstyles learnall @s 2");
        host.run("hold iron_sword");
        host.run("gamemode creative");
        host.run("key K");
        Matcher row = Pattern.compile("text @(\\d+),(\\d+) \\S+ \"" + affix + "\"").matcher(host.run("press +") + host.run("screen"));
        assertTrue(row.find());
        String at = row.group(1) + " " + row.group(2);
        host.run("press " + at + " 1"); // right-click: the tuning screen
        return at;
    }

    @Test
    void tunedAffixRowShowsItsChangedEffect() {
        try (Host host = Hosted.start(Path.of("src/test/resources/gameplay/combat"))) {
            String row = openTuning(host, "Ignite");
            Matcher lower = Pattern.compile("field_chance\"\n.*\n  text @(\\d+),(\\d+) \\S+ \"-\"").matcher(host.run("screen"));
            assertTrue(lower.find());
            host.run("press " + lower.group(1) + " " + lower.group(2)); // chance 1 -> 0.95
            host.run("click screen.combat_styles.apply");
            host.run("hover " + row);
            String tooltip = host.run("screen");
            // the ignite line shows its untuned text, an arrow, then the tuned one with its chance
            assertTrue(tooltip.contains("\u2192") && tooltip.contains("effect.chanc"), tooltip);
        }
    }

    @Test
    void learnedAffixedPageIsUsableInSurvival() {
        try (Host host = Hosted.start(PACK)) {
            host.run("/combatstyles give @s minecraft:iron_sword/2");
            host.run("/combatstyles apply_affix test:keen");
            host.run("use"); // learned as minecraft:iron_sword/2@test:keen
            host.run("gamemode survival");
            host.run("hold iron_sword");
            Matcher plus = Pattern.compile("text @(\\d+),(\\d+) \\S+ \"\\+\"").matcher(host.run("key K") + host.run("screen"));
            assertTrue(plus.find() && plus.find() && plus.find()); // slot 3's affix button: the thrust
            host.run("press " + (Integer.parseInt(plus.group(1)) + 2) + " " + (Integer.parseInt(plus.group(2)) + 4));
            host.run("press Keen");
            host.run("click screen.combat_styles.confirm");
            String applied = host.run("click screen.combat_styles.apply");
            // slot 3 costs 5.5 x 1.5: 4 + 4 + 8.25
            assertTrue(!applied.contains("entries_dropped") && host.run("/combatstyles budget").contains("spent 16.25"), applied);
        }
    }

    @Test
    void refusedPicksAndAppliesLeaveTheWeaponAsItWas() {
        try (Host host = Hosted.start(PACK)) {
            host.run("hold iron_sword");
            host.run("key K");
            host.run("press One-Handed Thrust"); // nothing learned yet
            assertTrue(host.run("screen").contains("screen.combat_styles.no_copies[0]"));
            host.run("press x"); // removes slot 1: two left, below the weapon's three
            host.run("click screen.combat_styles.apply");
            assertTrue(host.run("screen").contains("screen.combat_styles.below_minimum[3, 2]"));
            host.run("key escape");

            host.run("/combatstyles learnall @s 2");
            host.run("/combatstyles slot_limit 3"); // also lowers the budget below the thrust's cost
            host.run("key K");
            host.run("press One-Handed Thrust");
            assertTrue(host.run("screen").contains("screen.combat_styles.too_expensive"));
            host.run("key escape");

            host.run("/combatstyles lock");
            host.run("key K");
            host.run("press x");
            host.run("click screen.combat_styles.apply");
            String screen = host.run("screen"); // still open, with the toast under the locked header
            assertTrue(screen.startsWith("screen CustomizerScreen") && screen.split("item_locked").length == 3, screen);
            assertTrue(host.run("/combatstyles inspect").contains("inspect[Sword, 3]"));
        }
    }

    @Test
    void ctrlFFocusesTheSearchAndHeldAltShowsTheShortcuts() {
        try (Host host = Hosted.start(PACK)) {
            host.run("hold iron_sword");
            host.run("key K");
            host.run("key tab"); // the other hand: the footer's slot button follows
            assertTrue(host.run("screen").contains("PanelButton \"screen.combat_styles.off_hand\""));
            host.run("key ctrl+F");
            host.run("type Thrust");
            String screen = host.run("screen");
            assertTrue(screen.contains("= \"Thrust\" (focused)") && !screen.contains("screen.combat_styles.shortcuts"), screen);
            host.run("modifiers alt");
            assertTrue(host.run("screen").contains("\"screen.combat_styles.shortcuts\""));
        }
    }
}
