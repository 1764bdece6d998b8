package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * J25: Pufferfish's Skills rewards and tree requirements (with the starter-kit hook that grants the
 * requirement), Spell Engine casts and spell locks, and equipment worn in a Trinkets slot.
 */
class CompatTest {
    private static final Path PACK = Path.of("src/test/resources/gameplay/compat");

    @Test
    void kitHookOpensTheTreeWhoseSkillRewardRaisesTheBudget() throws Exception {
        try (Host host = Hosted.start(PACK)) {
            Object tree = defineTree(host);
            defineKit(host);
            host.run("hold iron_sword");
            String before = host.run("/combatstyles budget");
            assertTrue(host.run("/starterkit give @s knight").contains("Gave starter kit knight"));
            assertEquals(true, call(tree, "unlockSkill", host.player(), "drill"));
            host.run("tick 40");
            assertEquals(true, call(tree, "isUnlocked", host.player()));
            String after = host.run("/combatstyles budget");
            assertTrue(before.contains("= 46.00") && after.contains("= 48.50"), before + after); // the sword's 46 + the skill's 2.5
        }
    }

    @Test
    void aTreeWhoseRequirementIsUnmetIsTakenBackWithItsRewards() throws Exception {
        try (Host host = Hosted.start(PACK)) {
            Object tree = defineTree(host);
            call(tree, "unlock", host.player());
            assertEquals(true, call(tree, "unlockSkill", host.player(), "drill"));
            host.run("hold iron_sword");
            host.run("tick");
            assertTrue(host.run("/combatstyles budget").contains("= 48.50"));
            host.run("tick 20"); // the requirements are checked once a second
            assertEquals(false, call(tree, "isUnlocked", host.player()));
            assertTrue(host.run("/combatstyles budget").contains("= 46.00"));
        }
    }

    @Test
    void spellsCastFromAffixesAndTheKeyAndAWardInARingSlotLocksThem() throws Exception {
        try (Host host = Hosted.start(PACK)) {
            host.run("hold iron_sword");
            host.run("/combatstyles roll");
            host.run("spawn zombie noai");
            host.run("tick 20");
            host.run("attack");
            assertTrue(host.run("status").contains("effect minecraft:glowing"));          // cast_spell affix
            host.run("spawn zombie noai");
            assertTrue(host.run("cast gameplay:mark").contains("delivered"));
            host.run("hold diamond");
            assertTrue(host.run("wear hand/ring").contains("wearing 1 minecraft:diamond in hand/ring"));
            host.run("tick");
            String refused = host.run("cast gameplay:mark");
            assertTrue(refused.contains("refused") && refused.contains("message.combat_styles.spell_disabled_by"), refused);
        }
    }

    // ---- Pufferfish's Skills, Starter Kit and Trinkets as their own code drives them ----

    /** The tree gameplay:warrior (locked by default) with one skill whose reward is a 2.5 budget. */
    private static Object defineTree(Host host) throws Exception {
        Class<?> skills = host.type("net.puffish.skillsmod.api.SkillsAPI");
        Object tree = skills.getMethod("defineCategory", host.type("net.minecraft.class_2960"), boolean.class, boolean.class)
                .invoke(null, id(host, "gameplay:warrior"), false, false);
        Object json = host.type("com.google.gson.JsonParser").getMethod("parseString", String.class)
                .invoke(null, "{\"type\": \"combat_styles:budget\", \"data\": {\"amount\": 2.5}}");
        Object server = call(host.player(), "method_5682");
        Object result = method(skills, "createReward").invoke(null, json, server);
        Object reward = ((java.util.Optional<?>) call(result, "getSuccess")).orElseThrow();
        call(tree, "addSkill", "drill", List.of(reward));
        return tree;
    }

    private static void defineKit(Host host) throws Exception {
        Object items = host.type("net.minecraft.class_7923").getField("field_41178").get(null);
        Object bread = call(items, "method_10223", id(host, "minecraft:bread"));
        Object stack = host.type("net.minecraft.class_1799").getConstructor(host.type("net.minecraft.class_1935"), int.class)
                .newInstance(bread, 1);
        host.type("com.natamus.starterkit_common_fabric.functions.StarterGearFunctions")
                .getMethod("setKit", String.class, List.class).invoke(null, "knight", List.of(stack));
    }

    private static Object id(Host host, String id) throws Exception {
        return host.type("net.minecraft.class_2960").getMethod("method_60654", String.class).invoke(null, id);
    }

    private static Object call(Object target, String name, Object... args) throws Exception {
        return method(target.getClass(), name, args.length).invoke(target, args);
    }

    private static Method method(Class<?> type, String name) {
        for (Method m : type.getMethods()) if (m.getName().equals(name)) return m;
        throw new IllegalArgumentException(type + "." + name);
    }

    private static Method method(Class<?> type, String name, int arity) {
        for (Method m : type.getMethods()) if (m.getName().equals(name) && m.getParameterCount() == arity) return m;
        throw new IllegalArgumentException(type + "." + name);
    }
}
