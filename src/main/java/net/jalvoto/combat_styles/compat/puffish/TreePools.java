package net.jalvoto.combat_styles.compat.puffish;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_2487;

/**
 * Holds experience set aside from trees a player lost, filed under a named pool so it can be
 * given back later.
 */
public final class TreePools {
	public static final String NBT_KEY = "CombatStylesTreePools";

	public static final class Data {
		/**
		 * A LinkedHashMap keeps pools in first-added order, so save writes them in that order.
		 */
		private final Map<String, Integer> experience = new LinkedHashMap<>();

		public class_2487 save() {
			class_2487 tag = new class_2487();
			experience.forEach(tag::method_10569);
			return tag;
		}

		public void load(class_2487 tag) {
			// Clearing first means pools absent from the tag do not survive a load.
			experience.clear();
			for (String pool : tag.method_10541()) {
				experience.put(pool, tag.method_10550(pool));
			}
		}

		public void copyFrom(Data other) {
			// The save/load round trip leaves the target with exactly the source's pools and no
			// map shared between them.
			load(other.save());
		}
	}

	public interface Holder {
		Data combat_styles$treePools();
	}

	private TreePools() {
	}

	/** Sets {@code amount} experience aside under {@code pool}. */
	public static void add(class_1657 player, String pool, int amount) {
		Data data = dataOf(player);
		// Non-positive amounts are ignored, so add never stores zero or a negative. Repeated adds
		// sum, so 5 then 3 gives 8.
		if (data == null || amount <= 0) {
			return;
		}
		data.experience.merge(pool, amount, Integer::sum);
	}

	/** Removes and returns whatever is banked under {@code pool}, zero if nothing is. */
	public static int take(class_1657 player, String pool) {
		Data data = dataOf(player);
		if (data == null) {
			return 0;
		}
		// Removing empties the pool, so a second take returns 0.
		Integer stored = data.experience.remove(pool);
		return stored == null ? 0 : stored.intValue();
	}

	public static void copy(class_1657 from, class_1657 to) {
		Data source = dataOf(from);
		Data target = dataOf(to);
		if (source != null && target != null) {
			target.copyFrom(source);
		}
	}

	private static Data dataOf(class_1657 player) {
		return player instanceof Holder holder ? holder.combat_styles$treePools() : null;
	}
}
