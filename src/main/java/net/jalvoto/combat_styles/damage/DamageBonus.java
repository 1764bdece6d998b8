package net.jalvoto.combat_styles.damage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1282;
import net.minecraft.class_1322;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.jalvoto.combat_styles.affix.AffixText;
import net.jalvoto.combat_styles.affix.DamageTypeMatch;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.style.AttackAttribute;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * A flat, percent, or multiplied bonus to matching outgoing hits.
 *
 * <p>Applied as {@code (amount + flat) * (1 + percent) * multipliers}. A bonus that
 * does not stack competes within its {@code (operation, damage types)} slot, where
 * only the largest amount counts; it still combines with bonuses in other slots.
 */
public record DamageBonus(
		/** Damage type ids this bonus applies to; empty means every hit. */
		List<String> damageTypes,
		double amount,
		/** {@code add_value} (flat), {@code add_multiplied_base} (percent),
		 * {@code add_multiplied_total} (multiplier). */
		class_1322.class_1323 operation,
		/** Whether this bonus combines with others; otherwise only the strongest in its slot counts. */
		boolean stacks
) {

	public static final String KEY = "damage_bonus";
	// Join for bonuses' competition slot: no damage type id contains this character.
	private static final String KEY_JOIN = "|";

	private static final String KEY_FLAT = "tooltip.combat_styles.damage_bonus.flat";
	private static final String KEY_PERCENT = "tooltip.combat_styles.damage_bonus.percent";
	private static final String KEY_MULTIPLIER = "tooltip.combat_styles.damage_bonus.multiplier";
	private static final String KEY_ANY = "tooltip.combat_styles.damage_bonus.any";

	private static final double PERCENT = 100.0;

	public static final Codec<DamageBonus> CODEC = Customs.wrap(DamageBonus.class, RecordCodecBuilder.create(instance -> instance.group(
			Codec.STRING.listOf().optionalFieldOf("damage_type", List.of()).forGetter(DamageBonus::damageTypes),
			Codec.DOUBLE.fieldOf("amount").forGetter(DamageBonus::amount),
			AttackAttribute.OPERATION_CODEC.optionalFieldOf("operation", class_1322.class_1323.field_6328).forGetter(DamageBonus::operation),
			Codec.BOOL.optionalFieldOf("stacks", true).forGetter(DamageBonus::stacks)
	).apply(instance, DamageBonus::new)));

	/** List codec for bonus lists. */
	public static final Codec<List<DamageBonus>> LIST_CODEC = CODEC.listOf();

	/**
	 * A stacking +20% to every hit.
	 */
	public static final DamageBonus SAMPLE = new DamageBonus(List.of(), 0.20, class_1322.class_1323.field_6330, true);

	public DamageBonus {
		// Null and blank ids are dropped. A list of only blanks becomes empty and so applies to
		// every hit.
		damageTypes = damageTypes == null ? List.of() : damageTypes.stream()
				.filter(type -> type != null && !type.isBlank()).toList();
		// A missing operation reads as flat, the same as the codec default.
		operation = operation == null ? class_1322.class_1323.field_6328 : operation;
	}

	public boolean matches(class_1282 source) {
		return DamageTypeMatch.matches(damageTypes, source);
	}

	public class_5250 describe() {
		class_2561 types = damageTypes.isEmpty() ? class_2561.method_43471(KEY_ANY)
				: class_2561.method_43470(AffixText.damageTypeNames(damageTypes));
		return switch (operation) {
			// Percent is shown scaled: 0.2 displays as 20.
			case field_6330 -> class_2561.method_43469(KEY_PERCENT, StyleText.formatDecimal(amount * PERCENT), types);
			// Multiplier is shown as a factor: 0.5 displays as 1.5.
			case field_6331 -> class_2561.method_43469(KEY_MULTIPLIER, StyleText.formatDecimal(1.0 + amount), types);
			case field_6328 -> class_2561.method_43469(KEY_FLAT, StyleText.formatDecimal(amount), types);
		};
	}

	/** The competition slot key: the operation and every damage type the bonus names. */
	private String stackKey() {
		// Example: types [a, b] key as the operation name followed by "|a|b". Order counts, so [b,
		// a] is a different slot.
		return operation.name() + KEY_JOIN + String.join(KEY_JOIN, damageTypes);
	}

	/**
	 * Non-stacking bonuses compete as one strongest entry per slot; then flat
	 * adds to the amount, percent amplifies it, and multipliers compound.
	 */
	public static float apply(float amount, List<DamageBonus> bonuses, class_1282 source) {
		double flat = 0;
		double base = 0;
		double total = 1;
		Map<String, DamageBonus> strongest = new LinkedHashMap<>();
		for (DamageBonus bonus : bonuses) {
			// Zero amounts and non-matching hits are skipped before slotting, so they never
			// compete.
			if (bonus.amount() == 0 || !bonus.matches(source)) {
				continue;
			}
			if (!bonus.stacks()) {
				strongest.merge(bonus.stackKey(), bonus,
						(kept, offered) -> offered.amount() > kept.amount() ? offered : kept);
				continue;
			}
			switch (bonus.operation()) {
				case field_6328 -> flat += bonus.amount();
				case field_6330 -> base += bonus.amount();
				// Multipliers compound: two of 0.5 give 2.25, not 2.0.
				case field_6331 -> total *= 1 + bonus.amount();
			}
		}
		for (DamageBonus bonus : strongest.values()) {
			switch (bonus.operation()) {
				case field_6328 -> flat += bonus.amount();
				case field_6330 -> base += bonus.amount();
				case field_6331 -> total *= 1 + bonus.amount();
			}
		}
		// Example: amount 10, flat 2, percent 0.5, multiplier 0.2 gives 12 * 1.5 * 1.2 = 21.6.
		// Never below zero.
		return (float) Math.max(0, (amount + flat) * (1 + base) * total);
	}
}
