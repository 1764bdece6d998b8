package net.jalvoto.combat_styles.affix;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1665;
import net.minecraft.class_1676;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;
import net.jalvoto.combat_styles.custom.CustomScopes;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.damage.CritRolls;
import net.jalvoto.combat_styles.damage.DamageSpec;
import net.jalvoto.combat_styles.damage.FiringItem;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.entity.ConfigurableSummon;
import net.jalvoto.combat_styles.entity.SlashWaveEntity;
import net.jalvoto.combat_styles.equipment.SpellTuning;
import net.jalvoto.combat_styles.mixin.ArrowPickupAccessor;

/**
 * Launches affix and ability projectiles: either an entity placed and aimed through
 * {@link ProjectileSpawn}, or a Spell Engine spell fired as the player.
 */
public final class ProjectileLaunches {

    /**
     * Category key passed to CombatDebug.fired for carried-damage notes.
     */
    private static final String PROJECTILE_DEBUG = "projectile";

    private ProjectileLaunches() {
    }

    /** A `spell_projectile` entry: fireball, dark pulse, frostbolt... */
    private static void shootSpellProjectiles(
            class_1309 player, class_1309 target, AffixEffects.Projectile projectile,
            float triggeringDamage) {
        // Spell shots need Spell Engine; without it the entry fires nothing and only leaves a
        // debug note.
        if (!SpellEngineCompat.isLoaded()) {
            CombatDebug.note(player, "spell projectile skipped \u2014 Spell Engine not installed");
            return;
        }
        // A malformed spell id parses to null and the entry is skipped without a note.
        class_2960 spellId = class_2960.method_12829(projectile.spellProjectile().spell());
        if (spellId == null) {
            return;
        }
        // -1 tells the spell engine to keep the spell's own damage.
        float damage = spellDamageOf(player, projectile, triggeringDamage);
        // A count of zero or below still fires one spell shot.
        int count = Math.max(1, projectile.count());
        java.util.Optional<DamageSpec> spec = projectile.damageSpec();
        SpellTuning tuning = projectile.spellProjectile().tuning();
        ProjectileSpawn spawn = projectile.spawn();
        for (int shot = 0; shot < count; shot++) {
            // The lambda needs an effectively final copy of the loop index.
            int index = shot;
            Object tag = SpellEngineCompat.shootSpell(player, spellId, target, damage, tuning,
                    launched -> SpellShotPlacement.expect(launched, player, target, spawn, index, count));
            // A null tag means the spell did not launch. Shots already fired stay in flight.
            if (tag == null) {
                if (CombatDebug.enabled(player)) {
                    CombatDebug.note(player, "spell " + spellId + " did not launch \u2014 it needs a projectile or meteor delivery");
                }
                // Stop rather than repeat a spell that turned out not to launch.
                return;
            }
            // The damage spec may be null here; the iframe flag is passed as declared.
            ProjectileUpkeep.watchSpellShot(tag, player, spec.orElse(null), projectile.ignoreIframes());
        }
    }

    /**
     * The amount handed to the spell engine, or {@code -1} when the entry declares no damage
     * and the spell's own should stand.
     */
    private static float spellDamageOf(
            class_1309 player, AffixEffects.Projectile projectile, float triggeringDamage) {
        // With no spec, a flat damage of 0 counts as undeclared, so the spell's own damage is
        // used, not 0.
        if (projectile.damageSpec().isEmpty() && projectile.damage() <= 0) {
            return -1;
        }
        return projectileDamage(player, projectile, triggeringDamage);
    }

