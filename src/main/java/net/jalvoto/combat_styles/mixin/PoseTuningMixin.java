/*
 * Rewrites the pose argument at the head of PoseSubStack.setPose. Null poses and body-channel
 * stacks pass through. Otherwise the player comes from PoseOwner.current(), isMainHand picks the
 * hand stack, and EquipmentPoses supplies the tuning that PoseTuner applies.
 */
package net.jalvoto.combat_styles.mixin;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

import net.bettercombat.client.animation.PoseSubStack;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.client.PoseOwner;
import net.jalvoto.combat_styles.client.PoseTuner;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.equipment.EquipmentPoses;
import net.jalvoto.combat_styles.equipment.PoseTuning;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Tunes every incoming hand-channel pose against the held item's {@link PoseTuning}.
 * Items without tuning keep their pose unchanged.
 */
@Mixin(value = PoseSubStack.class, remap = false)
public class PoseTuningMixin {

    /**
     * Shadowed final fields of PoseSubStack, read here only to pick the hand and to skip the body
     * channel.
     */
    @Shadow(remap = false) @Final private boolean isMainHand;
    @Shadow(remap = false) @Final private boolean isBodyChannel;

    /**
     * argsOnly limits the match to setPose's parameters, and the returned value replaces the pose
     * before the method body sees it.
     */
    @ModifyVariable(method = "setPose", at = @At("HEAD"), argsOnly = true, require = 1)
    private KeyframeAnimation combat_styles$tunePose(KeyframeAnimation pose) {
        // The body channel is never tuned.
        if (pose == null || isBodyChannel) {
            return pose;
        }
        class_1657 player = PoseOwner.current();
        boolean debug = CombatStylesConfig.get().debugLogging();
        // Without a current owner, no held item can be read, so the pose is kept.
        if (player == null) {
            if (debug) {
                CombatStyles.LOGGER.info("[POSE] no owner (mainHand={})", isMainHand);
            }
            return pose;
        }
        class_1799 held = isMainHand ? player.method_6047() : player.method_6079();
        // tuning is used with no null check, so tuningFor must return an object; isEmpty marks
        // items with nothing to apply.
        PoseTuning tuning = EquipmentPoses.tuningFor(held);
        if (debug) {
            CombatStyles.LOGGER.info("[POSE] mainHand={} held={} tuning={} empty={}",
                    isMainHand, held.method_7909(), tuning.signature(), tuning.isEmpty());
        }
        return tuning.isEmpty() ? pose : PoseTuner.tuned(pose, tuning);
    }
}
