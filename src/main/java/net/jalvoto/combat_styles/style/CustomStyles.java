package net.jalvoto.combat_styles.style;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The set of custom styles, grouped by {@link CustomStyle#group()}.
 *
 * <p>
 * Definitions come from datapacks, the config directory, the server's sync and
 * local in-memory edits. Local edits are cleared by the next sync.
 */
public final class CustomStyles {
	/**
	 * Datapack layer, replaced as a whole by accept on each load.
	 */
	private static final Map<String, CustomStyle> DEFINITIONS = new ConcurrentHashMap<>();
	/**
	 * Local edits keyed by id; acceptSync and clearSync both wipe them.
	 */
	private static final Map<String, CustomStyle> LOCAL = new ConcurrentHashMap<>();

	/** Definitions the server sent over the network. Never written to disk. */
	private static final Map<String, CustomStyle> SYNCED = new ConcurrentHashMap<>();

	/** Ids the server reported as config-owned. */
	private static final Set<String> SYNCED_CONFIG = ConcurrentHashMap.newKeySet();

	/** Ids the server reported as having a datapack version. */
	private static final Set<String> SYNCED_DATA = ConcurrentHashMap.newKeySet();

	private CustomStyles() {}

	/** Make an edit visible in the grid and to the resolver immediately. */
	public static void acceptLocal(CustomStyle style) {
		if (style == null || style.id().isBlank()) {
			return;
		}
		LOCAL.put(style.id(), style);
	}

	/** Forget a local edit; the synced copy is dropped too unless a datapack declares the id. */
	public static void removeLocal(String id) {
		if (id == null) {
			return;
		}
		LOCAL.remove(id);
		// A datapack-backed id keeps its synced copy, so get still finds it after the local edit
		// is gone.
		if (!hasDatapackVersion(id)) {
			SYNCED.remove(id);
		}
	}

	public static void accept(Map<String, CustomStyle> loaded) {
		DEFINITIONS.clear();
		if (loaded != null) {
			DEFINITIONS.putAll(loaded);
		}
	}

	/** Replaces the network-synced definitions and drops local edits. Empty map clears them. */
	public static void acceptSync(Map<String, CustomStyle> synced, Set<String> fromConfig, Set<String> fromData) {
		SYNCED.clear();
		if (synced != null) {
			SYNCED.putAll(synced);
		}
		SYNCED_CONFIG.clear();
		if (fromConfig != null) {
			SYNCED_CONFIG.addAll(fromConfig);
		}
		SYNCED_DATA.clear();
		if (fromData != null) {
			SYNCED_DATA.addAll(fromData);
		}
		LOCAL.clear();
	}

	public static void clearSync() {
		SYNCED.clear();
		SYNCED_CONFIG.clear();
		SYNCED_DATA.clear();
		LOCAL.clear();
	}

	/** Datapack definitions with config overrides applied. */
	public static Map<String, CustomStyle> authoritative() {
		Map<String, CustomStyle> merged = new LinkedHashMap<>(DEFINITIONS);
		merged.putAll(CustomStyleConfig.loaded());
		return merged;
	}

	/**
	 * The ids declared by datapacks, straight from the loader.
	 */
	public static Set<String> datapackIds() {
		return Set.copyOf(DEFINITIONS.keySet());
	}

	/** All known definitions: synced/datapack/config, with local edits shadowing them. */
	public static Map<String, CustomStyle> snapshot() {
		// Fresh mutable map per call, filled lowest precedence first: synced, then datapack and
		// config, then local.
		Map<String, CustomStyle> merged = new LinkedHashMap<>(SYNCED);
		merged.putAll(authoritative());
		merged.putAll(LOCAL);
		return merged;
	}

	public static CustomStyle get(String id) {
		// Blank ids return null too. After that, precedence is LOCAL, config, DEFINITIONS, SYNCED.
		if (id == null || id.isBlank()) {
			return null;
		}
		CustomStyle local = LOCAL.get(id);
		if (local != null) {
			return local;
		}
		CustomStyle fromConfig = CustomStyleConfig.loaded().get(id);
		if (fromConfig != null) {
			return fromConfig;
		}
		CustomStyle defined = DEFINITIONS.get(id);
		return defined != null ? defined : SYNCED.get(id);
	}

	/**
	 * Whether this id is owned by the config. The local flag accounts for a definition
	 * that was just created and not yet written to disk.
	 */
	public static boolean isConfigOwned(String id) {
		// A pending local edit counts as config-owned before it is saved, so isOverridden can be
		// true for it.
		return id != null
				&& (CustomStyleConfig.isFromConfig(id) || SYNCED_CONFIG.contains(id) || LOCAL.containsKey(id));
	}

	/** Whether this id is declared by any datapack. */
	public static boolean hasDatapackVersion(String id) {
		return id != null && (DEFINITIONS.containsKey(id) || SYNCED_DATA.contains(id));
	}

	/** Whether a config definition is shadowing a datapack one. */
	public static boolean isOverridden(String id) {
		return isConfigOwned(id) && hasDatapackVersion(id);
	}

	public static boolean contains(String id) {
		return get(id) != null;
	}

	/**
	 * Builds the full merged map on every call.
	 */
	public static int size() {
		return snapshot().size();
	}

	public static List<CustomStyle> all() {
		return List.copyOf(snapshot().values());
	}

	/** Group names in sorted order. */
	public static List<String> groups() {
		return List.copyOf(new TreeMap<>(byGroup()).keySet());
	}

	public static Map<String, List<CustomStyle>> byGroup() {
		Map<String, List<CustomStyle>> grouped = new TreeMap<>();
		for (CustomStyle style : snapshot().values()) {
			// Group names are lowercased with Locale.ROOT, so "Heavy" and "heavy" share one bucket
			// keyed "heavy"; the TreeMap keeps buckets sorted.
			grouped.computeIfAbsent(style.group().toLowerCase(Locale.ROOT), key -> new ArrayList<>()).add(style);
		}
		return grouped;
	}

	/**
	 * The style id a custom style resolves to. {@code ""} if unknown.
	 */
	public static String styleIdOf(String customStyleId) {
		CustomStyle definition = get(customStyleId);
		// Returns "" rather than null for an unknown, null or blank id.
		return definition == null ? "" : definition.entry().styleId();
	}

	/**
	 * Resolves every custom style binding in a sequence into an inline entry. Returns the
	 * same sequence when nothing changed.
	 */
	public static StyleSequence resolve(StyleSequence sequence) {
		// Null and empty sequences are returned as they are.
		if (sequence == null || sequence.isEmpty()) {
			return sequence;
		}
		List<StyleEntry> resolved = new ArrayList<>(sequence.entries().size());
		boolean changed = false;
		for (StyleEntry entry : sequence.entries()) {
			StyleEntry merged = resolve(entry);
			// Reference comparison works because resolve(StyleEntry) returns the same instance
			// when it has nothing to merge.
			changed |= merged != entry;
			resolved.add(merged);
		}
		// Returning the original instance lets callers detect "no change" by identity.
		return changed ? new StyleSequence(sequence.name(), resolved) : sequence;
	}

	/**
	 * Resolves one entry's custom style binding, merging the definition under the
	 * entry's own overrides. Unknown bindings leave the entry untouched.
	 */
	public static StyleEntry resolve(StyleEntry entry) {
		if (entry == null || entry.customStyleId().isEmpty()) {
			return entry;
		}
		CustomStyle definition = get(entry.customStyleId().get());
		// An unknown binding returns the entry unchanged, binding and all.
		return definition == null ? entry : definition.mergedWith(entry);
	}

	/** A page's category, unless this entry's custom style redirects it elsewhere. */
	public static String categoryOf(StyleEntry entry, StylePage page) {
		// The definition's category wins only when it sets one; otherwise the page's category is
		// used, and a null page gives null.
		if (entry != null && entry.customStyleId().isPresent()) {
			CustomStyle definition = get(entry.customStyleId().get());
			if (definition != null && definition.category().isPresent()) {
				return definition.category().get();
			}
		}
		return page == null ? null : page.category();
	}
}
