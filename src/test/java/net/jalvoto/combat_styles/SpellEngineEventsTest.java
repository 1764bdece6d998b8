/*
 * Checks two Spell Engine events against the spell_events pack. In the first test, a passive spell
 * granted by the held iron sword poisons the struck zombie. In the second, evasion granted by the
 * held diamond refuses a hurt, puts blindness on the zombie and gives the player the speed reward
 * of a Pufferfish's Skills skill.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Spell Engine's events as its stand-in fires them: a passive spell an equipment file grants (the iron
 * sword's gameplay:venom on melee impact), and evasion from the evasion chance another file grants (the
 * diamond's, with gameplay:riposte on EVASION) reaching a Pufferfish's Skills reward on the evasion event.
 */
class SpellEngineEventsTest {
    private static final Path PACK = Path.of("src/test/resources/gameplay/spell_events");

    @Test
    void aGrantedPassiveFiresOnMeleeImpact() {
        try (Host host = Hosted.start(PACK)) {
            host.run("hold iron_sword");
            host.run("tick 2"); // the grants, then the spells gathered from them
            host.run("spawn zombie noai");
            host.run("attack");
            String status = host.run("status");
            // Only the player's unchanged health and the poison effect are checked; the zombie's
            // health value is not.
            assertTrue(status.contains("player health 20.0\nminecraft:zombie #3 health") && status.contains("effect minecraft:poison"), status);
        }
    }

    @Test
    void anEvadedHurtFiresTheEvasionEventAndTrigger() {
        try (Host host = Hosted.start(PACK)) {
            host.run("/puffish_skills skills unlock @s test:tree dodge"); // its reward: speed on the evasion event
            host.run("hold diamond");
            // Two ticks let the grants and then their spells take effect, as in the first test.
            host.run("tick 2");
            host.run("spawn zombie noai");
            String hurt = host.run("hurt");
            // The hurt is refused, so health stays at 20.0.
            assertTrue(hurt.contains("hit player: health 20.0 -> health 20.0 (refused)"), hurt);
            String status = host.run("status");
            assertTrue(status.contains("player health 20.0 effect minecraft:speed"), status);          // the reward
            assertTrue(status.contains("minecraft:zombie #3 health 20.0 effect minecraft:blindness"), status); // the trigger
        }
    }
}
