package net.jalvoto.combat_styles.equipment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.affix.LibraryRef;
import net.jalvoto.combat_styles.damage.ScaledNumber;

/**
 * An equipment definition can declare three reusable libraries — {@code projectiles},
 * {@code summon_profiles} and {@code crits} — and let effects and attacks refer
 * to them by name instead of repeating the whole entry.
 *
 * <p>The libraries are <b>sugar, not a different engine</b>. The runtime never
 * sees them: {@link #expand} rewrites a referencing entry into one that carries
 * the full object, and everything downstream runs exactly as though the author
 * had written it inline.
 */
public final class EntityLibraries {

	/** The libraries a definition declares, by key. */
	public static final String PROJECTILES = "projectiles";
	public static final String SUMMON_PROFILES = "summon_profiles";
	public static final String CRITS = "crits";

	/** The library codecs, for callers that read a library on its own. */
	public static final Codec<Map<String, AffixEffects.Projectile>> PROJECTILES_CODEC =
			Codec.unboundedMap(Codec.STRING, Codec.lazyInitialized(() -> AffixEffects.Projectile.CODEC));

	public static final Codec<Map<String, SummonProfile>> SUMMON_PROFILES_CODEC =
			Codec.unboundedMap(Codec.STRING, Codec.lazyInitialized(() -> SummonProfile.CODEC));

	public static final Codec<Map<String, ScaledNumber.Crit>> CRITS_CODEC =
			Codec.unboundedMap(Codec.STRING, ScaledNumber.Crit.CODEC);

	private EntityLibraries() {
	}

	/**
	 * Decodes a definition whose entries may name a library entry instead of
	 * carrying it inline.
	 *
	 * <p>When a definition declares no libraries, {@code delegate} is used directly.
	 *
	 * <p>When a definition <i>does</i> declare libraries, the wrapper expands the
	 * referencing entries first and decodes the result. The expanded tree is
	 * converted straight back to the original format rather than re-encoded.
	 *
	 * <p>Encoding compacts back to a reference wherever the entry is equivalent
	 * to the library one, which keeps the written JSON readable. "Equivalent"
	 * means the parsed values match, not the bytes — the codec's defaults mean
	 * two JSON spellings can describe the same effect.
	 */
	public static Codec<EquipmentDefinition> wrap(Codec<EquipmentDefinition> delegate) {
		return new Wrapped(delegate);
	}

	/**
	 * Inlines every {@link LibraryRef} into the entry it names.
	 *
	 * <p>Works on the raw tree rather than on a decoded definition, so downstream
	 * code sees an ordinary definition.
	 */
	public static JsonElement expand(JsonElement root) {
		return transform(root, false);
	}

	/**
	 * The inverse of {@link #expand}: rewrites inline entries that equal a
	 * library entry back into references.
	 */
	public static JsonElement compact(JsonElement root) {
		return transform(root, true);
	}

	private static JsonElement transform(JsonElement root, boolean compacting) {
		if (root == null || !root.isJsonObject()) return root;

		// Work on a copy, because walk rewrites fields and array slots in place and the caller's
		// tree must stay untouched.
		JsonObject copy = root.getAsJsonObject().deepCopy();

		// Libraries run one after another in LIBRARIES order, so a crit "group" reference inside
		// an expanded projectile or summon profile is still expanded by the later crit pass.
		for (Library library : LIBRARIES) {
			JsonObject entries = libraryOf(copy, library);
			if (entries == null) continue;

			for (Map.Entry<String, JsonElement> field : copy.entrySet()) {
				// The library itself holds raw entries, never references.
				if (LIBRARY_KEYS.contains(field.getKey())) continue;
				field.setValue(walk(field.getValue(), library, entries, compacting));
			}
		}

		return copy;
	}

	private static JsonObject libraryOf(JsonObject root, Library library) {
		JsonElement entries = root.get(library.key());
		// An empty library object counts as no library, so its references are neither expanded nor
		// warned about.
		return entries != null && entries.isJsonObject() && !entries.getAsJsonObject().isEmpty()
				? entries.getAsJsonObject() : null;
	}

	private static Optional<JsonObject> entryFor(JsonObject node, Library library, JsonObject entries) {
		JsonElement ref = node.get(library.refKey());
		// Only a string under the reference key can name an entry; any other value leaves the node
		// as an ordinary object to descend into.
		if (ref == null || !ref.isJsonPrimitive() || !ref.getAsJsonPrimitive().isString()) return Optional.empty();

		String value = ref.getAsString();
		if (!LibraryRef.isRef(value)) return Optional.empty();

		String name = LibraryRef.nameOf(value);
		JsonElement entry = entries.get(name);
		if (entry == null || !entry.isJsonObject()) {
			// A namespaced reference without a local entry is left alone silently.
			if (name.contains(NAMESPACE_MARK)) return Optional.empty();
			CombatStyles.LOGGER.warn("Reference {} has no entry in this equipment's {}", value, library.key());
			return Optional.empty();
		}
		return Optional.of(entry.getAsJsonObject());
	}

	private static JsonElement walk(JsonElement node, Library library, JsonObject entries, boolean compacting) {
		if (node.isJsonArray()) {
			JsonArray array = node.getAsJsonArray();
			for (int i = 0; i < array.size(); i++) {
				array.set(i, walk(array.get(i), library, entries, compacting));
			}
			return array;
		}
		if (!node.isJsonObject()) return node;

		JsonObject object = node.getAsJsonObject();
		Optional<JsonObject> entry = entryFor(object, library, entries);

		if (entry.isPresent()) {
			// The library entry is the base and the node's own fields override it. The reference
			// field is carried into the result, and the merged node is not walked again for this
			// library.
			if (!compacting) return merged(entry.get(), object);

			// The sparse form drops fields equal to the library's, but it cannot express a field
			// that the library has and the node lacks. Re-merging and comparing parsed values
			// catches that case.
			JsonObject sparse = sparse(object, entry.get(), library.refKey());
			// Only compact when nothing is lost; otherwise the entry stays inline.
			if (sameValue(library, object, merged(entry.get(), sparse))) return sparse;
			return object;
		}

		for (Map.Entry<String, JsonElement> field : object.entrySet()) {
			field.setValue(walk(field.getValue(), library, entries, compacting));
		}
		return object;
	}

