package net.jalvoto.combat_styles.damage;

import java.util.List;

import net.minecraft.class_1799;
import net.jalvoto.combat_styles.affix.LibraryRef;
import net.jalvoto.combat_styles.config.DefinitionLayer;
import net.jalvoto.combat_styles.equipment.EquipmentDefinition;
import net.jalvoto.combat_styles.equipment.EquipmentProviders;
import net.jalvoto.combat_styles.equipment.OwnerScope;

/**
 * Named crit rolls: definitions local to the current item's equipment first,
 * then the global {@code crit_groups} library.
 */
public final class CritGroups {

	private static final String LABEL = "crit group";

	/** {@code crit_groups/} - named crit rolls shared across effects. */
	public static final DefinitionLayer<ScaledNumber.Crit> DEFINITIONS = new DefinitionLayer<>(
			LABEL, "crit_groups", ScaledNumber.Crit.CODEC, CritGroups::changed
	);

	private CritGroups() {}

	/**
	 * Nothing to refresh on a change, because find reads the layer on every call.
	 */
	private static void changed() {
	}

	/**
	 * Resolves a named crit group: the equipment definition of the current owner item,
	 * then the global library.
	 */
	public static ScaledNumber.Crit find(String ref) {
		// Both lookups use the name LibraryRef derives from ref, not ref itself.
		String name = LibraryRef.nameOf(ref);

		class_1799 owner = OwnerScope.current();
		// With a missing or empty owner item the local lookup is skipped. A local group shadows a
		// global one of the same name.
		if (owner != null && !owner.method_7960()) {
			EquipmentDefinition definition = EquipmentProviders.definitionFor(owner);
			ScaledNumber.Crit local = definition == null ? null : definition.crits().get(name);
			if (local != null) {
				return local;
			}
		}
		// Null when neither the owner's definition nor the library has the name.
		return DEFINITIONS.view().get(name);
	}

	/** Library ids, for suggestions. */
	public static List<String> globalIds() {
		// The result is an unmodifiable copy, so later reloads do not change what a caller holds.
		return List.copyOf(DEFINITIONS.view().keySet());
	}
}
