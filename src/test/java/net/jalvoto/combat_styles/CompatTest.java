/*
 * Drives a hosted game through text commands to check the mod against the skills, spell and
 * trinket integrations. Each test starts a Host on the compat pack, issues commands with run and
 * asserts on the text each command returns. Budget lines are read before and after a change. Ticks
 * are run between the reads so that periodic checks and passive effects get their turn before the
 * next read.
 */
package net.jalvoto.combat_styles;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Pufferfish's Skills rewards and tree requirements (with the starter-kit hook that grants the
 * requirement), Spell Engine casts and spell locks, and equipment worn in a Trinkets slot.
 */
class CompatTest {
    /**
     * Shared data pack for all three tests. Only the kit test also passes a config folder of its
     * own, as the first argument to Hosted.start.
     */
    private static final Path PACK = Path.of("src/test/resources/gameplay/compat");

    @Test
    void kitHookOpensTheTreeWhoseSkillRewardRaisesTheBudget() throws Exception {
        try (Host host = Hosted.start(defineKit(), PACK)) {
            host.run("hold iron_sword");
            String before = host.run("/combatstyles budget");
            // The tree is still closed before the kit is given, so this unlock must fail. That is
            // what proves the later success comes from the kit hook and not from the tree being
            // open anyway.
            assertTrue(host.run("/puffish_skills skills unlock @s gameplay:warrior drill").contains("error: Cannot unlock"), "locked");
            assertTrue(host.run("/starterkit give @s knight").contains("Gave starter kit knight"));
            assertTrue(host.run("/puffish_skills skills unlock @s gameplay:warrior drill").contains("Unlocked skill drill"));
            // Ticks run before the second read so that the reward granted by the unlock has
            // reached the budget.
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
            // One tick is enough for the unlocked skill's 2.5 to show on top of the sword's 46,
            // which gives 48.50.
            host.run("tick");
            assertTrue(host.run("/combatstyles budget").contains("= 48.50"));
            host.run("tick 20"); // the requirements are checked once a second
            assertTrue(host.run("/combatstyles budget").contains("= 46.00"));
            // The tree that was taken back stays locked, so the same unlock that succeeded at the
            // start is now refused.
            assertTrue(host.run("/puffish_skills skills unlock @s gameplay:squire drill").contains("error: Cannot unlock"), "locked");
        }
    }

    @Test
    void spellsCastFromAffixesAndTheKeyAndAWardInARingSlotLocksThem() throws Exception {
        try (Host host = Hosted.start(PACK)) {
            host.run("hold iron_sword");
            // Rolling puts affixes on the sword, among them the cast_spell one that the first
            // attack must trigger. Twenty ticks then pass before the stationary zombie is hit.
            host.run("/combatstyles roll");
            host.run("spawn zombie noai");
            host.run("tick 20");
            host.run("attack");
            assertTrue(host.run("status").contains("effect minecraft:glowing"));          // cast_spell affix
            host.run("spawn zombie noai");
            assertTrue(host.run("cast gameplay:mark").contains("delivered"));
            // The diamond is held only so that it can be put into the ring slot. The wear reply
            // names both the item and the slot.
            host.run("hold diamond");
            assertTrue(host.run("wear hand/ring").contains("wearing 1 minecraft:diamond in hand/ring"));
            // One tick lets the worn item's lock take hold, so the repeated cast must now be
            // refused with the lock's message key.
            host.run("tick");
            String refused = host.run("cast gameplay:mark");
            assertTrue(refused.contains("refused") && refused.contains("message.combat_styles.spell_disabled_by"), refused);
        }
    }

    /** A config folder holding Starter Kit's kit "knight" (16 arrows). */
    private static Path defineKit() throws IOException {
        // The temporary folder is returned as the config root that Hosted.start takes first, so
        // the kit file sits at starterkit/knight.txt under it.
        Path config = Files.createTempDirectory("config");
        Packs.write(config.resolve("starterkit/knight.txt"), "minecraft:arrow 16\n");
        return config;
    }
}
