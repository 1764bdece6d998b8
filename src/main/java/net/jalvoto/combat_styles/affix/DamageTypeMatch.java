package net.jalvoto.combat_styles.affix;

import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

/**
 * Shared damage-type matching for entry lists. An entry is a damage type id, or a
 * damage type tag with a leading '#'. A null or empty list matches everything; a
 * type in the {@code combat_styles:counts_as_any} tag matches any list.
 */
public final class DamageTypeMatch {
	// Marks an entry as a tag.
	private static final String TAG_PREFIX = "#";
	public static final class_6862<class_8110> COUNTS_AS_ANY =
			class_6862.method_40092(
					class_7924.field_42534,
					class_2960.method_60655("combat_styles", "counts_as_any"));

	private DamageTypeMatch() {
	}

	/** The source's damage type matched against {@code accepted}. */
	public static boolean matches(List<String> accepted, class_1282 source) {
		return source != null && matches(accepted, source.method_48793());
	}

	public static boolean matches(List<String> accepted, class_6880<class_8110> type) {
		// Checked before the null type test, so an empty list accepts even a source with no type.
		if (accepted == null || accepted.isEmpty()) return true;
		if (type == null) return false;
		// A type in COUNTS_AS_ANY matches any list.
		if (type.method_40220(COUNTS_AS_ANY)) return true;
		for (String entry : accepted) if (matchesOne(entry, type)) return true;
		return false;
	}

	private static boolean matchesOne(String entry, class_6880<class_8110> type) {
		if (entry == null || entry.isBlank()) return false;
		// Entries are trimmed, so " #minecraft:is_fire " still reads as a tag.
		String trimmed = entry.trim();
		if (trimmed.startsWith(TAG_PREFIX)) {
			// An entry that doesn't parse as an id gives null and matches nothing, rather than
			// throwing.
			class_2960 tagId = class_2960.method_12829(trimmed.substring(TAG_PREFIX.length()));
			return tagId != null && type.method_40220(class_6862.method_40092(
					class_7924.field_42534, tagId));
		}
		class_2960 id = class_2960.method_12829(trimmed);
		// A type with no registry key can only match through a tag entry.
		return id != null && type.method_40230()
				.map(key -> key.method_29177().equals(id))
				.orElse(false);
	}
}
