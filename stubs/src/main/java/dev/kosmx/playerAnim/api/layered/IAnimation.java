// Stand-in for Player Animator's IAnimation; not that library's code.
package dev.kosmx.playerAnim.api.layered;

/** Something played on a player's animation stack, advanced once per tick. */
public interface IAnimation {
    boolean isActive();

    void tick();
}
