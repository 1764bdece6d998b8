package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3542;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.jalvoto.combat_styles.affix.AffixRegistry;
import net.jalvoto.combat_styles.affix.CastSpell;
import net.jalvoto.combat_styles.affix.LibraryRef;
import net.jalvoto.combat_styles.affix.SpawnAnchor;
import net.jalvoto.combat_styles.affix.SpreadMode;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.api.SchemaRegistry;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;
import net.jalvoto.combat_styles.custom.CustomRegistry;
import net.jalvoto.combat_styles.damage.CritGroups;
import net.jalvoto.combat_styles.damage.ScaledNumber;
import net.jalvoto.combat_styles.entity.AbilityFocus;
import net.jalvoto.combat_styles.entity.AbilityKind;
import net.jalvoto.combat_styles.entity.AbilityPick;
import net.jalvoto.combat_styles.entity.AbilityRegistry;
import net.jalvoto.combat_styles.entity.BeamOrigin;
import net.jalvoto.combat_styles.entity.ParticleShape;
import net.jalvoto.combat_styles.entity.PassiveTrigger;
import net.jalvoto.combat_styles.entity.RaiseProfile;
import net.jalvoto.combat_styles.entity.ScriptedAbility;
import net.jalvoto.combat_styles.entity.SummonAim;
import net.jalvoto.combat_styles.entity.SummonCastTarget;
import net.jalvoto.combat_styles.entity.SummonTargeting;
import net.jalvoto.combat_styles.equipment.AccessoryCompat;
import net.jalvoto.combat_styles.equipment.AttackConditions;
import net.jalvoto.combat_styles.equipment.AttributeBonus;
import net.jalvoto.combat_styles.equipment.CastPhase;
import net.jalvoto.combat_styles.equipment.EffectStacking;
import net.jalvoto.combat_styles.equipment.GrantTarget;
import net.jalvoto.combat_styles.equipment.SlotBand;
import net.jalvoto.combat_styles.equipment.SpellLocks;
import net.jalvoto.combat_styles.equipment.UsePhase;
import net.jalvoto.combat_styles.loot.BookRoll;
import net.jalvoto.combat_styles.loot.WeaponRoll;
import net.jalvoto.combat_styles.platform.SpellPowerAccess;
import net.jalvoto.combat_styles.style.AttackPlacement;
import net.jalvoto.combat_styles.style.CustomStyle;
import net.jalvoto.combat_styles.style.CustomStyles;
import net.jalvoto.combat_styles.style.HitboxSet;
import net.jalvoto.combat_styles.style.SlashAnchor;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRarity;
import net.jalvoto.combat_styles.style.StyleRegistry;
import net.jalvoto.combat_styles.style.WeaponCategories;

/**
 * The choices the editor offers for well-known keys in an effect object --
 * entity ids, damage types, item and category ids, and the named enums. A key
 * with no fixed list returns empty.
 */
public final class EffectChoices {

	private EffectChoices() {
	}

	/** Keys whose value names an entity. */
	private static final List<String> ENTITY_KEYS =
			List.of("entity", "summon", "used_by", "become_entity", "attacker",
					"replaced_summoned_entities", "entities", "target", "summon_entities");

	/** Whether a key takes an entity id -- the ability list narrows by it. */
	public static boolean picksEntity(String key) {
		return key != null && ENTITY_KEYS.contains(key);
	}

	/** Whether a key takes where a scaled number reads its value from. */
	public static boolean picksScalingSource(String key) {
		// These are the keys the switch answers with scaling sources.
		return "source".equals(key) || "scales_with".equals(key);
	}

	/** The path separator and the segments the scope rules look for. */
	private static final String PATH_SEPARATOR = "/";
	private static final String EQUIPMENT_SEGMENT = "equipment";
	private static final String SPELLS_SEGMENT = "spells";
	private static final String KEY_REPLACE = "replace";
	/** The key an object names its entity under. */
	private static final String ENTITY_KEY = "entity";

	/** Keys naming an ability -- they narrow to the entity. */
	private static final List<String> ABILITY_KEYS = List.of("ability", "finale", "abilities");

	/**
	 * List keys that answer every value while empty, and keys that do so while
	 * absent.
	 */

