/*
 * Drives a hosted game through text commands to check combat. Each test starts a Host on a
 * resource pack, holds a sword, spawns mobs and advances ticks, then asserts on the text each
 * command prints. The tick commands between steps move game time forward, so the order and spacing
 * of the run calls are part of each scenario. The private helpers pull numbers out of that text:
 * dealt reads the health drop an attack printed, ticksLeft reads the remaining ticks of a player
 * effect, and id reads the entity tag a spawn printed. Try-with-resources closes every Host, even
 * when an assertion fails.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * A weapon whose sequence is set (rolled: a stab with an ignite affix, then the sword's own
 * slots) swings its slots in turn through Better Combat, and affixes and equipment effects fire;
 * a dodge window and i-frames (shield and dash of the pack's equipment) refuse a mob's hits.
 */
class CombatTest {
    /**
     * The combat pack shared by the first three tests; the later tests start from their own packs
     * or from ones built in code.
     */
    private static final Path PACK = Path.of("src/test/resources/gameplay/combat");
    /**
     * Matches the "health A -> health B" pair that attack and hurt print; group 1 is the health
     * before the hit and group 2 the health after.
     */
    private static final Pattern ATTACKED = Pattern.compile("health ([0-9.]+) -> health ([0-9.]+)");

    @Test
    void sequenceSlotsSwingInTurnAndAffixAndEquipmentEffectsFire() {
        try (Host host = Hosted.start(PACK)) {
            host.run("hold iron_sword");
            assertTrue(host.run("/combatstyles roll").contains("command.combat_styles.rolled"));
            host.run("spawn zombie noai");
            host.run("tick 20");
            // Slot 1 is the stab (x1.3 of the sword's 6, less the zombie's armour), not the sword's own first slash.
            assertEquals(7.675, dealt(host.run("attack")), 0.01);
            String status = host.run("status");
            assertTrue(status.matches("(?s).*minecraft:zombie #\\d+ health [0-9.]+ fire \\d+.*"), status); // ignite on hit
            assertTrue(status.contains("player health 20.0 effect minecraft:speed"), status);              // equipment on swing
            host.run("tick 30");
            // The sword's 6 with the same 1.6% cut: 6 x 0.984 = 5.904.
            assertEquals(5.904, dealt(host.run("attack")), 0.01);                                          // slot 2: a plain slash
            host.run("tick 30");
            // The third swing brings the zombie to 0 health, and that kill is what the on-kill
            // equipment effect checked next depends on.
            assertTrue(host.run("attack").contains("-> health 0.0"));
            assertTrue(host.run("status").contains("effect minecraft:strength"));                          // equipment on kill
        }
    }

    @Test
    void aMissFiresMissEffectsAndAnEffectWaitsOutItsCooldown() {
        try (Host host = Hosted.start(PACK)) {
            host.run("hold iron_sword");
            // No mob has been spawned, so this swing hits nothing and counts as a miss.
            host.run("key key.attack");
            host.run("tick 20");
            String first = host.run("status");
            assertTrue(first.contains("effect minecraft:slowness"), first);                                 // on_miss
            host.run("key key.attack");
            host.run("tick 20");
            int during = ticksLeft("speed", host.run("status"));
            // If the second miss had reapplied speed, its remaining ticks would be back up; a
            // lower reading shows the cooldown blocked the renewal.
            assertTrue(during < ticksLeft("speed", first), "speed renewed inside its 100-tick cooldown");
            host.run("tick 80");
            host.run("key key.attack");
            host.run("tick 20");
            // Speed was first given 20 + 20 + 80 = 120 ticks before this swing, which is past its
            // 100-tick cooldown, so it is renewed and its remaining ticks rise above the earlier
            // reading.
            assertTrue(ticksLeft("speed", host.run("status")) > during, "speed not renewed after the cooldown");
        }
    }

