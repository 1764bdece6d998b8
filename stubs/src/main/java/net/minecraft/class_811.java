// Stand-in for Minecraft's ModelTransformationMode (class_811); not Mojang's code.
package net.minecraft;

/**
 * Only GROUND exists here, whereas Minecraft's enum also has NONE, FIXED, GUI, HEAD and the hand
 * modes.
 */
public enum class_811 {
    /** GROUND. */
    field_4318
}
