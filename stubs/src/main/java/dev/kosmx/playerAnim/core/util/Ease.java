// Stand-in for Player Animator's Ease; not that library's code.
package dev.kosmx.playerAnim.core.util;

/** How a keyframe eases into the next; apply maps progress 0..1 to eased progress. */
public enum Ease {
    LINEAR, CONSTANT, INOUTSINE;

    public float apply(float t) {
        return switch (this) {
            case LINEAR -> t;
            case CONSTANT -> 0F;
            case INOUTSINE -> (float) (-(Math.cos(Math.PI * t) - 1) / 2);
        };
    }
}
