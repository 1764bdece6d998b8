package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * J25: Pufferfish's Skills rewards and tree requirements (with the starter-kit hook that grants the
 * requirement), Spell Engine casts and spell locks, and equipment worn in a Trinkets slot.
 */
class CompatTest {
    private static final Path PACK = Path.of("src/test/resources/gameplay/compat");

    @Test
    void kitHookOpensTheTreeWhoseSkillRewardRaisesTheBudget() throws Exception {
        try (Host host = Hosted.start(defineKit(), PACK)) {
            host.run("hold iron_sword");
            String before = host.run("/combatstyles budget");
            assertTrue(host.run("/puffish_skills skills unlock @s gameplay:warrior drill").contains("error: Cannot unlock"), "locked");
            assertTrue(host.run("/starterkit give @s knight").contains("Gave starter kit knight"));
            assertTrue(host.run("/puffish_skills skills unlock @s gameplay:warrior drill").contains("Unlocked skill drill"));
            host.run("tick 40");
            String after = host.run("/combatstyles budget");
            assertTrue(before.contains("= 46.00") && after.contains("= 48.50"), before + after); // the sword's 46 + the skill's 2.5
        }
    }

    @Test
    void aTreeWhoseRequirementIsUnmetIsTakenBackWithItsRewards() throws Exception {
        try (Host host = Hosted.start(PACK)) {
            host.run("/puffish_skills skills unlock @s gameplay:squire drill"); // open by default, requires gameplay:knight
            host.run("hold iron_sword");
            host.run("tick");
            assertTrue(host.run("/combatstyles budget").contains("= 48.50"));
            host.run("tick 20"); // the requirements are checked once a second
            assertTrue(host.run("/combatstyles budget").contains("= 46.00"));
            assertTrue(host.run("/puffish_skills skills unlock @s gameplay:squire drill").contains("error: Cannot unlock"), "locked");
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
            wearInRing(host);
            host.run("tick");
            String refused = host.run("cast gameplay:mark");
            assertTrue(refused.contains("refused") && refused.contains("message.combat_styles.spell_disabled_by"), refused);
        }
    }

    // ---- Pufferfish's Skills, Starter Kit and Trinkets as their own code drives them ----

    /** A config folder holding Starter Kit's kit "knight" (16 arrows). */
    private static Path defineKit() throws IOException {
        Path config = Files.createTempDirectory("config");
        Packs.write(config.resolve("starterkit/knight.txt"), "minecraft:arrow 16\n");
        return config;
    }

    /** Moves the held stack into the player's Trinkets ring slot, as dragging it there does. */
    private static void wearInRing(Host host) throws Exception {
        Object component = ((java.util.Optional<?>) method(host.type("dev.emi.trinkets.api.TrinketsApi"), "getTrinketComponent")
                .invoke(null, host.player())).orElseThrow();
        Object ring = ((java.util.Map<?, ?>) ((java.util.Map<?, ?>) call(component, "getInventory")).get("hand")).get("ring");
        Object held = call(host.player(), "method_6047");
        call(ring, "method_5447", 0, held);
        host.run("hold air");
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
