// Stand-in for Minecraft's PoisonStatusEffect (class_8635); not Mojang's code.
package net.minecraft;

/** Deals one point of magic damage per pulse while the victim has more than one health. */
public class class_8635 extends class_1291 {
    protected class_8635(class_4081 category) {
        super(category);
    }

    @Override
    public boolean canApplyUpdateEffect(int duration, int amplifier) {
        return pulses(25, duration, amplifier);
    }

    @Override
    public boolean method_5572(class_1309 entity, int amplifier) {
        if (entity.method_6032() > 1.0F) {
            entity.method_5643(entity.method_48923().method_48831(), 1.0F);
        }
        return true;
    }
}
