/*
 * Runs each /combatstyles inspection command against a host and compares the text it returns. That
 * text shows translation keys with their arguments in brackets, not translated words. One test
 * uses the commands pack and a held sword. Another starts on the example pack alone and checks the
 * error keys for missing data and bad arguments. The third learns copies of every style and checks
 * that the budget total adds progression to the weapon figure.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** The /combatstyles inspection commands, over a data pack with an affix, roll, custom style and equipment. */
class InspectionCommandsTest {
    static final Path PACK = Path.of("src/test/resources/commands");

    @Test
    void inspectionCommandsReportTheLoadedDataAndTheHeldWeapon() {
        try (Host host = Hosted.start(PACK)) {
            assertTrue(host.run("/combatstyles list").contains(
                    "sword: minecraft:iron_sword/0, minecraft:iron_sword/1, minecraft:iron_sword/2"));
            assertTrue(host.run("/combatstyles rolls").contains("command.combat_styles.roll_count[1]"));
            // Compared exactly, so an added custom style or a change in the indentation of its
            // entries fails here.
            assertEquals("heavy\n  lunge\n", host.run("/combatstyles custom_styles"));
            String affixes = host.run("/combatstyles affixes");
            assertTrue(affixes.startsWith("command.combat_styles.affix_header[2]"), affixes);
            assertTrue(affixes.contains(" - combat_styles:keen (rare, x1.5)"), affixes);
            host.run("hold iron_sword");
            // The header names the category and the style count, followed by one line per style;
            // the three lines below match the count of 3.
            assertEquals("command.combat_styles.inspect[Sword, 3]\n - minecraft:iron_sword/0\n - minecraft:iron_sword/1\n"
                    + " - minecraft:iron_sword/2\n", host.run("/combatstyles inspect"));
            String equipment = host.run("/combatstyles equipment");
            assertTrue(equipment.contains("command.combat_styles.equipment.definition[edge, 1, 1, 0, 0]"), equipment);
            assertTrue(equipment.contains("worn_entry[item.minecraft.iron_sword, edge]"), equipment);
            assertTrue(host.run("/combatstyles equipment edge")
                    .contains("equipment.group[command.combat_styles.equipment.reason_listed, 1, minecraft:iron_sword]"));
            assertTrue(host.run("/combatstyles learned").contains("learned keys: 0, variant records: 0"));
            // With nothing rolled or learned, the sum is the weapon figure alone, 46.00 + 0.00 +
            // 0.00 = 46.00. The spent figure of 13.50 is printed after the bar and takes no part
            // in the sum.
            assertTrue(host.run("/combatstyles budget").contains(
                    "weapon 46.00 + rolled 0.00 + progression 0.00 (0 styles) = 46.00  |  spent 13.50"));
            String enabled = host.run("/combatstyles debug enable"); // and the tick after it
            assertTrue(enabled.contains("command.combat_styles.debug_on") && enabled.contains("[CS]"), "debug notes print once enabled");
            assertTrue(host.run("/combatstyles debug disable").contains("command.combat_styles.debug_off"));
            // A tick that returns nothing shows that disable stopped the notes enable had turned
            // on.
            assertEquals("", host.run("tick"));
        }
    }

    @Test
    void missingDataAndBadArgumentsAreReportedAsErrors() {
        try (Host host = Hosted.start()) {
            // An empty hand and a held stick give the same unsupported error.
            assertEquals("error: command.combat_styles.unsupported\n", host.run("/combatstyles inspect"));
            host.run("hold stick");
            assertEquals("error: command.combat_styles.unsupported\n", host.run("/combatstyles inspect"));
            assertEquals("error: command.combat_styles.no_custom_styles\n", host.run("/combatstyles custom_styles"));
            assertEquals("error: command.combat_styles.no_affixes\n", host.run("/combatstyles affixes"));
            assertTrue(host.run("/combatstyles rolls").contains("roll_count[0]"));
            assertEquals("error: command.combat_styles.equipment.unknown[nope]\n", host.run("/combatstyles equipment nope"));
            // Only the prefix is checked: debug with no enable or disable argument must be an
            // error of some kind.
            assertTrue(host.run("/combatstyles debug").startsWith("error: "));
        }
    }

    @Test
    void learnedAndBudgetCountLearnedCopiesAndProgression() {
        try (Host host = Hosted.start()) {
            host.run("hold iron_sword");
            // Two copies of each sword style give three learned keys with no variant records, and
            // iron_sword/2 shows x2.
            host.run("/combatstyles learnall @s 2");
            String learned = host.run("/combatstyles learned");
            assertTrue(learned.startsWith("learned keys: 3, variant records: 0"), learned);
            assertTrue(learned.contains("  minecraft:iron_sword/2 x2 [no variant record]"), learned);
            String budget = host.run("/combatstyles budget");
            // The pattern fixes the weapon, rolled, style count and spent parts. It requires a
            // positive progression with two decimals and leaves the total free, because neither
            // number is fixed by the test.
            assertTrue(budget.matches("weapon 46\\.00 \\+ rolled 0\\.00 \\+ progression ([1-9]\\d*\\.\\d\\d) \\(3 styles\\) = "
                    + "(\\d+\\.\\d\\d)  \\|  spent 13\\.50\\n"), budget);
            // The (?s) flag lets .* run across the trailing newline, so each replaceAll leaves
            // only the captured number.
            double progression = Double.parseDouble(budget.replaceAll("(?s).*progression (\\S+) .*", "$1"));
            double total = Double.parseDouble(budget.replaceAll("(?s).*= (\\S+) .*", "$1"));
            // The tolerance of 0.011 lets the printed total differ by one in its last decimal
            // place from 46 plus the printed progression, since each is rounded to two places on
            // its own.
            assertEquals(46.0 + progression, total, 0.011);
        }
    }
}
