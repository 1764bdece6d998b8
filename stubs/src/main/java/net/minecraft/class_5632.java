// Stand-in for Minecraft's TooltipData (class_5632); not Mojang's code.
package net.minecraft;

/** Extra data an item hands to the tooltip drawing. */
public interface class_5632 {
}
