package net.jalvoto.combat_styles.api;

import java.util.Optional;

import net.bettercombat.api.WeaponAttributes;

/**
 * The facts about a weapon attack that other mods branch on: what shape it
 * makes, how wide and how powerful.
 *
 * <p>An attack that is missing is represented by {@link #UNKNOWN}, which is
 * inert rather than an exception, so the predicates stay safe to use without
 * {@link #isKnown() checking} first.</p>
 */
public interface AttackInfo {

    /** Stand-in for a missing attack: a horizontal sweep with no hit box and neutral multipliers. */
    AttackInfo UNKNOWN = new AttackInfo() {
        // Because UNKNOWN's shape is a horizontal sweep, a missing attack answers true for isSweep
        // and false for isThrust.
        @Override
        public boolean isKnown() {
            return false;
        }

        @Override
        public AttackShape shape() {
            return AttackShape.HORIZONTAL_SWEEP;
        }

        @Override
        public WeaponAttributes.HitBoxShape hitbox() {
            // The only null accessor here: callers of hitbox() must handle null, even though
            // shape() never returns null.
            return null;
        }

        @Override
        public double angle() {
            return 0.0;
        }

        @Override
        public double upswing() {
            return 0.0;
        }

        @Override
        public double damageMultiplier() {
            // Multipliers of 1 leave damage and range unchanged when applied, and angle and
            // upswing are 0.
            return 1.0;
        }

        @Override
        public float rangeMultiplier() {
            return 1.0F;
        }

        @Override
        public Optional<String> animation() {
            return Optional.empty();
        }
    };

    /** Whether this describes a real attack; false only for {@link #UNKNOWN}. */
    boolean isKnown();

    /** The geometry of this attack. */
    AttackShape shape();

    /** The attack's hit box shape, or {@code null} when unknown. */
    WeaponAttributes.HitBoxShape hitbox();

    /** The attack's angle, in degrees. */
    double angle();

    /** The attack's upswing. */
    double upswing();

    /** Per-attack damage multiplier. */
    double damageMultiplier();

    /** Per-attack range multiplier. */
    float rangeMultiplier();

    /** The animation this attack plays, if it has one. */
    Optional<String> animation();

    /** Shorthand for {@code shape().isThrust()}. */
    default boolean isThrust() {
        // Both shorthands derive from shape(), so an implementation only has to keep shape()
        // consistent for them to agree.
        return shape().isThrust();
    }

    /** Shorthand for {@code shape().isSweep()}. */
    default boolean isSweep() {
        return shape().isSweep();
    }
}
