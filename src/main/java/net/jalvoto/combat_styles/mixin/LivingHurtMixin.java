package net.jalvoto.combat_styles.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_8103;
import net.jalvoto.combat_styles.actor.ActorMemory;
import net.jalvoto.combat_styles.actor.CombatActors;
import net.jalvoto.combat_styles.equipment.BlockEvent;
import net.jalvoto.combat_styles.equipment.CombatState;
import net.jalvoto.combat_styles.equipment.EquipmentActivation;
import net.jalvoto.combat_styles.equipment.EquipmentHurt;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Two hooks on server-side, non-player entity damage:
 * <ul>
 *   <li>at the start of {@code hurt}, records the incoming blow and reports
 *       it to the equipment when a raised guard blocks it</li>
 *   <li>at the end of {@code hurt}, lets the equipment react when the blow
 *       landed</li>
 * </ul>
 */
@Mixin(class_1309.class)
public abstract class LivingHurtMixin {

    /**
     * Runs before the original body, so it sees every call, including ones that end without
     * damage.
     */
    @Inject(method = "method_5643", at = @At("HEAD"), require = 1)
    private void combat_styles$recordActorDamaged(class_1282 source, float amount,
                                                  CallbackInfoReturnable<Boolean> cir) {
        var self = (class_1309) (Object) this;
        if (!combat_styles$defends(self)) return;
        ActorMemory.track(self);
        CombatState.recordDamaged(self, source);

        // The block is reported only when both method_6039 and method_6061 hold for this source.
        if (!self.method_6039() || !self.method_6061(source)) return;
        // The last flag is true when the amount is zero or less, or when the source lacks tag
        // field_43116.
        EquipmentActivation.blocked(self, new BlockEvent(source, amount, self.method_6030(),
                amount <= 0.0f || !source.method_48789(class_8103.field_43116)));
    }

    @Inject(method = "method_5643", at = @At("RETURN"), require = 1)
    private void combat_styles$actorHurt(class_1282 source, float amount,
                                         CallbackInfoReturnable<Boolean> cir) {
        var self = (class_1309) (Object) this;
        // Only a hurt that landed.
        if (!cir.getReturnValueZ() || !combat_styles$defends(self)) return;
        // Reached only when the original returned true for a gated entity.
        EquipmentHurt.react(self, source, amount);
    }

    /**
     * Gate shared by both hooks: true only for non-player entities on the server that CombatActors
     * has in its pipeline.
     */
    @Unique
    private static boolean combat_styles$defends(class_1309 self) {
        return !(self instanceof class_1657)
                && !self.method_37908().method_8608()
                && CombatActors.inPipeline(self);
    }
}