    /**
     * Spawns the projectile from the player, placed and aimed by the entry's spawn settings.
     */
    static void spawn(
            class_3218 level, class_1309 player, class_1309 target,
            AffixEffects.Projectile projectile, float triggeringDamage) {
        // Rolled once per call, so the whole volley fires or none of it does.
        if (!EffectChance.rolls(player, projectile.chance())) {
            return;
        }
        // A spell_projectile wins over any entity also declared.
        if (!projectile.spellProjectile().isEmpty()) {
            shootSpellProjectiles(player, target, projectile, triggeringDamage);
            return;
        }
        if (projectile.entity().isBlank()) {
            CombatDebug.note(player, "projectile has no entity and no spell_projectile");
            return;
        }
        class_2960 entityId = class_2960.method_12829(projectile.entity());
        if (entityId == null) {
            return;
        }
        class_1299<?> type = class_7923.field_41177.method_17966(entityId).orElse(null);
        if (type == null) {
            CombatStyles.LOGGER.warn("Affix projectile entity {} does not exist", entityId);
            return;
        }

        ProjectileSpawn spawn = projectile.spawn();
        // Target-based anchors aim along the line from the caster's position to the target's.
        // Without a target they fall back to the caster's look direction.
        boolean fromTarget = spawn.anchor().usesTarget() && target != null;
        class_243 baseDirection = fromTarget
                ? target.method_19538().method_1020(player.method_19538()).method_1029()
                : player.method_5720();
        // Resolved once for the whole volley.
        float hitDamage = projectileDamage(player, projectile, triggeringDamage);
        // Unlike the spell path, a count of zero or below spawns nothing.
        int count = projectile.count();
        // Read once, so every shot inherits the caster's motion from the moment of the cast.
        class_243 carried = spawn.carriedMotion(player);
        for (int i = 0; i < count; i++) {
            class_1297 spawned = type.method_5883(level);
            // A failed create stops the rest of the volley.
            if (spawned == null) {
                return;
            }

            class_243 origin = spawn.originFor(player, target, i, count);
            class_243 aimed = spawn.directionFor(player, target, baseDirection, i, count);
            // Only scattering modes add random jitter on top of the aimed direction.
            class_243 direction = spawn.mode().scattersDirection()
                    ? jitter(aimed, projectile.spread(), player)
                    : aimed;
            spawned.method_5814(origin.field_1352, origin.field_1351, origin.field_1350);
            if (spawned instanceof class_1676 shot) {
                shot.method_7432(player);
                // Divergence comes from the velocity settings and is added on top of any jitter.
                shot.method_7485(direction.field_1352, direction.field_1351, direction.field_1350,
                        projectile.speed(), spawn.velocity().divergence());
                if (carried.method_1027() > 0) {
                    // Add the caster's carried motion on top of the launch.
                    shot.method_18799(shot.method_18798().method_1019(carried));
                }
            } else {
                if (spawned instanceof SlashWaveEntity wave) {
                    wave.setOwner(player);
                }
                // Entities that are not projectiles get speed times direction plus carried motion
                // directly, with no divergence. A slash wave is given its owner separately because
                // it is not a projectile.
                spawned.method_18799(direction.method_1021(projectile.speed()).method_1019(carried));
            }
            // Gravity is only ever switched off here, never back on.
            if (spawn.velocity().overridesGravity()) {
                spawned.method_5875(true);
            }

            // -1 for arrows and for shots with no damage; otherwise the amount upkeep applies on
            // hit.
            float carriedDamage = applyProjectileDamage(player, spawned, projectile, hitDamage);
            // Spawned arrows can only be picked up in creative.
            if (spawned instanceof class_1665 arrow) {
                arrow.field_7572 = class_1665.class_1666.field_7592;
                // An arrow with no item stack is given a plain arrow stack.
                if (arrow.method_54759().method_7960()) {
                    ((ArrowPickupAccessor) arrow)
                            .combat_styles$setPickupItemStack(new class_1799(class_1802.field_8107));
                }
            }
            // Stamping and tracking happen before the entity is added, so it enters the world with
            // them in place.
            FiringItem.stamp(spawned);
            CritRolls.stamp(spawned);
            ProjectileUpkeep.track(player, spawned, projectile, triggeringDamage, carriedDamage, false);
            level.method_8649(spawned);
            Customs.spawned(CustomScopes.PROJECTILE, projectile, player, player, spawned);
        }
    }

    /**
     * Fires from an existing entity (player or summon). {@code origin} is the entity the
     * shots leave from; {@code player} is the shooter for owner/credit.
     */
    public static void spawnFrom(
            class_3218 level, class_1309 player, class_1297 origin, class_1309 target,
            AffixEffects.Projectile projectile, float triggeringDamage) {
        // Any origin other than the player itself counts as a summon, so its shots carry no firing
        // item.
        spawnFrom(level, player, origin, target, projectile, triggeringDamage, origin != player);
    }

