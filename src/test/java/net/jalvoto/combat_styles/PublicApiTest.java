/*
 * Calls the public API reflectively through the host's classes, as another mod's code would, and
 * checks the effects through commands and ticks. The first test learns a style and schedules a
 * task three ticks ahead. It then registers an EquipmentInfo built as a dynamic proxy. The second
 * test checks that a zero delay is refused, and that a throwing task neither escapes nor stops the
 * task after it.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** The public API called as another mod would, on the game's copy of its classes. */
class PublicApiTest {
    private static final Path PACK = Path.of("src/test/resources/players");

    private static Method schedule(Host host) throws NoSuchMethodException {
        // Resolved through the host, so the parameter types are the classes the game loaded.
        return host.type("net.jalvoto.combat_styles.api.CombatScheduler")
                .getMethod("after", host.type("net.minecraft.class_1657"), int.class, String.class, Runnable.class);
    }

    @Test
    void learnScheduleAndAnEquipmentProviderReachTheGame() throws Exception {
        try (Host host = Hosted.start(PACK)) {
            Class<?> api = host.type("net.jalvoto.combat_styles.api.CombatStylesAPI");
            Object player = host.player();
            assertEquals(true, api.getMethod("learn", host.type("net.minecraft.class_1657"), String.class)
                    .invoke(null, player, "minecraft:iron_sword/0"));
            assertTrue(host.run("/combatstyles learned").contains("minecraft:iron_sword/0 x1"));

            AtomicInteger ran = new AtomicInteger();
            // With a delay of 3, two ticks run nothing; the third tick runs the task exactly once.
            assertEquals(true, schedule(host).invoke(null, player, 3, "test", (Runnable) ran::incrementAndGet));
            host.run("tick 2");
            assertEquals(0, ran.get());
            host.run("tick");
            assertEquals(1, ran.get());

            // test:ward lists only the diamond; the provider also hands it to iron swords.
            assertTrue(host.run("/combatstyles equipment").contains("command.combat_styles.equipment.definition[ward, 1, "));
            Object ward = api.getMethod("equipment", String.class).invoke(null, "ward");
            Class<?> info = host.type("net.jalvoto.combat_styles.api.EquipmentInfo");
            // definitionFor returns ward for any argument whose text contains iron_sword, and null
            // otherwise. equals and hashCode use identity, so the provider can be compared and
            // stored, and every other method returns the label string.
            Object provider = Proxy.newProxyInstance(host.loader(), new Class<?>[] {info}, (self, method, args) -> switch (method.getName()) {
                case "definitionFor" -> String.valueOf(args[0]).contains("iron_sword") ? ward : null;
                case "equals" -> self == args[0];
                case "hashCode" -> System.identityHashCode(self);
                default -> "sword provider";
            });
            api.getMethod("registerEquipment", info).invoke(null, provider);
            // Ward's count going from 1 to 2 shows that the provider's answer is now counted.
            assertTrue(host.run("/combatstyles equipment").contains("command.combat_styles.equipment.definition[ward, 2, "));
        }
    }

    @Test
    void schedulerRefusesNoDelayAndAFailingTaskSparesTheOthers() throws Exception {
        try (Host host = Hosted.start(PACK)) {
            AtomicInteger ran = new AtomicInteger();
            // A delay of 0 returns false and schedules nothing.
            assertEquals(false, schedule(host).invoke(null, host.player(), 0, "now", (Runnable) ran::incrementAndGet));
            schedule(host).invoke(null, host.player(), 1, "fails", (Runnable) () -> { throw new IllegalStateException("boom"); });
            schedule(host).invoke(null, host.player(), 1, "runs", (Runnable) ran::incrementAndGet);
            // Both tasks have delay 1. The empty output shows the exception did not reach the
            // command, and the counter at 1 shows the second task still ran.
            assertEquals("", host.run("tick 3"), "the failure stays inside the scheduler");
            assertEquals(1, ran.get());
        }
    }
}
