/*
 * Empties, in one static call, the server-side copies of data that the reload listeners fill, so
 * nothing from a stopped server stays in memory for the next one.
 */
package net.jalvoto.combat_styles;

import java.util.Map;

import net.jalvoto.combat_styles.affix.AffixRegistry;
import net.jalvoto.combat_styles.affix.CustomAffixConfig;
import net.jalvoto.combat_styles.damage.CritGroups;
import net.jalvoto.combat_styles.entity.AbilityHosts;
import net.jalvoto.combat_styles.entity.ScriptedAbilities;
import net.jalvoto.combat_styles.equipment.EquipmentOverrides;
import net.jalvoto.combat_styles.equipment.EquipmentRegistry;
import net.jalvoto.combat_styles.loot.BookRolls;
import net.jalvoto.combat_styles.loot.DropPools;
import net.jalvoto.combat_styles.loot.WeaponRolls;
import net.jalvoto.combat_styles.style.CustomAttackConfig;
import net.jalvoto.combat_styles.style.CustomAttacks;
import net.jalvoto.combat_styles.style.CustomStyleConfig;
import net.jalvoto.combat_styles.style.CustomStyles;
import net.jalvoto.combat_styles.style.DefaultStyles;

/** Wipes the server-process copies of reloadable data and its registries. */
public final class ServerDataReset {

	private ServerDataReset() {}

	/**
	 * Clears the loaded definitions, custom style/attack/affix configs and the
	 * equipment registries. Called from {@code LifecycleEvent.SERVER_STOPPED}.
	 */
	public static void clear() {
		// Definition stores are emptied with clear or forget, while the registries further down
		// are handed an empty Map.of() through their usual accept entry points.
		DefaultStyles.clear();
		BookRolls.DEFINITIONS.forget();
		WeaponRolls.DEFINITIONS.forget();
		CritGroups.DEFINITIONS.forget();
		DropPools.DEFINITIONS.forget();
		ScriptedAbilities.DEFINITIONS.forget();
		AbilityHosts.clear();
		// custom styles
		CustomStyles.accept(Map.of());
		CustomStyleConfig.forgetAll();
		// custom attacks
		CustomAttacks.accept(Map.of());
		CustomAttackConfig.forgetAll();
		// affixes
		CustomAffixConfig.forgetAll();
		// The built-in and custom affix maps are separate, so both are replaced, and emptying only
		// one would leave the other's entries in place.
		AffixRegistry.accept(Map.of());
		AffixRegistry.acceptCustom(Map.of());
		// equipment
		EquipmentOverrides.forgetAll();
		// Equipment also keeps two maps, one set by accept and one by acceptData, and both are
		// emptied here.
		EquipmentRegistry.accept(Map.of());
		EquipmentRegistry.acceptData(Map.of());
	}
}