	/** A deep merge in which {@code over}'s fields win; nested objects merge too. */
	private static JsonObject merged(JsonObject base, JsonObject over) {
		JsonObject result = base.deepCopy();
		for (Map.Entry<String, JsonElement> field : over.entrySet()) {
			JsonElement existing = result.get(field.getKey());
			// Only object-into-object merges recursively; arrays and primitives replace the base
			// value whole. Base {"d":{"min":1,"max":3}} with over {"d":{"max":5}} gives
			// {"d":{"min":1,"max":5}}.
			if (existing != null && existing.isJsonObject() && field.getValue().isJsonObject()) {
				result.add(field.getKey(), merged(existing.getAsJsonObject(), field.getValue().getAsJsonObject()));
			} else {
				result.add(field.getKey(), field.getValue().deepCopy());
			}
		}
		return result;
	}

	/**
	 * {@code full} with every field that {@code base} already supplies removed. The
	 * reference itself is kept — it is what makes this entry a reference.
	 */
	private static JsonObject sparse(JsonObject full, JsonObject base, String refKey) {
		JsonObject result = new JsonObject();
		for (Map.Entry<String, JsonElement> field : full.entrySet()) {
			JsonElement inherited = base.get(field.getKey());
			JsonElement value = field.getValue();

			// The reference is always kept, and so is any field the base does not have.
			if (field.getKey().equals(refKey) || inherited == null) {
				result.add(field.getKey(), value.deepCopy());
			} else if (inherited.isJsonObject() && value.isJsonObject()) {
				JsonObject nested = sparse(value.getAsJsonObject(), inherited.getAsJsonObject(), refKey);
				// A nested object that matches the base completely is dropped rather than written
				// as {}.
				if (!nested.isEmpty()) result.add(field.getKey(), nested);
			} else if (!inherited.equals(value)) {
				result.add(field.getKey(), value.deepCopy());
			}
		}
		return result;
	}

	private static boolean sameValue(Library library, JsonObject expected, JsonObject rebuilt) {
		Optional<?> want = library.codec().parse(JsonOps.INSTANCE, expected).result();
		Optional<?> got = library.codec().parse(JsonOps.INSTANCE, rebuilt).result();
		// If the original fails to parse, want is empty and the entry is never compacted.
		return want.isPresent() && want.equals(got);
	}

	/** The body of {@link #wrap}. */
	private record Wrapped(Codec<EquipmentDefinition> delegate) implements Codec<EquipmentDefinition> {

		@Override
		public <I> DataResult<Pair<EquipmentDefinition, I>> decode(DynamicOps<I> ops, I input) {
			if (!declaresLibraries(ops, input)) {
				return delegate.decode(ops, input);
			}

			// expand works only on Gson trees, so the input passes through JSON and back into the
			// caller's format.
			JsonElement json = ops.convertTo(JsonOps.INSTANCE, input);
			I expanded = JsonOps.INSTANCE.convertTo(ops, EntityLibraries.expand(json));
			// The remainder is always ops.empty(), whatever the delegate left over from the
			// expanded tree.
			return delegate.decode(ops, expanded).map(pair -> Pair.of(pair.getFirst(), ops.empty()));
		}

		@Override
		public <I> DataResult<I> encode(EquipmentDefinition input, DynamicOps<I> ops, I prefix) {
			// Without any library there is nothing to compact.
			boolean referenced = !input.projectiles().isEmpty()
					|| !input.summonProfiles().isEmpty()
					|| !input.crits().isEmpty();
			if (!referenced) {
				return delegate.encode(input, ops, prefix);
			}

			// Encode into JSON first and compact there.
			return delegate.encodeStart(JsonOps.INSTANCE, input)
					.map(EntityLibraries::compact)
					.flatMap(json -> {
						I converted = JsonOps.INSTANCE.convertTo(ops, json);
						// With an empty prefix there is nothing to merge into.
						if (Objects.equals(prefix, ops.empty())) return DataResult.success(converted);
						// A non-empty prefix needs the result to be a map; anything else fails
						// this DataResult.
						return ops.getMap(converted).flatMap(map -> ops.mergeToMap(prefix, map));
					});
		}

		private static <I> boolean declaresLibraries(DynamicOps<I> ops, I input) {
			for (String key : LIBRARY_KEYS) {
				// A library key that is present counts even when its object is empty; expand then
				// skips it.
				if (ops.get(input, key).result().isPresent()) return true;
			}
			return false;
		}
	}

	private record Library(String key, String refKey, Codec<?> codec) {
	}

	private static final List<Library> LIBRARIES = List.of(
			new Library(PROJECTILES, "projectile", Codec.lazyInitialized(() -> AffixEffects.Projectile.CODEC)),
			new Library(SUMMON_PROFILES, "base_profile", Codec.lazyInitialized(() -> SummonProfile.CODEC)),
			// Crit entries are referenced through their "group" field.
			new Library(CRITS, "group", ScaledNumber.Crit.CODEC)
	);

	private static final Set<String> LIBRARY_KEYS = Set.of(PROJECTILES, SUMMON_PROFILES, CRITS);

	/** The namespace separator. */
	private static final String NAMESPACE_MARK = ":";
}
