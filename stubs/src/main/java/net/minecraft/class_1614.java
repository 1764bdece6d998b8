// Stand-in for Minecraft's SilverfishEntity (class_1614); not Mojang's code.
package net.minecraft;

/** A silverfish: a small hostile mob that wanders about when it has nothing to chase. */
public class class_1614 extends class_1588 {
    public class_1614(class_1299<? extends class_1614> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void initGoals() {
        field_6201.method_6277(4, new class_1366(this, 1.0, false));
        field_6201.method_6277(5, new class_1615(this));
    }

    /** Wandering that stays off while the silverfish has a target. */
    static class class_1615 extends class_1379 {
        public class_1615(class_1614 silverfish) {
            super(silverfish, 1.0);
        }

        @Override
        public boolean method_6264() {
            // This goal only wanders, whereas Minecraft's silverfish wander goal can also hide the
            // silverfish inside stone blocks.
            return field_6566.method_5968() == null && super.method_6264();
        }
    }
}
