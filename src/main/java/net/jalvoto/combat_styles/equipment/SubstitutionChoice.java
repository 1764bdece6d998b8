package net.jalvoto.combat_styles.equipment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;

/**
 * Which effect a player chose per weapon item. The server keeps choices keyed by player and item; the client keeps a
 * mirror keyed by item only.
 */
public final class SubstitutionChoice {

	/** Joins the player UUID and item id in a server key. */
	private static final String SEPARATOR = "|";

	/** {@code "<player-uuid>|<item-id>" -> effect key} — server side. */
	private static final Map<String, String> CHOSEN = new ConcurrentHashMap<>();

	/** {@code item-id -> effect key} — client side. */
	private static final Map<String, String> MIRRORED = new ConcurrentHashMap<>();

	private SubstitutionChoice() {
	}

	private static String keyOf(class_1309 player, String itemId) {
		// A UUID's text never contains the separator, so the "<uuid>|" prefix used by snapshot and
		// forget cannot match another player's keys.
		return player.method_5667() + SEPARATOR + itemId;
	}

	/**
	 * Records a choice on the server; ignored on the client. A {@code null} effect key clears the choice.
	 */
	public static void record(class_1309 player, String itemId, String effectKey) {
		// Returns without touching CHOSEN when method_8608 holds for the player's world, so only
		// the other side writes the server map.
		if (player == null || itemId == null || player.method_37908().method_8608()) {
			return;
		}

		String key = keyOf(player, itemId);
		if (effectKey == null) {
			CHOSEN.remove(key);
			return;
		}
		CHOSEN.put(key, effectKey);
	}

	/**
	 * The chosen effect key for this player's item: from the mirror on the client, from the server map otherwise.
	 */
	public static String of(class_1309 player, String itemId) {
		if (player == null || itemId == null) {
			return null;
		}

		return player.method_37908().method_8608() ? MIRRORED.get(itemId) : CHOSEN.get(keyOf(player, itemId));
	}

	/** Replaces the client mirror with the given choices. */
	public static void accept(Map<String, String> choices) {
		// A wholesale replace, not a merge: entries missing from the snapshot are dropped.
		MIRRORED.keySet().retainAll(choices.keySet());
		MIRRORED.putAll(choices);
	}

	/** Every choice this player has made, keyed by item id. */
	public static Map<String, String> snapshot(class_1309 player) {
		if (player == null) {
			return Map.of();
		}

		String prefix = player.method_5667() + SEPARATOR;
		// A fresh mutable map with the prefix stripped, e.g. "<uuid>|sword" becomes "sword"; its
		// order follows CHOSEN's iteration, which is not fixed.
		Map<String, String> owned = new LinkedHashMap<>();
		for (var entry : CHOSEN.entrySet()) {
			if (entry.getKey().startsWith(prefix)) {
				owned.put(entry.getKey().substring(prefix.length()), entry.getValue());
			}
		}
		return owned;
	}

	/** Drops every server-side choice of this player. */
	public static void forget(UUID playerId) {
		String prefix = playerId + SEPARATOR;
		// Removing through the key set view removes the entries from CHOSEN itself.
		CHOSEN.keySet().removeIf(key -> key.startsWith(prefix));
	}

	/** Clears the client mirror. */
	public static void clear() {
		MIRRORED.clear();
	}
}
