package net.jalvoto.combat_styles.equipment;

import java.util.List;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1309;
import net.jalvoto.combat_styles.style.AttackOverrides;
import net.jalvoto.combat_styles.style.SequenceService;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRegistry;

/**
 * Matching rules for style substitution: whether a swung attack is one of an effect's substituted styles.
 */
public final class SubstitutionMatch {

	private SubstitutionMatch() {
	}

	/**
	 * True when the attack this player swung is one of {@code effect}'s substituted styles, or when {@code effect}
	 * substitutes nothing at all.
	 */
	public static boolean swung(class_1309 player, EquipmentEffect effect) {
		List<String> styles = stylesOf(effect);
		// An effect that substitutes nothing matches any swing, even when no swung attack is
		// known.
		if (styles.isEmpty())
			return true;

		WeaponAttributes.Attack swung = CombatState.swungAttack(player);
		// With no swung attack recorded, a styled effect never matches.
		return swung != null && namesAny(styles, swung);
	}

	/**
	 * True when any triggered effect of {@code definition} substitutes a style matching {@code swung}.
	 */
	public static boolean provides(EquipmentDefinition definition, WeaponAttributes.Attack swung) {
		for (TriggeredEffect triggered : definition.triggered()) {
			// An empty triggered list, or effects without styles, yields false.
			if (namesAny(stylesOf(triggered.effect()), swung))
				return true;
		}
		return false;
	}

	/** The styles an effect substitutes — from a non-empty {@link StyleSubstitution}, else from the compact form. */
	public static List<String> stylesOf(EquipmentEffect effect) {
		StyleSubstitution substitution = effect.substitution().orElse(null);
		// A present but empty substitution falls back to the compact substituteStyle. One with
		// borrowed slots but no styles returns its empty style list.
		if (substitution != null && !substitution.isEmpty())
			return substitution.styles();
		return effect.substituteStyle().map(List::of).orElse(List.of());
	}

	/**
	 * True when {@code styleId} resolves to the attack {@code swung}, with the entry's attack override applied.
	 */
	public static boolean namesStyle(String styleId, WeaponAttributes.Attack swung) {
		return namesAny(List.of(styleId), swung);
	}

	private static boolean namesAny(List<String> styles, WeaponAttributes.Attack swung) {
		for (String styleId : styles) {
			// Unknown style ids and entries without a registered page are skipped rather than
			// failing the match.
			StyleEntry entry = SequenceService.entryFor(styleId);
			StylePage page = entry == null ? null : pageOf(entry);
			if (page != null && SubstitutionScope.sameAttack(page.attack(), swung))
				return true;
		}
		return false;
	}

	/** The style entry's page with its attack override applied, if it has one. */
	private static StylePage pageOf(StyleEntry entry) {
		StylePage page = StyleRegistry.get(entry.styleId());
		if (page == null || entry.attackOverride().isEmpty())
			return page;
		// Comparison uses the overridden page, so a style whose override changes the attack
		// matches that changed attack, not the registered one.
		return AttackOverrides.applyTo(page, entry.attackOverride().get());
	}
}
