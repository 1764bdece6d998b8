// Stand-in for Better Combat's client player mixin; not that mod's code.
package net.bettercombat.mixin.client;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;
import net.bettercombat.client.animation.PlayerAttackAnimatable;
import net.bettercombat.client.animation.PoseSubStack;
import net.bettercombat.logic.Pose;
import net.bettercombat.logic.PlayerAttackHelper;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_742;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Keeps a client player's hold poses in step with the weapons carried. */
@Mixin(value = class_742.class, priority = 500)
public abstract class AbstractClientPlayerEntityMixin implements PlayerAttackAnimatable {
    @Unique private final PoseSubStack bettercombat$mainHandPose = new PoseSubStack(true, false);
    @Unique private final PoseSubStack bettercombat$offHandPose = new PoseSubStack(false, false);
    @Unique private final PoseSubStack bettercombat$bodyPose = new PoseSubStack(true, true);

    @Override
    public void updateAnimationsOnTick() {
        Pose pose = PlayerAttackHelper.poseForPlayer((class_1657) (Object) this);
        KeyframeAnimation base = bettercombat$animation(pose.base());
        bettercombat$mainHandPose.setPose(base);
        bettercombat$offHandPose.setPose(bettercombat$animation(pose.offHand()));
        bettercombat$bodyPose.setPose(base);
    }

    @Unique
    private static KeyframeAnimation bettercombat$animation(String id) {
        class_2960 parsed = id == null ? null : class_2960.method_12829(id);
        return parsed == null ? null : PlayerAnimationRegistry.getAnimation(parsed);
    }
}
