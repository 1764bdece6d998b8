/*
 * Adds two hooks on class_1657.method_5643, and both are skipped on the client. The head hook
 * records the damage and reports a block. It then cancels the hit with false if the hit has a
 * direct attacker and either i-frames are active or DodgeState chooses a dodge. The return hook
 * passes hits that returned TRUE to EquipmentHurt.react. A hit cancelled at head leaves the method
 * before any return point, so it never reaches react.
 */
package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1657;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_8103;
import net.jalvoto.combat_styles.equipment.BlockEvent;
import net.jalvoto.combat_styles.equipment.CombatState;
import net.jalvoto.combat_styles.equipment.DodgeState;
import net.jalvoto.combat_styles.equipment.EquipmentActivation;
import net.jalvoto.combat_styles.equipment.EquipmentHurt;
import net.jalvoto.combat_styles.equipment.IFrameState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Routes defender-side hurt: block reports, i-frames, dodge cancellation and hurt reactions. Server only. */
@Mixin(class_1657.class)
public abstract class PlayerHurtMixin {

    @Inject(method = "method_5643", at = @At("RETURN"), require = 1)
    private void combat_styles$onHurt(class_1282 source, float amount, CallbackInfoReturnable<Boolean> callback) {
        class_1657 player = (class_1657) (Object) this;
        if (player.method_37908().method_8608() || !Boolean.TRUE.equals(callback.getReturnValue())) {
            return;
        }
        EquipmentHurt.react(player, source, amount);
    }

    @Inject(method = "method_5643", at = @At("HEAD"), cancellable = true, require = 1)
    private void combat_styles$dodge(class_1282 source, float amount, CallbackInfoReturnable<Boolean> callback) {
        class_1657 player = (class_1657) (Object) this;
        if (player.method_37908().method_8608()) {
            return;
        }
        // Recording and block reporting come before every early exit, so hits without an attacker
        // and hits later absorbed or dodged are still recorded and reported.
        CombatState.recordDamaged(player, source);
        combat_styles$reportBlock(player, source, amount);
        // Only hits with a direct attacker can be absorbed by i-frames or dodged.
        if (source.method_5526() == null) {
            return;
        }
        if (IFrameState.active(player)) {
            callback.setReturnValue(false);
            return;
        }
        if (!DodgeState.shouldDodge(player)) {
            return;
        }
        player.method_37908().method_8396(null, player.method_24515(), class_3417.field_14914, class_3419.field_15248, 0.7F, 1.4F);
        callback.setReturnValue(false);
    }

    @Unique
    private void combat_styles$reportBlock(class_1657 player, class_1282 source, float amount) {
        if (player.method_6039() && player.method_6061(source)) {
            // The last flag is true when amount is zero or less or the source is outside tag
            // class_8103.field_43116: amount 0 gives true, and amount 5 from a tagged source gives
            // false.
            EquipmentActivation.blocked(player, new BlockEvent(source, amount,
                    player.method_6030(), amount <= 0.0F || !source.method_48789(class_8103.field_43116)));
        }
    }
}