    @Test
    void aDodgeThenIFramesRefuseAMobsHitsAndTheSwingCooldownReachesTheClient() throws Exception {
        try (Host host = Hosted.start(PACK)) {
            host.run("hold iron_sword");
            host.run("spawn zombie noai");
            host.run("key key.attack");
            host.run("tick 20");
            // The mob's hit is refused right after the swing, so health stays at 20.
            assertTrue(host.run("hurt").contains("health 20.0 -> health 20.0 (refused)"));   // dodge window opened by the swing
            // Reflection reaches the client-side cooldown store by name and reads the swing
            // cooldown left on the given key. 20 ticks into a 100-tick cooldown, a value in (60,
            // 100] shows the server's cooldown reached the client.
            int cooling = (int) host.type("net.jalvoto.combat_styles.client.CooldownMirror")
                    .getMethod("remaining", String.class).invoke(null, "gameplay:blade#swing");
            assertTrue(cooling > 60 && cooling <= 100, "client store's swing cooldown " + cooling);  // sync_cooldowns arrived
            host.run("tick 30");
            // After 30 more ticks the hurt lands for 3, so the dodge window has closed.
            assertTrue(host.run("hurt").contains("health 20.0 -> health 17.0"));             // window over; the hurt grants i-frames
            host.run("tick 15");                                                             // past the game's own 10 hurt ticks
            // This refusal comes from the i-frames that the previous hurt granted.
            assertTrue(host.run("hurt").contains("(refused)"));
            host.run("tick 30");
            assertTrue(host.run("hurt").contains("health 17.0 -> health 14.0"));             // the 40 i-frame ticks are over
        }
    }

    @Test
    void aCostTooDearCancelsItsEffectAndAShieldThatGrantsNothingReclaimsNothing() {
        try (Host host = Hosted.start(Path.of("src/test/resources/gameplay/costs"))) {
            host.run("hold iron_sword");
            // The pack used here holds costed effects, so each swing tries to pay its price in
            // food.
            host.run("key key.attack");                                                      // pays 12 of 20 food
            host.run("tick 20");
            int paid = ticksLeft("haste", host.run("status"));
            host.run("key key.attack");                                                      // 8 food left: cancelled
            host.run("tick 20");
            // The second swing finds only 8 food, short of the 12 the effect costs. Haste is
            // therefore not reapplied, and its ticks keep falling from the paid reading.
            assertTrue(ticksLeft("haste", host.run("status")) < paid, "haste renewed though the hunger cost was short");
            host.run("spawn zombie noai");
            host.run("attack");                                                              // shield refused by the held absorption
            host.run("tick 30");
            String status = host.run("status");
            // Absorption is still 8.0 after 30 ticks: the shield effect added nothing, so nothing
            // is taken back.
            assertTrue(status.contains("player health 20.0 absorption 8.0"), status);
        }
    }

    @Test
    void aCustomHookWaitsOutItsEffectsCooldown() throws Exception {
        try (Host host = Hosted.start(Path.of("src/test/resources/gameplay/costs"))) {
            AtomicInteger applied = new AtomicInteger();
            Class<?> hook = host.type("net.jalvoto.combat_styles.custom.CustomHook");
            // A dynamic proxy implements the hook interface taken from the host's class loader.
            // onApply bumps the counter and yields null as its void result.
            Object counter = Proxy.newProxyInstance(host.loader(), new Class<?>[] {hook}, (self, method, args) -> switch (method.getName()) {
                case "onApply" -> { applied.incrementAndGet(); yield null; }
                // Object methods also reach the handler, so equals, hashCode and toString are
                // answered here by identity. Any other method, such as a default one, runs its
                // interface body through invokeDefault.
                case "equals" -> self == args[0];
                case "hashCode" -> System.identityHashCode(self);
                case "toString" -> "counter";
                default -> InvocationHandler.invokeDefault(self, method, args);
            });
            // Registers the counter under test:count through the registry's static register
            // method. This happens before any swing, so the first swing already finds it.
            host.type("net.jalvoto.combat_styles.custom.CustomRegistry").getMethod("register", String.class, hook)
                    .invoke(null, "test:count", counter);
            host.run("hold iron_sword");
            host.run("key key.attack");
            host.run("tick 20");
            host.run("key key.attack");                                                      // inside the 100-tick cooldown
            host.run("tick 20");
            // The second swing came 20 ticks after the first, inside the 100-tick cooldown, so
            // onApply ran only once.
            assertEquals(1, applied.get());
        }
    }

    @Test
    void aKeptConverterConvertsWhenTheRarerOneDoesNotApplyToTheStyle() {
        try (Host host = Hosted.start(Path.of("src/test/resources/gameplay/convert"))) {
            host.run("hold iron_sword");
            assertTrue(host.run("/combatstyles roll").contains("command.combat_styles.rolled"));
            host.run("spawn zombie noai");
            host.run("tick 20");
            // The stab's 6 x1.3 all converted by frost (spark is for slashes only): magic, past the armour.
            assertEquals(7.8, dealt(host.run("attack")), 0.01);
        }
    }

