package net.jalvoto.combat_styles.compat;

import dev.architectury.platform.Platform;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.jalvoto.combat_styles.affix.CastSpell;
import net.jalvoto.combat_styles.entity.SummonCastTarget;
import net.jalvoto.combat_styles.equipment.SpellTuning;

/**
 * The optional bridge to Spell Engine and Spell Power.
 *
 * <p>Every touch with Spell Engine's or Spell Power's code goes through this class, which checks
 * {@link #isLoaded()} first, so a call on a server without them just returns early and the
 * bridge class is never loaded.</p>
 */
public final class SpellEngineCompat {

    public static final String MOD_ID = "spell_engine";

    public static final String POWER_MOD_ID = "spell_power";

    /** A damage value that inherits Spell Power's own scaling instead of overriding it. */
    public static final float INHERIT_DAMAGE = -1.0F;

    /** The trigger chance reported when Spell Engine isn't installed. */
    private static final float CERTAIN_CHANCE = 1.0F;

    /**
     * These are neutral fallbacks. Scale 1 leaves a model's size unchanged, and spin 0 leaves it
     * unrotated.
     */
    private static final float NORMAL_SCALE = 1.0F;
    private static final float NO_SPIN = 0.0F;

    /**
     * Null until first asked. After that the combined answer for both mods is cached.
     */
    private static Boolean loaded;

    private SpellEngineCompat() {
    }

    /** Both mods are required together. */
    public static boolean isLoaded() {
        if (loaded == null) {
            // Both mods are needed. With only one installed, every method here falls back as if
            // neither were present.
            loaded = Platform.isModLoaded(MOD_ID) && Platform.isModLoaded(POWER_MOD_ID);
        }
        return loaded;
    }

    /** Every spell id Spell Engine knows. Empty when it isn't installed. */
    public static Collection<class_2960> spellIds(class_1937 level) {
        // The empty fallback is immutable, so callers must copy it before adding to it.
        return isLoaded() ? SpellEngineBridge.spellIds(level) : List.of();
    }

    /** Every impact type a spell can deliver, as the enum's names. Empty when Spell Engine isn't installed. */
    public static List<String> impactTypeNames() {
        return isLoaded() ? SpellEngineBridge.impactTypeNames() : List.of();
    }

    /** A spell's cast type as its name, or {@code null} without Spell Engine. */
    public static String castTypeOf(class_2960 spellId, class_1937 level) {
        // Callers must handle null here, because the result is null whenever the mods are missing.
        return isLoaded() ? SpellEngineBridge.castTypeOf(spellId, level) : null;
    }

    /** Every cast type a spell can have, as the enum's names. Empty without Spell Engine. */
    public static List<String> castTypeNames() {
        return isLoaded() ? SpellEngineBridge.castTypeNames() : List.of();
    }

    /** Whether {@code entity} is a Spell Engine projectile. False without Spell Engine. */
    public static boolean isSpellProjectile(class_1297 entity) {
        return isLoaded() && SpellEngineBridge.isSpellProjectile(entity);
    }

    /** The spell behind a Spell Engine projectile, or {@code null}. {@code null} without Spell Engine. */
    public static class_2960 spellOf(class_1297 projectile) {
        return isLoaded() ? SpellEngineBridge.spellOf(projectile) : null;
    }

    /** A spell's school, or {@code null} without Spell Engine. */
    public static String schoolOf(class_2960 spellId, class_1937 level) {
        return isLoaded() ? SpellEngineBridge.schoolOf(spellId, level) : null;
    }

    /** Whether {@code stack} carries any Spell Engine spell. False without Spell Engine. */
    public static boolean hasSpell(class_1799 stack) {
        return isLoaded() && SpellEngineBridge.hasSpell(stack);
    }

    /** Every spell {@code stack} carries. Empty without Spell Engine. */
    public static List<class_2960> spellsOn(class_1799 stack) {
        return isLoaded() ? SpellEngineBridge.spellsOn(stack) : List.of();
    }

    /** Whether Spell Engine is mid-cast for {@code player}. False without Spell Engine. */
    public static boolean isCasting(class_1309 player) {
        return isLoaded() && SpellEngineBridge.isCasting(player);
    }

    /** The spell {@code player} is casting, or {@code null}. {@code null} without Spell Engine. */
    public static class_2960 castingSpell(class_1309 player) {
        return isLoaded() ? SpellEngineBridge.castingSpell(player) : null;
    }

    /**
     * Shoot a Spell Engine spell's projectile at an entity, scaled to {@code damage}.
     * {@code null} without Spell Engine.
     */
    public static Object shootSpell(class_1309 player, class_2960 spellId, class_1297 target, float damage,
            SpellTuning tuning, Consumer<Object> beforeLaunch) {
        // The result is typed Object so callers never need Spell Engine's classes; treat it as
        // opaque. Passing INHERIT_DAMAGE keeps Spell Power's own scaling.
        return isLoaded() ? SpellEngineBridge.shootSpell(player, spellId, target, damage, tuning, beforeLaunch) : null;
    }

