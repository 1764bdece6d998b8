package net.jalvoto.combat_styles.affix;

import java.util.Optional;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.jalvoto.combat_styles.damage.DamageDealer;
import net.jalvoto.combat_styles.damage.DamageSpec;
import net.jalvoto.combat_styles.equipment.CombatState;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.AttackShaping;
import net.jalvoto.combat_styles.style.HitboxClaims;
import net.jalvoto.combat_styles.style.HitboxSet;

/**
 * Helpers for hits claimed by hitboxes.
 */
public final class ClaimedHits {
	private ClaimedHits() {
	}

	/**
	 * Rescales {@code amount} from the swung attack's damage multiplier to the
	 * claiming box's own one. Unchanged when no box claims the hit, the box sets
	 * no multiplier, or the swung multiplier isn't positive.
	 */
	public static float scaledByClaimedBox(class_1309 player, class_1309 target, float amount) {
		HitboxSet.Shape claimed = HitboxClaims.shapeFor(player, target);
		if (claimed == null) return amount;
		Double own = claimed.overrideOrEmpty().damageMultiplier().orElse(null);
		if (own == null) return amount;
		WeaponAttributes.Attack swung = CombatState.swungAttack(player);
		// With no swung attack the parent counts as 1, so the box's own multiplier applies
		// directly.
		double parent = swung == null ? 1.0 : swung.damageMultiplier();
		// Also keeps the division away from zero.
		if (parent <= 0.0) return amount;
		// Example: amount 10, own multiplier 1.5, swung multiplier 0.75 gives 10 * (1.5 / 0.75) =
		// 20.
		return (float) (amount * (own / parent));
	}

	/** The effective damage-type override for a hit against a target: the claiming
	 *  box's own type, else the swung attack override's type. Null when nothing
	 *  declares one. */
	private static String declaredDamageType(class_1309 player, class_1309 target) {
		HitboxSet.Shape claimed = HitboxClaims.shapeFor(player, target);
		if (claimed != null) {
			String own = claimed.overrideOrEmpty().damageType().orElse(null);
			if (own != null && !own.isEmpty()) return own;
		}
		AttackOverride override = AttackShaping.overrideFor(player, CombatState.swungAttack(player));
		if (override == null) return null;
		String declared = override.damageType().orElse(null);
		return (declared == null || declared.isEmpty()) ? null : declared;
	}

	/**
	 * Re-deals a hit claimed by a box or override that declares a damage type,
	 * under that type. Returns whether the hit was consumed; false leaves the
	 * vanilla damage as it is.
	 */
	public static boolean retypeClaimedHit(class_1309 player, class_1309 target, class_1282 source, float amount) {
		// Hits under 0.01 are left to vanilla damage.
		if (player == null || target == null || player.method_37908().method_8608() || amount < DamageDealer.MINIMUM_DAMAGE) return false;
		DamageSpec claimed = HitboxClaims.specFor(player, target);
		DamageSpec spec = claimed;
		// A claimed spec that already retypes is used as is; otherwise the declared type is laid
		// over the claimed spec, or over NONE when nothing is claimed.
		if (spec == null || !spec.retypes()) {
			String type = declaredDamageType(player, target);
			if (type == null) return false;
			spec = (claimed == null ? DamageSpec.NONE : claimed)
					.withDamageType(Optional.of(type));
		}
		DamageSpec resolved = spec;
		// On-hit effects fire here only when the swing totals don't take the hit for later.
		if (!SwingTotals.defer(player, target, amount, false)) {
			CombatEffectDealer.onPlayerHit(player, target, amount);
		}
		DamageDealer.beginDealing();
		try {
			CombatEffectDealer.withAttackAffixes(
					CombatEffectDealer.affixesForCurrentAttack(player, CombatEffectDealer.swingingWeapon(player)),
					() -> DamageDealer.dealSpec(player, target, resolved, amount, source));
		} finally {
			// In finally so the dealing state is always closed, even when dealing throws.
			DamageDealer.endDealing();
		}
		return true;
	}
}
