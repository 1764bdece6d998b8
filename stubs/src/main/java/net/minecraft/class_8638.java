// Stand-in for Minecraft's WitherStatusEffect (class_8638); not Mojang's code.
package net.minecraft;

/** Deals one point of wither damage per pulse. */
public class class_8638 extends class_1291 {
    protected class_8638(class_4081 category) {
        super(category);
    }

    @Override
    public boolean canApplyUpdateEffect(int duration, int amplifier) {
        return pulses(40, duration, amplifier);
    }

    @Override
    public boolean method_5572(class_1309 entity, int amplifier) {
        entity.method_5643(entity.method_48923().wither(), 1.0F);
        return true;
    }
}
