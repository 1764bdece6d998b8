/*
 * Describes one weapon roll definition and its two-way JSON codec. Decoding merges two map codecs,
 * one for targeting and odds and one for content, which read from the same flat object. Absent
 * fields take their defaults, and shorthand forms are accepted for style entries and slot indices.
 * The mode string is checked case-insensitively against four known values, and the mode accessors
 * compare the same way, so "Replace" both parses and reports replaces() as true.
 */
package net.jalvoto.combat_styles.loot;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.style.StyleEntry;

/**
 * A data-driven random style roll, read from a JSON file in the
 * {@code weapon_rolls} data directory. The targeting fields ({@code items},
 * {@code categories}, {@code tables}, {@code tags}) choose what a roll applies
 * to; the content fields declare which styles it may hand out.
 *
 * <p>The {@code mode} field is one of {@code append} (default),
 * {@code replace}, {@code slot} or {@code affix}; any other value is rejected
 * when parsing.
 */
public record WeaponRoll(
		List<String> items,
		List<String> categories,
		List<String> tables,
		List<String> tags,
		float weight,
		int minSlots,
		int maxSlots,
		float affixChance,
		int maxAffixes,
		List<StyleEntry> styles,
		Map<String, String> names,
		Optional<Integer> slotLimit,
		String mode,
		List<Integer> slots,
		List<String> affixes,
		Optional<String> name
) {
	public static final String MODE_APPEND = "append";
	public static final String MODE_REPLACE = "replace";
	public static final String MODE_SLOT = "slot";
	public static final String MODE_AFFIX = "affix";
	/**
	 * MODE_CODEC checks against this list, but the parsed value keeps the file's own casing, so
	 * these constants must be compared with equalsIgnoreCase, as the accessors below do.
	 */
	public static final List<String> MODES = List.of(MODE_APPEND, MODE_REPLACE, MODE_SLOT, MODE_AFFIX);

	/**
	 * At most one of these four is true for a parsed roll, since the codec admits only the four
	 * mode values; a roll built directly with any other string makes all four false.
	 */
	public boolean appends() { return MODE_APPEND.equalsIgnoreCase(mode); }
	public boolean replaces() { return MODE_REPLACE.equalsIgnoreCase(mode); }
	public boolean rewritesSlots() { return MODE_SLOT.equalsIgnoreCase(mode); }
	public boolean affixesOnly() { return MODE_AFFIX.equalsIgnoreCase(mode); }

	/**
	 * validate runs only after the value decodes as a string, so a non-string mode fails before
	 * this check; an unknown value such as "merge" returns an error naming the accepted modes.
	 */
	private static final Codec<String> MODE_CODEC = Codec.STRING.validate(mode ->
			MODES.stream().anyMatch(known -> known.equalsIgnoreCase(mode))
					? DataResult.success(mode)
					: DataResult.error(() -> "Unknown weapon roll mode '" + mode + "', expected one of " + MODES));

	/**
	 * Style pools accept either a bare id string or a full style entry object;
	 * plain entries are written back as bare strings.
	 */
	private static final Codec<StyleEntry> STYLE_ENTRY_CODEC = Codec.either(Codec.STRING, StyleEntry.CODEC).xmap(
			either -> either.map(StyleEntry::of, entry -> entry),
			entry -> entry.isPlain() ? Either.left(entry.styleId()) : Either.right(entry)
	);

	/**
	 * Values used when a field is absent: a file that gives only styles gets weight 1, min_slots
	 * 1, max_slots 3, an affix chance of 0.25 and max_affixes 1.
	 */
	private static final float DEFAULT_WEIGHT = 1.0F;
	private static final int DEFAULT_MIN_SLOTS = 1;
	private static final int DEFAULT_MAX_SLOTS = 3;
	private static final float DEFAULT_AFFIX_CHANCE = 0.25F;
	private static final int DEFAULT_MAX_AFFIXES = 1;

	// Split into two halves, merged back into one flat object by the codec below.
	private record Targeting(
			List<String> items,
			List<String> categories,
			List<String> tables,
			List<String> tags,
			float weight,
			int minSlots,
			int maxSlots,
			float affixChance,
			int maxAffixes
	) {
	}

	private record Content(
			List<StyleEntry> styles,
			Map<String, String> names,
			Optional<Integer> slotLimit,
			String mode,
			List<Integer> slots,
			List<String> affixes,
			Optional<String> name
	) {
	}

	/**
	 * Both map codecs read keys from the same JSON object, so each key name must stay unique
	 * across TARGETING_CODEC and CONTENT_CODEC; every field here falls back to its default when
	 * absent.
	 */
	private static final MapCodec<Targeting> TARGETING_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			Codec.STRING.listOf().optionalFieldOf("items", List.of()).forGetter(Targeting::items),
			Codec.STRING.listOf().optionalFieldOf("categories", List.of()).forGetter(Targeting::categories),
			Codec.STRING.listOf().optionalFieldOf("tables", List.of()).forGetter(Targeting::tables),
			Codec.STRING.listOf().optionalFieldOf("tags", List.of()).forGetter(Targeting::tags),
			Codec.FLOAT.optionalFieldOf("weight", DEFAULT_WEIGHT).forGetter(Targeting::weight),
			Codec.INT.optionalFieldOf("min_slots", DEFAULT_MIN_SLOTS).forGetter(Targeting::minSlots),
			Codec.INT.optionalFieldOf("max_slots", DEFAULT_MAX_SLOTS).forGetter(Targeting::maxSlots),
			Codec.FLOAT.optionalFieldOf("affix_chance", DEFAULT_AFFIX_CHANCE).forGetter(Targeting::affixChance),
			Codec.INT.optionalFieldOf("max_affixes", DEFAULT_MAX_AFFIXES).forGetter(Targeting::maxAffixes)
	).apply(instance, Targeting::new));

	/**
	 * Each element of a styles list is tried as a bare string first and then as an object, so one
	 * list may mix both forms; slot_limit and name have no default and stay empty when absent.
	 */
	private static final MapCodec<Content> CONTENT_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			STYLE_ENTRY_CODEC.listOf().optionalFieldOf("styles", List.of()).forGetter(Content::styles),
			Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("names", Map.of()).forGetter(Content::names),
			Codec.INT.optionalFieldOf("slot_limit").forGetter(Content::slotLimit),
			MODE_CODEC.optionalFieldOf("mode", MODE_APPEND).forGetter(Content::mode),
			// A single index may be written bare ("slots": 0) or as a list.
			Codec.either(Codec.INT, Codec.INT.listOf()).xmap(
					either -> either.map(List::of, list -> list),
					list -> list.size() == 1 ? Either.left(list.getFirst()) : Either.right(list)
			).optionalFieldOf("slots", List.of()).forGetter(Content::slots),
			Codec.STRING.listOf().optionalFieldOf("affixes", List.of()).forGetter(Content::affixes),
			Codec.STRING.optionalFieldOf("name").forGetter(Content::name)
	).apply(instance, Content::new));

	/**
	 * Encoding splits a roll into the two halves through these getters, and decoding rebuilds it
	 * by position, so a new component must be added to its half record, its map codec and this
	 * constructor call in matching order.
	 */
	public static final Codec<WeaponRoll> CODEC = Customs.wrap(WeaponRoll.class, RecordCodecBuilder.create(instance -> instance.group(
			TARGETING_CODEC.forGetter(roll -> new Targeting(roll.items(), roll.categories(), roll.tables(), roll.tags(),
					roll.weight(), roll.minSlots(), roll.maxSlots(), roll.affixChance(), roll.maxAffixes())),
			CONTENT_CODEC.forGetter(roll -> new Content(roll.styles(), roll.names(), roll.slotLimit(),
					roll.mode(), roll.slots(), roll.affixes(), roll.name()))
	).apply(instance, (targeting, content) -> new WeaponRoll(
			targeting.items(), targeting.categories(), targeting.tables(), targeting.tags(), targeting.weight(),
			targeting.minSlots(), targeting.maxSlots(), targeting.affixChance(), targeting.maxAffixes(),
			content.styles(), content.names(), content.slotLimit(), content.mode(), content.slots(),
			content.affixes(), content.name()))));

	private static final String SAMPLE_ITEM = "minecraft:iron_sword";
	private static final String SAMPLE_CATEGORY = "sword";
	private static final String SAMPLE_TABLE = "minecraft:chests/simple_dungeon";
	private static final String SAMPLE_TAG = "minecraft:swords";
	private static final String SAMPLE_STYLE = "bettercombat:one_handed_stab";
	private static final String SAMPLE_NAME = "Rolled Thrust";
	private static final float SAMPLE_WEIGHT = 5.0F;
	/**
	 * Every targeting list and optional field is filled in here, and mode is replace with two slot
	 * indices, so encoding this roll writes slots as a list rather than a bare number.
	 */
	public static final WeaponRoll SAMPLE = new WeaponRoll(
			List.of(SAMPLE_ITEM), List.of(SAMPLE_CATEGORY), List.of(SAMPLE_TABLE), List.of(SAMPLE_TAG), SAMPLE_WEIGHT,
			2, 4, 0.5F, 2, List.of(StyleEntry.of(SAMPLE_STYLE)), Map.of(SAMPLE_STYLE, SAMPLE_NAME), Optional.of(4),
			MODE_REPLACE, List.of(0, 1), List.of(""), Optional.of(SAMPLE_NAME)
	);
}
