// Stand-in for Minecraft's EntityRendererFactory (class_5617); not Mojang's code.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    /** What a renderer is built with (EntityRendererFactory.Context); the renderers here need nothing from it. */
    class class_5618 {
    }
}