    /**
     * @param viaSummon {@code origin} is a summon firing on the player's behalf; its shots
     *                  carry no firing item.
     * @return the entity projectiles that actually launched, in order; empty if none did.
     */
    public static List<class_1297> spawnFrom(
            class_3218 level, class_1309 player, class_1297 origin, class_1309 target,
            AffixEffects.Projectile projectile, float triggeringDamage, boolean viaSummon) {
        // Every early exit returns this list, so callers always get a list, never null.
        List<class_1297> launched = new ArrayList<>();
        if (origin == null || !EffectChance.rolls(player, projectile.chance())) {
            return launched;
        }
        int count = Math.max(1, projectile.count());

        // Spell shots are cast by Spell Engine and placed at the origin.
        if (!projectile.spellProjectile().isEmpty()) {
            class_2960 spellId = class_2960.method_12829(projectile.spellProjectile().spell());
            // Unlike spawn, a missing Spell Engine or a bad spell id returns silently.
            if (spellId == null || !SpellEngineCompat.isLoaded()) {
                return launched;
            }
            // Resolved once for the whole volley.
            float damage = spellDamageOf(player, projectile, triggeringDamage);
            java.util.Optional<DamageSpec> spec = projectile.damageSpec();
            for (int shot = 0; shot < count; shot++) {
                // Cast as the player.
                Object tag = SpellEngineCompat.shootSpell(player, spellId, target, damage,
                        projectile.spellProjectile().tuning(),
                        loosed -> SpellShotPlacement.expectFrom(loosed, player, target, origin));
                if (tag == null) {
                    return launched;
                }
                ProjectileUpkeep.watchSpellShot(tag, player, spec.orElse(null), projectile.ignoreIframes());
            }
            // Spell shots are neither reported to Customs nor returned.
            return launched;
        }

        class_2960 entityId = class_2960.method_12829(projectile.entity());
        // A malformed id and an unknown one share one warning, logged with the raw string.
        class_1299<?> type = entityId == null ? null
                : class_7923.field_41177.method_17966(entityId).orElse(null);
        if (type == null) {
            CombatStyles.LOGGER.warn("Ability projectile entity {} does not exist", projectile.entity());
            return launched;
        }

        // A ConfigurableSummon supplies its own firing point; any other origin fires from its
        // eyes.
        class_243 from = origin instanceof ConfigurableSummon summon
                ? summon.abilityOrigin()
                : origin.method_33571();
        // Aims at the centre of a living target's bounding box; otherwise along the origin's look.
        class_243 toward = target != null && target.method_5805()
                ? target.method_5829().method_1005().method_1020(from)
                : origin.method_5720();
        // If the firing point sits at the target's centre, the vector cannot be normalized, so the
        // player's look direction is used.
        class_243 aimed = toward.method_1027() < 1E-6 ? player.method_5720() : toward.method_1029();
        // Resolved once for the whole volley.
        float hitDamage = projectileDamage(player, projectile, triggeringDamage);

        for (int i = 0; i < count; i++) {
            class_1297 spawned = type.method_5883(level);
            if (spawned == null) {
                return launched;
            }
            // Jitter applies here whatever the spread mode. Every shot leaves the same point, and
            // no carried motion is added.
            class_243 direction = jitter(aimed, projectile.spread(), player);
            spawned.method_5814(from.field_1352, from.field_1351, from.field_1350);
            if (spawned instanceof class_1676 shot) {
                shot.method_7432(player);
                shot.method_7485(direction.field_1352, direction.field_1351, direction.field_1350,
                        projectile.speed(), projectile.spawn().velocity().divergence());
            } else {
                if (spawned instanceof SlashWaveEntity wave) {
                    wave.setOwner(player);
                }
                spawned.method_18799(direction.method_1021(projectile.speed()));
            }
            if (projectile.spawn().velocity().overridesGravity()) {
                spawned.method_5875(true);
            }

            float carriedDamage = applyProjectileDamage(player, spawned, projectile, hitDamage);
            if (spawned instanceof class_1665 arrow) {
                arrow.field_7572 = class_1665.class_1666.field_7592;
                if (arrow.method_54759().method_7960()) {
                    ((ArrowPickupAccessor) arrow)
                            .combat_styles$setPickupItemStack(new class_1799(class_1802.field_8107));
                }
            }
            if (viaSummon) {
                // The empty stack marks the shot as fired with no item.
                FiringItem.stamp(spawned, class_1799.field_8037);
            } else {
                FiringItem.stamp(spawned);
            }
            CritRolls.stamp(spawned);
            ProjectileUpkeep.track(player, spawned, projectile, triggeringDamage, carriedDamage, viaSummon);
            level.method_8649(spawned);
            Customs.spawned(CustomScopes.PROJECTILE, projectile, player, origin, spawned);
            // Added only once the entity is in the world.
            launched.add(spawned);
        }
        return launched;
    }

    /**
     * The amount a shot carries: the damage spec's amount when one is declared, otherwise the
     * flat damage, never below zero.
     */
    private static float projectileDamage(
            class_1309 player, AffixEffects.Projectile projectile, float triggeringDamage) {
        if (projectile.damageSpec().isPresent()) {
            // The spec's amount is used as returned, with no clamp.
            return projectile.damageSpec().get().amountFor(player, triggeringDamage);
        }
        // Negative flat damage becomes 0, which later means no damage is carried.
        return Math.max(0, projectile.damage());
    }

    /**
     * Applies a shot's hit damage. Arrows take it as their base damage; any other entity
     * carries it, and that amount is returned. Returns {@code -1} when nothing is carried.
     */
    private static float applyProjectileDamage(
            class_1309 player, class_1297 spawned, AffixEffects.Projectile projectile, float hitDamage) {
        // Zero or less leaves the entity's own damage untouched.
        if (hitDamage <= 0) {
            return -1;
        }
        if (spawned instanceof class_1665 arrow) {
            // An arrow's base damage already covers the hit, so nothing is carried on top.
            arrow.method_7438(hitDamage);
            return -1;
        }
        if (CombatDebug.enabled(player)) {
            CombatDebug.fired(player, PROJECTILE_DEBUG, projectile.entity() + " carries " + hitDamage);
        }
        return hitDamage;
    }

    /** Random per-axis offset of up to half {@code spread}, renormalized after. */
    private static class_243 jitter(class_243 direction, float spread, class_1309 player) {
        // Returned as given, without renormalizing.
        if (spread <= 0) {
            return direction;
        }
        // Each axis draws separately from the player's random. For example, spread 0.2 shifts each
        // axis by up to ±0.1 before renormalizing.
        return direction.method_1031(
                (player.method_59922().method_43058() - 0.5) * spread,
                (player.method_59922().method_43058() - 0.5) * spread,
                (player.method_59922().method_43058() - 0.5) * spread).method_1029();
    }
}
