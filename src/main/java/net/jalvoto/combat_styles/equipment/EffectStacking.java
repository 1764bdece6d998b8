package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_3542;
import net.jalvoto.combat_styles.api.CombatScheduler;
import net.jalvoto.combat_styles.damage.CritRolls;
import net.jalvoto.combat_styles.platform.SpellPowerAccess;

/**
 * How many times an equipment effect fires, scaled by one spell-power source and
 * this effect's {@code per} step. The stack count is {@code floor(power / per)}
 * clamped to {@code [min, max]}. In {@link Mode#REPEAT} an allowed effect runs that
 * many times; in {@link Mode#MULTIPLY} it fires once and the count serves as its
 * multiplier. Absent, an effect fires once.
 */
public record EffectStacking(String source, double per, int minStacks, int maxStacks, int delayTicks, Mode mode) {

	public static final String KEY = "stacking";
	public static final String KEY_SOURCE = "source";
	public static final String KEY_PER = "per";
	public static final String KEY_MIN_STACKS = "min_stacks";
	public static final String KEY_MAX_STACKS = "max_stacks";
	public static final String KEY_DELAY_TICKS = "delay_ticks";
	public static final String KEY_MODE = "mode";

	public static final double DEFAULT_PER = 1.0;
	public static final int DEFAULT_MIN_STACKS = 0;
	public static final int DEFAULT_MAX_STACKS = 1;
	public static final int NO_DELAY = 0;
	public static final int SINGLE = 1;
	public static final float UNSCALED = 1.0F;
	public static final String SAMPLE_SOURCE = "enchantment:minecraft:sharpness";
	/**
	 * Keeps per positive so that the division in count never divides by zero.
	 */
	private static final double MIN_PER = 0.0001;

	/** How a stacked effect fires: repeated whole, or once with a multiplier. */
	public enum Mode implements class_3542 {
		REPEAT,
		MULTIPLY;

		public static final Codec<Mode> CODEC = class_3542.method_28140(Mode::values);

		@Override
		public String method_15434() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	public static final EffectStacking SAMPLE = new EffectStacking(SAMPLE_SOURCE, DEFAULT_PER,
			DEFAULT_MIN_STACKS, DEFAULT_MAX_STACKS, NO_DELAY, Mode.REPEAT);

	public static final Codec<EffectStacking> CODEC = RecordCodecBuilder.create(instance ->
			instance.group(
					Codec.STRING.fieldOf(KEY_SOURCE).forGetter(EffectStacking::source),
					Codec.DOUBLE.optionalFieldOf(KEY_PER, DEFAULT_PER).forGetter(EffectStacking::per),
					Codec.INT.optionalFieldOf(KEY_MIN_STACKS, DEFAULT_MIN_STACKS).forGetter(EffectStacking::minStacks),
					Codec.INT.optionalFieldOf(KEY_MAX_STACKS, DEFAULT_MAX_STACKS).forGetter(EffectStacking::maxStacks),
					Codec.INT.optionalFieldOf(KEY_DELAY_TICKS, NO_DELAY).forGetter(EffectStacking::delayTicks),
					Mode.CODEC.optionalFieldOf(KEY_MODE, Mode.REPEAT).forGetter(EffectStacking::mode)
			).apply(instance, EffectStacking::new));

	public EffectStacking {
		source = source == null ? "" : source.trim();
		per = Math.max(MIN_PER, per);
		minStacks = Math.max(0, minStacks);
		// A max below min is raised to min, so the clamp in count stays well formed.
		maxStacks = Math.max(minStacks, maxStacks);
		delayTicks = Math.max(0, delayTicks);
		mode = mode == null ? Mode.REPEAT : mode;
	}

	/** The number of stacks this source grants the player, clamped to the bounds. */
	public int count(class_1309 player) {
		double value = SpellPowerAccess.valueOf(player, source);
		// For example, power 7 with per 2 gives 3 stacks, clamped to 1 under the defaults [0, 1].
		int stacks = (int) Math.floor(value / per);
		return Math.max(minStacks, Math.min(maxStacks, stacks));
	}

	/** The effect's stack count, or one when it declares no stacking. */
	public static int stacksFor(class_1309 player, TriggeredEffect entry) {
		return entry.stacking().map(stacking -> stacking.count(player)).orElse(SINGLE);
	}

	/** Whether the effect may fire at all this instant: a zero stack count blocks it. */
	public static boolean allows(class_1309 player, TriggeredEffect entry) {
		// With min_stacks 0, too little power blocks the effect entirely.
		return stacksFor(player, entry) > 0;
	}

	/**
	 * The multiply-mode scale for one fire: the stack count as a float, or
	 * {@link #UNSCALED} when the effect is not in multiply mode or declares no stacking.
	 * The count is read under the {@link OwnerScope} of {@code owner}.
	 */
	public static float multiplier(class_1309 player, TriggeredEffect entry, class_1799 owner) {
		if (entry.stacking().map(stacking -> stacking.mode() != Mode.MULTIPLY).orElse(true)) {
			return UNSCALED;
		}
		// A one-slot array lets the lambda hand back the count.
		int[] stacks = new int[SINGLE];
		OwnerScope.run(owner, () -> stacks[0] = stacksFor(player, entry));
		return stacks[0];
	}

	/**
	 * Fire the action per the stack count. A non-stacked effect fires once. A repeat-mode
	 * effect fires its whole stack count; a multiply-mode effect fires at most once. Each
	 * fire is staggered {@code entry.delayTicks + i * delay_ticks} on the scheduler, runs
	 * directly when the scheduler declines it, and re-enters {@link OwnerScope}.
	 */
	public static void fire(class_1309 player, TriggeredEffect entry, class_1799 owner, String label, Runnable fire) {
		int[] counted = new int[SINGLE];
		// The count is read under the owner's scope so that a "self" enchantment source resolves
		// to the owning stack.
		OwnerScope.run(owner, () -> counted[0] = stacksFor(player, entry));
		boolean repeats = entry.stacking().map(stacking -> stacking.mode() == Mode.REPEAT).orElse(false);
		// Multiply mode fires at most once. A zero count means no fire in either mode.
		int times = repeats ? counted[0] : Math.min(SINGLE, counted[0]);
		int spacing = entry.stacking().map(EffectStacking::delayTicks).orElse(NO_DELAY);
		// Every fire, whether scheduled or run directly, executes under the owner's scope and
		// CritRolls.firing.
		Runnable scoped = () -> OwnerScope.run(owner, () ->
				CritRolls.firing(fire));
		for (int stack = 0; stack < times; stack++) {
			// For example, entry delay 5, delay_ticks 10 and three stacks give fires at 5, 15 and
			// 25.
			int delay = entry.delayTicks() + stack * spacing;
			// If the scheduler declines, the fire runs at once, with no delay.
			if (!CombatScheduler.after(player, delay, label, scoped)) {
				scoped.run();
			}
		}
	}
}
