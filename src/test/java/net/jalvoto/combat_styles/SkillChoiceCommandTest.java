/*
 * Exercises /skillchoice against the players pack, where unlocking a skill gives the player a
 * choice between two options. The first test lists the choice and switches it, checking that the
 * granted style is removed a tick later. The second test checks each refusal in turn: no choice
 * yet, unknown names, the swap cooldown and recent combat. The tick counts are chained, so each
 * check depends on the time the steps before it used.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * /skillchoice over a choice a Pufferfish's Skills skill of the pack declares ("stance": blade grants
 * minecraft:iron_sword/0, guard grants nothing; 100 ticks between swaps, none in combat).
 */
class SkillChoiceCommandTest {
    private static final Path PACK = Path.of("src/test/resources/players");

    /** Unlocks the pack's test:tree skill "stance", whose reward is the choice, as Pufferfish's Skills' screen does. */
    private static void unlockStance(Host host) {
        assertTrue(host.run("/puffish_skills skills unlock @s test:tree stance").contains("Unlocked skill stance"));
        // A player counts as in combat for the first 100 ticks of their life (its age against last-hurt time 0).
        host.run("tick 100");
    }

    @Test
    void listsTheChoiceAndSwitchingSwapsTheGrantedStyle() throws Exception {
        try (Host host = Hosted.start(PACK)) {
            unlockStance(host);
            // The entry lists the choice, its current option, then every option.
            assertTrue(host.run("/skillchoice").contains("command.combat_styles.skillchoice.entry[stance, blade, blade, guard]"));
            assertTrue(host.run("/combatstyles learned").contains("minecraft:iron_sword/0 x1"));

            assertTrue(host.run("/skillchoice stance guard").contains("command.combat_styles.skillchoice.changed[stance, guard]"));
            // The granted style is taken away on the next tick, not by the command itself.
            host.run("tick");
            assertTrue(host.run("/combatstyles learned").contains("learned keys: 0"));
            assertTrue(host.run("/skillchoice").contains("command.combat_styles.skillchoice.entry[stance, guard, blade, guard]"));
        }
    }

    @Test
    void noChoiceUnknownNamesCooldownAndCombatRefuse() throws Exception {
        try (Host host = Hosted.start(PACK)) {
            assertTrue(host.run("/skillchoice").contains("error: command.combat_styles.skillchoice.none"));
            unlockStance(host);
            assertTrue(host.run("/skillchoice posture guard").contains("error: command.combat_styles.skillchoice.unknown_choice[posture]"));
            assertTrue(host.run("/skillchoice stance axe").contains("error: command.combat_styles.skillchoice.unknown_option[axe, stance]"));

            host.run("/skillchoice stance guard");
            host.run("tick 40");
            // Only 40 of the 100 ticks have passed since the swap, so switching back is refused.
            assertTrue(host.run("/skillchoice stance blade").contains("error: command.combat_styles.skillchoice.cooldown[stance, 2]"));
            // Picking the current option reports unchanged rather than a cooldown error.
            assertTrue(host.run("/skillchoice stance guard").contains("command.combat_styles.skillchoice.unchanged[stance, guard]"));

            // Another 60 ticks end the cooldown, so the next refusal comes from combat alone.
            host.run("tick 60");
            host.run("hold iron_sword");
            host.run("spawn minecraft:zombie noai");
            host.run("attack");
            assertTrue(host.run("/skillchoice stance blade").contains("error: command.combat_styles.skillchoice.in_combat[stance]"));
            // 100 ticks after the attack the player no longer counts as in combat, and the swap
            // succeeds.
            host.run("tick 100");
            assertTrue(host.run("/skillchoice stance blade").contains("command.combat_styles.skillchoice.changed[stance, blade]"));
        }
    }
}
