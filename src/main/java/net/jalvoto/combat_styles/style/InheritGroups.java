package net.jalvoto.combat_styles.style;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.jalvoto.combat_styles.custom.Customs;

/**
 * Per-group inheritance settings, one {@link InheritMode} for each of the five groups
 * {@code shape}, {@code meta}, {@code timing}, {@code behaviour} and {@code affixes}.
 *
 * <p> Every group defaults to {@link InheritMode#PARENT}; a missing key decodes as that default.
 *
 * @param shape     mode of the shape group
 * @param meta      mode of the meta group
 * @param timing    mode of the timing group
 * @param behaviour mode of the behaviour group
 * @param affixes   mode of the affixes group
 */
public record InheritGroups(InheritMode shape, InheritMode meta, InheritMode timing, InheritMode behaviour,
                            InheritMode affixes) {

    /**
     * Lang key prefix for group names ({@code group.combat_styles.*}).
     */
    private static final String GROUP_PREFIX = "group.combat_styles.";

    /// MARK: Keys
    /// Group names, used as codec keys, lang key suffixes and signature order.

    /// The shape group.
    public static final String KEY_SHAPE = "shape";

    /// The meta group.
    public static final String KEY_META = "meta";

    /// The timing group.
    public static final String KEY_TIMING = "timing";

    /// The behaviour group.
    public static final String KEY_BEHAVIOUR = "behaviour";

    /// The innate-affix group.
    public static final String KEY_AFFIXES = "affixes";

    /// All group names in canonical order.
    public static final List<String> GROUPS =
            List.of(KEY_SHAPE, KEY_META, KEY_TIMING, KEY_BEHAVIOUR, KEY_AFFIXES);

    /// Every group inherits from the parent.
    public static final InheritGroups ALL = of(InheritMode.PARENT);

    /// No group inherits.
    public static final InheritGroups NONE = of(InheritMode.OWN);

    /// MARK: Codec
    /// Booleans are accepted as modes (`false` → {@link InheritMode#OWN}, `true` →
    /// {@link InheritMode#PARENT}); encoding always writes the mode name.

    /// The mode field codec: {@link InheritMode#CODEC} (string names) or a legacy boolean.
    private static final Codec<InheritMode> MODE_CODEC = Codec.either(InheritMode.CODEC, Codec.BOOL).xmap(
            either -> either.map(mode -> mode, legacy -> legacy ? InheritMode.PARENT : InheritMode.OWN),
            Either::left);

    /**
     * Each key comes from the KEY_ constants, so renaming one changes the wire key, the lang key
     * and the signature position together. Any group left out of the data decodes as PARENT.
     */
    public static final Codec<InheritGroups> CODEC = Customs.wrap(InheritGroups.class, RecordCodecBuilder.create(instance ->
            instance.group(
                            MODE_CODEC.optionalFieldOf(KEY_SHAPE, InheritMode.PARENT).forGetter(InheritGroups::shape),
                            MODE_CODEC.optionalFieldOf(KEY_META, InheritMode.PARENT).forGetter(InheritGroups::meta),
                            MODE_CODEC.optionalFieldOf(KEY_TIMING, InheritMode.PARENT).forGetter(InheritGroups::timing),
                            MODE_CODEC.optionalFieldOf(KEY_BEHAVIOUR, InheritMode.PARENT).forGetter(InheritGroups::behaviour),
                            MODE_CODEC.optionalFieldOf(KEY_AFFIXES, InheritMode.PARENT).forGetter(InheritGroups::affixes))
                    .apply(instance, InheritGroups::new)));

    /// Defaults any null component to {@link InheritMode#PARENT}.
    public InheritGroups {
        // A null argument reads as PARENT here. Unlike this, with() turns a null into OWN before
        // it reaches this constructor.
        shape = shape == null ? InheritMode.PARENT : shape;
        meta = meta == null ? InheritMode.PARENT : meta;
        timing = timing == null ? InheritMode.PARENT : timing;
        behaviour = behaviour == null ? InheritMode.PARENT : behaviour;
        affixes = affixes == null ? InheritMode.PARENT : affixes;
    }

    /// MARK: Construction

    /// All five groups at the same mode.
    public static InheritGroups of(InheritMode mode) {
        // of(null) gives an instance equal to ALL, because the constructor defaults each null to
        // PARENT.
        return new InheritGroups(mode, mode, mode, mode, mode);
    }

    /// Boolean shorthand: {@link #ALL} for true, {@link #NONE} for false.
    public static InheritGroups of(boolean value) {
        // Returns the shared constants rather than new instances; this is fine because the record
        // cannot be changed.
        return value ? ALL : NONE;
    }

    /// MARK: Queries

    /// Whether any group inherits.
    public boolean any() {
        // HIGHEST and LOWEST count as inheriting here, so any() can be true while all() is false.
        // For example, of(HIGHEST) gives any() true and all() false.
        return shape.inherits() || meta.inherits()
                || timing.inherits() || behaviour.inherits() || affixes.inherits();
    }

    /// Whether every group is at PARENT.
    public boolean all() {
        // Only PARENT satisfies this check; a comparing mode does not count.
        return shape == InheritMode.PARENT && meta == InheritMode.PARENT
                && timing == InheritMode.PARENT && behaviour == InheritMode.PARENT
                && affixes == InheritMode.PARENT;
    }

    /// The mode for a group name (unknown names read as OWN).
    public InheritMode mode(String group) {
		// A null group throws NullPointerException, because Java switches on a String. Every other
		// unknown name reads as OWN.
		return switch (group) {
			case KEY_SHAPE -> shape;
			case KEY_META -> meta;
			case KEY_TIMING -> timing;
			case KEY_BEHAVIOUR -> behaviour;
			case KEY_AFFIXES -> affixes;
			default -> InheritMode.OWN;
		};
	}

    /// Whether a group inherits (any mode but OWN).
    public boolean get(String group) {
        return mode(group).inherits();
    }

    /// A copy with one group's mode set (null sets OWN; unknown names return this unchanged).
    public InheritGroups with(String group, InheritMode value) {
        // Null becomes OWN here, while the constructor turns null into PARENT.
        InheritMode applied = value == null ? InheritMode.OWN : value;
        return switch (group) {
            case KEY_SHAPE -> new InheritGroups(applied, meta, timing, behaviour, affixes);
            case KEY_META -> new InheritGroups(shape, applied, timing, behaviour, affixes);
            case KEY_TIMING -> new InheritGroups(shape, meta, applied, behaviour, affixes);
            case KEY_BEHAVIOUR -> new InheritGroups(shape, meta, timing, applied, affixes);
            case KEY_AFFIXES -> new InheritGroups(shape, meta, timing, behaviour, applied);
            default -> this;
        };
    }

    /// A copy with one group advanced one step around the mode cycle.
    public InheritGroups toggle(String group) {
        // For an unknown group, mode() gives OWN and next() gives PARENT, but with() then returns
        // this, so nothing changes.
        return with(group, mode(group).next());
    }

    /// MARK: Display - Language

    /// The lang key for a group's name.
    public static String translationKey(String group) {
        // The name is not checked against GROUPS, so any string produces a key.
        return GROUP_PREFIX + group;
    }

    /// Short order-stable signature: the first character of each group's mode, in canonical order.
    public String signature() {
        // One character per group, in GROUPS order. For example, all PARENT gives "ppppp", and
        // of(OWN).with("timing", HIGHEST) gives "oohoo". The letters stay distinct only while
        // every mode name starts with a different letter.
        StringBuilder builder = new StringBuilder();
        for (String group : GROUPS) {
            // Uses the lowercase name from InheritMode's method_15434 override, so the signature
            // follows the wire names.
            builder.append(mode(group).method_15434().charAt(0));
        }
        return builder.toString();
    }
}
