// Stand-in for Minecraft's HostileEntity (class_1588); not Mojang's code.
package net.minecraft;

/** A hostile mob: it attacks its target in melee and otherwise wanders. */
public class class_1588 extends class_1314 implements class_1569 {
    public class_1588(class_1299<? extends class_1588> type, class_1937 world) {
        super(type, world);
    }

    public static class_5132.class_5133 createHostileAttributes() {
        return createMobAttributes().add(class_5134.field_23721);
    }

    @Override
    protected void initGoals() {
        // This stub registers a melee-attack goal and a wandering goal for every hostile mob,
        // whereas Minecraft's HostileEntity registers no goals of its own.
        field_6201.method_6277(2, new class_1366(this, 1.0, false));
        field_6201.method_6277(7, new class_1379(this, 1.0));
    }
}
