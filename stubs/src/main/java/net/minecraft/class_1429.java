// Stand-in for Minecraft's AnimalEntity (class_1429); not Mojang's code.
package net.minecraft;

/** An animal: wanders, and can be put in love and bred with another of its kind. */
public class class_1429 extends class_1314 {
    private int loveTicks;

    public class_1429(class_1299<? extends class_1429> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void initGoals() {
        field_6201.method_6277(2, new class_1366(this, 1.0, false));
        field_6201.method_6277(6, new class_1379(this, 1.0));
    }

    public boolean isInLove() {
        return loveTicks > 0;
    }

    public boolean method_6482() {
        return loveTicks <= 0;
    }

    public boolean method_6474(class_1429 other) {
        if (other == this || other.getClass() != getClass()) return false;
        return isInLove() && other.isInLove();
    }

    @Override
    protected void mobTick() {
        super.mobTick();
        // Love counts down here whatever the animal's age. Minecraft clears it for animals with a
        // nonzero breeding age and counts it down during movement ticks while showing heart
        // particles.
        if (loveTicks > 0) loveTicks--;
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10569("InLove", loveTicks);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("InLove")) loveTicks = nbt.method_10550("InLove");
    }
}
