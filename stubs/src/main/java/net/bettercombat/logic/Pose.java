// Stand-in for Better Combat's Pose; not that mod's code.
package net.bettercombat.logic;

/** The idle hold animations of a player's weapons: main hand (base) and off hand. */
public record Pose(String base, String offHand) {}
