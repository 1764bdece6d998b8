package net.jalvoto.combat_styles.equipment;

import java.util.List;
import java.util.Locale;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.jalvoto.combat_styles.platform.WeaponRegistryAccess;
import net.jalvoto.combat_styles.style.WeaponCategories;

/**
 * How a style names the weapons it applies to. {@code weapon_categories} matches
 * BetterCombat's weapon category and {@code item_tags} matches item tags; a stack
 * matching either list matches. A {@code #}-prefixed tag id is accepted.
 */
public final class WeaponMatch {

    /**
     * Optional prefix on item_tags entries. It is stripped before parsing, so "#ns:path" and
     * "ns:path" are equivalent.
     */
    public static final String TAG_MARKER = "#";

    private WeaponMatch() {
    }

    /** Does the held stack match the pool entry's weapons? An entry naming neither matches. */
    public static boolean matches(class_1799 stack, StyleSubstitution substitution) {
        // A null entry matches nothing. An entry with both lists empty instead matches every
        // non-empty stack.
        if (substitution == null) return false;
        return matches(stack, substitution.weaponCategories(), substitution.itemTags());
    }

    public static boolean matches(class_1799 stack, List<String> weaponCategories, List<String> itemTags) {
        if (stack == null || stack.method_7960()) return false;
        // An empty stack never matches, not even an unrestricted entry.
        if (weaponCategories.isEmpty() && itemTags.isEmpty()) return true;
        return matchesCategory(stack, weaponCategories) || matchesTag(stack, itemTags);
    }

    /**
     * Does this stack target {@code items} / {@code itemTags} / {@code weaponCategories}?
     * True when the stack's item id is listed, it carries a listed item tag, or its
     * BetterCombat weapon category is listed.
     */
    public static boolean targets(class_1799 stack, List<String> items, List<String> itemTags,
                                  List<String> weaponCategories) {
        if (stack == null || stack.method_7960()) return false;
        // Unlike matches, empty lists here mean "no target", so three empty lists yield false.
        return listsItem(stack, items) || matchesCategory(stack, weaponCategories) || matchesTag(stack, itemTags);
    }

    /** Is the stack's item id named in the list? */
    public static boolean listsItem(class_1799 stack, List<String> ids) {
        if (ids.isEmpty()) return false;
        // Compares the full namespaced id string, exactly and case-sensitively.
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        return itemId != null && ids.contains(itemId.toString());
    }

    private static boolean matchesCategory(class_1799 stack, List<String> weaponCategories) {
        if (weaponCategories.isEmpty()) return false;
        WeaponAttributes attributes = WeaponRegistryAccess.rawAttributesFor(stack);
        // The raw BetterCombat category, or null when the stack has no attributes, is passed
        // through WeaponCategories to get the final name.
        String category = WeaponCategories.categoryFor(stack, attributes == null ? null : attributes.category());
        if (category == null) return false;
        for (String wanted : weaponCategories) {
            // Case-insensitive. A bare name also matches a namespaced category by its path:
            // "sword" matches "mod:sword".
            if (category.equalsIgnoreCase(wanted)
                    || category.toLowerCase(Locale.ROOT).endsWith(":" + wanted.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesTag(class_1799 stack, List<String> itemTags) {
        for (String tag : itemTags) {
            // An entry that yields no id is skipped rather than failing the whole list.
            class_2960 id = class_2960.method_12829(tag.startsWith(TAG_MARKER) ? tag.substring(TAG_MARKER.length()) : tag);
            if (id != null && stack.method_31573(class_6862.method_40092(class_7924.field_41197, id))) return true;
        }
        return false;
    }
}
