package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * How much of a row is drawn.
 */
public enum HudDensity {
    /** Item and a single narrow lane. */
    MINIMAL,
    /** The default. */
    CHIPS,
    /** Also draws timers beside the item. */
    EXPANDED;

    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static HudDensity byKey(String key) {
        // Matching ignores case. A null or unknown key falls back to CHIPS.
        if (key != null) {
            for (HudDensity density : values()) {
                if (density.key().equalsIgnoreCase(key)) return density;
            }
        }
        return CHIPS;
    }

    /**
     * Keys come out in declaration order.
     */
    public static List<String> keys() {
        List<String> keys = new ArrayList<>(values().length);
        for (HudDensity density : values()) keys.add(density.key());
        return keys;
    }
}
