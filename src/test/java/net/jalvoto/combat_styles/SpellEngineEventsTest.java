package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * Spell Engine's events as its stand-in fires them: a passive spell an equipment file grants (the iron
 * sword's gameplay:venom on melee impact), and evasion from the evasion chance another file grants (the
 * diamond's, with gameplay:riposte on EVASION) reaching a Pufferfish's Skills reward on the evasion event.
 */
class SpellEngineEventsTest {
    private static final Path PACK = Path.of("src/test/resources/gameplay/spell_events");
    private static final String ON_EVASION = "{\"type\": \"combat_styles:on_event\", \"data\": {\"event\": \"evasion\","
            + " \"actions\": {\"effects\": [{\"effect\": \"minecraft:speed\", \"duration\": 100}]}}}";

    @Test
    void aGrantedPassiveFiresOnMeleeImpact() {
        try (Host host = Hosted.start(PACK)) {
            host.run("hold iron_sword");
            host.run("tick 2"); // the grants, then the spells gathered from them
            host.run("spawn zombie noai");
            host.run("attack");
            String status = host.run("status");
            assertTrue(status.contains("player health 20.0\nminecraft:zombie #3 health") && status.contains("effect minecraft:poison"), status);
        }
    }

    @Test
    void anEvadedHurtFiresTheEvasionEventAndTrigger() throws ReflectiveOperationException {
        try (Host host = Hosted.start(PACK)) {
            unlockReward(host);
            host.run("hold diamond");
            host.run("tick 2");
            host.run("spawn zombie noai");
            String hurt = host.run("hurt");
            assertTrue(hurt.contains("hit player: health 20.0 -> health 20.0 (refused)"), hurt);
            String status = host.run("status");
            assertTrue(status.contains("player health 20.0 effect minecraft:speed"), status);          // the reward
            assertTrue(status.contains("minecraft:zombie #3 health 20.0 effect minecraft:blindness"), status); // the trigger
        }
    }

    /** Unlocks a skill holding the on_event reward in a test:tree category, as Pufferfish's Skills does on a skill unlock. */
    private static void unlockReward(Host host) throws ReflectiveOperationException {
        Object player = host.player();
        Object server = player.getClass().getMethod("method_5682").invoke(player);
        Object json = host.type("com.google.gson.JsonParser").getMethod("parseString", String.class).invoke(null, ON_EVASION);
        Class<?> skills = host.type("net.puffish.skillsmod.api.SkillsAPI");
        Object result = skills.getMethod("createReward", host.type("com.google.gson.JsonElement"),
                host.type("net.minecraft.server.MinecraftServer")).invoke(null, json, server);
        Object reward = ((Optional<?>) result.getClass().getMethod("getSuccess").invoke(result)).orElseThrow();
        Class<?> id = host.type("net.minecraft.class_2960");
        Object category = skills.getMethod("defineCategory", id, boolean.class, boolean.class)
                .invoke(null, id.getMethod("method_60655", String.class, String.class).invoke(null, "test", "tree"), false, true);
        category.getClass().getMethod("addSkill", String.class, List.class).invoke(category, "dodge", List.of(reward));
        category.getClass().getMethod("unlockSkill", host.type("net.minecraft.class_3222"), String.class).invoke(category, player, "dodge");
    }
}
