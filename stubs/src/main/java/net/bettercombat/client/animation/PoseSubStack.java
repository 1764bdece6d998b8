// Stand-in for Better Combat's PoseSubStack; not that mod's code.
package net.bettercombat.client.animation;

import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

/** One channel of a player's hold pose (main hand, off hand or body) and the layer that plays it. */
public class PoseSubStack {
    private final boolean isMainHand;
    private final boolean isBodyChannel;
    public final ModifierLayer<KeyframeAnimationPlayer> layer = new ModifierLayer<>();
    private KeyframeAnimation pose;

    public PoseSubStack(boolean isMainHand, boolean isBodyChannel) {
        this.isMainHand = isMainHand;
        this.isBodyChannel = isBodyChannel;
    }

    public void setPose(KeyframeAnimation pose) {
        if (pose == this.pose) return;
        this.pose = pose;
        layer.setAnimation(pose == null ? null : new KeyframeAnimationPlayer(pose));
    }
}
