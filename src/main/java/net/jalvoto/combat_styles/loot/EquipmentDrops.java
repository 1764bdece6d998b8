package net.jalvoto.combat_styles.loot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_5819;
import net.minecraft.class_7924;
import net.jalvoto.combat_styles.style.StyleRarity;

/**
 * Where a rarity actually drops, read from the equipment tags.
 *
 * <p>Everything under {@code data/<namespace>/tags/equipment/} is merged: file name is rarity,
 * contents are items.
 */
public final class EquipmentDrops {
	private EquipmentDrops() {
	}

	public record Drop(class_1799 stack, boolean roll) {
	}

	/** Item ids keyed by rarity key: {@code epic} -> [...]. */
	private static final Map<String, List<String>> TAGGED = new LinkedHashMap<>();

	/** The copy a client carries, used while nothing is loaded locally. */
	private static final Map<String, List<String>> SYNCED_TAGGED = new LinkedHashMap<>();

	/** Stacks currently being delivered by this mod, held by identity. */
	private static final Set<class_1799> AUTHORED = Collections.newSetFromMap(new IdentityHashMap<>());

	/** A pool chance at or below this never drops. */
	private static final double NEVER = 0.0D;

	public static void accept(Map<String, List<class_2960>> drops) {
		TAGGED.clear();
		if (drops != null) {
			// Ids are turned into strings here so tagged() can be compared directly with entry
			// item ids.
			drops.forEach((rarity, ids) -> TAGGED.put(rarity,
					ids.stream().map(class_2960::toString).toList()));
		}
	}

	/** The copy for a sync packet, as plain strings. */
	public static Map<String, List<String>> taggedForSync() {
		// A snapshot taken now; a later accept or forget clears TAGGED without touching a map
		// already sent.
		return Map.copyOf(TAGGED);
	}

	public static void acceptSync(Map<String, List<String>> synced) {
		SYNCED_TAGGED.clear();
		if (synced != null) {
			SYNCED_TAGGED.putAll(synced);
		}
	}

	public static void clearSync() {
		SYNCED_TAGGED.clear();
	}

	/** Drops the loaded copy. */
	public static void forget() {
		TAGGED.clear();
	}

	public static List<String> tagged(String rarity) {
		// The loaded copy wins as soon as it holds any rarity. The synced copy is used only when
		// TAGGED is completely empty, not rarity by rarity.
		List<String> found = TAGGED.isEmpty() ? SYNCED_TAGGED.get(rarity) : TAGGED.get(rarity);
		return found == null ? List.of() : found;
	}

	/**
	 * Whether this exact stack is being delivered here, by identity. True while a delivery is in
	 * flight; never for anything else, matching ids or not.
	 */
	public static boolean isAuthored(class_1799 stack) {
		return AUTHORED.contains(stack);
	}

	/** Runs a delivery with the stack marked as authored. */
	public static void deliverAuthored(class_1799 stack, Runnable delivery) {
		// Matched by identity, so an equal stack is never treated as authored. The finally removes
		// the mark even if the delivery throws. A nested delivery of the same stack unmarks it
		// early for the outer one.
		AUTHORED.add(stack);
		try {
			delivery.run();
		} finally {
			AUTHORED.remove(stack);
		}
	}

