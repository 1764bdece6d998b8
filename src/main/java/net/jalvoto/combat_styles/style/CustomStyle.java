/*
 * Holds one custom style definition and the ways it travels and is applied. The JSON codec reads
 * it from datapack or config files, and the network codec sends it field by field. encode and
 * decode must stay in the same field order. mergedWith layers a page entry's own overrides on top
 * of this definition's entry, while asEntry uses the definition as is; both tag the result with
 * this definition's id.
 */
package net.jalvoto.combat_styles.style;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.affix.AffixTuning;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * A named style definition, loaded from datapacks or from the config directory.
 *
 * <p>{@code group} is the bucket used by {@link CustomStyles#byGroup()}.
 */
public record CustomStyle(
		String id,
		String group,
		StyleEntry entry,
		Optional<String> category,
		Optional<StyleRarity> rarity,
		Optional<Double> costOverride,
		Optional<Boolean> stylePage) {
	public static final String DEFAULT_GROUP = "custom";

	/**
	 * Only "id" and "style" are required. A missing "group" becomes "custom", and the other four
	 * fields stay empty when absent. The JSON key "cost" fills costOverride.
	 */
	public static final Codec<CustomStyle> CODEC = Customs.wrap(CustomStyle.class, RecordCodecBuilder.create(instance -> instance.group(
			Codec.STRING.fieldOf("id").forGetter(CustomStyle::id),
			Codec.STRING.optionalFieldOf("group", DEFAULT_GROUP).forGetter(CustomStyle::group),
			StyleEntry.CODEC.fieldOf("style").forGetter(CustomStyle::entry),
			Codec.STRING.optionalFieldOf("category").forGetter(CustomStyle::category),
			StyleRarity.CODEC.optionalFieldOf("rarity").forGetter(CustomStyle::rarity),
			Codec.DOUBLE.optionalFieldOf("cost").forGetter(CustomStyle::costOverride),
			Codec.BOOL.optionalFieldOf("style_page").forGetter(CustomStyle::stylePage)
	).apply(instance, CustomStyle::new)));

	/**
	 * Network codec. The rarity travels as its key; an unknown key decodes as common.
	 */
	public static final class_9139<ByteBuf, CustomStyle> STREAM_CODEC = new class_9139<>() {
		@Override
		public CustomStyle decode(ByteBuf buffer) {
			// Fields are read in exactly the order encode writes them, so reordering either side
			// alone misaligns every later field. Rarity arrives as a string and is mapped back
			// through rarityOf.
			return new CustomStyle(
					class_9135.field_48554.decode(buffer),
					class_9135.field_48554.decode(buffer),
					StyleEntry.STREAM_CODEC.decode(buffer),
					class_9135.method_56382(class_9135.field_48554).decode(buffer),
					class_9135.method_56382(class_9135.field_48554).decode(buffer).map(CustomStyle::rarityOf), class_9135.method_56382(class_9135.field_48553).decode(buffer), class_9135.method_56382(class_9135.field_48547).decode(buffer));
		}

		@Override
		public void encode(ByteBuf buffer, CustomStyle style) {
			class_9135.field_48554.encode(buffer, style.id());
			class_9135.field_48554.encode(buffer, style.group());
			StyleEntry.STREAM_CODEC.encode(buffer, style.entry());
			class_9135.method_56382(class_9135.field_48554).encode(buffer, style.category());
			// Rarity goes over the wire as its key string rather than as the enum itself.
			class_9135.method_56382(class_9135.field_48554).encode(buffer, style.rarity().map(StyleRarity::key));
			class_9135.method_56382(class_9135.field_48553).encode(buffer, style.costOverride());
			class_9135.method_56382(class_9135.field_48547).encode(buffer, style.stylePage());
		}
	};

	/**
	 * Keyed by style id, and decoded into a LinkedHashMap.
	 */
	public static final class_9139<ByteBuf, Map<String, CustomStyle>> MAP_STREAM_CODEC = class_9135.method_56377(
			LinkedHashMap::new, class_9135.field_48554, STREAM_CODEC);

	/**
	 * The key is matched ignoring case. A key that matches no rarity, including null, falls back
	 * to COMMON rather than failing the decode.
	 */
	private static StyleRarity rarityOf(String key) {
		for (StyleRarity rarity : StyleRarity.values()) {
			if (rarity.key().equalsIgnoreCase(key)) {
				return rarity;
			}
		}
		return StyleRarity.COMMON;
	}

	/**
	 * Merges this custom style under a page entry's overrides, so a per-page sound or affix
	 * list can still win over the style's base look.
	 */
	public StyleEntry mergedWith(StyleEntry override) {
		if (override == null) {
			return entry;
		}
		// The affix list is replaced as a whole, not merged, and an empty override list keeps the
		// definition's list. Tuning is merged per affix, with the override winning: base {a, b}
		// plus override {b} gives a from the base and b from the override.
		List<String> affixIds = override.affixIds().isEmpty() ? entry.affixIds() : override.affixIds();
		Map<String, AffixTuning> tuning = new LinkedHashMap<>(entry.affixTuning());
		tuning.putAll(override.affixTuning());
		// A blank styleId on the override falls back to the definition's own style.
		String styleId = override.styleId().isBlank() ? entry.styleId() : override.styleId();
		// Each optional field takes the override's value when present, else the definition's. The
		// affix list is copied, and the last field always records this definition's id.
		return new StyleEntry(
				styleId,
				override.soundId().or(entry::soundId),
				new ArrayList<>(affixIds),
				override.attackOverride().or(entry::attackOverride),
				override.name().or(entry::name),
				override.nameKey().or(entry::nameKey),
				tuning,
				Optional.of(id));
	}

	/**
	 * This definition's entry, tagged with its own id.
	 */
	public StyleEntry asEntry() {
		// The list and tuning map are passed straight through from entry, not copied; only the
		// last field changes.
		return new StyleEntry(
				entry.styleId(),
				entry.soundId(),
				entry.affixIds(),
				entry.attackOverride(),
				entry.name(),
				entry.nameKey(),
				entry.affixTuning(),
				Optional.of(id));
	}
}
