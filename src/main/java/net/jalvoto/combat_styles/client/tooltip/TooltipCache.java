/*
 * Holds one built line list and rebuilds it through the supplier when the key differs by equals,
 * when the stored key is null, or after invalidate.
 */
package net.jalvoto.combat_styles.client.tooltip;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_2561;

/**
 * Caches built tooltip lines until the key changes.
 */
public final class TooltipCache {

    private Object key;
    private List<class_2561> lines;

    public List<class_2561> get(Object cacheKey, Supplier<List<class_2561>> builder) {
        if (lines == null || key == null || !key.equals(cacheKey)) {
            key = cacheKey;
            // The lines are stored as an unmodifiable copy. A null cacheKey leaves key null, so
            // every call with it rebuilds.
            lines = List.copyOf(builder.get());
        }
        return lines;
    }

    public void invalidate() {
        key = null;
        lines = null;
    }
}
