package net.jalvoto.combat_styles.equipment;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;

/** A player's entity tags as the style machinery reads them: the live entity set on the server, and on the client a
  * mirror adopted from the server's {@code @tags:} mark. */
public final class PlayerTags {
	private static final String SEPARATOR = ",";

	private static final Map<UUID, Set<String>> SENT = new ConcurrentHashMap<>();

	/** The client-side mirrored tag set, replaced wholesale from each server mark; empty until one arrives. */
	private static volatile Set<String> mirrored = Set.of();

	private PlayerTags() {}

	/** The tag set to read for {@code player} - the live entity set on the server, the mirrored set on the client. */
	public static Set<String> of(class_1309 player) {
		if (player == null) return Set.of();

		// The client mirror is one set, not a per-player one, so every player read on the client
		// gets the same tags.
		return player.method_37908().method_8608() ? mirrored : player.method_5752();
	}

	/** Server-side: whether {@code player}'s entity tag set changed since last recorded, recording it as sent. */
	public static boolean consumeChanged(class_1309 player) {
		if (player == null) return false;

		// A snapshot copy, so later changes to the live set can't alter what was recorded. A
		// player with no tags and no record reports no change.
		Set<String> now = Set.copyOf(player.method_5752());
		Set<String> sent = SENT.getOrDefault(player.method_5667(), Set.of());
		if (now.equals(sent)) return false;

		SENT.put(player.method_5667(), now);
		return true;
	}

	/** Server-side: the mark carrying {@code player}'s current tag set. */
	public static String markFor(class_1309 player) {
		// Tags are joined with the same separator that acceptMark splits on.
		return "@tags:" + String.join(SEPARATOR, player.method_5752());
	}

	/** Client-side: adopt a server tag mark wholesale - an empty body is the empty set. */
	public static void acceptMark(String mark) {
		// The prefix is cut by its length and is not checked.
		String body = mark.substring("@tags:".length());
		// Splitting an empty body would yield one empty tag, so an empty body maps to the empty
		// set instead.
		mirrored = body.isEmpty() ? Set.of() : Set.of(body.split(SEPARATOR));
	}

	/** Client-side: clear the mirror. */
	public static void clearMirror() {
		mirrored = Set.of();
	}

	/** Drop server snapshot state for a player. */
	public static void forget(UUID playerId) {
		SENT.remove(playerId);
	}
}
