// Stand-in for Minecraft's AbstractPiglinEntity (class_5418); not Mojang's code.
package net.minecraft;

import java.util.List;
import java.util.UUID;

/** Piglins and piglin brutes: brain-driven hostile mobs that remember whom they are angry at. */
public abstract class class_5418 extends class_1588 {
    private boolean immuneToZombification;

    protected class_5418(class_1299<? extends class_5418> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected class_4095<?> createBrain() {
        return new class_4095<class_5418>(List.of(class_4140.field_22355, class_4140.field_18445, class_4140.field_22333));
    }

    public void method_30240(boolean immune) {
        // The flag is only stored here; in Minecraft a piglin turns into a zombified piglin after
        // some time outside a piglin-safe dimension unless this is set.
        this.immuneToZombification = immune;
    }

    /** The entity this piglin is angry at, if it is in the same server world. */
    java.util.Optional<class_1309> angryAtEntity() {
        java.util.Optional<UUID> angryAt = brain.method_18904(class_4140.field_22333);
        if (angryAt.isEmpty() || !(method_37908() instanceof class_3218 world)) return java.util.Optional.empty();
        return world.method_14190(angryAt.get()) instanceof class_1309 living && living.method_5805()
                ? java.util.Optional.of(living) : java.util.Optional.empty();
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        boolean hurt = super.method_5643(source, amount);
        if (hurt && source.method_5529() instanceof class_1309 attacker && attacker != this) {
            brain.method_18878(class_4140.field_22333, attacker.method_5667());
        }
        return hurt;
    }
}
