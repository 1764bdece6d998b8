/*
 * Scales the player's attack delay by SwingHaste's clamped multiplier, and floors the scaled
 * result at two. A hook at the end of each player tick keeps SwingHaste's held-weapon tracking
 * current and advances SwingDash on the client world only. The delay hook rewrites the value
 * wherever the method returns.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1657;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.equipment.SwingDash;
import net.jalvoto.combat_styles.equipment.SwingHaste;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Scales the player's attack delay by the swing haste multiplier. */
@Mixin(class_1657.class)
public class SwingDelayMixin {

    /** Lowest delay the scaling may produce. */
    @Unique private static final float MINIMUM_RECOVERY = 2.0F;

    /** Guards against re-entering the delay hook while the multiplier is computed. */
    @Unique private static final ThreadLocal<Boolean> combat_styles$hastening =
            ThreadLocal.withInitial(() -> Boolean.FALSE);

    /** Tracks the held weapon each tick and, on the client, ticks the swing dash. */
    @Inject(method = "method_5773", at = @At("TAIL"), require = 1)
    private void combat_styles$dropHasteOnWeaponChange(CallbackInfo callback) {
        var player = (class_1657) (Object) this;
        SwingHaste.trackHeldWeapon(player);

        if (player.method_37908().method_8608()) {
            SwingDash.tick(player);
        }
    }

    @Inject(method = "method_7279", at = @At("RETURN"), cancellable = true, require = 1)
    private void combat_styles$hastenDelay(CallbackInfoReturnable<Float> callback) {
        // Nested calls pass the base value through unchanged. These come from inside
        // SwingHaste.clamped, or arrive while SwingHaste is reading the swing duration, so they
        // never scale a delay again.
        if (Boolean.TRUE.equals(combat_styles$hastening.get()) || SwingHaste.isReadingSwingDuration()) return;

        var player = (class_1657) (Object) this;
        combat_styles$hastening.set(Boolean.TRUE);
        try {
            float multiplier = SwingHaste.clamped(player);
            if (multiplier == 1.0F) return;

            // With a base of 10 and a multiplier of 0.5 the result is 5. A multiplier of 0.1 would
            // give 1, so the floor raises it to 2.
            float scaled = Math.max(MINIMUM_RECOVERY, callback.getReturnValueF() * multiplier);
            if (CombatStylesConfig.get().debugLogging()) {
                CombatStyles.LOGGER.info("[DELAY] side={} base={} mult={} scaled={}",
                        player.method_37908().method_8608() ? "client" : "server",
                        callback.getReturnValueF(), multiplier, scaled);
            }
            callback.setReturnValue(scaled);
        } finally {
            // Resetting in finally means an exception in the multiplier lookup cannot leave the
            // flag set, which would switch off scaling on this thread for good.
            combat_styles$hastening.set(Boolean.FALSE);
        }
    }
}
