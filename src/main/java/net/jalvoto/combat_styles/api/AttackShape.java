package net.jalvoto.combat_styles.api;

import net.bettercombat.api.WeaponAttributes;

/**
 * What a weapon attack physically does, read from its
 * {@link net.bettercombat.api.WeaponAttributes.HitBoxShape} and angle.
 */
public enum AttackShape {

    /** A lunge along a forward box. */
    THRUST,

    /** A horizontal sweep. */
    HORIZONTAL_SWEEP,

    /** A vertical sweep. */
    VERTICAL_SWEEP;

    /** The arc magnitude under which another shape is taken as a thrust. */
    private static final double THRUST_ARC = 30.0;

    /** Whether this is a lunge. */
    public boolean isThrust() {
        return this == THRUST;
    }

    /** Whether this is anything other than a lunge. */
    public boolean isSweep() {
        return this != THRUST;
    }

    /**
     * How we read a raw attack. A forward box is a thrust no matter the angle,
     * and the planes are sweeps in their direction. Any other shape is a thrust
     * when its arc is under {@link #THRUST_ARC}, else a horizontal sweep.
     */
    public static AttackShape of(WeaponAttributes.HitBoxShape hitbox, double angle) {
        if (hitbox == WeaponAttributes.HitBoxShape.FORWARD_BOX) return THRUST;
        if (hitbox == WeaponAttributes.HitBoxShape.VERTICAL_PLANE) return VERTICAL_SWEEP;
        if (hitbox == WeaponAttributes.HitBoxShape.HORIZONTAL_PLANE) return HORIZONTAL_SWEEP;
        // This is reached for a null hitbox too. The angle counts by magnitude: -20 is a thrust,
        // and exactly 30 is a horizontal sweep.
        return Math.abs(angle) < THRUST_ARC ? THRUST : HORIZONTAL_SWEEP;
    }
}
