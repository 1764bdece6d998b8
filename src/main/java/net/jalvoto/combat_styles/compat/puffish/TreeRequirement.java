package net.jalvoto.combat_styles.compat.puffish;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_2960;

/**
 * An extra precondition on a Puffish tree, read from a datapack file: an optional advancement the
 * player must have, trees linked to it that are taken back with it, an optional pool its
 * experience is carried into, and tags removed from the player when it is revoked.
 */
public record TreeRequirement(
		class_2960 category,
		Optional<class_2960> advancement,
		List<class_2960> linked,
		Optional<String> carryExperience,
		List<String> removeTags) {

	private static final String KEY_CATEGORY = "category";
	private static final String KEY_REQUIRES = "requires";
	private static final String KEY_ADVANCEMENT = "advancement";
	private static final String KEY_LINKED = "linked";
	private static final String KEY_CARRY_EXPERIENCE = "carry_experience";
	private static final String KEY_REMOVE_TAGS = "remove_tags";

	public TreeRequirement {
		// Both lists are copied so the record's lists are immutable, whatever list the caller
		// passed.
		linked = List.copyOf(linked);
		removeTags = List.copyOf(removeTags);
	}

	/** Parses one datapack file, or nothing if it does not name a tree. */
	public static Optional<TreeRequirement> parse(JsonObject json) {
		// An empty result is logged and skipped by the loader.
		if (!json.has(KEY_CATEGORY)) {
			return Optional.empty();
		}
		class_2960 category = class_2960.method_12829(json.get(KEY_CATEGORY).getAsString());
		if (category == null) {
			return Optional.empty();
		}

		Optional<class_2960> advancement = Optional.empty();
		// A "requires" that is not an object, or an advancement id that method_12829 rejects,
		// leaves no advancement. The tree then always counts as met.
		if (json.has(KEY_REQUIRES) && json.get(KEY_REQUIRES).isJsonObject()) {
			JsonObject requires = json.getAsJsonObject(KEY_REQUIRES);
			if (requires.has(KEY_ADVANCEMENT)) {
				advancement = Optional.ofNullable(class_2960.method_12829(requires.get(KEY_ADVANCEMENT).getAsString()));
			}
		}

		List<class_2960> linked = new ArrayList<>();
		// Linked ids that method_12829 rejects are dropped without a warning.
		for (String id : strings(json, KEY_LINKED)) {
			class_2960 parsed = class_2960.method_12829(id);
			if (parsed != null) {
				linked.add(parsed);
			}
		}

		// The pool name is taken as-is, with no validation.
		Optional<String> carry = json.has(KEY_CARRY_EXPERIENCE)
				? Optional.of(json.get(KEY_CARRY_EXPERIENCE).getAsString())
				: Optional.empty();

		return Optional.of(new TreeRequirement(category, advancement, linked, carry, strings(json, KEY_REMOVE_TAGS)));
	}

	/** Reads a list of strings, skipping non-primitive entries; anything but a list gives an empty one. */
	private static List<String> strings(JsonObject json, String key) {
		// Non-array values and non-primitive elements are skipped here instead of failing the
		// whole file.
		List<String> values = new ArrayList<>();
		if (!json.has(key) || !json.get(key).isJsonArray()) {
			return values;
		}
		JsonArray array = json.getAsJsonArray(key);
		for (JsonElement element : array) {
			if (element.isJsonPrimitive()) {
				values.add(element.getAsString());
			}
		}
		return values;
	}
}
