/*
 * Makes the current use event available to numeric value lookups. current() prefers the live use
 * from EquipmentActivation and otherwise falls back to a thread-local scope. capture records the
 * event per entity, inherit passes it on to a copied entity, and within installs the captured
 * event while its body runs. valueOf resolves "use:" sources against whichever event is current.
 */
package net.jalvoto.combat_styles.equipment;

import com.google.common.collect.MapMaker;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_1297;

public final class UseScope {

    public static final String PREFIX = "use:";

    public static final String HELD_TICKS = "use:held_ticks";

    public static final String HELD_SECONDS = "use:held_seconds";

    public static final String CHARGE = "use:charge";

    private static final double TICKS_PER_SECOND = 20.0D;

    private static final double FULL_CHARGE = 1.0D;

    private static final double NONE = 0.0D;

    /**
     * Guava's weakKeys compares keys by identity and lets an entry vanish once its entity is no
     * longer reachable.
     */
    private static final Map<class_1297, UseEvent> CAPTURED = new MapMaker().weakKeys().makeMap();

    private static final ThreadLocal<UseEvent> SCOPED = new ThreadLocal<>();

    private UseScope() {
    }

    public static boolean isSource(String source) {
        return source != null && source.startsWith(PREFIX);
    }

    public static UseEvent current() {
        UseEvent live = EquipmentActivation.currentUse();
        return live != null ? live : SCOPED.get();
    }

    public static void capture(class_1297 entity) {
        UseEvent use = current();
        if (entity != null && use != null) {
            CAPTURED.put(entity, use);
        }
    }

    public static void inherit(class_1297 source, class_1297 copy) {
        UseEvent use = source == null ? null : CAPTURED.get(source);
        if (copy != null && use != null) {
            CAPTURED.put(copy, use);
        }
    }

    /**
     * Installs nothing when the entity has no captured event or a live use exists, since current()
     * would return the live use anyway. Otherwise the previous scoped event is restored in
     * finally, so nested calls unwind correctly even if the body throws.
     */
    public static <T> T within(class_1297 entity, Supplier<T> body) {
        UseEvent use = entity == null ? null : CAPTURED.get(entity);
        if (use == null || EquipmentActivation.currentUse() != null) {
            return body.get();
        }
        UseEvent previous = SCOPED.get();
        SCOPED.set(use);
        try {
            return body.get();
        } finally {
            if (previous == null) {
                SCOPED.remove();
            } else {
                SCOPED.set(previous);
            }
        }
    }

    public static void within(class_1297 entity, Runnable body) {
        within(entity, () -> {
            body.run();
            return null;
        });
    }

    /**
     * Returns 0 with no current event or for an unknown source; 30 held ticks give 1.5 for
     * HELD_SECONDS.
     */
    public static double valueOf(String source) {
        UseEvent use = current();
        if (use == null || source == null) {
            return NONE;
        }
        return switch (source) {
            case HELD_TICKS -> use.heldTicks();
            case HELD_SECONDS -> use.heldTicks() / TICKS_PER_SECOND;
            case CHARGE -> chargeOf(use);
            default -> NONE;
        };
    }

    /**
     * Without a positive hold time, any held tick counts as a full charge. Otherwise the ratio is
     * capped at 1, so with a hold of 40 ticks, 10 held ticks give 0.25 and 60 give 1.0.
     */
    private static double chargeOf(UseEvent use) {
        EquipmentDefinition definition = EquipmentProviders.definitionFor(use.weapon());
        int hold = definition == null ? 0 : definition.use().holdTicks();
        if (hold <= 0) {
            return use.heldTicks() > 0 ? FULL_CHARGE : NONE;
        }
        return Math.min(FULL_CHARGE, (double) use.heldTicks() / hold);
    }
}
