/*
 * Wraps a damage bonus list as an object with one optional damage_bonus field, so a missing field
 * decodes to an empty list. The constructor maps null to an empty list and copies any other input
 * with List.copyOf, leaving an unmodifiable list.
 */
package net.jalvoto.combat_styles.damage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.jalvoto.combat_styles.custom.Customs;

/**
 * {@code damage_bonus} as a single-field object rather than a bare list.
 */
public record DamageBonusList(List<DamageBonus> damageBonus) {

	public static final DamageBonusList EMPTY = new DamageBonusList(List.of());

	public DamageBonusList {
		damageBonus = damageBonus == null ? List.of() : List.copyOf(damageBonus);
	}

	public static final Codec<DamageBonusList> CODEC = Customs.wrap(DamageBonusList.class, RecordCodecBuilder.create(instance -> instance.group(
			DamageBonus.LIST_CODEC.optionalFieldOf("damage_bonus", List.of()).forGetter(DamageBonusList::damageBonus)
	).apply(instance, DamageBonusList::new)));
}
