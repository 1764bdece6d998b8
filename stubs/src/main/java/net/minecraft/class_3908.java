// Stand-in for Minecraft's NamedScreenHandlerFactory (class_3908); not Mojang's code.
package net.minecraft;

/**
 * Lacks createMenu, which Minecraft's interface inherits from ScreenHandlerFactory.
 */
public interface class_3908 {
    class_2561 method_5476();
}
