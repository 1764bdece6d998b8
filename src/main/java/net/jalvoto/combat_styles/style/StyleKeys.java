package net.jalvoto.combat_styles.style;

import java.util.ArrayList;
import java.util.List;

/**
 * Composes and unpacks the ids a design is keyed by.
 *
 * <p>A style id alone names an attack. A designed style also names the affixes it was built with,
 * written after it, and that combination is what a design is keyed by.
 *
 * <p>{@code #} separates an optional display name, which is stripped before the key is unpacked.
 */
public final class StyleKeys {

    public static final String KEY_SEPARATOR = "@";
    public static final String AFFIX_SEPARATOR = "+";
    public static final String NAME_SEPARATOR = "#";
    public static final String CUSTOM_PREFIX = "custom:";

    private StyleKeys() {}

    /** The key a design is stored under, with its affix written after the style id. */
    public static String key(String styleId, String affixId) {
        // A blank affix gives the bare style id, the same key as having no affix.
        if (affixId == null || affixId.isBlank()) return styleId;
        return styleId + KEY_SEPARATOR + affixId;
    }

    public static String key(String styleId, List<String> affixIds) {
        if (affixIds == null || affixIds.isEmpty()) return styleId;
        // For example, key("sword/0", ["ice", "fire"]) and key("sword/0", ["fire", "ice"]) both
        // give "sword/0@fire+ice".
        return styleId + KEY_SEPARATOR + String.join(AFFIX_SEPARATOR, sorted(affixIds));
    }

    /**
     * Canonical order, so that the same set of affixes always produces the same key.
     */
    public static List<String> sorted(List<String> affixIds) {
        List<String> copy = new ArrayList<>(affixIds);
        // Natural string order is case-sensitive, with uppercase first. A null affix throws, and
        // the result cannot be modified.
        copy.sort(String::compareTo);
        return List.copyOf(copy);
    }

    /** The style id a key names, with any affixes and any display name stripped off. */
    public static String styleIdOf(String key) {
        String base = withoutName(key);
        // Only the first "@" splits, so a style id must not itself contain "@" or "#".
        int split = base.indexOf(KEY_SEPARATOR);
        return split < 0 ? base : base.substring(0, split);
    }

    public static List<String> affixIdsOf(String key) {
        String base = withoutName(key);
        int split = base.indexOf(KEY_SEPARATOR);
        // A trailing "@" yields no affixes rather than one empty affix.
        if (split < 0 || split == base.length() - 1) return List.of();
        // split takes a regex, and "+" is a quantifier there, hence the backslash. For example,
        // "sword/0@fire+ice#Blaze" gives [fire, ice].
        return List.of(base.substring(split + 1).split("\\" + AFFIX_SEPARATOR));
    }

    private static String withoutName(String key) {
        // Everything after the first "#" is cut off, so a display name may contain "@" or "+".
        int named = key.indexOf(NAME_SEPARATOR);
        return named < 0 ? key : key.substring(0, named);
    }
}