	/**
	 * The stacks every matching drop pool adds to a loot table roll. Each pool rolls its own
	 * chance.
	 *
	 * @param deathDrop whether this is a mob's death; a living non-player roll outside a death
	 *                  drops nothing.
	 */
	public static List<Drop> roll(class_2960 table, class_1297 entity, boolean deathDrop,
								  class_3218 level, class_243 origin, class_5819 random) {
		// No random source or level means no drops. A null entity passes this check.
		if (random == null || level == null || isLivingRollWithoutDeath(entity, deathDrop)) {
			return List.of();
		}

		// A null table becomes "", which is then matched like any other table id.
		String tableId = table == null ? "" : table.toString();
		Set<String> here = structuresAt(level, entity, origin);
		List<Drop> dropped = new ArrayList<>();

		for (Map.Entry<String, DropPool> named : DropPools.all().entrySet()) {
			DropPool pool = named.getValue();
			StyleRarity rarity = DropPools.rarityFor(named.getKey(), pool);
			// Each pool draws its own chance, so one roll can yield several drops. The chance draw
			// happens only after the other checks pass, so those checks decide how much randomness
			// is used.
			if (pool.chance() <= NEVER || !pool.dropsAnything()
					|| !pool.matches(tableId, entity, here)
					|| random.method_43058() >= pool.chance()) {
				continue;
			}

			// A style page competes by weight with the pool's entries.
			if (picksStylePage(pool, tableId, random)) {
				// An empty page ends this pool's turn; it does not fall back to the pool's
				// entries.
				class_1799 page = StyleLoot.pageOf(rarity, random);
				if (!page.method_7960()) {
					dropped.add(new Drop(page, false));
				}
				continue;
			}

			DropEntry entry = pick(pool.entries(), tableId, random);
			if (entry == null) {
				continue;
			}

			class_1799 stack = entry.create(level.method_30349());
			if (stack.method_7960()) {
				continue;
			}

			// Books from non-instance entries are filled with rolled contents; instances carry their own.
			if (BookProvider.isBook(stack.method_7909()) && !entry.isInstance()) {
				// A pool with no rarity picks a weighted rarity separately for each book.
				BookRolls.fill(stack, rarity == null ? StyleLoot.weightedRarity(random) : rarity, random);
			}
			// Pages always carry roll=false, while entries carry their own flag.
			dropped.add(new Drop(stack, entry.roll()));
		}
		return dropped;
	}

	/** Whether this is a living non-player mob's roll that is not its death. */
	private static boolean isLivingRollWithoutDeath(class_1297 entity, boolean deathDrop) {
		// Players, non-living entities and a null entity always roll. Only living non-player mobs
		// need deathDrop.
		return entity instanceof class_1309 && !(entity instanceof class_1657) && !deathDrop;
	}

	/** Whether this roll draws a style page, weighed against the pool's entries. */
	private static boolean picksStylePage(DropPool pool, String tableId, class_5819 random) {
		if (pool.stylePages() <= 0) {
			return false;
		}
		// Example: stylePages 2 with entry weights 3 and 5 gives a total of 10, so a page comes up
		// 2 times in 10.
		int total = pool.stylePages();
		for (DropEntry entry : pool.entries()) {
			total += entry.weightFor(tableId);
		}
		return random.method_43048(total) < pool.stylePages();
	}

	private static DropEntry pick(List<DropEntry> entries, String tableId, class_5819 random) {
		int total = 0;
		for (DropEntry entry : entries) {
			total += entry.weightFor(tableId);
		}
		if (total <= 0) {
			return null;
		}

		// Cumulative pick: with weights 3 and 5, draws 0-2 take the first entry and 3-7 the
		// second. Zero-weight entries are never picked.
		int roll = random.method_43048(total);
		for (DropEntry entry : entries) {
			roll -= entry.weightFor(tableId);
			if (roll < 0) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Lower-cased ids and {@code #}-prefixed tags of every structure referenced at the roll's
	 * position.
	 */
	private static Set<String> structuresAt(class_3218 level, class_1297 entity, class_243 origin) {
		// An explicit origin takes precedence over the entity's position. With neither, the set is
		// empty and no structure can match.
		class_243 where = origin != null ? origin : entity == null ? null : entity.method_19538();
		if (where == null) {
			return Set.of();
		}

		class_2378<class_3195> registry = level.method_30349().method_30530(class_7924.field_41246);
		Set<String> found = new HashSet<>();

		for (class_3195 structure : level.method_27056().method_41037(class_2338.method_49638(where)).keySet()) {
			class_2960 id = registry.method_10221(structure);
			if (id == null) {
				continue;
			}
			// Lower-cased with Locale.ROOT so the result does not depend on the default locale.
			// Tags get "#" so they stay apart from ids in the same set.
			found.add(id.toString().toLowerCase(Locale.ROOT));

			registry.method_29113(structure).flatMap(registry::method_40264).ifPresent(holder ->
					holder.method_40228().forEach(tag ->
							found.add("#" + tag.comp_327().toString().toLowerCase(Locale.ROOT))));
		}
		return found;
	}
}
