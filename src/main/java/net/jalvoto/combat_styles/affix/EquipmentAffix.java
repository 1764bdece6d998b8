/*
 * Turns an equipment match into a StyleAffix, taking only its id, rarity and on-hit and on-swing
 * effects and filling the remaining fields with fixed values.
 */
package net.jalvoto.combat_styles.affix;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_2960;
import net.jalvoto.combat_styles.equipment.EquipmentRuntime;
import net.jalvoto.combat_styles.style.StyleRarity;

/**
 * Adapts an equipment entry's effects to a StyleAffix, so its lines read like
 * every other affix's.
 */
public final class EquipmentAffix {
	private static final class_2960 FALLBACK_ID = class_2960.method_60655("combat_styles", "equipment");

	private EquipmentAffix() {
	}

	public static StyleAffix of(EquipmentRuntime.Match equipment) {
		// A null parse result, which the next line checks, falls back to FALLBACK_ID; an absent
		// rarity becomes COMMON and absent effects become OnHit.EMPTY.
		class_2960 id = class_2960.method_12829(equipment.id());
		return new StyleAffix(
				id == null ? FALLBACK_ID : id,
				0,
				equipment.rarity().orElse(StyleRarity.COMMON),
				Optional.empty(),
				equipment.effect().onHit().orElse(AffixEffects.OnHit.EMPTY),
				equipment.effect().onSwing().orElse(AffixEffects.OnHit.EMPTY),
				StyleAffix.AppliesTo.ANY,
				1.0,
				1.0,
				Optional.empty(),
				List.of());
	}
}
