/*
 * Holds one equipment definition as a record, with a codec for it and a stream codec that carries
 * it as JSON text. Decoding reads sixteen keys through CORE and eight more through EXTRAS from the
 * same object, builds the record through the sixteen-argument constructor, then copies the extra
 * values in through the with* methods. The compact constructor normalizes every component: nulls
 * become empty or default values, each effect is migrated against the group that holds it, and
 * group entries are resynced to the migrated trigger chances. At runtime, matches decides whether
 * a stack is covered, and the attribute, substitution and merge helpers split effects into
 * permanent ones and conditional ones checked per player.
 */
package net.jalvoto.combat_styles.equipment;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.damage.ScaledNumber;
import net.jalvoto.combat_styles.style.InnateAffixes;
import net.jalvoto.combat_styles.style.StyleRarity;

/**
 * Twenty-four components: the first sixteen are read by CORE and the last eight by EXTRAS, in this
 * same order, so adding a component means changing the canonical constructor, every with* method
 * and one of the two map codecs together.
 */
public record EquipmentDefinition(
	String id,
	Map<String, TriggeredEffect> effects,
	Map<String, AttributeBonus> attributes,
	Optional<StyleRarity> rarity,
	List<InnateAffixes.Slot> innateAffixes,
	Map<String, EffectGroup> groups,
	Optional<String> pose,
	Optional<String> offHandPose,
	PoseTuning poseTuning,
	List<String> items,
	List<String> itemTags,
	List<String> weaponCategories,
	List<String> excludedItems,
	List<String> excludedTags,
	List<String> excludedCategories,
	UseSpec use,
	Optional<String> weaponCategory,
	ActiveIn activeIn,
	SwingHands swings,
	boolean hideScopeTooltip,
	boolean hideRarity,
	Map<String, AffixEffects.Projectile> projectiles,
	Map<String, SummonProfile> summonProfiles,
	Map<String, ScaledNumber.Crit> crits
) {

	/**
	 * Key for the single weaponCategory value, as opposed to the weapon_categories list that feeds
	 * matching.
	 */
	private static final String WEAPON_CATEGORY = "weapon_category";
	/**
	 * Public so other code can refer to the same JSON key that EXTRAS reads.
	 */
	public static final String HIDE_SCOPE_TOOLTIP = "hide_scope_tooltip";
	public static final String HIDE_RARITY = "hide_rarity";

	/**
	 * Carries the eight components that do not fit in CORE between the paired codec halves; it is
	 * never stored on a definition.
	 */
	private record Extras(Optional<String> weaponCategory, ActiveIn activeIn, SwingHands swings,
			boolean hideScopeTooltip, boolean hideRarity,
			Map<String, AffixEffects.Projectile> projectiles,
			Map<String, SummonProfile> summonProfiles,
			Map<String, ScaledNumber.Crit> crits) {
	}

	/**
	 * The defaults here (ANY, OWN_HAND, false, empty maps) are the same values the compact
	 * constructor substitutes for null, so an absent key and a null argument end in the same
	 * definition.
	 */
	private static final MapCodec<Extras> EXTRAS =
		RecordCodecBuilder.mapCodec(instance -> instance.group(
			Codec.STRING.optionalFieldOf(WEAPON_CATEGORY).forGetter(Extras::weaponCategory),
			ActiveIn.CODEC.optionalFieldOf("active_in", ActiveIn.ANY).forGetter(Extras::activeIn),
			SwingHands.CODEC.optionalFieldOf("swings", SwingHands.OWN_HAND).forGetter(Extras::swings),
			Codec.BOOL.optionalFieldOf(HIDE_SCOPE_TOOLTIP, false).forGetter(Extras::hideScopeTooltip),
			Codec.BOOL.optionalFieldOf(HIDE_RARITY, false).forGetter(Extras::hideRarity),
			EntityLibraries.PROJECTILES_CODEC.optionalFieldOf("projectiles", Map.of()).forGetter(Extras::projectiles),
			EntityLibraries.SUMMON_PROFILES_CODEC.optionalFieldOf("summon_profiles", Map.of()).forGetter(Extras::summonProfiles),
			EntityLibraries.CRITS_CODEC.optionalFieldOf("crits", Map.of()).forGetter(Extras::crits)
		).apply(instance, Extras::new));

	// combinators cap at 16 fields; the remaining ones ride EXTRAS and are joined in CODEC
	private static final MapCodec<EquipmentDefinition> CORE =
		RecordCodecBuilder.mapCodec(instance -> instance.group(
			Codec.STRING.fieldOf("id").forGetter(EquipmentDefinition::id),
			Codec.unboundedMap(Codec.STRING, TriggeredEffect.CODEC).optionalFieldOf("effects", Map.of()).forGetter(EquipmentDefinition::effects),
			Codec.unboundedMap(Codec.STRING, AttributeBonus.CODEC).optionalFieldOf("attributes", Map.of()).forGetter(EquipmentDefinition::attributes),
			StyleRarity.CODEC.optionalFieldOf("rarity").forGetter(EquipmentDefinition::rarity),
			InnateAffixes.Slot.CODEC.listOf().optionalFieldOf("innate_affixes", List.of()).forGetter(EquipmentDefinition::innateAffixes),
			Codec.unboundedMap(Codec.STRING, EffectGroup.CODEC).optionalFieldOf("groups", Map.of()).forGetter(EquipmentDefinition::groups),
			Codec.STRING.optionalFieldOf("pose").forGetter(EquipmentDefinition::pose),
			Codec.STRING.optionalFieldOf("off_hand_pose").forGetter(EquipmentDefinition::offHandPose),
			PoseTuning.CODEC.optionalFieldOf("pose_tuning", PoseTuning.NONE).forGetter(EquipmentDefinition::poseTuning),
			Codec.STRING.listOf().optionalFieldOf("items", List.of()).forGetter(EquipmentDefinition::items),
			Codec.STRING.listOf().optionalFieldOf("item_tags", List.of()).forGetter(EquipmentDefinition::itemTags),
			Codec.STRING.listOf().optionalFieldOf("weapon_categories", List.of()).forGetter(EquipmentDefinition::weaponCategories),
			Codec.STRING.listOf().optionalFieldOf("excluded_items", List.of()).forGetter(EquipmentDefinition::excludedItems),
			Codec.STRING.listOf().optionalFieldOf("excluded_tags", List.of()).forGetter(EquipmentDefinition::excludedTags),
			Codec.STRING.listOf().optionalFieldOf("excluded_categories", List.of()).forGetter(EquipmentDefinition::excludedCategories),
			UseSpec.CODEC.optionalFieldOf("use", UseSpec.NONE).forGetter(EquipmentDefinition::use)
		).apply(instance, EquipmentDefinition::new));

	/**
	 * mapPair reads CORE and EXTRAS from one JSON object. On decode the record built by CORE
	 * carries only defaults for the last eight components, and each with* call replaces one of
	 * them; every call builds a new record and reruns the compact constructor. On encode the
	 * definition is split back into itself plus a fresh Extras.
	 */
	public static final Codec<EquipmentDefinition> CODEC =
		Customs.wrap(EquipmentDefinition.class,
			EntityLibraries.wrap(Codec.mapPair(CORE, EXTRAS)
				.xmap(pair -> pair.getFirst()
					.withWeaponCategory(pair.getSecond().weaponCategory())
					.withActiveIn(pair.getSecond().activeIn())
					.withSwings(pair.getSecond().swings())
					.withHideScopeTooltip(pair.getSecond().hideScopeTooltip())
					.withHideRarity(pair.getSecond().hideRarity())
					.withProjectiles(pair.getSecond().projectiles())
					.withSummonProfiles(pair.getSecond().summonProfiles())
					.withCrits(pair.getSecond().crits()),
					definition -> Pair.of(definition, new Extras(
						definition.weaponCategory(), definition.activeIn(), definition.swings(),
						definition.hideScopeTooltip(), definition.hideRarity(),
						definition.projectiles(), definition.summonProfiles(), definition.crits())))
				.codec()));

	// sent as a JSON string produced by CODEC
	public static final class_9139<ByteBuf, EquipmentDefinition> STREAM_CODEC =
		class_9135.field_48554.method_56432(
			raw -> CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(raw)).result().orElse(null),
			definition -> CODEC.encodeStart(JsonOps.INSTANCE, definition)
				.result()
				.map(JsonElement::toString)
				.orElse(""));

	/**
	 * Values go through STREAM_CODEC, so each definition is its own JSON string;
	 * LinkedHashMap::new is passed as the map factory.
	 */
	public static final class_9139<ByteBuf, Map<String, EquipmentDefinition>> MAP_STREAM_CODEC =
		class_9135.method_56377(
			LinkedHashMap::new,
			class_9135.field_48554,
			STREAM_CODEC);

	public EquipmentDefinition {
		// Order matters here. Effects are migrated first, using the raw groups argument (which may
		// still be null), and then groups are synced against the already migrated effects, so the
		// chances copied into group entries are the migrated ones.
		effects = effects == null ? Map.of() : withEventPayloads(effects, groups);
		// Non-null maps are copied into new LinkedHashMaps, which keeps their key order but leaves
		// the stored maps mutable, while null gives the immutable Map.of(). Lists go through
		// List.copyOf, which throws on null elements.
		attributes = attributes == null ? Map.of() : new LinkedHashMap<>(attributes);
		innateAffixes = innateAffixes == null ? List.of() : List.copyOf(innateAffixes);
		groups = groups == null ? Map.of() : withTriggerChances(groups, effects);
		poseTuning = poseTuning == null ? PoseTuning.NONE : poseTuning;
		items = items == null ? List.of() : List.copyOf(items);
		itemTags = itemTags == null ? List.of() : List.copyOf(itemTags);
		weaponCategories = weaponCategories == null ? List.of() : List.copyOf(weaponCategories);
		excludedItems = excludedItems == null ? List.of() : List.copyOf(excludedItems);
		excludedTags = excludedTags == null ? List.of() : List.copyOf(excludedTags);
		use = use == null ? UseSpec.NONE : use;
		// Trims and drops blank values: " sword " becomes "sword", while "  " or "" becomes empty.
		weaponCategory = weaponCategory == null
			? Optional.empty()
			: weaponCategory.map(String::trim).filter(category -> !category.isEmpty());
		excludedCategories = excludedCategories == null ? List.of() : List.copyOf(excludedCategories);
		activeIn = activeIn == null ? ActiveIn.ANY : activeIn;
		swings = swings == null ? SwingHands.OWN_HAND : swings;
		projectiles = projectiles == null ? Map.of() : new LinkedHashMap<>(projectiles);
		summonProfiles = summonProfiles == null ? Map.of() : new LinkedHashMap<>(summonProfiles);
		crits = crits == null ? Map.of() : new LinkedHashMap<>(crits);
	}

	/**
	 * Twenty-one-argument form: fills the three library maps with empty maps.
	 */
	public EquipmentDefinition(
		String id,
		Map<String, TriggeredEffect> effects,
		Map<String, AttributeBonus> attributes,
		Optional<StyleRarity> rarity,
		List<InnateAffixes.Slot> innateAffixes,
		Map<String, EffectGroup> groups,
		Optional<String> pose,
		Optional<String> offHandPose,
		PoseTuning poseTuning,
		List<String> items,
		List<String> itemTags,
		List<String> weaponCategories,
		List<String> excludedItems,
		List<String> excludedTags,
		List<String> excludedCategories,
		UseSpec use,
		Optional<String> weaponCategory,
		ActiveIn activeIn,
		SwingHands swings,
		boolean hideScopeTooltip,
		boolean hideRarity
	) {
		this(id, effects, attributes, rarity, innateAffixes, groups, pose, offHandPose, poseTuning,
			items, itemTags, weaponCategories, excludedItems, excludedTags, excludedCategories, use,
			weaponCategory, activeIn, swings, hideScopeTooltip, hideRarity,
			Map.of(), Map.of(), Map.of());
	}

	/**
	 * Eighteen-argument form: swings becomes OWN_HAND and both hide flags false, then it goes
	 * through the twenty-one-argument form.
	 */
	public EquipmentDefinition(
		String id,
		Map<String, TriggeredEffect> effects,
		Map<String, AttributeBonus> attributes,
		Optional<StyleRarity> rarity,
		List<InnateAffixes.Slot> innateAffixes,
		Map<String, EffectGroup> groups,
		Optional<String> pose,
		Optional<String> offHandPose,
		PoseTuning poseTuning,
		List<String> items,
		List<String> itemTags,
		List<String> weaponCategories,
		List<String> excludedItems,
		List<String> excludedTags,
		List<String> excludedCategories,
		UseSpec use,
		Optional<String> weaponCategory,
		ActiveIn activeIn
	) {
		this(id, effects, attributes, rarity, innateAffixes, groups, pose, offHandPose, poseTuning,
			items, itemTags, weaponCategories, excludedItems, excludedTags, excludedCategories, use,
			weaponCategory, activeIn, SwingHands.OWN_HAND, false, false);
	}

	/**
	 * Nineteen-argument form: like the eighteen-argument one but keeps the given swings.
	 */
	public EquipmentDefinition(
		String id,
		Map<String, TriggeredEffect> effects,
		Map<String, AttributeBonus> attributes,
		Optional<StyleRarity> rarity,
		List<InnateAffixes.Slot> innateAffixes,
		Map<String, EffectGroup> groups,
		Optional<String> pose,
		Optional<String> offHandPose,
		PoseTuning poseTuning,
		List<String> items,
		List<String> itemTags,
		List<String> weaponCategories,
		List<String> excludedItems,
		List<String> excludedTags,
		List<String> excludedCategories,
		UseSpec use,
		Optional<String> weaponCategory,
		ActiveIn activeIn,
		SwingHands swings
	) {
		this(id, effects, attributes, rarity, innateAffixes, groups, pose, offHandPose, poseTuning,
			items, itemTags, weaponCategories, excludedItems, excludedTags, excludedCategories, use,
			weaponCategory, activeIn, swings, false, false);
	}

	/**
	 * Seventeen-argument form: activeIn becomes ANY.
	 */
	public EquipmentDefinition(
		String id,
		Map<String, TriggeredEffect> effects,
		Map<String, AttributeBonus> attributes,
		Optional<StyleRarity> rarity,
		List<InnateAffixes.Slot> innateAffixes,
		Map<String, EffectGroup> groups,
		Optional<String> pose,
		Optional<String> offHandPose,
		PoseTuning poseTuning,
		List<String> items,
		List<String> itemTags,
		List<String> weaponCategories,
		List<String> excludedItems,
		List<String> excludedTags,
		List<String> excludedCategories,
		UseSpec use,
		Optional<String> weaponCategory
	) {
		this(id, effects, attributes, rarity, innateAffixes, groups, pose, offHandPose, poseTuning,
			items, itemTags, weaponCategories, excludedItems, excludedTags, excludedCategories, use,
			weaponCategory, ActiveIn.ANY);
	}

	/**
	 * Sixteen-argument form, the one CORE's EquipmentDefinition::new resolves to. It chains to the
	 * eighteen-, then twenty-one-argument form and ends in the canonical constructor, so every
	 * later component takes its default.
	 */
	public EquipmentDefinition(
		String id,
		Map<String, TriggeredEffect> effects,
		Map<String, AttributeBonus> attributes,
		Optional<StyleRarity> rarity,
		List<InnateAffixes.Slot> innateAffixes,
		Map<String, EffectGroup> groups,
		Optional<String> pose,
		Optional<String> offHandPose,
		PoseTuning poseTuning,
		List<String> items,
		List<String> itemTags,
		List<String> weaponCategories,
		List<String> excludedItems,
		List<String> excludedTags,
		List<String> excludedCategories,
		UseSpec use
	) {
		this(id, effects, attributes, rarity, innateAffixes, groups, pose, offHandPose, poseTuning,
			items, itemTags, weaponCategories, excludedItems, excludedTags, excludedCategories, use,
			Optional.empty(), ActiveIn.ANY);
	}

	/**
	 * Each with* method passes every current component back into the canonical constructor and
	 * swaps in one new value. The compact constructor runs again on the already normalized effects
	 * and groups, and the original record is left as it was.
	 */
	public EquipmentDefinition withWeaponCategory(Optional<String> category) {
		return new EquipmentDefinition(id, effects, attributes, rarity, innateAffixes, groups,
			pose, offHandPose, poseTuning, items, itemTags, weaponCategories, excludedItems,
			excludedTags, excludedCategories, use, category, activeIn, swings, hideScopeTooltip,
			hideRarity, projectiles, summonProfiles, crits);
	}

	public EquipmentDefinition withActiveIn(ActiveIn scope) {
		return new EquipmentDefinition(id, effects, attributes, rarity, innateAffixes, groups,
			pose, offHandPose, poseTuning, items, itemTags, weaponCategories, excludedItems,
			excludedTags, excludedCategories, use, weaponCategory, scope, swings, hideScopeTooltip,
			hideRarity, projectiles, summonProfiles, crits);
	}

	public EquipmentDefinition withSwings(SwingHands hands) {
		return new EquipmentDefinition(id, effects, attributes, rarity, innateAffixes, groups,
			pose, offHandPose, poseTuning, items, itemTags, weaponCategories, excludedItems,
			excludedTags, excludedCategories, use, weaponCategory, activeIn, hands, hideScopeTooltip,
			hideRarity, projectiles, summonProfiles, crits);
	}

	public EquipmentDefinition withHideScopeTooltip(boolean hidden) {
		return new EquipmentDefinition(id, effects, attributes, rarity, innateAffixes, groups,
			pose, offHandPose, poseTuning, items, itemTags, weaponCategories, excludedItems,
			excludedTags, excludedCategories, use, weaponCategory, activeIn, swings, hidden, hideRarity,
			projectiles, summonProfiles, crits);
	}

	public EquipmentDefinition withProjectiles(Map<String, AffixEffects.Projectile> library) {
		return new EquipmentDefinition(id, effects, attributes, rarity, innateAffixes, groups,
			pose, offHandPose, poseTuning, items, itemTags, weaponCategories, excludedItems,
			excludedTags, excludedCategories, use, weaponCategory, activeIn, swings, hideScopeTooltip,
			hideRarity, library, summonProfiles, crits);
	}

	public EquipmentDefinition withSummonProfiles(Map<String, SummonProfile> library) {
		return new EquipmentDefinition(id, effects, attributes, rarity, innateAffixes, groups,
			pose, offHandPose, poseTuning, items, itemTags, weaponCategories, excludedItems,
			excludedTags, excludedCategories, use, weaponCategory, activeIn, swings, hideScopeTooltip,
			hideRarity, projectiles, library, crits);
	}

	public EquipmentDefinition withCrits(Map<String, ScaledNumber.Crit> library) {
		return new EquipmentDefinition(id, effects, attributes, rarity, innateAffixes, groups,
			pose, offHandPose, poseTuning, items, itemTags, weaponCategories, excludedItems,
			excludedTags, excludedCategories, use, weaponCategory, activeIn, swings, hideScopeTooltip,
			hideRarity, projectiles, summonProfiles, library);
	}

	public EquipmentDefinition withHideRarity(boolean hidden) {
		return new EquipmentDefinition(id, effects, attributes, rarity, innateAffixes, groups,
			pose, offHandPose, poseTuning, items, itemTags, weaponCategories, excludedItems,
			excludedTags, excludedCategories, use, weaponCategory, activeIn, swings, hideScopeTooltip,
			hidden, projectiles, summonProfiles, crits);
	}

	// migrates each effect, passing the trigger of the first group that holds it
	private static Map<String, TriggeredEffect> withEventPayloads(
		Map<String, TriggeredEffect> effects,
		Map<String, EffectGroup> groups
	) {
		Map<String, TriggeredEffect> migrated = new LinkedHashMap<>();
		for (var named : effects.entrySet()) {
			// Stays null when the raw groups argument is null or no group holds this effect name;
			// only the first holding group in the map's iteration order counts, the same rule
			// groupOf uses.
			EquipmentTrigger groupTrigger = null;
			if (groups != null) {
				for (var group : groups.values()) {
					if (group.holds(named.getKey())) {
						groupTrigger = group.trigger();
						break;
					}
				}
			}
			// The result keeps the key order of the incoming effects map.
			migrated.put(named.getKey(), EventPayloads.migrated(named.getValue(), groupTrigger));
		}
		return migrated;
	}

	// mirrors each effect's trigger chance into its group entry
	private static Map<String, EffectGroup> withTriggerChances(
		Map<String, EffectGroup> groups,
		Map<String, TriggeredEffect> effects
	) {
		Map<String, EffectGroup> synced = new LinkedHashMap<>();
		for (var named : groups.entrySet()) {
			EffectGroup group = named.getValue();
			List<EffectGroup.Entry> entries = new ArrayList<>(group.entries().size());
			boolean changed = false;
			for (EffectGroup.Entry entry : group.entries()) {
				TriggeredEffect effect = effects.get(entry.effect());
				// An entry is kept as it is when its named effect is missing or that effect's
				// trigger has no chance.
				Float chance = effect == null ? null : effect.trigger().chance().orElse(null);
				// Example: a trigger chance of 0.25 against an entry chance of 0.5 replaces the
				// entry with one carrying 0.25 and marks the group changed.
				if (chance == null || chance == entry.chance()) {
					entries.add(entry);
				} else {
					entries.add(new EffectGroup.Entry(entry.effect(), chance));
					changed = true;
				}
			}
			// Groups that needed no change keep their original instance, so withEntries is called
			// only when at least one entry's chance differs.
			synced.put(named.getKey(), changed ? group.withEntries(entries) : group);
		}
		return synced;
	}

	public boolean definesUse() {
		return !use.isEmpty();
	}

	public boolean definesPose() {
		// A pose counts as defined when either hand names one or the tuning is non-empty.
		return pose.isPresent() || offHandPose.isPresent() || !poseTuning.isEmpty();
	}

	/**
	 * With items, item tags and weapon categories all empty, matches returns false for every
	 * stack; exclusion lists alone never make a definition apply.
	 */
	public boolean broadlyMatched() {
		return !items.isEmpty() || !itemTags.isEmpty() || !weaponCategories.isEmpty();
	}

	public boolean matches(class_1799 stack) {
		// A null stack, a stack for which method_7960 returns true, or a definition with no
		// inclusion list never matches.
		if (stack == null || stack.method_7960() || !broadlyMatched()) return false;

		// Exclusions are checked first, so an excluded stack fails even when the items list names
		// it.
		if (excluded(stack)) return false;
		// An explicit item listing is enough; otherwise weapon categories and item tags decide
		// together, and the guard skips WeaponMatch.matches when both are empty.
		if (!items.isEmpty() && WeaponMatch.listsItem(stack, items)) return true;
		return (!weaponCategories.isEmpty() || !itemTags.isEmpty())
			&& WeaponMatch.matches(stack, weaponCategories, itemTags);
	}

	// exclusions win on any axis; categories join the tag axis
	private boolean excluded(class_1799 stack) {
		// Any single exclusion axis that hits is enough; excluded categories go to
		// WeaponMatch.matches in the position where matches passes weapon categories.
		if (!excludedItems.isEmpty() && WeaponMatch.listsItem(stack, excludedItems)) return true;
		return (!excludedTags.isEmpty() || !excludedCategories.isEmpty())
			&& WeaponMatch.matches(stack, excludedCategories, excludedTags);
	}

	/**
	 * Returns the first group in iteration order that holds the effect, or null when it belongs to
	 * none.
	 */
	public EffectGroup groupOf(String effect) {
		for (EffectGroup group : groups.values()) {
			if (group.holds(effect)) return group;
		}
		return null;
	}

	// applied whenever equipped: always-trigger, no chance roll, group neither gated nor drawing
	public boolean isPermanent(String key, TriggeredEffect entry) {
		// An effect that is not always-trigger, or that rolls a chance, is never permanent
		// whatever its group says.
		if (!entry.trigger().isAlways() || entry.trigger().rollsChance()) return false;
		EffectGroup group = groupOf(key);
		// Ungrouped effects pass; a grouped one passes only when its group is neither gated nor
		// drawing.
		return group == null || (!group.gated() && !group.draws());
	}

	/**
	 * True when any entry names an existing effect that substitutes; entries naming missing
	 * effects are skipped.
	 */
	public boolean groupSubstitutes(EffectGroup group) {
		for (EffectGroup.Entry entry : group.entries()) {
			TriggeredEffect effect = effects.get(entry.effect());
			if (effect != null && substitutes(effect.effect())) return true;
		}
		return false;
	}

	/**
	 * True when any entry names an existing effect with always-on parts; a group with no entries
	 * gives false.
	 */
	public boolean groupAlwaysOn(EffectGroup group) {
		for (EffectGroup.Entry entry : group.entries()) {
			TriggeredEffect effect = effects.get(entry.effect());
			if (effect != null && effect.effect().hasAlwaysOnParts()) return true;
		}
		return false;
	}

	public boolean groupArmsOnSwing(EffectGroup group) {
		return group.armsOnSwing();
	}

	// resting attribute presence: top-level entries plus payloads whose trigger is permanent
	public java.util.Map<String, AttributeBonus> passiveAttributes() {
		// Starts from a copy of the top-level attributes, so those are always present and are
		// never dropped by the merge below.
		java.util.Map<String, AttributeBonus> found = new java.util.LinkedHashMap<>(attributes);
		for (var named : effects.entrySet()) {
			if (!isPermanent(named.getKey(), named.getValue())) continue;
			for (var bonus : named.getValue().effect().attributes().entrySet()) {
				// On a key clash, stacks() is checked only on the incoming bonus: with base 0.1
				// and an incoming stacking 0.2 the result is incoming's bonus with amount 0.3, and
				// a non-stacking incoming bonus leaves the existing 0.1 in place.
				found.merge(bonus.getKey(), bonus.getValue(),
					(existing, incoming) -> incoming.stacks()
						? incoming.withAmount(existing.amount() + incoming.amount())
						: existing);
			}
		}
		return found;
	}

	// rest attributes of conditional payloads live right now
	public java.util.Map<String, AttributeBonus> conditionalAttributes(class_1309 player) {
		// Copy 0 is the default copy passed to the two-argument form.
		return conditionalAttributes(player, 0);
	}

	// rest attributes of non-permanent payloads live for the given copy
	public java.util.Map<String, AttributeBonus> conditionalAttributes(
		class_1309 player,
		int copy
	) {
		// Starts empty and skips permanent effects, so it never overlaps passiveAttributes; an
		// effect contributes only when EquipmentRuntime.liveAtRest accepts it for this player and
		// copy.
		java.util.Map<String, AttributeBonus> found = new java.util.LinkedHashMap<>();
		for (var named : effects.entrySet()) {
			TriggeredEffect entry = named.getValue();
			if (isPermanent(named.getKey(), entry)) continue;
			if (!EquipmentRuntime.liveAtRest(player, this, copy, named.getKey(), entry)) continue;
			for (var bonus : entry.effect().attributes().entrySet()) {
				// Same merge rule as passiveAttributes: a stacking incoming bonus adds its amount,
				// otherwise the first bonus found for the key wins.
				found.merge(bonus.getKey(), bonus.getValue(),
					(existing, incoming) -> incoming.stacks()
						? incoming.withAmount(existing.amount() + incoming.amount())
						: existing);
			}
		}
		return found;
	}

	public List<TriggeredEffect> triggered() {
		// Returns an unmodifiable snapshot in the effects map's key order, so changing it does not
		// affect this definition.
		return List.copyOf(effects.values());
	}

	// chosen pick, else the first ungrouped substituting effect
	public EquipmentEffect substitutingEffect(class_1309 player) {
		// A pick returned by SubstitutionChoice is used only when it names an existing effect that
		// substitutes, and grouped effects are allowed here.
		String chosen = SubstitutionChoice.of(player, id);
		if (chosen != null) {
			TriggeredEffect picked = effects.get(chosen);
			if (picked != null && substitutes(picked.effect())) return picked.effect();
		}
		// The fallback scans in key order and takes only ungrouped substituting effects, then
		// returns EMPTY instead of null.
		for (var named : effects.entrySet()) {
			if (substitutes(named.getValue().effect()) && groupOf(named.getKey()) == null)
				return named.getValue().effect();
		}
		return EquipmentEffect.EMPTY;
	}

	public static boolean substitutes(EquipmentEffect effect) {
		var substitution = effect.substitution().orElse(null);
		// An empty substitution counts as none, so a present substitute style alone is enough.
		return (substitution != null && !substitution.isEmpty()) || effect.substituteStyle().isPresent();
	}

	// merges always-trigger payloads without a chance roll
	public EquipmentEffect effect() {
		// Folds from EMPTY in key order over always-trigger effects with no chance roll; unlike
		// isPermanent it does not check group gating or drawing, so such effects in gated or
		// drawing groups are merged too.
		EquipmentEffect merged = EquipmentEffect.EMPTY;
		for (TriggeredEffect entry : effects.values()) {
			if (!entry.trigger().isAlways() || entry.trigger().rollsChance()) continue;
			merged = merged.mergedWith(entry.effect());
		}
		return merged;
	}
}
