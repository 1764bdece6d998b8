package net.jalvoto.combat_styles.client;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.jalvoto.combat_styles.equipment.WeaponMatch;

/**
 * Sample items for previewing a style or affix without crafting it.
 *
 * <p>Resolution order: an explicit item first, then the first item in any of the named tags,
 * then any item the categories match.
 */
public final class PreviewSamples {

    private PreviewSamples() {}

    /** The requirement's own item, if it names one. */
    public static class_1799 ofItem(String itemId) {
        // A null, blank, unparsable or unregistered id yields the empty stack, never null.
        class_2960 parsed = itemId == null || itemId.isBlank() ? null : class_2960.method_12829(itemId);
        if (parsed == null || !class_7923.field_41178.method_10250(parsed)) {
            return class_1799.field_8037;
        }
        return new class_1799(class_7923.field_41178.method_10223(parsed));
    }

    /** The first weapon implied by the items, tags or categories an affix requires, or empty. */
    public static class_1799 first(List<String> items, List<String> tags, List<String> categories) {
        // All three lists must be non-null; unparsable or unregistered ids are skipped rather than
        // failing.
        for (String id : items) {
            class_2960 parsed = class_2960.method_12829(id);
            if (parsed != null && class_7923.field_41178.method_10250(parsed)) {
                return new class_1799(class_7923.field_41178.method_10223(parsed));
            }
        }
        for (String tag : tags) {
            class_2960 parsed = class_2960.method_12829(tag);
            if (parsed == null) {
                continue;
            }
            class_6862<class_1792> key = class_6862.method_40092(class_7924.field_41197, parsed);
            // The whole item registry is scanned for each tag in registry order, and the first
            // match wins, so the sample depends on registration order.
            for (class_1792 item : class_7923.field_41178) {
                class_1799 stack = new class_1799(item);
                // The empty check skips any item whose stack is empty.
                if (!stack.method_7960() && stack.method_31573(key)) {
                    return stack;
                }
            }
        }
        // An empty category list skips the full registry scan and falls through to the empty
        // stack.
        if (!categories.isEmpty()) {
            for (class_1792 item : class_7923.field_41178) {
                class_1799 stack = new class_1799(item);
                if (!stack.method_7960() && WeaponMatch.matches(stack, categories, List.of())) {
                    return stack;
                }
            }
        }
        return class_1799.field_8037;
    }
}
