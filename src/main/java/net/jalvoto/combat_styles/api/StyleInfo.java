package net.jalvoto.combat_styles.api;

import net.bettercombat.api.WeaponAttributes;

/** Read-only view of a combat style. */
public interface StyleInfo {
	/** The style's id. */
	String styleId();

	/** Damage multiplier; 1.0 = unmodified. */
	double damageMultiplier();

	/** The swing's upswing value. */
	double upswing();

	/** The attack angle. */
	double angle();

	/** Reach multiplier (1.0 = unchanged). */
	float rangeMultiplier();

	/** Movement-speed multiplier applied during the swing (1.0 = unchanged). */
	float movementSpeedMultiplier();

	/** The swing's hitbox shape. */
	WeaponAttributes.HitBoxShape hitbox();

	/** The swing animation id. */
	String animation();

	/** The swing sound event id. */
	String swingSoundId();

	/** True for conditional styles. */
	boolean isConditional();

	/** The style's translation key. */
	String translationKey();

	/** The style's description translation key. */
	String descriptionKey();
}
