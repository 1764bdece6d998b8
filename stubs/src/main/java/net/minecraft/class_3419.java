// Stand-in for Minecraft's SoundCategory (class_3419); not Mojang's code.
package net.minecraft;

/**
 * Only one constant, unlike Minecraft's full set of categories.
 */
public enum class_3419 {
    field_15248
}