	private static final Set<String> ANY_WHEN_EMPTY =
			Set.of("damage_type", "taken_damage_type", "attacker", "target", "entity",
					"spell", "school", "replaced_summoned_entities", "entities",
					"impact_type", "impact_school", "cast_type",
					"weapon_categories", "item_tags", "summon_entities");
	private static final Set<String> ANY_WHEN_ABSENT =
			Set.of("hitbox", "style_id", "affix_id", "slot_band");

	/** Groups of keys that answer a wildcard together. */
	private static final List<Set<String>> ANY_TOGETHER =
			List.of(Set.of("weapon_categories", "item_tags"));

	/**
	 * Both conditions must hold: the key is listed in ANY_WHEN_EMPTY, and
	 * EffectSchema.matchListsAt gives null for this path and key. A null key never qualifies.
	 */
	public static boolean anyWhenEmpty(String listPath, String listKey) {
		return listKey != null && ANY_WHEN_EMPTY.contains(listKey)
				&& EffectSchema.matchListsAt(listPath, listKey) == null;
	}

	/** Whether a key may be all to start with, trigger gates only. */
	public static boolean anyWhenAbsent(String path, String key) {
		// Only paths beginning with "@trigger" allow this; the same key elsewhere does not.
		return key != null && ANY_WHEN_ABSENT.contains(key)
				&& path != null && path.startsWith("@trigger");
	}

	/** The wildcard spelling a key takes at a path, or null if it rejects one. */
	public static String anyValueFor(String path, String key) {
		// Only "slot" under a path containing "accessories" takes "*". This is a substring test,
		// while the slot choices in the switch use a whole-segment test.
		return "slot".equals(key) && path != null && path.contains("accessories")
				? "*" : null;
	}

	/** Every key that answers a wildcard together with this one. */
	public static Set<String> anyTogetherWith(String listKey) {
		for (Set<String> keys : ANY_TOGETHER) {
			if (keys.contains(listKey)) {
				return keys;
			}
		}
		// A key in no group answers alone. listKey must not be null, since Set.of rejects null.
		return Set.of(listKey);
	}

	/** Whether a key names a spell. */
	public static boolean picksSpell(String key) {
		// These are the keys the switch answers with spell ids.
		return "spell".equals(key) || "grant".equals(key) || "disable".equals(key);
	}

	/**
	 * The known values for a key: the live registries where those are the ids,
	 * and the named enums otherwise. Empty when the key has no fixed list.
	 *
	 * @param key the effect-map key the value sits under
	 * @return the known values; empty for free-typed keys
	 */
	public static List<String> choicesFor(String key) {
		// With an empty path no scope test matches, so scope-dependent keys fall back. "mode"
		// gives the damage modes, "phase" the use phases, "anchor" the slash anchors, "slot" the
		// attribute slots, and "projectile" nothing.
		return choicesFor("", key);
	}

	/** The catalogue names offered for their kind: projectiles, summon profiles and criticals. */
	private static Supplier<? extends Collection<String>> projectileNames = List::of;
	private static Supplier<? extends Collection<String>> summonProfileNames = List::of;
	private static Supplier<? extends Collection<String>> critNames = List::of;

	/** Installs the catalogue offer lists; a null one offers nothing. */
	public static void offerLibraries(
			Supplier<? extends Collection<String>> projectiles,
			Supplier<? extends Collection<String>> summonProfiles,
			Supplier<? extends Collection<String>> crits) {
		// Null is replaced by an empty supplier so refsTo can always call get().
		projectileNames = projectiles == null ? List::of : projectiles;
		summonProfileNames = summonProfiles == null ? List::of : summonProfiles;
		critNames = crits == null ? List::of : crits;
	}

	/** Name refs first, then every other registered crit by id. */
	private static List<String> critRefs() {
		// Catalogue names keep their order at the front. A registered crit whose reference already
		// appears is not added a second time.
		List<String> refs = new ArrayList<>(refsTo(critNames));
		for (String id : CritGroups.globalIds()) {
			String ref = LibraryRef.refTo(id);
			if (!refs.contains(ref)) {
				refs.add(ref);
			}
		}
		return refs;
	}

	/** Each catalogue name offered as a library reference. */
	private static List<String> refsTo(Supplier<? extends Collection<String>> names) {
		return names.get().stream().map(LibraryRef::refTo).toList();
	}

	/** The scope without its last path segment -- the containing object. */
	private static String parentOf(String path) {
		// "a/b/c" gives "a/b". A path with no separator, or null, gives "".
		int cut = path == null ? -1 : path.lastIndexOf(PATH_SEPARATOR);
		return cut < 0 ? "" : path.substring(0, cut);
	}

