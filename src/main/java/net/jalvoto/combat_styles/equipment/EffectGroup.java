package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.jalvoto.combat_styles.custom.Customs;

/**
 * A weighted effect group whose pick count is either exact ({@code picks}) or drawn
 * from a range ({@code min_picks}/{@code max_picks}) at roll time (see
 * {@link #picksFor(int, float)}).
 */
public record EffectGroup(float chance, List<Entry> entries, Optional<Integer> picks,
		Optional<Integer> minPicks, Optional<Integer> maxPicks, EquipmentTrigger trigger,
		EffectCooldown cooldown, String tooltipHeader, Optional<Float> nothingChance) {

	public static final float ALWAYS = 1.0F;
	public static final int ALL_PICKS = 0;
	public static final float MIN_SHARE = 0.0F; // a non-positive share never wins
	/**
	 * Just under 1 so that the top of the roll range still maps to the highest pick count in
	 * picksFor.
	 */
	private static final float PICK_ROLL_CEILING = 0.99999F;
	/**
	 * Exact enumeration memoises one result per subset of taken members, up to 2^12 subsets at
	 * this size. Larger pools switch to the approximation.
	 */
	private static final int EXACT_MEMBER_LIMIT = 12; // exact inclusion up to this size, approximated above
	/**
	 * Keyed by record equality, so equal groups share one cached result. Keys are weak and the map
	 * is synchronized because odds() may run on any thread.
	 */
	private static final Map<EffectGroup, Map<String, Double>> ODDS = Collections.synchronizedMap(new WeakHashMap<>());

	public record Entry(String effect, float chance) {
		public static final Codec<Entry> CODEC = Customs.wrap(Entry.class, RecordCodecBuilder.create(
				instance -> instance.group(
						Codec.STRING.fieldOf("effect").forGetter(Entry::effect),
						Codec.FLOAT.optionalFieldOf("chance", 1.0F).forGetter(Entry::chance))
						.apply(instance, Entry::new)));

		/** A member's weight in the draw, never below zero. */
		public float share() {
			// A negative authored chance counts as 0, which keeps that member out of the draw.
			return Math.max(MIN_SHARE, this.chance);
		}
	}

	// Decodes the exact `picks` alongside the optional `min_picks`/`max_picks` range.
	public static final Codec<EffectGroup> CODEC = Customs.wrap(EffectGroup.class, RecordCodecBuilder.create(instance ->
			instance.group(
					Codec.FLOAT.optionalFieldOf("chance", ALWAYS).forGetter(EffectGroup::chance),
					Entry.CODEC.listOf().optionalFieldOf("entries", List.of()).forGetter(EffectGroup::entries),
					Codec.INT.optionalFieldOf("picks").forGetter(EffectGroup::picks),
					Codec.INT.optionalFieldOf("min_picks").forGetter(EffectGroup::minPicks),
					Codec.INT.optionalFieldOf("max_picks").forGetter(EffectGroup::maxPicks),
					EquipmentTrigger.CODEC.optionalFieldOf("trigger", EquipmentTrigger.ALWAYS).forGetter(EffectGroup::trigger),
					EffectCooldown.CODEC.optionalFieldOf("cooldown", EffectCooldown.NONE).forGetter(EffectGroup::cooldown),
					Codec.STRING.optionalFieldOf("tooltip_header", "").forGetter(EffectGroup::tooltipHeader),
					Codec.FLOAT.optionalFieldOf("nothing_chance").forGetter(EffectGroup::nothingChance))
					.apply(instance, (chance, entries, picks, minPicks, maxPicks, trigger, cooldown, tooltipHeader,
							nothingChance) -> new EffectGroup(chance, entries, picks, minPicks, maxPicks,
							trigger, cooldown, tooltipHeader, nothingChance))));

	public static final EffectGroup EMPTY =
			new EffectGroup(ALWAYS, List.of(), Optional.empty(), Optional.empty(), Optional.empty(),
					EquipmentTrigger.ALWAYS, EffectCooldown.NONE);
	/**
	 * Because picks is set, the group is fixed and its min/max values are ignored.
	 */
	public static final EffectGroup SAMPLE =
			new EffectGroup(0.5F, List.of(new Entry("", 1.0F)), Optional.of(1), Optional.of(1),
					Optional.of(2), EquipmentTrigger.ALWAYS, EffectCooldown.NONE);

	public EffectGroup(float chance, List<Entry> entries, Optional<Integer> picks, Optional<Integer> minPicks,
			Optional<Integer> maxPicks) {
		this(chance, entries, picks, minPicks, maxPicks, EquipmentTrigger.ALWAYS, EffectCooldown.NONE);
	}

	/** A group without a tooltip header. */
	public EffectGroup(float chance, List<Entry> entries, Optional<Integer> picks, Optional<Integer> minPicks,
			Optional<Integer> maxPicks, EquipmentTrigger trigger, EffectCooldown cooldown) {
		this(chance, entries, picks, minPicks, maxPicks, trigger, cooldown, "");
	}

	public EffectGroup(float chance, List<Entry> entries, Optional<Integer> picks, Optional<Integer> minPicks,
			Optional<Integer> maxPicks, EquipmentTrigger trigger, EffectCooldown cooldown, String tooltipHeader) {
		this(chance, entries, picks, minPicks, maxPicks, trigger, cooldown, tooltipHeader, Optional.empty());
	}

	public EffectGroup {
		// The immutable copy keeps the record's hash stable for the odds cache. List.copyOf throws
		// on null elements.
		entries = entries == null ? List.of() : List.copyOf(entries);
		trigger = trigger == null ? EquipmentTrigger.ALWAYS : trigger;
		// A trigger that carries its own chance overrides the group's.
		chance = trigger.chance().orElse(chance);
		cooldown = cooldown == null ? EffectCooldown.NONE : cooldown;
		tooltipHeader = tooltipHeader == null ? "" : tooltipHeader;
		// An authored skip chance is clamped to [0, 1].
		nothingChance = nothingChance == null ? Optional.empty()
				: nothingChance.map(value -> Math.clamp(value, 0.0F, 1.0F));
	}

	/** True when this group's trigger is not the always-on one. */
	public boolean gated() {
		return !this.trigger.isAlways();
	}

	/** True when this group carries a positive cooldown. */
	public boolean onCooldown() {
		return this.cooldown.ticks() > 0;
	}

	/** True when this group's cooldown is a window. */
	public boolean windowed() {
		return this.cooldown.windowed();
	}

	/** True when the window also carries a per-effect firing cap. */
	public boolean limited() {
		return this.cooldown.limited();
	}

	/** The timed window every effect in this group shares. */
	public int duration() {
		return this.cooldown.span();
	}

	/** How many effects each arming lets through. */
	public int uses() {
		return this.cooldown.uses();
	}

	/** True when {@code effect} is a member of this group. */
	public boolean holds(String effect) {
		for (Entry entry : this.entries) {
			if (entry.effect().equals(effect)) {
				return true;
			}
		}
		return false;
	}

	/** The entry for {@code effect}, or null when it is not a member. */
	public Entry entryFor(String effect) {
		for (Entry entry : this.entries) {
			if (entry.effect().equals(effect)) {
				return entry;
			}
		}
		return null;
	}

	/** A copy of this group with a different set of entries, every other field the same. */
	public EffectGroup withEntries(List<Entry> replaced) {
		return new EffectGroup(this.chance, replaced, this.picks, this.minPicks, this.maxPicks,
				this.trigger, this.cooldown, this.tooltipHeader, this.nothingChance);
	}

	/** True for a windowed group whose trigger is swing-driven rather than an event. */
	public boolean armsOnSwing() {
		return this.windowed() && !this.trigger.isEvent() && this.trigger.swingDriven();
	}

	/** Whether a pick actually draws, as opposed to letting every candidate through. */
	public boolean draws() {
		// A group with no picks, no range and chance 1 lets every member through.
		return this.fixed() || this.ranged() || this.chance < ALWAYS;
	}

	/** A positive exact `picks` is set; 0 or absent falls through to the range. */
	public boolean fixed() {
		return this.picks.isPresent() && this.picks.get() > 0;
	}

	/** True when an exact count is NOT set but min/max bounds are, a roll-time random count. */
	public boolean ranged() {
		return !this.fixed() && (this.minPicks.isPresent() || this.maxPicks.isPresent());
	}

	/** The authored minimum pick count, never below zero. */
	public int lowestPicks() {
		return Math.max(ALL_PICKS, this.minPicks.orElse(ALL_PICKS));
	}

	/** The authored maximum pick count, never below {@link #lowestPicks()}; absent means
	 * every member. */
	public int highestPicks() {
		// For example, min 3 with max 1 gives 3.
		return Math.max(this.lowestPicks(), this.maxPicks.orElse(this.entries.size()));
	}

	/** True when a pick may pass by: an authored skip, or a ranged group whose floor is zero. */
	public boolean canPickNothing() {
		// A zero floor counts as a possible skip because picksFor still draws at least one; the
		// skip itself comes from noneChance.
		return this.nothingChance.isPresent() || (this.ranged() && this.lowestPicks() == ALL_PICKS);
	}

	/** The chance a pick yields nothing: the authored value when set, otherwise the chance
	 * that every member with a positive share misses. */
	public float noneChance() {
		if (!this.canPickNothing()) {
			return MIN_SHARE;
		}
		if (this.nothingChance.isPresent()) {
			return this.nothingChance.get();
		}
		// This is the product of the members' miss chances. For example, shares 0.5 and 0.8 give
		// 0.5 × 0.2 = 0.1. A share of 1 or more makes the result 0.
		float none = 1.0F;
		for (Entry entry : this.entries) {
			if (entry.share() > MIN_SHARE) {
				none *= 1.0F - Math.min(1.0F, entry.share());
			}
		}
		return none;
	}

	/** The per-effect odds of this group's roll, averaged over the pick counts it may roll
	 * and reduced by the skip chance. Cached per group. */
	public Map<String, Double> odds() {
		// Two threads may both miss the cache and compute the result. Both produce the same map,
		// so the later put is harmless.
		Map<String, Double> cached = ODDS.get(this);
		if (cached != null) {
			return cached;
		}
		List<Entry> alive = new ArrayList<>();
		for (Entry entry : this.entries) {
			if (entry.share() > MIN_SHARE) {
				alive.add(entry);
			}
		}
		double[] weights = new double[alive.size()];
		for (int index = 0; index < weights.length; index++) {
			weights[index] = alive.get(index).share();
		}
		// Roll 0 gives the lowest count and the ceiling gives the highest, so every count picksFor
		// can return is covered.
		int low = this.picksFor(alive.size(), MIN_SHARE);
		int high = this.picksFor(alive.size(), PICK_ROLL_CEILING);
		double[] summed = new double[alive.size()];
		for (int picked = low; picked <= high; picked++) {
			double[] chances = inclusion(weights, picked);
			for (int index = 0; index < summed.length; index++) {
				// Each count is equally likely. For example, low 1 and high 2 weight each count by
				// 1/2, then by (1 - noneChance).
				summed[index] += chances[index] * (1.0 - this.noneChance()) / (high - low + 1);
			}
		}
		// Every member gets a row, members without a positive share at 0.
		Map<String, Double> odds = new LinkedHashMap<>();
		for (Entry entry : this.entries) {
			odds.put(entry.effect(), 0.0);
		}
		for (int index = 0; index < summed.length; index++) {
			odds.put(alive.get(index).effect(), summed[index]);
		}
		Map<String, Double> frozen = Collections.unmodifiableMap(odds);
		ODDS.put(this, frozen);
		return frozen;
	}

	/** Each member's probability of being among {@code picks} weighted draws without
	 * replacement: exact by enumerating draw orders up to {@link #EXACT_MEMBER_LIMIT}
	 * members, approximated for wider pools. */
	private static double[] inclusion(double[] weights, int picks) {
		// This threshold also keeps the int bitmask in inclusionFrom well under its 32-bit width.
		if (weights.length > EXACT_MEMBER_LIMIT) {
			return approximateInclusion(weights, picks);
		}
		return inclusionFrom(weights, 0, picks, new HashMap<>());
	}

	private static double[] inclusionFrom(double[] weights, int taken, int remaining,
			Map<Integer, double[]> memo) {
		double[] result = new double[weights.length];
		// With no draws left, nobody else is included.
		if (remaining <= 0) {
			return result;
		}
		// The memo is keyed by the taken mask alone. This works because within one call, remaining
		// always equals picks minus the number of members taken.
		double[] known = memo.get(taken);
		if (known != null) {
			return known;
		}
		double pool = 0.0;
		for (int index = 0; index < weights.length; index++) {
			if ((taken & (1 << index)) == 0) {
				pool += weights[index];
			}
		}
		// If the remaining weight is zero, no further member can be drawn.
		if (pool > 0.0) {
			for (int index = 0; index < weights.length; index++) {
				if ((taken & (1 << index)) == 0) {
					double first = weights[index] / pool;
					double[] after = inclusionFrom(weights, taken | (1 << index), remaining - 1, memo);
					// The member is drawn now with probability `first`. Each other member then
					// gets `first` times its chance in the remaining draws.
					result[index] += first;
					for (int other = 0; other < weights.length; other++) {
						result[other] += first * after[other];
					}
				}
			}
		}
		memo.put(taken, result);
		return result;
	}

	/** The first-pick marginal scaled by the count, for pools where enumerating draw orders
	 * stops being sensible. Exact for a single pick; a close estimate beyond. */
	private static double[] approximateInclusion(double[] weights, int picks) {
		double pool = 0.0;
		for (double weight : weights) {
			pool += weight;
		}
		double[] result = new double[weights.length];
		for (int index = 0; index < weights.length && pool > 0.0; index++) {
			// For example, weights 1, 1, 2 with 2 picks give 0.5, 0.5 and 1.0, where 1.0 comes
			// from capping 2 × 2/4.
			result[index] = Math.min(1.0, picks * weights[index] / pool);
		}
		return result;
	}

	/** The pick count for a roll: the exact count when set, otherwise a count within
	 * [min, max] chosen by {@code roll}, clamped to the pool size. */
	public int picksFor(int available, float roll) {
		// An empty pool always yields 0, whatever the mode.
		if (available <= 0) {
			return 0;
		}
		if (this.fixed()) {
			return Math.min(available, this.picks.get());
		}
		if (!this.ranged()) {
			return available; // default: take everything
		}
		// A ranged zero floor is raised to 1. The "nothing" outcome comes from noneChance, not
		// from a zero count.
		int low = Math.min(this.ranged() && this.lowestPicks() == ALL_PICKS ? 1 : this.lowestPicks(), available);
		int high = Math.min(this.highestPicks(), available);
		if (high <= low) {
			return low;
		}
		int span = high - low + 1;
		// The roll is expected in [0, 1). For example, low 1, high 3 and roll 0.5 give span 3,
		// step 1, and 2 picks.
		int step = (int) (roll * span);
		// The clamp keeps a roll of 1 or more, or a negative roll, within [low, high].
		return low + Math.min(span - 1, Math.max(0, step));
	}
}
