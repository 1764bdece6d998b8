package net.jalvoto.combat_styles.damage;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.jalvoto.combat_styles.mixin.LivingEntityHurtAccessor;

/**
 * Invulnerability-frame (i-frame) helpers for mechanics that hurt an entity
 * directly: {@link #isThrottled} reports whether an entity is still inside
 * its invulnerability window, and {@link #bypassingIFrames} clears the
 * window for one damage application.
 */
public final class DamageHurt {
    /** Invulnerable-time value above which another hit counts as throttled. */
    private static final int IFRAME_THRESHOLD = 10;

    private DamageHurt() {}

    /** True if {@code entity} took damage recently enough that another hit would be ignored. */
    public static boolean isThrottled(class_1297 entity) {
        // Strictly greater: a value of exactly 10 is not throttled, and entities that are not
        // class_1309 never are.
        return entity instanceof class_1309 living && living.field_6008 > IFRAME_THRESHOLD;
    }

    /** Clears an entity's invulnerability window so its next hurt call always lands. */
    public static void clearIFrames(class_1309 target) {
        target.field_6008 = 0;
        ((LivingEntityHurtAccessor) target).combat_styles$setLastHurt(0.0F);
    }

    /**
     * Applies {@code amount} of {@code source} damage, bypassing any active
     * invulnerability window. The target's invulnerability state is
     * snapshotted and zeroed for the call, then restored to the larger of
     * the previous state and whatever the call left behind. Returns the
     * result of the underlying hurt call.
     */
    public static boolean bypassingIFrames(class_1309 target, class_1282 source, float amount) {
        LivingEntityHurtAccessor accessor = (LivingEntityHurtAccessor) target;
        // Snapshot both values before zeroing them, so the finally block can restore the window
        // the target already had.
        int previousInvulnerable = target.field_6008;
        float previousLastHurt = accessor.combat_styles$getLastHurt();
        target.field_6008 = 0;
        accessor.combat_styles$setLastHurt(0.0F);
        try {
            return target.method_5643(FiringItem.stated(source), amount);
        } finally {
            // Runs even if the hurt call throws. Taking the larger value keeps a fresh window the
            // hit started, yet never shortens one that was already running.
            target.field_6008 = Math.max(previousInvulnerable, target.field_6008);
            accessor.combat_styles$setLastHurt(Math.max(previousLastHurt, accessor.combat_styles$getLastHurt()));
        }
    }
}
