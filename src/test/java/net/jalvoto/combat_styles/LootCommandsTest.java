/*
 * Exercises the roll, roll_clear and book commands on the commands pack and checks their replies,
 * the inspect listing, the tooltip and the budget. ROLLED is the inspect output expected after any
 * roll: the three sword styles plus two more copies of iron_sword/2, five in all.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import org.junit.jupiter.api.Test;

/** Roll, roll_clear and book, over the test pack's sword roll and rare book. */
class LootCommandsTest {
    private static final String ROLLED = "command.combat_styles.inspect[Sword, 5]\n - minecraft:iron_sword/0\n"
            + " - minecraft:iron_sword/1\n - minecraft:iron_sword/2\n - minecraft:iron_sword/2\n - minecraft:iron_sword/2\n";

    @Test
    void rollAppliesAWeaponRollAndBookGivesARolledBook() {
        try (Host host = Hosted.start(InspectionCommandsTest.PACK)) {
            // With the hand empty, the rolled book is given into it, so the tooltip read next is
            // the book's.
            assertEquals("command.combat_styles.book_given[rare]\n", host.run("/combatstyles book rare"));
            String book = host.run("tooltip");
            assertTrue(book.contains("\"item.combat_styles.style_book_rare\""), book);
            assertTrue(book.contains("\"+ One-Handed Horizontal Slash Left\""), book);

            host.run("hold iron_sword");
            assertEquals("command.combat_styles.rolled\n", host.run("/combatstyles roll"));
            assertEquals(ROLLED, host.run("/combatstyles inspect"));
            assertTrue(host.run("tooltip").contains("\"item.minecraft.iron_sword \u25c8\""), "rolled weapons get the gem");
            // The rolled part of the budget is 32.75 once the roll is applied.
            assertTrue(host.run("/combatstyles budget").contains("rolled 32.75"));
            assertEquals("command.combat_styles.rolled\n", host.run("/combatstyles roll"));
            // A second roll still lists five styles, not seven, because it replaces the first roll
            // instead of adding to it.
            assertEquals(ROLLED, host.run("/combatstyles inspect"), "a new roll replaces the old one");
            assertEquals("command.combat_styles.roll_cleared\n", host.run("/combatstyles roll_clear"));
            // After the clear the count is back to 3 and the name is shown without the gem.
            assertTrue(host.run("/combatstyles inspect").startsWith("command.combat_styles.inspect[Sword, 3]"));
            assertTrue(host.run("tooltip").contains("\"item.minecraft.iron_sword\""));
        }
    }

    @Test
    void rollsAndBooksRefuseWhatTheyCannotUse() {
        try (Host host = Hosted.start(InspectionCommandsTest.PACK)) {
            // An empty hand and a stick both give not_a_weapon.
            assertEquals("error: command.combat_styles.not_a_weapon\n", host.run("/combatstyles roll"));
            host.run("hold stick");
            assertEquals("error: command.combat_styles.not_a_weapon\n", host.run("/combatstyles roll"));
            assertEquals("error: command.combat_styles.unknown_rarity[bogus]\n", host.run("/combatstyles book bogus"));
            host.run("hold air");
            // epic is an accepted rarity, so a book is given, but with no epic definition it shows
            // the empty book name.
            assertEquals("command.combat_styles.book_given[epic]\n", host.run("/combatstyles book epic"));
            assertTrue(host.run("tooltip").contains("\"item.combat_styles.style_book.empty\""), "no epic book is defined");
        }
        // The example pack has no weapon rolls, so rolling a held sword reports no_rolls.
        try (Host host = Hosted.start()) {
            host.run("hold iron_sword");
            assertEquals("error: command.combat_styles.no_rolls\n", host.run("/combatstyles roll"));
        }
    }
}
