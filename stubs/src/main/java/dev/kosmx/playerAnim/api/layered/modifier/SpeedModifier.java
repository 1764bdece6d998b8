// Stand-in for Player Animator's SpeedModifier; not that library's code.
package dev.kosmx.playerAnim.api.layered.modifier;

/** Plays the animation faster or slower. */
public class SpeedModifier extends AbstractModifier {
    /**
     * The speed is only stored here and nothing reads it, so playback is never sped up or slowed.
     * The library's modifier scales how fast the wrapped animation advances.
     */
    public float speed;

    public SpeedModifier(float speed) { this.speed = speed; }
}
