// Stand-in for Minecraft's EntityPose (class_4050); not Mojang's code.
package net.minecraft;

/**
 * Holds only two of Minecraft's many poses.
 */
public enum class_4050 {
    STANDING,
    DYING
}
