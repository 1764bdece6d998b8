package net.jalvoto.combat_styles.entity;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.jalvoto.combat_styles.equipment.AbilityGrant;
import net.jalvoto.combat_styles.equipment.AbilityTuning;

/**
 * The one surface a body must present so {@link AbilityCaster} can run its
 * cadence — the seam that lets different summon shapes and hosted mobs share
 * one runner.
 *
 * <p>Deliberately tiny and shape-agnostic: it knows a {@link #body() body}, who
 * owns it, where it casts from, who it is hunting, and the damage and tuning
 * to cast with. It never learns <em>what</em> the body is.
 */
public interface AbilityHost {
    /** The body's entity. */
    class_1297 body();

    /** The player the body serves. */
    class_1657 owner();

    /** The enemy it is hunting, or {@code null}. */
    class_1309 target();

    /** Set the enemy it hunts. */
    void retarget(class_1309 target);

    /** The damage its basic attack lands for — the base a cast's ratio is read from. */
    float baseDamage();

    /** The combat player's tuning at the moment of an order, or {@code null} (no order yet). */
    AbilityTuning orderTuning();

    /** Where this body's cast point sits; by default its eyes. */
    default class_243 origin() {
        return body().method_33571();
    }

    /**
     * Where a projectile spawns — the caster's own start point, falling back
     * to the body's position.
     */
    default class_243 castStart() {
        AbilityCaster caster = caster();
        // A missing caster and a caster with no start point both fall back to the body's position
        // (method_19538), not to origin().
        class_243 start = caster == null ? null : caster.castStart();
        return start == null ? body().method_19538() : start;
    }

    /**
     * Put the body where it belongs each tick of a channelled cast. Hosts
     * without a positional opinion leave the body where it is.
     */
    default void holdAt(class_243 point) {}

    /**
     * Where a channel hurts right now, for a body that renders the beam
     * itself. Default is to draw nothing.
     */
    default void showBeam(class_243 endpoint) {}

    /** Whether this host renders its own beam from {@link #showBeam}. */
    default boolean drawsOwnBeam() {
        return false;
    }

    /** The active cadence behind this host, or {@code null} when it runs none. */
    AbilityCaster caster();

    /** The owner's enabled grants that reach this body. Empty by default. */
    default List<AbilityGrant> grants() {
        return List.of();
    }

    /**
     * True when {@link #grants} are the <em>only</em> reason this host exists,
     * so it can be dropped once it has nothing left to do.
     */
    default boolean grantOnly() {
        return false;
    }

    /** Host a spawned summon under {@code owner}. */
    static AbilityHost of(ConfigurableSummon summon, class_1657 owner) {
        return new SummonHost(summon, owner);
    }

    /** A configurable summon, reduced to exactly what a cadence needs. */
    record SummonHost(ConfigurableSummon summon, class_1657 owner) implements AbilityHost {
        @Override
        public class_1297 body() {
            // Assumes every ConfigurableSummon is a class_1297; any other implementation throws
            // ClassCastException here.
            return (class_1297) summon;
        }

        @Override
        public class_1309 target() {
            return summon.abilityTarget();
        }

        @Override
        public void retarget(class_1309 target) {
            summon.retarget(target);
        }

        @Override
        public float baseDamage() {
            return summon.abilityDamage();
        }

        @Override
        public AbilityTuning orderTuning() {
            return summon.orderTuning();
        }

        @Override
        public AbilityCaster caster() {
            return summon.caster();
        }

        @Override
        public class_243 origin() {
            // The summon's declared origin replaces the default eye point, so AbilityFocus aims
            // from wherever the summon says.
            return summon.abilityOrigin();
        }

        @Override
        public class_243 castStart() {
            class_243 start = summon.abilityStart();
            // A summon without its own start defers to the interface default, which asks the
            // caster first and only then uses the body position.
            return start == null ? AbilityHost.super.castStart() : start;
        }

        @Override
        public void holdAt(class_243 point) {
            summon.holdAt(point);
        }

        @Override
        public void showBeam(class_243 endpoint) {
            summon.showBeam(endpoint);
        }

        @Override
        public boolean drawsOwnBeam() {
            return summon.drawsOwnBeam();
        }

        @Override
        public List<AbilityGrant> grants() {
            // Read again on every call. liveFor caches per tick, so repeated reads within one tick
            // walk the gear only once.
            return AbilityGrants.grantsFor(owner, body());
        }
    }
}
