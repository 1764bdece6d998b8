package net.jalvoto.combat_styles.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1309;
import net.minecraft.class_7923;
import net.minecraft.class_8111;
import net.jalvoto.combat_styles.skill.SkillDots;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/** Scales damage-over-time ticks through {@link SkillDots}. A boosted tick is capped so the boost
 *  alone cannot bring the victim below one health, except for sources of the excluded damage type. */
@Mixin(targets = {
        "net/minecraft/class_8638",
        "net/minecraft/class_8635"
})
public class DotTickMixin {
    @Unique
    private static final float COMBAT_STYLES$MIN_HEALTH = 1.0F;

    // Only the damage call inside method_5572 is wrapped. The rest of that method runs as before.
    @WrapOperation(
            method = "method_5572",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_1309;method_5643(Lnet/minecraft/class_1282;F)Z")
    )
    private boolean combat_styles$scaleDot(
            class_1309 victim, class_1282 source, float amount,
            Operation<Boolean> original) {
        class_1291 self = (class_1291) (Object) this;
        float scaled = SkillDots.tick(victim, class_7923.field_41174.method_47983(self), amount);
        // Example: amount 2, scaled 6, health 4 gives a cap of max(2, 4 - 1) = 3, so the tick
        // deals 3. Sources of damage type field_42350 skip the cap.
        if (scaled > amount && !source.method_49708(class_8111.field_42350)) {
            // the boost must not kill; the unscaled tick is never reduced
            scaled = Math.min(scaled, Math.max(amount, victim.method_6032() - COMBAT_STYLES$MIN_HEALTH));
        }
        return original.call(victim, source, scaled);
    }
}
