package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * J13: /skillchoice over a choice a Pufferfish's Skills skill declares ("stance": blade grants
 * minecraft:iron_sword/0, guard grants nothing; 100 ticks between swaps, none in combat).
 */
class SkillChoiceCommandTest {
    private static final Path PACK = Path.of("src/test/resources/players");
    private static final String STANCE = "{\"type\": \"combat_styles:choice\", \"data\": {\"choice\": \"stance\","
            + " \"swap_cooldown\": 100, \"out_of_combat\": true, \"options\": {"
            + " \"blade\": [{\"type\": \"combat_styles:style\", \"data\": {\"styles\": \"minecraft:iron_sword/0\"}}], \"guard\": []}}}";

    /** Unlocks a skill holding the stance reward in a test:tree category, as Pufferfish's Skills does on a skill unlock. */
    private static void unlockStance(Host host) throws ReflectiveOperationException {
        Object player = host.player();
        Object server = player.getClass().getMethod("method_5682").invoke(player);
        Object json = host.type("com.google.gson.JsonParser").getMethod("parseString", String.class).invoke(null, STANCE);
        Class<?> skills = host.type("net.puffish.skillsmod.api.SkillsAPI");
        Object result = skills.getMethod("createReward", host.type("com.google.gson.JsonElement"),
                host.type("net.minecraft.server.MinecraftServer")).invoke(null, json, server);
        Object reward = ((Optional<?>) result.getClass().getMethod("getSuccess").invoke(result)).orElseThrow();
        Class<?> id = host.type("net.minecraft.class_2960");
        Object category = skills.getMethod("defineCategory", id, boolean.class, boolean.class)
                .invoke(null, id.getMethod("method_60655", String.class, String.class).invoke(null, "test", "tree"), false, true);
        category.getClass().getMethod("addSkill", String.class, List.class).invoke(category, "stance", List.of(reward));
        category.getClass().getMethod("unlockSkill", host.type("net.minecraft.class_3222"), String.class).invoke(category, player, "stance");
        // A player counts as in combat for the first 100 ticks of their life (its age against last-hurt time 0).
        host.run("tick 100");
    }

    @Test
    void listsTheChoiceAndSwitchingSwapsTheGrantedStyle() throws Exception {
        try (Host host = Hosted.start(PACK)) {
            unlockStance(host);
            assertTrue(host.run("/skillchoice").contains("command.combat_styles.skillchoice.entry[stance, blade, blade, guard]"));
            assertTrue(host.run("/combatstyles learned").contains("minecraft:iron_sword/0 x1"));

            assertTrue(host.run("/skillchoice stance guard").contains("command.combat_styles.skillchoice.changed[stance, guard]"));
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
            assertTrue(host.run("/skillchoice stance blade").contains("error: command.combat_styles.skillchoice.cooldown[stance, 2]"));
            assertTrue(host.run("/skillchoice stance guard").contains("command.combat_styles.skillchoice.unchanged[stance, guard]"));

            host.run("tick 60");
            host.run("hold iron_sword");
            host.run("spawn minecraft:zombie noai");
            host.run("attack");
            assertTrue(host.run("/skillchoice stance blade").contains("error: command.combat_styles.skillchoice.in_combat[stance]"));
            host.run("tick 100");
            assertTrue(host.run("/skillchoice stance blade").contains("command.combat_styles.skillchoice.changed[stance, blade]"));
        }
    }
}
