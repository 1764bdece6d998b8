package net.jalvoto.combat_styles.compat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Per-cast base-damage overrides for spells, keyed weakly by a marker object. Entries whose
 * marker has been collected are pruned on every register.
 */
public final class SpellPowerOverrides {

    /**
     * The weak reference means an entry never keeps its marker alive.
     */
    private record Entry(WeakReference<Object> marker, float damage) {
    }

    private static final List<Entry> ENTRIES = new ArrayList<>();

    private SpellPowerOverrides() {
    }

    /** Attach {@code damage} to {@code marker}; a negative damage attaches nothing. */
    public static void register(Object marker, float damage) {
        // Pruning runs before the early return, so even an ignored call clears entries whose
        // marker was collected. damageFor never prunes.
        ENTRIES.removeIf(entry -> entry.marker().get() == null);

        // Any negative damage, INHERIT_DAMAGE included, stores nothing, so lookups inherit. Zero
        // is stored as a real override.
        if (marker == null || damage < 0.0F) {
            return;
        }

        ENTRIES.add(new Entry(new WeakReference<>(marker), damage));
    }

    /** The override carried by {@code marker}, or {@link SpellEngineCompat#INHERIT_DAMAGE} when it carries none. */
    public static float damageFor(Object marker) {
        if (marker == null || ENTRIES.isEmpty()) {
            return SpellEngineCompat.INHERIT_DAMAGE;
        }

        for (Entry entry : ENTRIES) {
            // Markers are matched by identity, not equals. If one marker is registered twice, the
            // first entry wins.
            if (entry.marker().get() == marker) {
                return entry.damage();
            }
        }

        return SpellEngineCompat.INHERIT_DAMAGE;
    }
}
