// Stand-in for Minecraft's ZombieEntity (class_1642); not Mojang's code.
package net.minecraft;

/** A zombie: a hostile mob that can be allowed to break doors. */
public class class_1642 extends class_1588 {
    private boolean canBreakDoors;

    public class_1642(class_1299<? extends class_1642> type, class_1937 world) {
        super(type, world);
    }

    public void method_7201(boolean canBreakDoors) {
        // Only the flag is stored here, whereas Minecraft's zombie also adds or removes its
        // door-breaking goal when this is set.
        this.canBreakDoors = canBreakDoors;
    }

    /** A zombie's kill is handled like any mob's; there are no villagers to convert here. */
    @Override
    public boolean method_5874(class_3218 world, class_1309 other) {
        return super.method_5874(world, other);
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556("CanBreakDoors", canBreakDoors);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("CanBreakDoors")) canBreakDoors = nbt.method_10577("CanBreakDoors");
    }
}
