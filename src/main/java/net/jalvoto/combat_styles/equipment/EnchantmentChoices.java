package net.jalvoto.combat_styles.equipment;

import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_7924;
import net.jalvoto.combat_styles.config.ChoiceSource;
import net.jalvoto.combat_styles.style.ClientHolder;

/**
 * Choice source for {@code enchantment_id} editor fields: the sorted ids of the
 * enchantment registry in the local player's world, or empty without a local player.
 */
public final class EnchantmentChoices implements ChoiceSource {

	public static final String SELECTOR = "enchantment_id";

	@Override
	public String selector() {
		return SELECTOR;
	}

	@Override
	public List<String> values() {
		// Without a local player there is no world to read the registry from.
		class_1657 player = ClientHolder.localPlayer();
		if (player == null) {
			return List.of();
		}
		// If the registry is absent, the list is empty. Ids are sorted so the editor's list order
		// stays stable.
		return player.method_37908().method_30349().method_46759(class_7924.field_41265)
				.map(registry -> registry.method_46754().map(key -> key.method_29177())
						.map(class_2960::toString)
						.sorted()
						.toList())
				.orElse(List.of());
	}
}
