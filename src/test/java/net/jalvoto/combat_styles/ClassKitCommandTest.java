/*
 * Starts a hosted game with the players pack and, when a test needs it, a temporary config holding
 * a one-item kit. The tests then run commands and read command output, the inventory and the
 * learned styles. Together they check how /classkit reset and rechoose interact with the
 * starter-kit give and with the pack's on_given and on_reset hooks.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * /classkit reset and rechoose through the pack's starter_kit_hooks (test:warrior: on_given
 * learns every style, on_reset forgets them) and the starter-kit mod's give.
 */
class ClassKitCommandTest {
    private static final Path PACK = Path.of("src/test/resources/players");

    /** A config folder holding the starter-kit mod's kit "warrior" (one iron sword). */
    private static Path warriorKit() throws IOException {
        // Makes a fresh temporary folder on every call, so tests never share kit files.
        Path config = Files.createTempDirectory("config");
        Packs.write(config.resolve("starterkit/warrior.txt"), "minecraft:iron_sword\n");
        return config;
    }

    @Test
    void giveRunsOnGivenResetRunsOnResetAndRechooseGivesTheKitAgain() throws Exception {
        try (Host host = Hosted.start(warriorKit(), PACK)) {
            assertTrue(host.run("/starterkit give @s warrior").contains("Gave starter kit warrior to Player"));
            // A single iron sword in slot 0 shows the give handed out exactly the one-item kit.
            assertEquals("slot 0: 1 minecraft:iron_sword \"item.minecraft.iron_sword\"\n", host.run("inventory"));
            assertTrue(host.run("/combatstyles learned").contains("minecraft:iron_sword/0 x1"));
            // Reset has to undo on_given, which the learned listing that follows confirms with
            // zero keys.
            assertTrue(host.run("/classkit reset @s").contains("command.combat_styles.classkit.reset[1]"));
            assertTrue(host.run("/combatstyles learned").contains("learned keys: 0"));

            // Rechoose with true lets the same kit be given again. That reruns on_given and also
            // puts a second sword in slot 1 beside the first.
            assertTrue(host.run("/classkit rechoose @s true").contains("command.combat_styles.classkit.rechoose[1]"));
            assertTrue(host.run("/starterkit give @s warrior").contains("Gave starter kit warrior"));
            assertTrue(host.run("/combatstyles learned").contains("minecraft:iron_sword/0 x1"));
            assertTrue(host.run("inventory").contains("slot 1: 1 minecraft:iron_sword"));
        }
    }

    @Test
    void rechooseReopensTheChoiceAndThePickRunsOnGivenWithoutItems() throws Exception {
        try (Host host = Hosted.start(warriorKit(), PACK)) {
            host.run("/starterkit give @s warrior");
            assertTrue(host.run("/classkit rechoose @s").contains("Choose a starter kit: [warrior]"));
            host.run("/classkit rechoose @s false");
            assertEquals("slot 0: 1 minecraft:iron_sword \"item.minecraft.iron_sword\"\n", host.run("inventory"));

            // After a rechoose with false, the pick relearns the styles but gives no item, so the
            // inventory matches the one from before.
            assertTrue(host.run("/starterkit give @s warrior").contains("Gave starter kit warrior"));
            assertTrue(host.run("/combatstyles learned").contains("minecraft:iron_sword/0 x1"), "on_given runs");
            assertEquals("slot 0: 1 minecraft:iron_sword \"item.minecraft.iron_sword\"\n", host.run("inventory"));
        }
    }

    @Test
    void aRechooseThatFoundNoKitLetsTheNextGiveRunOnGivenOnce() throws Exception {
        try (Host host = Hosted.start(PACK)) {
            // No kit in the config: Starter Kit gives nothing, and the re-pick stays pending.
            assertTrue(host.run("/classkit rechoose @s false").contains("command.combat_styles.classkit.rechoose[1]"));
            assertTrue(host.run("/starterkit give @s warrior").contains("Gave starter kit warrior"));
            assertTrue(host.run("/combatstyles learned").contains("minecraft:iron_sword/0 x1"), "on_given runs");

            // A second give is refused, so the pending re-pick was used up by the first give only.
            assertTrue(host.run("/starterkit give @s warrior").contains("No starter kit warrior"));
        }
    }
}
