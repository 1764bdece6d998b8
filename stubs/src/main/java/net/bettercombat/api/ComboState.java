// Stand-in for Better Combat's ComboState; not that mod's code.
package net.bettercombat.api;

/** Position in the combo, 1-based, and the combo's length. */
public record ComboState(int current, int total) {}
