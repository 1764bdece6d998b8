// Stand-in for Minecraft's PiglinEntity (class_4836); not Mojang's code.
package net.minecraft;

/** A piglin: picks its target through {@link class_4838} and fights in melee. */
public class class_4836 extends class_5418 implements class_3745 {
    public class_4836(class_1299<? extends class_4836> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void initGoals() {
        // Uses a goal here, while Minecraft's piglin fights through its brain, crossbow included.
        field_6201.method_6277(2, new class_1366(this, 1.0, false));
    }

    @Override
    protected void mobTick() {
        super.mobTick();
        updateBrainTarget(() -> class_4838.method_24777(this));
    }
}
