package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * J14: /classkit reset and rechoose through the pack's starter_kit_hooks (test:warrior: on_given
 * learns every style, on_reset forgets them) and the starter-kit mod's give.
 */
class ClassKitCommandTest {
    private static final Path PACK = Path.of("src/test/resources/players");

    /** Defines the starter-kit mod's kit "warrior" (one iron sword), as its own config would. */
    private static void defineWarriorKit(Host host) throws ReflectiveOperationException {
        Object sword = host.type("net.minecraft.class_1802").getField("IRON_SWORD").get(null);
        Object stack = host.type("net.minecraft.class_1799").getConstructor(host.type("net.minecraft.class_1935"), int.class)
                .newInstance(sword, 1);
        host.type("com.natamus.starterkit_common_fabric.functions.StarterGearFunctions")
                .getMethod("setKit", String.class, List.class).invoke(null, "warrior", List.of(stack));
    }

    @Test
    void resetRunsOnResetAndRechooseGivesTheKitAgain() throws Exception {
        try (Host host = Hosted.start(PACK)) {
            defineWarriorKit(host);
            host.run("/combatstyles learnall @s");
            assertTrue(host.run("/classkit reset @s").contains("command.combat_styles.classkit.reset[1]"));
            assertTrue(host.run("/combatstyles learned").contains("learned keys: 0"));

            assertTrue(host.run("/classkit rechoose Player").contains("command.combat_styles.classkit.rechoose[1]"));
            assertTrue(host.run("/combatstyles learned").contains("minecraft:iron_sword/0 x1"));
            assertEquals("slot 0: 1 minecraft:iron_sword \"item.minecraft.iron_sword\"\n", host.run("inventory"));
        }
    }

    @Test
    void aPendingRechooseWithoutNewGearSkipsTheItemsOfTheNextGiveOnly() throws Exception {
        try (Host host = Hosted.start(PACK)) {
            // No kit yet: Starter Kit gives nothing, and the re-pick stays pending.
            assertTrue(host.run("/classkit rechoose @s false").contains("command.combat_styles.classkit.rechoose[1]"));
            defineWarriorKit(host);
            host.run("/starterkit give @s warrior");
            assertTrue(host.run("inventory").isEmpty());
            assertTrue(host.run("/combatstyles learned").contains("minecraft:iron_sword/0 x1"), "on_given still runs");

            host.run("/starterkit give @s warrior");
            assertTrue(host.run("inventory").contains("minecraft:iron_sword"));
        }
    }
}