    @Test
    void rightOffsetsMoveTheBoxAndItsShapesToThePlayersRight() {
        try (Host host = Hosted.start(Path.of("src/test/resources/gameplay/offset"))) {
            host.run("hold iron_sword");
            assertTrue(host.run("/combatstyles roll").contains("command.combat_styles.rolled"));
            String ahead = id(host.run("spawn zombie noai"));
            host.run("turn 90");                                     // west, the right-hand side when facing south
            String right = id(host.run("spawn zombie noai"));
            host.run("tick 20");
            host.run("attack " + ahead);                             // box and shape each 1 to the right
            String status = host.run("status");
            // The zombie on the right loses health although the attack names the one ahead, and
            // the one ahead keeps its full 20.
            assertFalse(status.contains("zombie " + right + " health 20.0"), status);
            assertTrue(status.contains("zombie " + ahead + " health 20.0"), status);
        }
    }

    @Test
    void aRightSpawnOffsetLaunchesFromThePlayersRight() {
        try (Host host = Hosted.start(Path.of("src/test/resources/gameplay/spawn"))) {
            host.run("hold iron_sword");
            assertTrue(host.run("/combatstyles roll").contains("command.combat_styles.rolled"));
            String ahead = id(host.run("spawn zombie noai"));
            host.run("turn 90");
            String right = id(host.run("spawn zombie noai"));
            host.run("tick 20");
            host.run("attack " + ahead);                             // the swing's arrow starts 2 to the right
            host.run("tick 5");
            String status = host.run("status");
            // Five ticks after the swing, the right-hand zombie has lost health from the arrow.
            assertFalse(status.contains("zombie " + right + " health 20.0"), status);
        }
    }

    /**
     * Returns the "#N" tag of the first entity number in the spawn output, and fails the test if
     * there is none.
     */
    private static String id(String spawned) {
        Matcher m = Pattern.compile("#\\d+").matcher(spawned);
        assertTrue(m.find(), spawned);
        return m.group();
    }

    @Test
    void twoAugmentsScaleTheStabOnceUnderAnOverrideThatKeepsItsDamage() {
        String augment = "{\"effect\": {\"augment\": {\"damage_multiplier\": 1.5}}}";
        // Builds a pack in code. A sword style replaces the sequence with one stab entry that
        // overrides only its angle. A ring for the same sword carries two identical 1.5 damage
        // augments.
        try (Host host = Hosted.start(Packs.loadersWith(
                "test/default_styles/sword.json", "{\"applies_to\": {\"items\": [\"minecraft:iron_sword\"]}, \"sequence\": {\"mode\": \"replace\","
                        + " \"entries\": [{\"style\": \"minecraft:iron_sword/1\", \"attack\": {\"angle\": 120}}]}}",
                "test/equipment/ring.json", "{\"id\": \"test:ring\", \"items\": [\"minecraft:iron_sword\"],"
                        + " \"effects\": {\"one\": " + augment + ", \"two\": " + augment + "}}"))) {
            host.run("hold iron_sword");
            host.run("spawn zombie noai");
            host.run("tick 20");
            // The stab's 1.3 scaled by 1.5 twice, of the sword's 6, less the zombie's armour.
            assertEquals(17.269, dealt(host.run("attack")), 0.01);
        }
    }

    /**
     * Damage dealt is the health before minus the health after, taken from the first match in the
     * output.
     */
    private static double dealt(String attacked) {
        Matcher m = ATTACKED.matcher(attacked);
        assertTrue(m.find(), attacked);
        return Double.parseDouble(m.group(1)) - Double.parseDouble(m.group(2));
    }

    /** Ticks left of the player's level-0 {@code minecraft:<effect>}. */
    private static int ticksLeft(String effect, String status) {
        // Matches "effect minecraft:<effect> 0 (Nt)" and returns N, so only the level-0 entry
        // counts. The effect name goes into the regex as written.
        Matcher m = Pattern.compile("effect minecraft:" + effect + " 0 \\((\\d+)t\\)").matcher(status);
        assertTrue(m.find(), status);
        return Integer.parseInt(m.group(1));
    }
}