	/** The last path segment -- the key, or an index within a list. */
	private static String keyOf(String path) {
		int cut = path == null ? -1 : path.lastIndexOf(PATH_SEPARATOR);
		// "a/b/c" gives "c" and "abc" gives "abc"; null gives "".
		return path == null ? "" : cut < 0 ? path : path.substring(cut + 1);
	}

	/** The key of the containing object. */
	private static String ownerOf(String scope) {
		// For "a/b/c" this is "b", the key of the object holding the last segment.
		return keyOf(parentOf(scope));
	}

	/** Whether the scope lies inside an object keyed like the given id. */
	private static boolean within(String scope, String segment) {
		// Only the parent segments are tested, never the last one, and only whole segments match.
		// For "spells/replace/0", "spells" and "replace" count, but "spell" does not.
		for (String part : parentOf(scope).split(PATH_SEPARATOR)) {
			if (part.equals(segment)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The known values for a key at a path, where they depend on the
	 * containing object.
	 */
	public static List<String> choicesFor(String path, String key) {
		if (key == null) {
			return List.of();
		}
		// A null path is treated as the empty path, so every scope test below fails.
		String scope = path == null ? "" : path;
		// an index into a list offers its list's vocabulary
		if (EffectSchema.isIndex(key)) {
			// An index key takes its list's vocabulary. Path "effect/items/0" with key "0" asks
			// again with path "effect/items" and key "items". Nested indices recurse once per
			// level.
			return choicesFor(parentOf(scope), keyOf(parentOf(scope)));
		}
		// A declared key answers its declared list, ahead of every rule below.
		if (SchemaRegistry.hasChoices(key)) {
			return SchemaRegistry.choicesFor(key);
		}
		// A replace list within spells names spells; a summon slot within
		// equipment names an item.
		if (KEY_REPLACE.equals(ownerOf(scope)) && within(scope, SPELLS_SEGMENT)) {
			return spellIds();
		}
		if (within(scope, EQUIPMENT_SEGMENT)
				&& EffectSchema.SUMMON_SLOTS.contains(key)) {
			return itemIds();
		}
		return switch (key) {
			case "projectile" -> within(scope, "projectiles") ? refsTo(projectileNames) : List.of();
			case "base_profile" -> refsTo(summonProfileNames);
			// "group" offers crit references only inside a "crit" object; "crit" and "crit_missed"
			// offer them only inside a "condition".
			case "group" -> within(scope, "crit") ? critRefs() : List.of();
			case "crit", "crit_missed" ->
					within(scope, "condition") ? critRefs() : List.of();
			case "hitbox" -> EffectSchema.HITBOX_SHAPES;
			// attack condition presets only under an override
			case "conditions" -> "override".equals(ownerOf(scope)) ? AttackConditions.names() : List.of();
			case "phase" ->
					// a cast spell takes cast phases, everything else use phases
					within(scope, "cast_spell") ? names(CastPhase.values()) : names(UsePhase.values());
			case "cast_type" -> SpellEngineCompat.castTypeNames();
			case "slot_band" -> names(SlotBand.values());
			case "rarity" -> names(StyleRarity.values());
			// a spawn's anchor has its own vocabulary, apart from a slash's
			case "anchor" -> within(scope, "spawn") ? names(SpawnAnchor.values()) : names(SlashAnchor.values());
			case "operation" -> ATTRIBUTE_OPERATIONS;
			case "slot" -> within(scope, "accessories")
					// accessory slots are read from the current world
					? accessorySlotIds() : AttributeBonus.SLOTS;
			// The first matching scope wins, so the order of these tests is itself the rule. A
			// "mode" under "by" inside a "spawn" gets the scaling modes, not the spread modes.
			// With an empty path every test fails and the damage modes answer.
			case "mode" ->
					// One key, many vocabularies, picked by where it sits.
					"crit".equals(ownerOf(scope)) ? ScaledNumber.Crit.Mode.names()
					: scope.contains("@style_book") ? BookRoll.Mode.NAMES
					: scope.contains("@weapon_roll") ? WeaponRoll.MODES
					: within(scope, "by") ? EffectSchema.SCALING_MODES
					: within(scope, "spawn") ? names(SpreadMode.values())
					: within(scope, "placement") ? names(AttackPlacement.Mode.values())
					: within(scope, "scaling") ? EffectSchema.SCALING_MODES
					: scope.contains("@stacking") ? names(EffectStacking.Mode.values())
					// outside a substitution the damage modes remain
					: !scope.contains("@substitution") && !within(scope, KEY_SUBSTITUTE)
						? EffectSchema.DAMAGE_MODES : SUBSTITUTION_MODES;
			// Substitution scope is recognised either by "@substitution" anywhere in the path or
			// by a "substitute" segment. Outside both, no apply values are offered.
			case "apply" ->
					!scope.contains("@substitution") && !within(scope, KEY_SUBSTITUTE)
						? List.of() : SUBSTITUTION_APPLY;
			case "style_id", "substitute_style", "custom_style_id" -> styleIds();
			case "affix_id", "affix", "affixes", "grant_affixes" -> affixIds();
			case "target" -> entityIdsAndTags();
			case "entity", "summon", "become_entity", "attacker",
					"replaced_summoned_entities", "summon_entities" -> entityIds();
			case "attribute" -> attributeIds();
			case "source", "scales_with" -> scalingSourceIds();
			case "damage_type", "taken_damage_type" -> damageTypeIds();
			// Action types need both an "action" owner and a "@summon_ability" path. Failing that,
			// a "type" inside "particles" names a particle, and any other "type" names a damage
			// type.
			case "type" ->
					"action".equals(ownerOf(scope)) && scope.contains("@summon_ability")
						? names(ScriptedAbility.ActionType.values())
					// under particles the type names a particle
					: within(scope, "particles") ? particleIds() : damageTypeIds();
			case "ability_pick" -> names(AbilityPick.values());
			case "aim" -> names(SummonAim.values());
			case "spell_target" -> names(SummonCastTarget.values());
			case "profile" -> names(RaiseProfile.values());
			// Hook ids depend on the custom scope EffectSchema finds for this path. Outside a
			// "custom" object there are none.
			case "hook" -> within(scope, "custom")
					? CustomRegistry.idsFor(EffectSchema.customScopeAt(scope))
					: List.of();
			case "applies_to" ->
					scope.contains("@ability_grant") ? names(GrantTarget.values()) : List.of();
			case "form" ->
					"particle_shape".equals(ownerOf(scope)) ? names(ParticleShape.Form.values()) : List.of();
			case "origin" ->
					"beam".equals(ownerOf(scope)) ? names(BeamOrigin.values()) : List.of();
			case "on" -> within(scope, "passives") || scope.contains("@summon_ability")
					? names(PassiveTrigger.values()) : List.of();
			case "focus" -> scope.contains("@summon_ability") ? names(AbilityFocus.values()) : List.of();
			case "at", "until" -> scope.contains("@summon_ability") ? STEP_PHASES : List.of();
			case "particle" -> scope.contains("@summon_ability") ? particleIds() : List.of();
			case "used_by" -> entityIds();
			case "school", "disable_schools", "impact_school", "has_spell_school" -> spellSchoolIds();
			case "spell", "grant", "disable" -> spellIds();
			case "disable_mode" -> names(SpellLocks.Mode.values());
			case "cast_target" -> names(CastSpell.Target.values());
			case "scaling_mode" -> EffectSchema.SCALING_COMBINES;
			case "resolve" -> names(HitboxSet.Resolve.values());
			case "animation", "animations" -> animationIds();
			case "weapon_categories", "categories" -> categoryIds();
			case "item_tags" -> itemTagIds();
			// an exempt list under a summon holds entities, elsewhere styles
			case "styles" -> styleIds();
			// This is a substring test over the whole path. Any path containing "summon", such as
			// one under "@summon_ability" or "summon_entities", yields entity ids.
			case "exempt" -> scope.contains("summon") ? entityIds() : styleIds();
			case "entities", "exempt_entities" -> entityIds();
			case "entity_tags", "exempt_tags" -> DropSuggestions.of("entity_tags");
			case "effect", "target_effects" -> effectIds();
			case "holding", "wearing", "equipped" -> itemIds();
			case "items", "excluded_items" -> itemIds();
			case "excluded_tags" -> itemTagIds();
			case "excluded_categories" -> categoryIds();
			case "passives" -> passiveAbilityIds();
			case "applies" -> effectIds();
			case "tags" -> scope.contains("@weapon_roll") ? itemTagIds() : List.of();
			// The drop keys offer values only where the path contains "@drop_pool". "tables" is
			// also offered under "@weapon_roll".
			case "table_patterns" -> scope.contains("@drop_pool")
					? DropSuggestions.of("table_patterns") : List.of();
			case "structures" -> scope.contains("@drop_pool")
					? DropSuggestions.of("structures") : List.of();
			case "structure_tags" -> scope.contains("@drop_pool")
					? DropSuggestions.of("structure_tags") : List.of();
			case "tables" -> scope.contains("@weapon_roll") || scope.contains("@drop_pool")
					? DropSuggestions.of("loot_tables") : List.of();
			case "style" -> scope.contains("@style_book") || scope.contains("@weapon_roll")
					? styleIds() : List.of();
			case "ability" -> within(scope, "passives") ? passiveAbilityIds()
					: within(scope, "actives") ? activeAbilityIds() : abilityIds();
			case "abilities" -> within(scope, "actives") ? activeAbilityIds() : abilityIds();
			case "targets" -> within(scope, "order") ? targetingNames() : List.of();
			case "finale" -> activeAbilityIds();
			case "pick" -> within(scope, "actives") ? names(AbilityPick.values()) : List.of();
			case "kind" -> scope.contains("@summon_ability")
					? names(AbilityKind.values()) : List.of();
			case "sound", "swing_sound" -> soundIds();
			case "id" -> within(scope, "sound") ? soundIds() : List.of();
			case "particle_type" -> particleIds();
			case "impact_type" -> SpellEngineCompat.impactTypeNames();
			default -> List.of();
		};
	}

	/** The targeting keys, in the order the entries resolve. */
	private static List<String> targetingNames() {
		List<String> names = new ArrayList<>();
		for (SummonTargeting targeting : SummonTargeting.values()) {
			names.add(targeting.key());
		}
		return names;
	}

	/**
	 * Values keep the order of the given array; nothing is sorted here.
	 */
	private static List<String> names(class_3542[] values) {
		List<String> names = new ArrayList<>();
		for (class_3542 value : values) {
			names.add(value.method_15434());
		}
		return names;
	}

	/**
	 * The TreeSet sorts and merges, so a registry page and a custom style with the same id appear
	 * once.
	 */
	private static List<String> styleIds() {
		Set<String> ids = new TreeSet<>();
		for (StylePage page : StyleRegistry.distinct()) {
			ids.add(page.styleId());
		}
		for (CustomStyle custom : CustomStyles.all()) {
			ids.add(custom.id());
		}
		return List.copyOf(ids);
	}

	private static List<String> affixIds() {
		return AffixRegistry.all().stream()
				.map(StyleAffix::serializedId).sorted().toList();
	}

	private static List<String> entityIdsAndTags() {
		List<String> ids = new ArrayList<>(entityIds());
		// Entity ids come first, then tags prefixed with "#". Each half is sorted on its own, so
		// tags never interleave with ids.
		class_7923.field_41177.method_40273()
				.map(tag -> "#" + tag.comp_327()).sorted().forEach(ids::add);
		return List.copyOf(ids);
	}

	private static List<String> entityIds() {
		return class_7923.field_41177.method_10235().stream()
				.map(class_2960::toString).sorted().toList();
	}

	/** The attribute registry as plain ids. */
	static List<String> attributeIds() {
		return class_7923.field_41190.method_10235().stream()
				.map(class_2960::toString).sorted().toList();
	}

	private static List<String> effectIds() {
		return class_7923.field_41174.method_10235().stream()
				.map(class_2960::toString).sorted().toList();
	}

	/**
	 * Limits a key's choices to what the named entity can use -- only for the
	 * ability keys, and only when an entity's known; unchanged otherwise.
	 */
	public static List<String> narrowedFor(String key, List<String> choices, String entity) {
		// A blank entity counts as unknown and leaves the list untouched. The filter keeps the
		// incoming order.
		if (!ABILITY_KEYS.contains(key) || entity == null || entity.isBlank()) {
			return choices;
		}
		return choices.stream()
				.filter(id -> AbilityRegistry.usableBy(id, entity))
				.toList();
	}

	/** The key an enclosing object names its entity by. */
	public static String entityKey() {
		return ENTITY_KEY;
	}

	private static List<String> abilityIds() {
		List<String> ids = new ArrayList<>(AbilityRegistry.registered());
		ids.sort(String::compareTo);
		return ids;
	}

	/** Active abilities -- those not passive. */
	private static List<String> activeAbilityIds() {
		List<String> ids = new ArrayList<>();
		for (String id : abilityIds()) {
			// Every registered ability lands in exactly one of the active or passive lists, both
			// in abilityIds' sorted order.
			if (!AbilityRegistry.passive(id)) {
				ids.add(id);
			}
		}
		return ids;
	}
	/** Passive abilities. */
	private static List<String> passiveAbilityIds() {
		List<String> ids = new ArrayList<>();
		for (String id : abilityIds()) {
			if (AbilityRegistry.passive(id)) {
				ids.add(id);
			}
		}
		return ids;
	}

	private static List<String> itemIds() {
		return class_7923.field_41178.method_10235().stream()
				.map(class_2960::toString).sorted().toList();
	}

	private static List<String> spellIds() {
		class_310 client = class_310.method_1551();
		// Without a client or a world there is nothing to read, so the list is empty.
		if (client == null || client.field_1687 == null) {
			return List.of();
		}
		return SpellEngineCompat.spellIds(client.field_1687).stream()
				.map(class_2960::toString).sorted().toList();
	}

	/** The sources a scaled number may read from. */
	private static List<String> scalingSourceIds() {
		return ScalingSources.ids();
	}

	/** The magic classes, from whichever attribute system carries them. */
	private static List<String> spellSchoolIds() {
		// A non-empty list from SpellPowerAccess wins outright; the attribute fallback is used
		// only when it is empty.
		List<String> registered = SpellPowerAccess.schoolIds();
		if (!registered.isEmpty()) {
			return registered;
		}
		// Otherwise the spell_power attributes name the schools.
		return class_7923.field_41190.method_10235().stream()
				.map(class_2960::toString)
				.filter(attributeId -> attributeId.startsWith(SPELL_SCHOOL_PREFIX))
				.map(attributeId -> attributeId.substring(SPELL_SCHOOL_PREFIX.length())).sorted().toList();
	}

	/**
	 * The damage-type ids, read from the current world's registry; empty without
	 * a world. Tags follow the ids, prefixed with #.
	 */
	public static List<String> damageTypeIds() {
		class_310 client = class_310.method_1551();
		if (client.field_1687 == null) {
			return List.of();
		}
		List<String> ids = new ArrayList<>();
		// The registry is read twice: first the ids, sorted, then its tags with "#", sorted apart
		// from the ids.
		client.field_1687.method_30349().method_30530(class_7924.field_42534)
				.method_10235().stream().map(class_2960::toString).sorted()
				.forEach(ids::add);
		client.field_1687.method_30349().method_30530(class_7924.field_42534)
				.method_40273()
				.map(tag -> "#" + tag.comp_327()).sorted().forEach(ids::add);
		return List.copyOf(ids);
	}

	private static List<String> categoryIds() {
		return WeaponCategories.allNames();
	}

	private static List<String> animationIds() {
		return AnimationCatalogue.all();
	}

	/** The accessory slot ids the current world knows. */
	private static List<String> accessorySlotIds() {
		class_310 client = class_310.method_1551();
		if (client == null || client.field_1687 == null) {
			return List.of();
		}
		return AccessoryCompat.slotIds(client.field_1687);
	}

	private static List<String> itemTagIds() {
		return class_7923.field_41178.method_40273()
				.map(tag -> "#" + tag.comp_327()).sorted().toList();
	}

	private static List<String> soundIds() {
		return class_7923.field_41172.method_10235().stream()
				.map(class_2960::toString).sorted().toList();
	}

	private static List<String> particleIds() {
		return class_7923.field_41180.method_10235().stream()
				.map(class_2960::toString).sorted().toList();
	}

	/** The attribute modifier operation names. */
	private static final List<String> ATTRIBUTE_OPERATIONS =
			List.of("add_value", "multiply_base", "multiply_total");

	/** The key a substitution object sits under. */
	private static final String KEY_SUBSTITUTE = "substitute";

	/** The substitution modes. */
	private static final List<String> SUBSTITUTION_MODES =
			List.of("replace_all", "replace_slot", "append");

	/** When a substitution applies. */
	private static final List<String> SUBSTITUTION_APPLY = List.of("on_slot", "after_slot");

	/** When a per-step effect may fire. */
	private static final List<String> STEP_PHASES = List.of("start", "windup", "end");

	/** The attribute namespace prefix that marks a spell school. */
	private static final String SPELL_SCHOOL_PREFIX = "spell_power:";
}