    /** Point a shot along {@code direction}. No-op without Spell Engine. */
    public static void faceAlong(class_1297 shot, class_243 direction) {
        if (isLoaded()) {
            SpellEngineBridge.faceAlong(shot, direction);
        }
    }

    /**
     * The shot tag a Spell Engine projectile was launched with, if any, kept opaque.
     * {@code null} without Spell Engine.
     */
    public static Object shotTagOf(class_1297 projectile) {
        return isLoaded() ? SpellEngineBridge.shotTagOf(projectile) : null;
    }

    /** Whether {@code entity} is a Spell Engine spell cloud. False without Spell Engine. */
    public static boolean isSpellCloud(class_1297 entity) {
        return isLoaded() && SpellEngineBridge.isSpellCloud(entity);
    }

    /** Mark a spawned mob as {@code owner}'s Spell Engine summon. False without Spell Engine. */
    public static boolean prepareSummon(class_1297 spawned, class_1657 owner) {
        return isLoaded() && SpellEngineBridge.prepareSummon(spawned, owner);
    }

    /** Re-own a Spell Engine summon for {@code owner}. False without Spell Engine. */
    public static boolean reownSpellSummon(class_1297 spawned, class_1657 owner) {
        return isLoaded() && SpellEngineBridge.reownSpellSummon(spawned, owner);
    }

    /** Set up the Spell Engine integration. No-op otherwise. */
    public static void init() {
        if (isLoaded()) {
            SpellEngineBridge.init();
        }
    }

    /** Sync a player's gear to Spell Engine after a container update. No-op otherwise. */
    public static void afterContainerUpdate(class_1657 player) {
        if (isLoaded()) {
            SpellEngineBridge.afterContainerUpdate(player);
        }
    }

    /**
     * Cast spellId for player, aimed according to target, with hit and damage passed through to
     * the bridge. Returns null without Spell Engine, and the result is opaque like shootSpell's.
     */
    public static Object castSpell(class_1309 player, class_2960 spellId, CastSpell.Target target, class_1297 hit,
            float damage, SpellTuning tuning) {
        return isLoaded() ? SpellEngineBridge.castSpell(player, spellId, target, hit, damage, tuning) : null;
    }

    /** Cast {@code spellId} as {@code owner}'s spell, from {@code caster}. {@code null} without Spell Engine. */
    public static Object castSpellAs(class_1309 caster, class_1657 owner, class_2960 spellId, class_1309 target,
            float damage, SpellTuning tuning, SummonCastTarget targetMode) {
        return isLoaded() ? SpellEngineBridge.castSpellAs(caster, owner, spellId, target, damage, tuning, targetMode) : null;
    }

    /** How often a spell's effect fires on a hit. {@link #CERTAIN_CHANCE} without Spell Engine. */
    public static float triggerChance(class_2960 spellId, class_1937 level) {
        // The fallback is 1, so a roll against it never fails.
        return isLoaded() ? SpellEngineBridge.triggerChance(spellId, level) : CERTAIN_CHANCE;
    }

    /** Whether a spell delivers a projectile. False without Spell Engine. */
    public static boolean deliversProjectile(class_2960 spellId, class_1937 level) {
        return isLoaded() && SpellEngineBridge.deliversProjectile(spellId, level);
    }

    /** A spell's channel profile. {@link SpellChannel#NONE} without Spell Engine. */
    public static SpellChannel channelOf(class_2960 spellId, class_1937 level, SpellTuning tuning) {
        // NONE has interval 0, so isChanneled() is false for the fallback.
        return isLoaded() ? SpellEngineBridge.channelOf(spellId, level, tuning) : SpellChannel.NONE;
    }

    /** A spell's tooltip summary. Empty without Spell Engine. */
    public static List<String> describeSpell(class_2960 spellId, class_1937 level) {
        return isLoaded() ? SpellEngineBridge.describeSpell(spellId, level) : List.of();
    }

    /** Whether a spell's projectile has a model to render. False without Spell Engine. */
    public static boolean hasProjectileModel(class_2960 spellId, class_1937 level) {
        return isLoaded() && SpellEngineBridge.hasProjectileModel(spellId, level);
    }

    /** A spell's projectile scale. 1 without Spell Engine. */
    public static float projectileScaleOf(class_2960 spellId, class_1937 level) {
        return isLoaded() ? SpellEngineBridge.projectileScaleOf(spellId, level) : NORMAL_SCALE;
    }

    /** A spell's spin rate. 0 without Spell Engine. */
    public static float projectileSpinOf(class_2960 spellId, class_1937 level) {
        return isLoaded() ? SpellEngineBridge.projectileSpinOf(spellId, level) : NO_SPIN;
    }

    /** Render the projectile model a Spell Engine spell flies with. No-op without Spell Engine. */
    public static void renderProjectileModel(class_2960 spellId, class_1937 level, class_4587 poses,
            class_4597 buffers, int light) {
        if (isLoaded()) {
            SpellEngineBridge.renderProjectileModel(spellId, level, poses, buffers, light);
        }
    }
}
