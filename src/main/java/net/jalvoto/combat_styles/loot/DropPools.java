package net.jalvoto.combat_styles.loot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.config.DefinitionLayer;
import net.jalvoto.combat_styles.style.StyleRarity;

/**
 * The drop pool layer.
 *
 * <p>Pools are stored by id: {@code combat_styles:epic} for a built-in rarity, anything else for a
 * custom one.
 */
public final class DropPools {
	private DropPools() {
	}

	private static final String LABEL = "drop pool";
	private static final char NAMESPACE_SEPARATOR = ':';
	private static final String CHEST_PATTERN = "chests/";
	private static final String ENTITY_PATTERN = "entities/";

	private static final double BASE_CHANCE = 0.05D;
	private static final double RARITY_FALLOFF = 0.6D;

	public static final DefinitionLayer<DropPool> DEFINITIONS = new DefinitionLayer<>(
			LABEL, DropPoolLoader.DIRECTORY, DropPool.CODEC, DropPools::changed);

	private static void changed() {
	}

	/** The storage id of a built-in rarity's pool. */
	public static String idFor(StyleRarity rarity) {
		return CombatStyles.id(rarity.key()).toString();
	}

	/** The rarity whose key is the path of a storage id, or {@code null} when none matches. */
	public static StyleRarity rarityOf(String id) {
		// indexOf gives -1 when there is no separator, so the whole string is matched: both
		// "combat_styles:epic" and "epic" give "epic". Case is ignored.
		return id == null ? null : exact(id.substring(id.indexOf(NAMESPACE_SEPARATOR) + 1));
	}

	private static StyleRarity exact(String key) {
		for (StyleRarity rarity : StyleRarity.values()) {
			if (rarity.key().equalsIgnoreCase(key)) {
				return rarity;
			}
		}
		return null;
	}

	/** The stored pool for a rarity: its file if there is one, otherwise the default. Never null. */
	public static DropPool stored(StyleRarity rarity) {
		DropPool loaded = DEFINITIONS.view().get(idFor(rarity));
		// A file under the rarity's id replaces the default outright; nothing from the default is
		// merged in.
		return loaded != null ? loaded : defaultPool(rarity);
	}

	/**
	 * The pool that actually rolls. The vanilla equipment tag for the rarity is folded in here
	 * rather than stored.
	 */
	public static DropPool effective(StyleRarity rarity) {
		return withTagged(stored(rarity), EquipmentDrops.tagged(rarity.key()));
	}

	/**
	 * Every pool that drops, effectives for the rarities and custom ids after them.
	 */
	public static Map<String, DropPool> all() {
		Map<String, DropPool> out = new LinkedHashMap<>();

		for (StyleRarity rarity : StyleRarity.values()) {
			out.put(idFor(rarity), effective(rarity));
		}

		for (Map.Entry<String, DropPool> entry : DEFINITIONS.view().entrySet()) {
			// An id equal to a rarity's id was already added as that rarity's effective pool, so
			// its file is not added a second time.
			if (!out.containsKey(entry.getKey())) {
				// A custom pool folds in the tag named by its path, so "mypack:epic" also gets the
				// epic tag items.
				out.put(entry.getKey(), withTagged(entry.getValue(), EquipmentDrops.tagged(tagKey(entry.getKey()))));
			}
		}
		return out;
	}

	/** True for an id which is a rarity's pool. */
	public static boolean isBuiltIn(String id) {
		StyleRarity rarity = rarityOf(id);
		// A rarity path in another namespace resolves in rarityOf but fails here, because idFor
		// fixes the namespace.
		return rarity != null && idFor(rarity).equals(id);
	}

	/**
	 * The rarity pages should be drawn at: the pool's own, else the rarity of a built-in id,
	 * else {@code null}.
	 */
	public static StyleRarity rarityFor(String id, DropPool pool) {
		return pool.rarity().orElseGet(() -> isBuiltIn(id) ? rarityOf(id) : null);
	}

	/** The vanilla tag key of a pool id: the path after the namespace. */
	public static String tagKey(String id) {
		// Null gives an empty key. With no separator the whole id is the key.
		return id == null ? "" : id.substring(id.indexOf(NAMESPACE_SEPARATOR) + 1);
	}

	/** An empty pool at the base chance. */
	public static DropPool newPool() {
		return DropPool.EMPTY.withChance(BASE_CHANCE);
	}

	/**
	 * The fallback for a rarity with no file: the base chance, falling off geometrically with the
	 * rarity, from chests and entities.
	 */
	public static DropPool defaultPool(StyleRarity rarity) {
		// Depends on the enum order: ordinal 0 gives 0.05, 1 gives 0.03, 2 gives 0.018. Reordering
		// StyleRarity changes every default chance.
		double chance = BASE_CHANCE * Math.pow(RARITY_FALLOFF, rarity.ordinal());

		return new DropPool(chance, List.of(), List.of(CHEST_PATTERN, ENTITY_PATTERN),
				List.of(), List.of(), List.of(), List.of(), List.of(), DropPool.NO_STYLE_PAGES, Optional.empty());
	}

	/**
	 * The vanilla tag listed as plain entries, skipping items the pool already lists. Instance
	 * entries name a stack of their own, so they are not duplicates.
	 */
	public static DropPool withTagged(DropPool pool, List<String> tagged) {
		// Only non-instance entries count as already listed. Set.add also drops items the tag
		// repeats, so each tag item is added at most once.
		Set<String> listed = new HashSet<>();
		for (DropEntry entry : pool.entries()) {
			if (!entry.isInstance()) {
				listed.add(entry.itemId());
			}
		}

		List<DropEntry> entries = new ArrayList<>(pool.entries());
		for (String id : tagged) {
			if (listed.add(id)) {
				entries.add(DropEntry.of(id));
			}
		}
		return pool.withEntries(entries);
	}

	/**
	 * The inverse of {@link #withTagged}: strips plain entries whose item is in the tag. Other
	 * entries are kept.
	 */
	public static DropPool withoutDefaultTagged(DropPool pool, List<String> tagged) {
		// Only plain entries are removed; every other entry is kept whatever its item.
		Set<String> defaults = Set.copyOf(tagged);
		List<DropEntry> kept = new ArrayList<>();
		for (DropEntry entry : pool.entries()) {
			if (entry.isPlain() && defaults.contains(entry.itemId())) {
				continue;
			}
			kept.add(entry);
		}
		return pool.withEntries(kept);
	}
}
