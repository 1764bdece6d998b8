// Stand-in for Minecraft's ItemEntity (class_1542); not Mojang's code.
package net.minecraft;

/** A dropped item stack lying in the world; it despawns after five minutes. */
public class class_1542 extends class_1297 {
    private static final int DESPAWN_AGE = 6000;

    private class_1799 stack = class_1799.field_8037;
    private int itemAge;
    private int pickupDelay;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
    }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.ITEM, world);
        method_5814(x, y, z);
        method_36456(random.method_43057() * 360.0F);
        method_18800(random.method_43058() * 0.2 - 0.1, 0.2, random.method_43058() * 0.2 - 0.1);
        this.stack = stack;
        this.pickupDelay = 10;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    @Override
    public boolean method_5732() {
        return false;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (pickupDelay > 0) pickupDelay--;
        move(method_18798());
        // There is no gravity here, and every axis is damped by 0.6 each tick. Minecraft applies
        // gravity, ground friction and air drag, and also merges nearby item stacks.
        method_18799(method_18798().method_1021(0.6).method_1027() < 1.0E-6 ? class_243.field_1353 : method_18798().method_1021(0.6));
        if (!method_37908().method_8608() && (++itemAge >= DESPAWN_AGE || stack.method_7960())) method_31472();
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10575("Age", (short) itemAge);
        nbt.method_10575("PickupDelay", (short) pickupDelay);
        if (!stack.method_7960()) nbt.method_10566("Item", stack.method_57358(method_37908().method_30349()));
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        itemAge = nbt.method_10568("Age");
        if (nbt.method_10545("PickupDelay")) pickupDelay = nbt.method_10568("PickupDelay");
        if (nbt.method_10545("Item")) {
            stack = class_1799.method_57360(method_37908().method_30349(), nbt.method_10580("Item")).orElse(class_1799.field_8037);
        }
        if (stack.method_7960()) method_31472();
    }
}
