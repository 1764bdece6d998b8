/*
 * Builds autocomplete lists for config fields, keyed by a kind name, from the static registries,
 * the loot table set, the spell schools and, for structures, the registry of the current
 * connection. `of` sends each kind constant to a gatherer. Most gatherers collect into a TreeSet,
 * so they return sorted, deduplicated, immutable copies. `matching` narrows one kind's list with a
 * case-insensitive substring test, skips values already chosen, and stops at a cap.
 */
package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import net.minecraft.class_1299;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3195;
import net.minecraft.class_39;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.jalvoto.combat_styles.platform.SpellPowerAccess;

/**
 * The values each config field can be suggested, gathered from the registries and loot
 * tables the client knows. Tags are listed with a leading {@code #}.
 */
public final class DropSuggestions {

	public static final String LOOT_TABLES = "loot_tables";

	public static final String TABLE_PATTERNS = "table_patterns";

	public static final String ENTITIES = "entities";

	public static final String ENTITY_TAGS = "entity_tags";

	public static final String STRUCTURES = "structures";

	public static final String STRUCTURE_TAGS = "structure_tags";

	public static final String DRAG_MOTIONS = "drag_motions";

	public static final String HUD_DENSITY = "hud_density";

	public static final String SCHOOLS = "schools";

	/** Every spell school plus every custom stat. */
	public static final String SCALING_SOURCES = "scaling_sources";

	public static final String DAMAGE_TYPES = "damage_types";

	private static final List<String> MOTIONS = List.of("dash", "blink", "vault");

	/** Common loot table path prefixes. */
	private static final List<String> PATTERNS = List.of(
			"chests/", "entities/", "gameplay/", "blocks/", "archaeology/", "chests/village/",
			"shearing/", "spawners/");

	private DropSuggestions() {
	}

	/** The suggestions for a kind, or an empty list for an unknown one. */
	public static List<String> of(String kind) {
		// The string switch compares with equals, so the kind must match a constant exactly. The
		// fixed PATTERNS and MOTIONS lists come back in their written order, not sorted.
		return switch (kind) {
			case LOOT_TABLES -> lootTables();
			case TABLE_PATTERNS -> PATTERNS;
			case ENTITIES -> entities();
			case ENTITY_TAGS -> entityTags();
			case STRUCTURES -> structures();
			case STRUCTURE_TAGS -> structureTags();
			case DRAG_MOTIONS -> MOTIONS;
			case HUD_DENSITY -> HudDensity.keys();
			case SCHOOLS -> SpellPowerAccess.schoolIds();
			case SCALING_SOURCES -> scalingSources();
			case DAMAGE_TYPES -> EffectChoices.damageTypeIds();
			default -> List.of();
		};
	}

	/** Schools and stats as one sorted list. */
	private static List<String> scalingSources() {
		// Because the set starts with the school ids, a stat whose id text equals a school id
		// shows up only once.
		TreeSet<String> found = new TreeSet<>(SpellPowerAccess.schoolIds());
		for (class_2960 id : class_7923.field_41190.method_10235()) {
			found.add(id.toString());
		}
		return List.copyOf(found);
	}

	private static List<String> lootTables() {
		TreeSet<String> found = new TreeSet<>();
		for (class_5321<class_52> key : class_39.method_270()) {
			found.add(key.method_29177().toString());
		}
		return List.copyOf(found);
	}

	private static List<String> entities() {
		TreeSet<String> found = new TreeSet<>();
		for (class_1299<?> type : class_7923.field_41177) {
			class_2960 id = class_7923.field_41177.method_10221(type);
			if (id != null) {
				found.add(id.toString());
			}
		}
		return List.copyOf(found);
	}

	private static List<String> entityTags() {
		TreeSet<String> found = new TreeSet<>();
		// Tag entries get a leading '#' so a field can tell them from plain entity ids.
		class_7923.field_41177.method_40273().forEach(tag ->
				found.add("#" + tag.comp_327()));
		return List.copyOf(found);
	}

	/**
	 * Structures come from the connection's registry, so they are only known while the
	 * client is connected.
	 */
	private static List<String> structures() {
		class_2378<class_3195> registry = structureRegistry();
		if (registry == null) {
			return List.of();
		}
		TreeSet<String> found = new TreeSet<>();
		for (class_2960 id : registry.method_10235()) {
			found.add(id.toString());
		}
		return List.copyOf(found);
	}

	private static List<String> structureTags() {
		class_2378<class_3195> registry = structureRegistry();
		if (registry == null) {
			return List.of();
		}
		TreeSet<String> found = new TreeSet<>();
		registry.method_40273().forEach(tag -> found.add("#" + tag.comp_327()));
		return List.copyOf(found);
	}

	private static class_2378<class_3195> structureRegistry() {
		class_310 client = class_310.method_1551();
		// With no client or no connection there is no structure registry, so this returns null and
		// both structure gatherers answer with an empty list.
		if (client == null || client.method_1562() == null) {
			return null;
		}
		class_5455 access = client.method_1562().method_29091();
		// A connection whose registry access lacks the structure registry also gives null through
		// orElse.
		return access.method_33310(class_7924.field_41246).orElse(null);
	}

	/** The matching values not already chosen, in gathered order, at most {@code limit} of them. */
	public static List<String> matching(String kind, String typed, List<String> already, int limit) {
		// A null or blank input becomes an empty needle, which accepts every candidate. For
		// example, typed " Chests/" gives the needle "chests/", which matches
		// "minecraft:chests/village/..." but not "minecraft:entities/zombie".
		String needle = typed == null ? "" : typed.trim().toLowerCase(Locale.ROOT);
		List<String> out = new ArrayList<>();
		for (String candidate : of(kind)) {
			// The cap is checked before each candidate, so at most limit values are added, and a
			// limit of zero or less returns an empty list.
			if (out.size() >= limit) {
				break;
			}
			// Already chosen values are skipped by exact, case-sensitive equality, while the
			// needle test ignores case.
			if (already.contains(candidate)) {
				continue;
			}
			if (needle.isEmpty() || candidate.toLowerCase(Locale.ROOT).contains(needle)) {
				out.add(candidate);
			}
		}
		return out;
	}
}
