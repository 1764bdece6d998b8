package net.jalvoto.combat_styles.affix;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * How a projectile moves: gravity, drag, acceleration, a speed cap, divergence and
 * homing towards a living target. Every field has a value that means "no change", so
 * one shape carries everything.
 */
public record ProjectileVelocity(
	float gravity,
	float drag,
	float acceleration,
	float maxSpeed,
	float divergence,
	float homing
) {

	/** Gravity at or below this keeps the projectile's own gravity. */
	public static final float INHERIT_GRAVITY = -1.0F;

	/** A ceiling of zero draws no ceiling. */
	public static final float NO_LIMIT = 0.0F;

	/**
	 * Ceilings for the clamps in the constructor.
	 */
	public static final float DRAG_LIMIT = 1.0F;
	public static final float ACCEL_LIMIT = 4.0F;
	public static final float SPEED_LIMIT = 16.0F;
	public static final float DIVERGENCE_LIMIT = 45.0F;

	/**
	 * Matches every codec default, so isEmpty is true and signature is empty.
	 */
	public static final ProjectileVelocity DEFAULT =
		new ProjectileVelocity(INHERIT_GRAVITY, 0, 0, NO_LIMIT, 0, 0);

	public static final Codec<ProjectileVelocity> CODEC = Customs.wrap(
		ProjectileVelocity.class,
		RecordCodecBuilder.create(instance -> instance.group(
			Codec.FLOAT.optionalFieldOf("gravity", INHERIT_GRAVITY).forGetter(ProjectileVelocity::gravity),
			Codec.FLOAT.optionalFieldOf("drag", 0F).forGetter(ProjectileVelocity::drag),
			Codec.FLOAT.optionalFieldOf("acceleration", 0F).forGetter(ProjectileVelocity::acceleration),
			Codec.FLOAT.optionalFieldOf("max_speed", 0F).forGetter(ProjectileVelocity::maxSpeed),
			Codec.FLOAT.optionalFieldOf("divergence", 0F).forGetter(ProjectileVelocity::divergence),
			Codec.FLOAT.optionalFieldOf("homing", 0F).forGetter(ProjectileVelocity::homing)
		).apply(instance, ProjectileVelocity::new)));

	/**
	 * Out-of-range values are pulled in rather than rejected, e.g. homing 1.5 becomes 1 and a
	 * negative max speed becomes 0, no ceiling.
	 */
	public ProjectileVelocity {
		gravity = Math.clamp(gravity, INHERIT_GRAVITY, ACCEL_LIMIT);
		drag = Math.clamp(drag, INHERIT_GRAVITY, DRAG_LIMIT);
		acceleration = Math.clamp(acceleration, -ACCEL_LIMIT, ACCEL_LIMIT);
		maxSpeed = Math.clamp(maxSpeed, NO_LIMIT, SPEED_LIMIT);
		divergence = Math.clamp(divergence, NO_LIMIT, DIVERGENCE_LIMIT);
		homing = Math.clamp(homing, NO_LIMIT, 1.0F);
	}

	/** True when every field reads as "no change". */
	public boolean isEmpty() {
		// Exact float comparison holds because the defaults are exact literals that survive the
		// clamps unchanged.
		return gravity == INHERIT_GRAVITY && drag == 0.0F && acceleration == 0.0F
			&& maxSpeed == NO_LIMIT && divergence == 0.0F && homing == 0.0F;
	}

	/** True when the flight overrides gravity rather than inheriting it. */
	public boolean overridesGravity() {
		// Any gravity above -1, zero included, counts as an override.
		return gravity > INHERIT_GRAVITY;
	}

	/** True when anything other than the launch ever touches the motion. */
	public boolean steersInFlight() {
		// maxSpeed and divergence are left out, so a velocity with only a cap or divergence is
		// never applied per tick.
		return drag != 0.0F || acceleration != 0.0F || homing > 0.0F || overridesGravity();
	}

	/**
	 * Applies one tick of in-flight behaviour to the entity's current motion:
	 * acceleration, drag, gravity, homing and then the speed cap.
	 */
	public void applyTo(class_1297 entity, class_1297 homingTarget) {
		if (entity == null || !steersInFlight()) return;
		class_243 motion = entity.method_18798();
		if (acceleration != 0.0F) {
			double length = motion.method_1033();
			// Very short motion is skipped to avoid dividing by almost zero. For example, a length
			// of 0.5 with acceleration 0.1 scales by 0.2 and adds 0.1, giving 0.6.
			if (length > 1.0E-4) {
				// Adds a fixed amount of speed along the motion; negative values slow it.
				motion = motion.method_1019(motion.method_1021(acceleration / length));
			}
		}
		if (drag != 0.0F) {
			// Drag 0.25 keeps 75% of the motion; drag 1 stops it.
			motion = motion.method_1021(1.0 - drag);
		}
		if (overridesGravity()) {
			motion = motion.method_1023(0.0, gravity, 0.0);
		}
		if (homing > 0.0F && homingTarget != null && homingTarget.method_5805()) {
			// Aims at half of the target's method_17682 above its position rather than its base.
			class_243 toward = homingTarget.method_19538()
				.method_1031(0, homingTarget.method_17682() * 0.5, 0).method_1020(entity.method_19538());
			if (toward.method_1027() > 1.0E-4) {
				// Curve, never snap: the pursuit keeps the flight's own speed.
				double speed = motion.method_1033();
				// Homing 0.25 mixes 75% of the current direction with 25% towards the target, then
				// restores the speed. Homing 1 points straight at the target.
				motion = motion.method_1029().method_1021(1.0 - homing)
					.method_1019(toward.method_1029().method_1021(homing)).method_1029().method_1021(speed);
			}
		}
		if (maxSpeed > 0.0F) {
			double length = motion.method_1033();
			// The cap scales the motion down and keeps its direction.
			if (length > maxSpeed) motion = motion.method_1021(maxSpeed / length);
		}
		entity.method_18799(motion);
		entity.field_6007 = true;
	}

	/** Stable under field equality, so changing any value changes the signature. */
	public String signature() {
		// Float.toString renders each field, e.g. gravity 0.05 with all other fields at their
		// defaults gives "v0.05_0.0_0.0_0.0_0.0_0.0".
		return isEmpty() ? "" : "v" + gravity + "_" + drag + "_" + acceleration + "_" + maxSpeed + "_" + divergence + "_" + homing;
	}
}
