// Stand-in for Minecraft's CatEntity (class_1451); not Mojang's code.
package net.minecraft;

import java.util.EnumSet;

/** A cat: a tameable animal that sleeps beside its owner and leaves a gift in the morning. */
public class class_1451 extends class_1321 {
    public class_1451(class_1299<? extends class_1451> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void initGoals() {
        super.initGoals();
        field_6201.method_6277(5, new class_3699(this));
    }

    /** While the owner sleeps the cat lies by them; when they wake it drops a gift. */
    static class class_3699 extends class_1352 {
        private final class_1451 field_16297;
        private boolean wasSleeping;

        public class_3699(class_1451 cat) {
            this.field_16297 = cat;
            method_6265(EnumSet.of(class_4134.field_18405));
        }

        private boolean ownerSleeping() {
            return field_16297.method_35057() instanceof class_1657 owner && owner.isSleeping();
        }

        @Override
        public boolean method_6264() {
            return field_16297.isTamed() && !field_16297.method_24345() && ownerSleeping();
        }

        @Override
        public void method_6269() {
            wasSleeping = true;
        }

        @Override
        public boolean method_6266() {
            return field_16297.isTamed() && ownerSleeping();
        }

        @Override
        public void method_6270() {
            if (wasSleeping && !ownerSleeping()) method_16097();
            wasSleeping = false;
        }

        private void method_16097() {
            class_1297 owner = field_16297.method_35057();
            if (owner == null) return;
            // This always drops the same single item beside the cat. Minecraft picks morning gifts
            // from a loot table and does not drop one on every wake-up.
            field_16297.method_5699(new class_1799(class_1802.field_8407), 0.0F);
        }
    }
}
