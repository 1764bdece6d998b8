package net.jalvoto.combat_styles.equipment;

import java.util.UUID;
import java.util.function.Supplier;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.actor.CombatActors;

/**
 * Where style substitution may and may not apply, plus the attack comparison used for matching.
 */
public final class SubstitutionScope {

	/** Per-thread nesting depth of {@link #withoutSubstitution} regions. */
	private static final ThreadLocal<Integer> SUPPRESSED = ThreadLocal.withInitial(() -> 0);

	private SubstitutionScope() {
	}

	/** True while inside a {@link #withoutSubstitution} region on this thread. */
	public static boolean suppressed() {
		return SUPPRESSED.get() > 0;
	}

	/**
	 * Runs {@code action} with substitution off. Regions may nest.
	 */
	public static <T> T withoutSubstitution(Supplier<T> action) {
		// Counts depth rather than setting a flag, so an inner region ending does not re-enable
		// substitution for the outer one.
		SUPPRESSED.set(SUPPRESSED.get() + 1);
		try {
			return action.get();
		} finally {
			// Runs even when action throws. At depth zero the thread-local value is removed, so no
			// per-thread value is left behind.
			int depth = SUPPRESSED.get() - 1;
			if (depth <= 0) {
				SUPPRESSED.remove();
			} else {
				SUPPRESSED.set(depth);
			}
		}
	}

	/** The substituting definition for this weapon, unfiltered by the client pass; null while suppressed. */
	public static EquipmentDefinition candidateFor(class_1309 player, class_1799 weapon) {
		if (suppressed())
			return null;
		return EquipmentRuntime.substituting(player, weapon);
	}

	/**
	 * The substitution in force. On the server it is the substituting definition; on the client only while its
	 * {@link ClientPass} is running.
	 */
	public static EquipmentDefinition activeFor(class_1309 player, class_1799 weapon) {
		if (suppressed())
			return null;

		EquipmentDefinition active = EquipmentRuntime.substituting(player, weapon);
		// A null player gets the definition without the client filter.
		if (active == null || player == null)
			return active;
		if (!player.method_37908().method_8608())
			return active;

		// When method_8608 holds for the player's world, the definition counts only while
		// ClientPass reports its id as running.
		return ClientPass.running(active.id()) ? active : null;
	}

	/** Nothing to release: the flag is thread-local and scoped. */
	public static void forget(UUID playerId) {
	}

	/**
	 * The attack the player would swing at {@code comboCount}, built with substitution off.
	 */
	public static AttackHand queuedAttack(class_1309 player, int comboCount) {
		if (player == null) {
			return null;
		}

		// Suppressed so the queued attack is the weapon's own, not one a substitution would
		// produce.
		return withoutSubstitution(() -> CombatActors.currentAttack(player, comboCount));
	}

	/**
	 * True when both attacks are the same instance, or share an animation and the same hitbox.
	 */
	public static boolean sameAttack(WeaponAttributes.Attack a, WeaponAttributes.Attack b) {
		if (a == null || b == null) {
			return false;
		}

		if (a == b) {
			return true;
		}

		// Hitboxes are compared with ==. An attack with a null animation matches only its own
		// instance.
		return a.animation() != null
				&& a.animation().equals(b.animation())
				&& a.hitbox() == b.hitbox();
	}
}
