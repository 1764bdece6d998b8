/*
 * Works out how many attacks a stack's sequence must keep and how many copies of one style it may
 * hold. The minimum comes from the stack's own baseline, or from the attack nodes of its base
 * attributes when that baseline is empty, and the slot limit caps it. Copy allowances count by
 * learned key in the raw baseline and by resolved style id in the attribute nodes. SequenceService
 * supplies every sequence read here.
 */
package net.jalvoto.combat_styles.style;

import net.minecraft.class_1799;
import net.jalvoto.combat_styles.component.ModComponents;
import net.jalvoto.combat_styles.config.CombatStylesConfig;

public final class SequenceLimits {

    private SequenceLimits() {
    }

    public static int minimumFor(class_1799 stack) {
        // The minimum is 0 for a null stack, one where method_7960 holds, when config turns
        // enforcement off, or when the stack carries the ignore flag.
        if (stack == null || stack.method_7960()) return 0;
        if (!CombatStylesConfig.get().enforceMinimumAttacks()) return 0;
        if (ignoresMinimum(stack)) return 0;
        var base = SequenceService.baselineOf(stack);
        // Example: an empty baseline with 5 attribute nodes and a slot limit of 4 gives min(5, 4)
        // = 4.
        int natives = base.isEmpty()
            ? StyleRegistry.nodesOf(SequenceService.baseAttributes(stack)).size()
            : base.size();
        return Math.min(natives, maximumFor(stack));
    }

    public static boolean ignoresMinimum(class_1799 stack) {
        // An absent flag reads as null, and Boolean.TRUE.equals turns that into false.
        return stack != null && !stack.method_7960()
            && Boolean.TRUE.equals(stack.method_57824(ModComponents.IGNORE_MINIMUM.get()));
    }

    public static void setIgnoresMinimum(class_1799 stack, boolean ignore) {
        if (stack == null || stack.method_7960()) return;
        // Clearing passes the key to method_57381 instead of storing FALSE, so an unset flag and a
        // false one read the same.
        if (ignore) stack.method_57379(ModComponents.IGNORE_MINIMUM.get(), Boolean.TRUE);
        else stack.method_57381(ModComponents.IGNORE_MINIMUM.get());
    }

    public static int maximumFor(class_1799 stack) {
        return DefaultStyles.slotLimitFor(stack);
    }

    public static int grantedBy(class_1799 stack, StyleEntry entry) {
        if (stack == null || stack.method_7960() || entry == null) return 0;
        // This takes the larger of the raw-baseline copies that share the entry's learned key and
        // the native grant, so neither count can lower the other.
        return Math.max(countOf(SequenceService.rawBaselineOf(stack), entry), nativeGrantOf(stack, entry));
    }

    private static int nativeGrantOf(class_1799 stack, StyleEntry entry) {
        // Only plain entries, with no affixes and no custom style, get a native grant.
        if (!entry.affixIds().isEmpty() || entry.customStyleId().isPresent()) return 0;
        var page = StyleRegistry.get(entry.styleId());
        // The key is the registered page's style id when there is one, otherwise the entry's own
        // id.
        String key = page == null ? entry.styleId() : page.styleId();
        if (key == null || key.isBlank()) return 0;
        int natives = 0;
        for (var node : StyleRegistry.nodesOf(SequenceService.baseAttributes(stack))) {
            if (key.equals(node.styleId())) natives++;
        }
        // Example: two attribute nodes with this key and one matching plain baseline entry grant
        // max(2, 1) = 2.
        return Math.max(natives, baselineGrantOf(stack, key));
    }

    private static int baselineGrantOf(class_1799 stack, String key) {
        int granted = 0;
        for (var entry : SequenceService.rawBaselineOf(stack).entries()) {
            if (entry.customStyleId().isPresent() || !entry.affixIds().isEmpty()) continue;
            var existing = StyleRegistry.get(entry.styleId());
            String id = existing == null ? entry.styleId() : existing.styleId();
            if (key.equals(id)) granted++;
        }
        return granted;
    }

    public static int countOf(StyleSequence sequence, StyleEntry entry) {
        if (sequence == null || entry == null) return 0;
        String key = entry.learnedKey();
        int owned = 0;
        for (var existing : sequence.entries()) {
            if (existing.learnedKey().equals(key)) owned++;
        }
        return owned;
    }

    /**
     * The result never drops below owned, so copies already held keep fitting even when the grant
     * is smaller.
     */
    public static int allowedCopies(class_1799 stack, StyleEntry entry, int owned) {
        return Math.max(owned, grantedBy(stack, entry));
    }
}
