package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_2960;
import net.minecraft.class_6880;

/**
 * Enchantment level readings: the levels on one stack, level-band checks against a
 * stack, and the level an enchantment spell-power source names for a player.
 */
public final class EnchantLevels {
	/** A player enchantment source id: {@code enchantment:<id>} (main hand) or
	 * {@code enchantment@<slot>:<id>} (explicit slot). */
	public static final String SOURCE_PREFIX = "enchantment";
	public static final char SLOT_MARK = '@';
	public static final char SEPARATOR = ':';
	public static final String SLOT_MAIN_HAND = "mainhand";
	public static final String SLOT_OFF_HAND = "offhand";
	public static final String SLOT_HIGHEST = "highest";
	/** The owning item, as held by {@link OwnerScope}. */
	public static final String SLOT_SELF = "self";
	private static final int NONE = 0;

	/** An inclusive level band: both ends optional; an absent minimum means 1. */
	public record Range(Optional<Integer> min, Optional<Integer> max) {
		public static final Range ANY = new Range(Optional.empty(), Optional.empty());

		public static final Codec<Range> CODEC = RecordCodecBuilder.create(instance ->
				instance.group(
						Codec.INT.optionalFieldOf("min").forGetter(Range::min),
						Codec.INT.optionalFieldOf("max").forGetter(Range::max)
				).apply(instance, Range::new));

		public Range {
			min = min == null ? Optional.empty() : min;
			max = max == null ? Optional.empty() : max;
		}

		public boolean accepts(int level) {
			// Because the minimum defaults to 1, even ANY rejects level 0, so the enchantment must
			// be present.
			return level >= min.orElse(1) && max.map(bound -> level <= bound).orElse(true);
		}
	}

	private EnchantLevels() {
	}

	/** The level of an enchantment on a stack, or 0 when the stack does not carry it. */
	public static int levelOf(class_1799 stack, String enchantment) {
		if (stack == null || stack.method_7960() || enchantment == null || enchantment.isBlank()) {
			return NONE;
		}
		// An id that cannot be parsed yields null and reads as level 0.
		class_2960 wanted = class_2960.method_12829(enchantment.trim());
		if (wanted == null) {
			return NONE;
		}
		for (Object2IntMap.Entry<class_6880<class_1887>> entry : stack.method_58657().method_57539()) {
			// The first holder matching the id supplies the level.
			if (entry.getKey().method_40226(wanted)) {
				return entry.getIntValue();
			}
		}
		return NONE;
	}

	/** Every level requirement met, or ANY one of them met, against a stack. An empty
	 * requirement set accepts everything. */
	public static boolean matches(class_1799 stack, Map<String, Range> wanted, boolean any) {
		if (wanted.isEmpty()) {
			return true;
		}
		for (var entry : wanted.entrySet()) {
			boolean met = entry.getValue().accepts(levelOf(stack, entry.getKey()));
			if (any && met) {
				return true;
			}
			if (!any && !met) {
				return false;
			}
		}
		// If the loop finishes, any-mode found no match and all-mode found no failure.
		return !any;
	}

	/** True when a spell-power source id names an enchantment at all: bare
	 * {@code enchantment:<id>} or the explicit-slot {@code enchantment@<slot>:<id>}. */
	public static boolean isSource(String source) {
		// The character after the prefix must be ':' or '@', so a source such as "enchantments:x"
		// is rejected.
		return source != null && source.startsWith(SOURCE_PREFIX)
				&& source.length() > SOURCE_PREFIX.length()
				&& (source.charAt(SOURCE_PREFIX.length()) == SEPARATOR
				|| source.charAt(SOURCE_PREFIX.length()) == SLOT_MARK);
	}

	/** The enchantment id an enchantment source names (any slot form), or null otherwise. */
	public static String enchantmentOf(String source) {
		if (!isSource(source)) {
			return null;
		}
		String rest = source.substring(SOURCE_PREFIX.length());
		if (rest.charAt(0) == SLOT_MARK) {
			int split = rest.indexOf(SEPARATOR);
			// The split is at the first ':' after the slot, so
			// "enchantment@offhand:minecraft:sharpness" yields "minecraft:sharpness".
			return split < 0 ? null : rest.substring(split + 1);
		}
		return rest.substring(1);
	}

	/** The player's level in the slot an enchantment source names: the main hand by default
	 * and for unknown slots, {@code offhand} and {@code highest} their own slots, and
	 * {@code self} the {@link OwnerScope} stack. Returns 0 when it names no enchantment
	 * source or the player is null. */
	public static int sourceLevel(class_1309 player, String source) {
		if (player == null || !isSource(source)) {
			return NONE;
		}
		String rest = source.substring(SOURCE_PREFIX.length());
		String slot = SLOT_MAIN_HAND;
		if (rest.charAt(0) == SLOT_MARK) {
			int split = rest.indexOf(SEPARATOR);
			// A slot form with no ':' names no enchantment.
			if (split < 0) {
				return NONE;
			}
			slot = rest.substring(1, split);
			// The ':' is kept so that the shared substring(1) below strips it in both forms.
			rest = rest.substring(split);
		}
		String enchantment = rest.substring(1);
		return switch (slot) {
			case SLOT_OFF_HAND -> levelOf(player.method_6079(), enchantment);
			case SLOT_HIGHEST -> highest(player, enchantment);
			case SLOT_SELF -> levelOf(OwnerScope.stack(), enchantment);
			// This branch covers "mainhand" and any unrecognised slot name.
			default -> levelOf(player.method_6047(), enchantment);
		};
	}

	/** The best level of an enchantment over every equipment slot, mainhand and offhand
	 * included. */
	private static int highest(class_1309 player, String enchantment) {
		int best = NONE;
		for (class_1304 slot : class_1304.values()) {
			best = Math.max(best, levelOf(player.method_6118(slot), enchantment));
		}
		return best;
	}
}
