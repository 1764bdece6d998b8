// Stand-in for Player Animator's Vec3f; not that library's code.
package dev.kosmx.playerAnim.core.util;

public record Vec3f(float x, float y, float z) {
    public static final Vec3f ZERO = new Vec3f(0, 0, 0);
}
