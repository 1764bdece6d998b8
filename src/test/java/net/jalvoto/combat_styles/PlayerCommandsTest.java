/*
 * Runs the player commands against a default hosted game and checks the replies, the learned
 * counts and the inventory. The first test follows one player through give, using pages, learnall,
 * forgetall and giveall. The second checks the 64-copy cap and the argument errors. The third
 * checks command completion.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import org.junit.jupiter.api.Test;

/** /combatstyles give, giveall, learnall and forgetall on players. */
class PlayerCommandsTest {
    @Test
    void givePagesTeachLearnallAddsCopiesForgetallClears() {
        try (Host host = Hosted.start()) {
            // A count of 2 gives a stack of two pages.
            assertTrue(host.run("/combatstyles give @s iron_sword/1 2").contains("command.combat_styles.given[minecraft:iron_sword/1, 1]"));
            host.run("use");
            host.run("use");
            // Each use consumes one page, so the third use finds an empty hand.
            assertTrue(host.run("use").contains("error: nothing held"), "exactly two pages were given");
            assertTrue(host.run("/combatstyles learned").contains("minecraft:iron_sword/1 x2"));

            // learnall adds three copies to what is already learned: iron_sword/1 goes from 2 to
            // 5.
            assertTrue(host.run("/combatstyles learnall Player 3").contains("command.combat_styles.learned_all[3, 1]"));
            String learned = host.run("/combatstyles learned");
            assertTrue(learned.contains("learned keys: 3") && learned.contains("minecraft:iron_sword/0 x3")
                    && learned.contains("minecraft:iron_sword/1 x5"), learned);

            assertTrue(host.run("/combatstyles forgetall @s").contains("command.combat_styles.forgot_all[1]"));
            assertTrue(host.run("/combatstyles learned").contains("learned keys: 0"));

            assertTrue(host.run("/combatstyles giveall @s").contains("command.combat_styles.given_all[3, 1]"));
            String inventory = host.run("inventory");
            // One page lands in slot 2 and slot 3 stays empty.
            assertTrue(inventory.contains("slot 2: 1 combat_styles:style_page") && !inventory.contains("slot 3"), inventory);
        }
    }

    @Test
    void copiesCapAndBadArgumentsAreRefused() {
        try (Host host = Hosted.start()) {
            host.run("/combatstyles learnall @s 64");
            // A further learnall on top of 64 copies leaves the count at 64.
            host.run("/combatstyles learnall @s");
            assertTrue(host.run("/combatstyles learned").contains("minecraft:iron_sword/2 x64"), "64 copies at most");

            assertTrue(host.run("/combatstyles give @s minecraft:iron_sword/9").contains("error: command.combat_styles.unknown_style[minecraft:iron_sword/9]"));
            // Brigadier's integer bounds refuse the counts 65 and 0 before the command runs.
            assertTrue(host.run("/combatstyles give @s iron_sword/0 65").contains("error: Integer must not be more than 64"));
            assertTrue(host.run("/combatstyles learnall @s 0").contains("error: Integer must not be less than 1"));
            assertTrue(host.run("/combatstyles give Nobody iron_sword/0").contains("error: No player was found"));
            // Every refused command above left the inventory empty.
            assertTrue(host.run("inventory").isEmpty(), "nothing was given");
        }
    }

    @Test
    void completionListsStyleIds() {
        try (Host host = Hosted.start()) {
            // Suggestions for the style argument list the three sword styles in order, one per
            // line.
            assertEquals("minecraft:iron_sword/0\nminecraft:iron_sword/1\nminecraft:iron_sword/2\n", host.run("complete /combatstyles give @s "));
            assertEquals("give\ngiveall\n", host.run("complete /combatstyles gi"));
        }
    }
}
