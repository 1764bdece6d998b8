package net.jalvoto.combat_styles.equipment;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.style.AttackOverride;

/**
 * A weapon's style-substitution override: while an equipped effect is active, these styles stand in for the weapon's
 * own attack chain, according to {@link #mode} and the optional slot scope.
 */
public record StyleSubstitution(List<String> styles,
								List<Integer> slots,
								String mode,
								List<String> weaponCategories,
								List<String> itemTags,
								List<Integer> borrowSlots,
								int lingerTicks,
								int chargeDecayTicks,
								Map<String, AttackOverride> tuning,
								boolean restartCombo,
								String apply) {

	/** When the substitution retargets: {@code on_slot} (default) targets the current swing; {@code after_slot} retargets the following one. */
	public static final String APPLY_ON_SLOT = "on_slot";
	/**
	 * Honoured only together with replace_all; with any other mode appliesAfterSlot() is false and
	 * the substitution behaves as on_slot.
	 */
	public static final String APPLY_AFTER_SLOT = "after_slot";

	/** Default {@link #lingerTicks}. */
	public static final int DEFAULT_LINGER_TICKS = 200;

	/** {@link #chargeDecayTicks} value for a hold that never decays. */
	public static final int NO_CHARGE_DECAY = -1;

	/** The {@link #chargeDecayTicks} used when decay is enabled without a positive time. */
	public static final int DEFAULT_CHARGE_DECAY_TICKS = 60;

	/**
	 * The mode is lower-cased before it is compared with these, so "Replace_All" counts as
	 * replace_all. A mode matching none of them makes every mode predicate false, and
	 * originalSlotOf always returns NO_ORIGINAL_SLOT.
	 */
	public static final String MODE_REPLACE_ALL = "replace_all";
	public static final String MODE_REPLACE_SLOT = "replace_slot";
	public static final String MODE_APPEND = "append";
	public static final String MODE_PREPEND = "prepend";
	public static final String MODE_INSERT = "insert";

	/** Accepts {@code "styles": "<id>"} or {@code "styles": ["<id>", ...]}. */
	private static final Codec<List<String>> STRINGS = Codec.either(Codec.STRING, Codec.STRING.listOf())
			.xmap(e -> e.map(List::of, l -> l), l -> l.size() == 1 ? Either.left(l.getFirst()) : Either.right(l));

	/** Accepts {@code "slot": 0} or {@code "slot": [0, 1]}. */
	private static final Codec<List<Integer>> SLOTS = Codec.either(Codec.INT, Codec.INT.listOf())
			.xmap(e -> e.map(List::of, l -> l), l -> l.size() == 1 ? Either.left(l.getFirst()) : Either.right(l));

	/**
	 * A one-element list is written back as a bare value rather than an array. An absent
	 * charge_decay_ticks reads as 0, which still decays, with decayTicks() giving 60.
	 */
	public static final Codec<StyleSubstitution> CODEC = Customs.wrap(StyleSubstitution.class, RecordCodecBuilder.create(i -> i.group(
			STRINGS.fieldOf("styles").forGetter(StyleSubstitution::styles),
			SLOTS.optionalFieldOf("slot", List.of()).forGetter(StyleSubstitution::slots),
			Codec.STRING.optionalFieldOf("mode", MODE_REPLACE_ALL).forGetter(StyleSubstitution::mode),
			STRINGS.optionalFieldOf("weapon_categories", List.of()).forGetter(StyleSubstitution::weaponCategories),
			STRINGS.optionalFieldOf("item_tags", List.of()).forGetter(StyleSubstitution::itemTags),
			SLOTS.optionalFieldOf("borrow_slots", List.of()).forGetter(StyleSubstitution::borrowSlots),
			Codec.INT.optionalFieldOf("linger_ticks", DEFAULT_LINGER_TICKS).forGetter(StyleSubstitution::lingerTicks),
			Codec.INT.optionalFieldOf("charge_decay_ticks", 0).forGetter(StyleSubstitution::chargeDecayTicks),
			Codec.unboundedMap(Codec.STRING, AttackOverride.CODEC).optionalFieldOf("tuning", Map.of()).forGetter(StyleSubstitution::tuning),
			Codec.BOOL.optionalFieldOf("restart_combo", Boolean.FALSE).forGetter(StyleSubstitution::restartCombo),
			Codec.STRING.optionalFieldOf("apply", APPLY_ON_SLOT).forGetter(StyleSubstitution::apply)
	).apply(i, StyleSubstitution::new)));

	/**
	 * Built with the nine-argument constructor, so restartCombo is false and apply is on_slot;
	 * NO_CHARGE_DECAY makes decays() false.
	 */
	public static final StyleSubstitution SAMPLE = new StyleSubstitution(
			List.of(""), List.of(0), MODE_REPLACE_ALL, List.of(""), List.of(""), List.of(0), DEFAULT_LINGER_TICKS, NO_CHARGE_DECAY, Map.of());

	/** A substitution that keeps the combo running and applies on the current slot. */
	public StyleSubstitution(List<String> styles,
							 List<Integer> slots,
							 String mode,
							 List<String> weaponCategories,
							 List<String> itemTags,
							 List<Integer> borrowSlots,
							 int lingerTicks,
							 int chargeDecayTicks,
							 Map<String, AttackOverride> tuning) {
		this(styles, slots, mode, weaponCategories, itemTags, borrowSlots, lingerTicks, chargeDecayTicks, tuning, false, APPLY_ON_SLOT);
	}

	/** A substitution that applies on the current slot. */
	public StyleSubstitution(List<String> styles,
							 List<Integer> slots,
							 String mode,
							 List<String> weaponCategories,
							 List<String> itemTags,
							 List<Integer> borrowSlots,
							 int lingerTicks,
							 int chargeDecayTicks,
							 Map<String, AttackOverride> tuning,
							 boolean restartCombo) {
		this(styles, slots, mode, weaponCategories, itemTags, borrowSlots, lingerTicks, chargeDecayTicks, tuning, restartCombo, APPLY_ON_SLOT);
	}

	/**
	 * Null lists become empty, and every list and map is copied into an immutable one; List.copyOf
	 * and Map.copyOf reject null elements. Mode and apply are lower-cased with Locale.ROOT so
	 * matching does not depend on the default locale.
	 */
	public StyleSubstitution {
		styles = styles == null ? List.of() : List.copyOf(styles);
		slots = slots == null ? List.of() : List.copyOf(slots);
		weaponCategories = weaponCategories == null ? List.of() : List.copyOf(weaponCategories);
		itemTags = itemTags == null ? List.of() : List.copyOf(itemTags);
		borrowSlots = borrowSlots == null ? List.of() : List.copyOf(borrowSlots);
		mode = mode == null ? MODE_REPLACE_ALL : mode.toLowerCase(Locale.ROOT);
		apply = apply == null ? APPLY_ON_SLOT : apply.toLowerCase(Locale.ROOT);
		tuning = tuning == null ? Map.of() : Map.copyOf(tuning);
	}

	/**
	 * True when the substitution takes effect on the following swing rather than the current one. Only a
	 * {@code replace_all} substitution qualifies.
	 */
	public boolean appliesAfterSlot() {
		// Both conditions are required: after_slot on append, insert and the other modes never
		// retargets the following swing.
		return APPLY_AFTER_SLOT.equals(apply) && replacesWholeSequence();
	}

	/** True when more than one style is declared. */
	public boolean holdsCharge() {
		// Only the count matters: a single style never holds charge, whatever chargeDecayTicks
		// says.
		return styles.size() > 1;
	}

	/** True unless {@link #chargeDecayTicks} is the {@link #NO_CHARGE_DECAY} sentinel. */
	public boolean decays() {
		// Only exactly -1 turns decay off; other negative values still decay and fall back to the
		// default time.
		return chargeDecayTicks != NO_CHARGE_DECAY;
	}

	/** The authored decay time, falling back to {@link #DEFAULT_CHARGE_DECAY_TICKS} when it is not positive. */
	public int decayTicks() {
		// For example 0 or -5 gives 60, and 100 gives 100. A value of -1 also yields 60 here, but
		// decays() is false then.
		return chargeDecayTicks <= 0 ? DEFAULT_CHARGE_DECAY_TICKS : chargeDecayTicks;
	}

	/** True when the substitute replaces the whole sequence. */
	public boolean replacesWholeSequence() {
		return MODE_REPLACE_ALL.equals(mode);
	}

	/** True when the substitute is inserted instead of replacing. */
	public boolean inserts() {
		return MODE_INSERT.equals(mode);
	}

	/** True for {@code append}, {@code prepend} and {@code replace_all}: modes whose working slots map back to original slots. */
	public boolean keepsOriginalSlots() {
		return MODE_APPEND.equals(mode)
				|| MODE_PREPEND.equals(mode)
				|| replacesWholeSequence();
	}

	/**
	 * Which original-weapon slot the working attack at {@code slot} corresponds to, or {@link #NO_ORIGINAL_SLOT}
	 * when it has none. Same as {@link #originalSlotOf(int, int, int)} with a lead of 0.
	 */
	public int originalSlotOf(int slot, int originalSize) {
		return originalSlotOf(slot, originalSize, 0);
	}

	/**
	 * {@link #originalSlotOf(int, int)} with a {@code lead}: for {@code replace_all}, only working slots below
	 * {@code lead} map to an original slot; {@code prepend} shifts past its own styles.
	 */
	public int originalSlotOf(int slot, int originalSize, int lead) {
		// Insert, replace_slot and unknown modes never map back, and neither does an empty
		// original sequence.
		if (originalSize <= 0 || !keepsOriginalSlots())
			return NO_ORIGINAL_SLOT;
		if (replacesWholeSequence()) {
			// For example lead 2 with originalSize 4 maps slots 0 and 1 to themselves and slot 2
			// to -1. With the two-argument overload the lead is 0, so no replace_all slot maps.
			return slot >= 0 && slot < lead && slot < originalSize ? slot : NO_ORIGINAL_SLOT;
		}
		// Prepend with 2 styles and originalSize 3 maps slots 0 and 1 to -1, slot 2 to 0 and slot
		// 4 to 2. Append maps slots directly, so its added slots past the original end give -1.
		int original = MODE_PREPEND.equals(mode) ? slot - styles.size() : slot;
		return (original < 0 || original >= originalSize) ? NO_ORIGINAL_SLOT : original;
	}

	/** A working slot with no original-weapon counterpart. */
	public static final int NO_ORIGINAL_SLOT = -1;

	/** True when this substitution carries no styles and no borrowed slots. */
	public boolean isEmpty() {
		// Slots, tuning and the other fields do not count, so a substitution holding only those is
		// still empty.
		return styles.isEmpty() && borrowSlots.isEmpty();
	}

	/** Resolves a negative slot (-1 = last) to a concrete index; leaves non-negative indices as-is. */
	public static int resolveSlot(int slot, int size) {
		// With size 4, -1 gives 3 and -2 gives 2. -5 gives -1 and so matches no index; indices at
		// or past size are returned unchanged.
		return slot < 0 ? size + slot : slot;
	}

	/**
	 * True when the working slot {@code index} (of {@code size} slots) is covered by this substitution's slot scope.
	 * A substitution with no scope targets every slot.
	 */
	public boolean targets(int index, int size) {
		if (slots.isEmpty())
			return true;
		// Negative slots are resolved against the same size as index; a duplicate slot changes
		// nothing.
		for (int slot : slots)
			if (resolveSlot(slot, size) == index)
				return true;
		return false;
	}
}
