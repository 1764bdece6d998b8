// Stand-in for Minecraft's ActionResult (class_1269); not Mojang's code.
package net.minecraft;

public enum class_1269 {
    field_5812,
    field_52422,
    field_21466,
    field_21467,
    field_5811,
    field_5814;

    /** isAccepted: SUCCESS, SUCCESS_NO_ITEM_USED, CONSUME and CONSUME_PARTIAL. */
    public boolean method_23665() {
        return this != field_5811 && this != field_5814;
    }

    /** shouldSwingHand: SUCCESS and SUCCESS_NO_ITEM_USED. */
    public boolean method_23666() {
        return this == field_5812 || this == field_52422;
    }
}
