// Stand-in for Player Animator's AbstractModifier; not that library's code.
package dev.kosmx.playerAnim.api.layered.modifier;

/** Something that changes a layer's animation while it plays. */
public abstract class AbstractModifier {
    /**
     * This does nothing here. The library's modifier passes each tick on to the animation it
     * wraps.
     */
    public void tick() {}

    public boolean isFinished() { return false; }
}
