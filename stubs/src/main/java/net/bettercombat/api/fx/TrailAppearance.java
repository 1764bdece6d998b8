// Stand-in for Better Combat's TrailAppearance; not that mod's code.
package net.bettercombat.api.fx;

/** Colours of a swing trail. */
public record TrailAppearance(Part primary, Part secondary) {
    public record Part(long color_rgba, boolean glows) {}

    public static final TrailAppearance DEFAULT = new TrailAppearance(new Part(0xFFFFFFFFL, false), new Part(0xFFFFFFFFL, false));
}
