// Stand-in for Player Animator's AbstractFadeModifier; not that library's code.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.core.util.Ease;

/** Blends from the previous animation into the next; finished once its length in ticks has passed. */
public abstract class AbstractFadeModifier extends AbstractModifier {
    private final int length;
    private int elapsed;

    protected AbstractFadeModifier(int length) {
        this.length = length;
    }

    /** The ease only shapes how the blend is drawn, and nothing is drawn here. */
    public static AbstractFadeModifier standardFadeIn(int length, Ease ease) {
        return new AbstractFadeModifier(length) {};
    }

    @Override
    public void tick() { elapsed++; }

    @Override
    public boolean isFinished() { return elapsed >= length; }
}
