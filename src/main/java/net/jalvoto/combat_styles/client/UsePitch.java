package net.jalvoto.combat_styles.client;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.modifier.AdjustmentModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.Optional;

import net.minecraft.class_1657;

/**
 * Pitch-reactive modifier for a player's layered use animation: the swing
 * follows the vertical aim.
 * <ul>
 *   <li><b>First person</b>: the arms take the full camera pitch; other
 *   parts are untouched.</li>
 *   <li><b>Third person</b>: the arms take half the pitch, while the torso
 *   and legs rotate by the same half in the opposite direction.</li>
 * </ul>
 * The mode is read from {@link FirstPersonMode#isFirstPersonPass()}.
 */
public final class UsePitch {

	/**
	 * Part names as the animation layer passes them. Any other part gets no adjustment.
	 */
	private static final String BODY = "body";
	private static final String RIGHT_ARM = "rightArm";
	private static final String LEFT_ARM = "leftArm";
	private static final String RIGHT_LEG = "rightLeg";
	private static final String LEFT_LEG = "leftLeg";

	/** Third-person parts divide the pitch by this: they take half of it. */
	private static final float THIRD_PERSON_SHARE = 2.0F;
	/** Torso and legs rotate against the arms. */
	private static final float COUNTER = -1.0F;

	private UsePitch() {
	}

	/** The pitch modifier for a player's use animation layer. */
	public static AdjustmentModifier modifierFor(class_1657 player) {
		// The lambda reads pitch on every call, so the rotation follows the current aim, not the
		// aim at creation.
		return new AdjustmentModifier(part -> partFor(player, part));
	}

	private static Optional<AdjustmentModifier.PartModifier> partFor(class_1657 player, String part) {
		// With no player, no part is adjusted.
		if (player == null) return Optional.empty();
		return FirstPersonMode.isFirstPersonPass() ? firstPerson(player, part) : thirdPerson(player, part);
	}

	/** First person: the arms track the camera, 1:1, no body counter-rotation. */
	private static Optional<AdjustmentModifier.PartModifier> firstPerson(class_1657 player, String part) {
		if (!RIGHT_ARM.equals(part) && !LEFT_ARM.equals(part)) return Optional.empty();
		// Example: looking 40 degrees down turns each arm a full 40 degrees (about 0.698 rad).
		return rotation(radians(player.method_36455()));
	}

	/** Third person: arms take half the pitch, torso and legs the same half reversed. */
	private static Optional<AdjustmentModifier.PartModifier> thirdPerson(class_1657 player, String part) {
		// Example: 40 degrees of pitch gives the arms 20 degrees, and the body and legs -20
		// degrees.
		float pitch = radians(player.method_36455() / THIRD_PERSON_SHARE);
		switch (part) {
			case BODY, RIGHT_LEG, LEFT_LEG -> {
				return rotation(pitch * COUNTER);
			}
			case RIGHT_ARM, LEFT_ARM -> {
				return rotation(pitch);
			}
			default -> {
				return Optional.empty();
			}
		}
	}

	/** Degrees to radians, the modifier's rotation unit. */
	private static float radians(float swingDegrees) {
		return (float) Math.toRadians(swingDegrees);
	}

	private static Optional<AdjustmentModifier.PartModifier> rotation(float x) {
		// Rotation is about the X axis only, with no positional offset.
		return Optional.of(new AdjustmentModifier.PartModifier(new Vec3f(x, 0, 0), Vec3f.ZERO));
	}

}
