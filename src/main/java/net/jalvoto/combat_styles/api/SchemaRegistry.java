package net.jalvoto.combat_styles.api;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.jalvoto.combat_styles.CombatStyles;

/**
 * A public registry that collects codec-backed field samples and identifier choices, grouped by schema scope.
 */
public final class SchemaRegistry {
	/** Schema scope used for ordinary style effect fields. */
	public static final String SCOPE_EFFECT = "";

	/** Schema scope used for trigger fields. */
	public static final String SCOPE_TRIGGER = "@trigger";

	/** Schema scope used for substitution fields. */
	public static final String SCOPE_SUBSTITUTION = "@substitution";

	/** Schema scope used for summon replacement fields. */
	public static final String SCOPE_SUMMON_REPLACE = "@summon_replace";

	/** Schema scope used for summon profile fields. */
	public static final String SCOPE_SUMMON_PROFILE = "@summon_profile";

	/** Schema scope used for summon dive fields. */
	public static final String SCOPE_SUMMON_DIVE = "@summon_dive";

	/** Schema scope used for summon behaviour entries. */
	public static final String SCOPE_BEHAVIOUR = "@behaviour";

	/** Schema scope used for summon tuning entries. */
	public static final String SCOPE_TUNING = "@tuning";

	/** Schema scope used for echo effects. */
	public static final String SCOPE_ECHO = "@echo";

	/** A registered, codec-backed field.
	 * @param path the schema scope.
	 * @param key the field key.
	 * @param sample the encoded default sample.
	 * @param choices known values for identifier-like fields. */
	public record Entry(String path, String key, JsonElement sample, List<String> choices) {
		/** Compact constructor defensively copying choices to an unmodifiable list. */
		public Entry {
			// Null choices become an empty list. List.copyOf rejects null elements, so a choice
			// list containing null throws here.
			choices = choices == null ? List.of() : List.copyOf(choices);
		}
	}

	/**
	 * Linked maps keep scopes and choice keys in first-registration order. Each list keeps its
	 * entries in registration order, and nothing is de-duplicated.
	 */
	private static final Map<String, List<Entry>> ENTRIES = new LinkedHashMap<>();
	private static final Map<String, List<String>> CHOICES = new LinkedHashMap<>();

	private SchemaRegistry() {}

	/** Registers a field without a known choice list. @param path the schema scope. @param key the field key.
	 * @param codec the field codec. @param sample the default sample.
	 * @param <T> the field value type. */
	public static <T> void registerField(String path, String key, Codec<T> codec, T sample) {
		// An empty choice list is stored as-is and is not added to CHOICES.
		registerField(path, key, codec, sample, List.of());
	}

	/** Registers a field and the identifiers it expects. @param path the schema scope. @param key the field key.
	 * @param codec the field codec. @param sample the default sample.
	 * @param choices known identifiers for the field. @param <T> the field value type. */
	public static <T> void registerField(String path, String key, Codec<T> codec, T sample, List<String> choices) {
		// A blank key or a null codec is dropped silently, with no log. A null sample still
		// reaches the codec.
		if (key == null || key.isBlank() || codec == null) return;
		// resultOrPartial logs the error and still returns any partial encoding, so a partially
		// encoded sample can be stored.
		JsonElement encoded = codec.encodeStart((DynamicOps<JsonElement>) JsonOps.INSTANCE, sample)
				.resultOrPartial(error -> CombatStyles.LOGGER.error("Schema field {} could not be encoded: {}", key, error))
				.orElse(null);
		// Nothing is registered when encoding yields no result at all.
		if (encoded == null) return;
		// A null path is filed under "", the SCOPE_EFFECT bucket, but the Entry keeps the path as
		// passed, so Entry.path() may be null. Registering the same key twice adds two entries.
		ENTRIES.computeIfAbsent(path == null ? "" : path, ignored -> new ArrayList<>())
				.add(new Entry(path, key, encoded, choices));
	}

	/** Registers known choices for identifier-like values. @param key the choice key. @param choices candidate values. */
	public static void registerChoices(String key, List<String> choices) {
		// Null or empty lists are ignored, so hasChoices stays false for a key only ever given an
		// empty list.
		if (key == null || key.isBlank() || choices == null || choices.isEmpty()) return;
		// Repeated calls append, so the same value registered twice appears twice.
		CHOICES.computeIfAbsent(key, ignored -> new ArrayList<>()).addAll(choices);
	}

	/** Returns registered fields for a scope. @param path the schema scope. @return immutable field entries. */
	public static List<Entry> fieldsFor(String path) {
		// Returns a snapshot that later registrations do not change. A null path reads the ""
		// bucket.
		return List.copyOf(ENTRIES.getOrDefault(path == null ? "" : path, List.of()));
	}

	/** Returns registered choices for a key. @param key the choice key. @return immutable candidate values. */
	public static List<String> choicesFor(String key) {
		return List.copyOf(CHOICES.getOrDefault(key, List.of()));
	}

	/** Reports whether a choice key exists. @param key the choice key. @return true when known values are registered. */
	public static boolean hasChoices(String key) {
		// Only registerChoices populates this map. Choices passed to registerField live on the
		// Entry and are not counted.
		return CHOICES.containsKey(key);
	}
}
