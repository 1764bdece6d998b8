package net.jalvoto.combat_styles.equipment;

/** The join tokens of effect and owner keys. */
public final class EffectKeys {
	/** Separates the owning item from its authored effect key. */
	public static final String SEPARATOR = "#";

	/** Separates an owning item from its copy number. The copy tag is appended only for
	 * copies 1 and up. */
	public static final String COPY_SEPARATOR = "~";

	private EffectKeys() {
	}

	/** The engine key of one entry: {@code itemId#effectKey}. */
	public static String of(String itemId, String effectKey) {
		return itemId + SEPARATOR + effectKey;
	}

	/** The copy-aware owner token: the item alone for copy 0 or below, otherwise the copy
	 * number appended. */
	public static String ownerOf(String itemId, int copy) {
		// Copy 0 keeps the bare item id, so a lone copy's token equals its item id.
		return copy <= 0 ? itemId : itemId + COPY_SEPARATOR + copy;
	}

	/** True when an owner token belongs to this item, with or without a copy tag. */
	public static boolean ownedBy(String owner, String itemId) {
		// Matching on the separator stops "sword" from owning "swordfish~1".
		return owner.equals(itemId) || owner.startsWith(itemId + COPY_SEPARATOR);
	}

	/** The authored effect key inside an engine {@code itemId#effectKey} key, or empty. */
	public static String effectOf(String key) {
		int mark = key == null ? -1 : key.indexOf(SEPARATOR);
		// The split is at the first '#', so the effect key keeps any later '#'.
		return mark < 0 ? "" : key.substring(mark + SEPARATOR.length());
	}
}
