// Stand-in for Player Animator's KeyframeAnimationPlayer; not that library's code.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

/** Plays a keyframe animation from a tick: ends at stopTick, or loops back to returnToTick when infinite. */
public class KeyframeAnimationPlayer implements IAnimation {
    private final KeyframeAnimation data;
    private int tick;
    private boolean loopStarted;
    private FirstPersonMode firstPersonMode = FirstPersonMode.NONE;

    public KeyframeAnimationPlayer(KeyframeAnimation data, int tick) {
        this.data = data;
        this.tick = tick;
    }

    public KeyframeAnimationPlayer(KeyframeAnimation data) {
        this(data, 0);
    }

    public int getTick() { return tick; }

    public boolean isLoopStarted() { return loopStarted; }

    /**
     * This stub works out activity from the tick alone. The library keeps a running flag that ends
     * play at stopTick and that its stop() can clear early.
     */
    @Override
    public boolean isActive() {
        return data.isInfinite || tick <= Math.max(data.stopTick, data.endTick);
    }

    @Override
    public void tick() {
        tick++;
        if (data.isInfinite && tick > data.endTick) {
            tick = data.returnToTick;
            loopStarted = true;
        }
    }

    public FirstPersonMode getFirstPersonMode() { return firstPersonMode; }

    public void setFirstPersonMode(FirstPersonMode mode) { this.firstPersonMode = mode; }
}
