package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1799;
import net.jalvoto.combat_styles.custom.Customs;

/** Which stacks a modifier applies to: item ids, item tags, weapon categories, and excluded ids/tags/categories.
  * {@code empty} gates on the stacks being empty (true) or not empty (false); absent ignores it.
  * {@code enchantments} gates on enchant levels via {@link EnchantLevels}, with {@code enchantments_any} passed along
  * to it. Absent components match anything; an all-absent match is {@link #NONE}. */
public record ItemMatch(List<String> items, List<String> itemTags, List<String> weaponCategories,
						List<String> excludedItems, List<String> excludedTags, List<String> excludedCategories,
						Optional<Boolean> empty, Map<String, EnchantLevels.Range> enchantments,
						boolean enchantmentsAny) {

	public static final String ITEMS = "items";
	public static final String ITEM_TAGS = "item_tags";
	public static final String WEAPON_CATEGORIES = "weapon_categories";
	public static final String EXCLUDED_ITEMS = "excluded_items";
	public static final String EXCLUDED_TAGS = "excluded_tags";
	public static final String EXCLUDED_CATEGORIES = "excluded_categories";
	public static final String EMPTY = "empty";
	public static final String ENCHANTMENTS = "enchantments";
	public static final String ENCHANTMENTS_ANY = "enchantments_any";

	/** The three parallel field names of one direction, pick or exclude. */
	public record Lists(String items, String tags, String categories) {}

	public static final Lists PICK = new Lists(ITEMS, ITEM_TAGS, WEAPON_CATEGORIES);
	public static final Lists EXCLUDE = new Lists(EXCLUDED_ITEMS, EXCLUDED_TAGS, EXCLUDED_CATEGORIES);

	public static final ItemMatch NONE = new ItemMatch(List.of(), List.of(), List.of(), List.of(), List.of(),
		List.of(), Optional.empty(), Map.of(), false);

	public static final MapCodec<ItemMatch> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
		Codec.STRING.listOf().optionalFieldOf(ITEMS, List.of()).forGetter(ItemMatch::items),
		Codec.STRING.listOf().optionalFieldOf(ITEM_TAGS, List.of()).forGetter(ItemMatch::itemTags),
		Codec.STRING.listOf().optionalFieldOf(WEAPON_CATEGORIES, List.of()).forGetter(ItemMatch::weaponCategories),
		Codec.STRING.listOf().optionalFieldOf(EXCLUDED_ITEMS, List.of()).forGetter(ItemMatch::excludedItems),
		Codec.STRING.listOf().optionalFieldOf(EXCLUDED_TAGS, List.of()).forGetter(ItemMatch::excludedTags),
		Codec.STRING.listOf().optionalFieldOf(EXCLUDED_CATEGORIES, List.of()).forGetter(ItemMatch::excludedCategories),
		Codec.BOOL.optionalFieldOf(EMPTY).forGetter(ItemMatch::empty),
		Codec.unboundedMap(Codec.STRING, EnchantLevels.Range.CODEC)
			.optionalFieldOf(ENCHANTMENTS, Map.of()).forGetter(ItemMatch::enchantments),
		Codec.BOOL.optionalFieldOf(ENCHANTMENTS_ANY, false).forGetter(ItemMatch::enchantmentsAny)
	).apply(instance, ItemMatch::new));

	public static final Codec<ItemMatch> CODEC = Customs.wrap(ItemMatch.class, MAP_CODEC.codec());

	/** Blank entries dropped and null components replaced by empty ones. */
	public ItemMatch {
		// Filtering here means a list that holds only null or blank entries reads as absent, so
		// picks() and excludes() stay false for it.
		items = meaningful(items); itemTags = meaningful(itemTags); weaponCategories = meaningful(weaponCategories);
		excludedItems = meaningful(excludedItems); excludedTags = meaningful(excludedTags);
		excludedCategories = meaningful(excludedCategories);
		empty = empty == null ? Optional.empty() : empty;
		// Map.copyOf gives an unmodifiable copy, so later changes to the caller's map don't reach
		// this match. It throws NullPointerException on a null key or value.
		enchantments = enchantments == null ? Map.of() : Map.copyOf(enchantments);
	}

	private static List<String> meaningful(List<String> entries) {
		return entries == null ? List.of() : entries.stream().filter(entry -> entry != null && !entry.isBlank()).toList();
	}

	/** True when the set picks specific things (any positive field). */
	public boolean picks() { return !items.isEmpty() || !itemTags.isEmpty() || !weaponCategories.isEmpty(); }

	/** True when the set negates things (any exclusion field). */
	public boolean excludes() { return !excludedItems.isEmpty() || !excludedTags.isEmpty() || !excludedCategories.isEmpty(); }

	/**
	 * enchantmentsAny is not checked, so a match that sets only enchantments_any still counts as
	 * empty.
	 */
	public boolean isEmpty() { return !picks() && !excludes() && empty.isEmpty() && enchantments.isEmpty(); }

	/** Matches a single stack. */
	public boolean test(class_1799 stack) {
		// A null stack is tested as the empty stack, so `empty: true` accepts it.
		return test(List.of(stack == null ? class_1799.field_8037 : stack));
	}

	/** Matches any stack in {@code stacks}. */
	public boolean test(List<class_1799> stacks) {
		// allMatch on an empty list is true, so no stacks at all counts as vacant. A picking match
		// still fails on such a list, because noneMatch is true there.
		boolean vacant = stacks.stream().allMatch(class_1799::method_7960);
		if (empty.isPresent() && empty.get() != vacant) return false;
		// Each gate asks only that some stack passes, so one stack may satisfy the picks and a
		// different one the enchantments.
		if (picks() && stacks.stream().noneMatch(stk -> WeaponMatch.targets(stk, items, itemTags, weaponCategories))) return false;
		if (!enchantments.isEmpty() && stacks.stream().noneMatch(stk -> EnchantLevels.matches(stk, enchantments, enchantmentsAny))) return false;
		// Exclusion is a veto: one excluded stack anywhere in the list rejects the whole list.
		return !excludes() || stacks.stream().noneMatch(stk -> WeaponMatch.targets(stk, excludedItems, excludedTags, excludedCategories));
	}
}
