// Stand-in for Minecraft's ActionResult (class_1269); not Mojang's code.
package net.minecraft;

public enum class_1269 {
    field_5812,
    field_52422,
    field_21466,
    field_21467,
    field_5811,
    field_5814;
}
