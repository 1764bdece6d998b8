package net.jalvoto.combat_styles.api;

import java.util.Optional;

import net.bettercombat.api.WeaponAttributes;

/**
 * A Better Combat attack viewed through {@link AttackInfo}.
 *
 * <p>Prefer {@link #of}: it also answers {@link AttackInfo#UNKNOWN} for a
 * {@code null} attack instead of throwing.</p>
 */
public record AttackInfoOf(WeaponAttributes.Attack attack) implements AttackInfo {

    /** {@code null} in, {@link AttackInfo#UNKNOWN} out. */
    public static AttackInfo of(WeaponAttributes.Attack attack) {
        // Constructing the record directly with a null attack makes every accessor except isKnown
        // throw.
        return attack == null ? AttackInfo.UNKNOWN : new AttackInfoOf(attack);
    }

    /** Always true: a wrapped attack is a real one. */
    @Override
    public boolean isKnown() {
        return true;
    }

    @Override
    public AttackShape shape() {
        // The shape is worked out again on every call from the wrapped hitbox and angle. It is not
        // cached.
        return AttackShape.of(attack.hitbox(), attack.angle());
    }

    @Override
    public WeaponAttributes.HitBoxShape hitbox() {
        return attack.hitbox();
    }

    @Override
    public double angle() {
        return attack.angle();
    }

    @Override
    public double upswing() {
        return attack.upswing();
    }

    @Override
    public double damageMultiplier() {
        return attack.damageMultiplier();
    }

    @Override
    public float rangeMultiplier() {
        return attack.rangeMultiplier();
    }

    @Override
    public Optional<String> animation() {
        // An attack with no animation name comes back as empty rather than null.
        return Optional.ofNullable(attack.animation());
    }
}
