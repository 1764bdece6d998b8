// Stand-in for Minecraft's Arm (class_1306); not Mojang's code.
package net.minecraft;

/**
 * No getOpposite here, unlike Minecraft.
 */
public enum class_1306 {
    field_6182,
    field_6183;
}
