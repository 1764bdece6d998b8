// Stand-in for Player Animator's Ease; not that library's code.
package dev.kosmx.playerAnim.core.util;

/** How a keyframe eases into the next. */
public enum Ease { INOUTSINE }
