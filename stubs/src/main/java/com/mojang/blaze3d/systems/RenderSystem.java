// Stand-in for Mojang's RenderSystem (blaze3d); not Mojang's code. No graphics: the calls do nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void enableCull() {}

    public static void disableCull() {}
}
