package net.jalvoto.combat_styles.attribute;

import net.minecraft.class_1309;

/**
 * The {@code melee_knockback} attribute's scale for a hit window: {@link #begin} samples
 * the attacker's value on the current thread, {@link #scaled} applies it to a knockback
 * strength, and {@link #end} clears it.
 */
public final class MeleeKnockback {

    /** Null outside a window or when the attacker's scale is neutral. */
    private static final ThreadLocal<Double> SCALE = new ThreadLocal<>();

    private MeleeKnockback() {}

    /** Server-side only; a null attacker or a neutral scale sets nothing. */
    public static void begin(class_1309 attacker) {
        if (attacker == null || attacker.method_37908().method_8608()) return;
        double scale = BudgetAttributes.valueOf(attacker,
                ModAttributes.MELEE_KNOCKBACK_ID, ModAttributes.MELEE_KNOCKBACK_DEFAULT);
        // An exact match with the default leaves the thread-local unset, so scaled stays the
        // identity. Every begin needs an end on the same thread, or the scale carries over to
        // later calls on that thread.
        if (scale != ModAttributes.MELEE_KNOCKBACK_DEFAULT) SCALE.set(scale);
    }

    public static void end() {
        SCALE.remove();
    }

    /** Identity when no scale is set. */
    public static double scaled(double strength) {
        Double scale = SCALE.get();
        // Strength 0.4 at scale 2.0 gives 0.8.
        return scale == null ? strength : strength * scale;
    }
}
