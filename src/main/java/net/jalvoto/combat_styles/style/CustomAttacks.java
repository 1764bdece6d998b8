package net.jalvoto.combat_styles.style;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The live set of custom attack definitions, merged from several sources.
 *
 * <p>
 * {@link #authoritative()} — datapack definitions from {@link CustomAttackLoader} with the
 * config files applied on top.
 *
 * <p>
 * Local definitions — held in memory only, so an edit is visible right away. They are
 * never persisted and are cleared by a re-sync.
 *
 * <p>
 * Synced definitions — what the server sent over the network.
 */
public final class CustomAttacks {
	/**
	 * Datapack layer, replaced as a whole by accept on each load.
	 */
	private static final Map<String, CustomAttack> DEFINITIONS = new ConcurrentHashMap<>();
	/**
	 * Local edits keyed by id; acceptSync and clearSync both wipe them.
	 */
	private static final Map<String, CustomAttack> LOCAL = new ConcurrentHashMap<>();

	/** Definitions the server sent over the network. Never written to disk. */
	private static final Map<String, CustomAttack> SYNCED = new ConcurrentHashMap<>();

	/** Ids the server reported as config-owned. */
	private static final Set<String> SYNCED_CONFIG = ConcurrentHashMap.newKeySet();

	/** Ids the server reported as having a datapack version. */
	private static final Set<String> SYNCED_DATA = ConcurrentHashMap.newKeySet();

	private CustomAttacks() {}

	/**
	 * Called by {@link CustomAttackLoader}.
	 */
	public static void accept(Map<String, CustomAttack> loaded) {
		// Cleared first so ids dropped from the datapacks disappear; a null map leaves the layer
		// empty.
		DEFINITIONS.clear();
		if (loaded != null) {
			DEFINITIONS.putAll(loaded);
		}
	}

	/** Replaces the network-synced definitions and drops local edits. Empty map clears them. */
	public static void acceptSync(Map<String, CustomAttack> synced, Set<String> fromConfig, Set<String> fromData) {
		// A null argument leaves its collection empty rather than keeping the old contents.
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

	/** Make an edit visible in the UI and in this session's resolver immediately. */
	public static void acceptLocal(CustomAttack attack) {
		// Blank ids are ignored, so LOCAL never holds a blank key.
		if (attack == null || attack.id().isBlank()) {
			return;
		}
		LOCAL.put(attack.id(), attack);
	}

	/** Forget a local edit; the synced copy is dropped too unless a datapack declares the id. */
	public static void removeLocal(String id) {
		if (id == null) {
			return;
		}
		LOCAL.remove(id);
		// A datapack-backed id keeps its synced copy, so lookups can still fall back to it after
		// the local edit is gone.
		if (!hasDatapackVersion(id)) {
			SYNCED.remove(id);
		}
	}

	/** Drop all synced and local definitions. */
	public static void clearSync() {
		SYNCED.clear();
		SYNCED_CONFIG.clear();
		SYNCED_DATA.clear();
		LOCAL.clear();
	}

	/** Look up a custom attack by id. Local edits win, then the config, then datapacks, then synced. */
	public static CustomAttack get(String id) {
		if (id == null) {
			return null;
		}
		// Precedence is LOCAL, then the config, then DEFINITIONS, then SYNCED; the first non-null
		// wins.
		CustomAttack local = LOCAL.get(id);
		if (local != null) {
			return local;
		}
		CustomAttack fromConfig = CustomAttackConfig.loaded().get(id);
		if (fromConfig != null) {
			return fromConfig;
		}
		CustomAttack defined = DEFINITIONS.get(id);
		return defined != null ? defined : SYNCED.get(id);
	}

	/**
	 * Whether this id is owned by the config. The local flag accounts for a definition
	 * that was just created and not yet written to disk.
	 */
	public static boolean isConfigOwned(String id) {
		// A pending local edit counts as config-owned even before it is saved, so isOverridden can
		// be true for it.
		return id != null
				&& (CustomAttackConfig.isFromConfig(id) || SYNCED_CONFIG.contains(id) || LOCAL.containsKey(id));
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

	/** The ids declared by datapacks, straight from the loader. */
	public static Set<String> datapackIds() {
		// Immutable copy of the loader's ids only; ids known only through SYNCED_DATA are not
		// included.
		return Set.copyOf(DEFINITIONS.keySet());
	}

	/**
	 * Datapack definitions with config overrides applied.
	 */
	public static Map<String, CustomAttack> authoritative() {
		Map<String, CustomAttack> merged = new LinkedHashMap<>(DEFINITIONS);
		merged.putAll(CustomAttackConfig.loaded());
		return merged;
	}

	/** All known definitions, config and local edits shadowing server-sent ones. */
	public static List<CustomAttack> all() {
		// Each later putAll overwrites earlier entries, giving the same precedence as get: synced
		// lowest, local highest.
		Map<String, CustomAttack> merged = new LinkedHashMap<>(SYNCED);
		merged.putAll(authoritative());
		merged.putAll(LOCAL);
		return List.copyOf(new ArrayList<>(merged.values()));
	}

	/** Same as {@link #authoritative()}. */
	public static Map<String, CustomAttack> snapshot() {
		return authoritative();
	}

	/**
	 * Rebuilds the whole merged view on every call.
	 */
	public static int size() {
		return all().size();
	}
}
