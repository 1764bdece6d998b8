// Stand-in for Minecraft's HoglinEntity (class_4760); not Mojang's code.
package net.minecraft;

import java.util.List;

/** A hoglin: a brain-driven hostile animal that charges the nearest player. */
public class class_4760 extends class_1429 implements class_1569 {
    private boolean immuneToZombification;

    public class_4760(class_1299<? extends class_4760> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected class_4095<?> createBrain() {
        return new class_4095<class_4760>(List.of(class_4140.field_22355, class_4140.field_18445));
    }

    @Override
    protected void initGoals() {
        // Uses a melee goal, while Minecraft's hoglin adds no goals and fights through brain
        // tasks.
        field_6201.method_6277(2, new class_1366(this, 1.0, false));
    }

    @Override
    protected void mobTick() {
        super.mobTick();
        updateBrainTarget(() -> class_4835.method_24684(this));
    }

    public void method_26948(boolean immune) {
        this.immuneToZombification = immune;
    }
}
