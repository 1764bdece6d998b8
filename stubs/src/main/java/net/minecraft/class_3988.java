// Stand-in for Minecraft's MerchantEntity (class_3988); not Mojang's code.
package net.minecraft;

/** A trading mob; it wanders and has no trades here. */
public class class_3988 extends class_1314 {
    /**
     * This class is concrete here, while Minecraft's class is abstract.
     */
    public class_3988(class_1299<? extends class_3988> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void initGoals() {
        field_6201.method_6277(8, new class_1379(this, 0.6));
    }
}
