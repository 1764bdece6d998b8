// Stand-in for Player Animator's AbstractFadeModifier; not that library's code.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.core.util.Ease;

/** Blends from the previous animation into the next over a number of ticks. */
public class AbstractFadeModifier extends AbstractModifier {
    public final int length;
    public final Ease ease;
    private int elapsed;

    protected AbstractFadeModifier(int length, Ease ease) {
        this.length = length;
        this.ease = ease;
    }

    public static AbstractFadeModifier standardFadeIn(int length, Ease ease) {
        return new AbstractFadeModifier(length, ease);
    }

    /** Eased share of the next animation, 0 at the start of the fade and 1 at its end. */
    public float progress() {
        return length <= 0 ? 1F : ease.apply(Math.min(1F, elapsed / (float) length));
    }

    @Override
    public void tick() { elapsed++; }

    @Override
    public boolean isFinished() { return elapsed >= length; }
}
