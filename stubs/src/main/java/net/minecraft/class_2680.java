// Stand-in for Minecraft's BlockState (class_2680); not Mojang's code.
package net.minecraft;

public class class_2680 extends class_4970.class_4971 {
    /**
     * AIR and STONE exist only in this stub; Minecraft takes states from Blocks.
     */
    public static final class_2680 AIR = new class_2680(class_2960.method_60655("minecraft", "air"), false);
    public static final class_2680 STONE = new class_2680(class_2960.method_60655("minecraft", "stone"), true);

    public class_2680(class_2960 block, boolean solid) {
        super(block, solid);
    }
}
