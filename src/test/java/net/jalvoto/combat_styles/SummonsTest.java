/*
 * Drives a hosted game through text commands sent to host.run, using the summons pack: hold an
 * iron sword, roll it, spawn zombies with noai, attack, wait some ticks, and read the status
 * output. Regexes and the two helpers at the end pull entity numbers and health values out of that
 * text. One test follows a raised ally through the focus and recall keys. The other kills a
 * skeleton and then two zombies and counts the allies after each kill.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * A kill with a raise_dead affix raises the victim as an ally (synced to the client as the
 * player's), which the focus key sends at a target (its passive from summon_abilities marks it)
 * and the recall key calls off.
 */
class SummonsTest {
    private static final Path PACK = Path.of("src/test/resources/gameplay/summons");
    /**
     * Matches a zombie status line at full health 20.0 and captures its entity number, so a raised
     * ally counts while a killed zombie at 0.0 does not.
     */
    private static final Pattern ZOMBIE = Pattern.compile("minecraft:zombie #(\\d+) health 20\\.0 at");

    @Test
    void raisedAllyIsOwnedFocusesWithItsAbilityAndIsRecalled() {
        try (Host host = Hosted.start(PACK)) {
            host.run("hold iron_sword");
            // The roll comes after holding the sword and before any kill, because the raise comes
            // from an affix on the weapon.
            host.run("/combatstyles roll");
            host.run("spawn zombie noai");
            host.run("tick 20");
            // The first swing must bring the zombie to 0.0; otherwise no kill happens and nothing
            // rises.
            assertTrue(host.run("attack").contains("-> health 0.0"));
            // Waiting 25 ticks gives the raise time to happen before status is read.
            host.run("tick 25");
            Matcher raised = ZOMBIE.matcher(host.run("status"));
            assertTrue(raised.find(), "no ally raised");
            // The client knows the ally is the player's, so its swing passes it over.
            assertTrue(host.run("attack #" + raised.group(1)).contains("health 20.0 -> health 20.0"));
            host.run("turn 90");
            // The greedy leading .* means the last #digits in the spawn output is kept. For
            // example, "spawned minecraft:zombie #7 at 1 2 3" gives "#7".
            String victim = host.run("spawn zombie noai").replaceAll("(?s).*(#\\d+).*", "$1");
            host.run("key key.combat_styles.summon_focus");
            host.run("tick 60");
            String focused = line(host.run("status"), victim);
            // After 60 ticks the focused victim must have lost health and must show glowing, which
            // the ally's passive applies.
            assertFalse(focused.contains("health 20.0"), focused);
            assertTrue(focused.contains("effect minecraft:glowing"), focused);
            host.run("key key.combat_styles.summon_recall");
            // The status is read one tick after recall, before the wait. Equal health 60 ticks
            // later means the ally has stopped attacking.
            host.run("tick");
            String recalled = host.run("status");
            host.run("tick 60");
            assertEquals(health(line(recalled, victim)), health(line(host.run("status"), victim)));
        }
    }

    @Test
    void raiseRulesFilterTypesAndCapActiveAllies() {
        try (Host host = Hosted.start(PACK)) {
            host.run("hold iron_sword");
            host.run("/combatstyles roll");
            // Expected ally counts are 0, 1 and 1: the skeleton is not raised, the first zombie
            // is, and the second zombie's kill adds nothing because of the cap.
            for (String type : new String[] {"skeleton", "zombie", "zombie"}) {
                host.run("spawn " + type + " noai");
                host.run("tick 20");
                host.run("attack");
                host.run("tick 25");
                String status = host.run("status");
                long allies = ZOMBIE.matcher(status).results().count();
                assertEquals(type.equals("skeleton") ? 0 : 1, allies, status); // only zombies rise; max_active 1
            }
        }
    }

    /**
     * Matching on id plus a trailing space keeps "#1" from matching "#12". The first matching line
     * is returned, and an id that is missing fails the test.
     */
    private static String line(String status, String id) {
        for (String line : status.split("\n")) if (line.contains(id + " ")) return line;
        throw new AssertionError(id + " not in " + status);
    }

    private static String health(String line) {
        // Takes the number after the last " health " on the line, so "minecraft:zombie #3 health
        // 14.5 at ..." gives "14.5". A line without a health value comes back unchanged.
        return line.replaceAll(".* health ([0-9.]+).*", "$1");
    }
}
