// Stand-in for Mojang's RenderSystem (blaze3d); not Mojang's code. No graphics: the calls only keep flags.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static boolean blend;
    private static boolean cull = true;

    private RenderSystem() {}

    public static void enableBlend() { blend = true; }

    public static void disableBlend() { blend = false; }

    public static void enableCull() { cull = true; }

    public static void disableCull() { cull = false; }

    public static boolean isBlendEnabled() { return blend; }

    public static boolean isCullEnabled() { return cull; }
}
