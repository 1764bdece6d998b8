package net.jalvoto.combat_styles.progression;

import java.util.Map;
import java.util.function.Supplier;

/**
 * A bridge for reading the local player's learned map from common code.
 *
 * The client binds a supplier; reads go through ClientLearnedView.copies(). Returns an
 * empty map if no supplier is bound or it supplies null, so callers never need to null-check.
 */
public final class ClientLearnedView {

    /**
     * Volatile so a supplier bound on one thread is seen by readers on other threads. The default
     * supplies an empty map.
     */
    private static volatile Supplier<Map<String, Integer>> source = Map::of;

    private ClientLearnedView() {}

    /**
     * Binds the supplier used by {@link #copies()}; null is ignored.
     *
     * @param supplier supplies the local player's learned copies map
     */
    public static void bind(Supplier<Map<String, Integer>> supplier) {
        if (supplier != null) source = supplier;
    }

    /**
     * Returns the local player's learned-copies map, or an empty map if the bridge is unbound.
     *
     * @return the current copies map; never null
     */
    public static Map<String, Integer> copies() {
        Map<String, Integer> copies = source.get();
        // The supplier's map is returned as is; nothing is copied here.
        return copies == null ? Map.of() : copies;
    }
}
