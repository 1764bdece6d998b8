// Stand-in for Minecraft's ZoglinEntity (class_5136); not Mojang's code.
package net.minecraft;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

/** A zoglin: a brain-driven hostile mob that attacks any living thing nearby except zoglins. */
public class class_5136 extends class_1588 {
    private static final double SIGHT = 16.0;

    public class_5136(class_1299<? extends class_5136> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected class_4095<?> createBrain() {
        return new class_4095<class_5136>(List.of(class_4140.field_22355, class_4140.field_18445));
    }

    @Override
    protected void initGoals() {
        field_6201.method_6277(2, new class_1366(this, 1.0, false));
    }

    private Optional<? extends class_1309> method_26934() {
        class_238 area = method_5829().method_1014(SIGHT);
        // Creepers pass this filter here, while Minecraft's zoglin leaves creepers alone as well
        // as other zoglins.
        return method_37908().method_8390(class_1309.class, area,
                        living -> !(living instanceof class_5136) && class_4051.field_18092.test(this, living))
                .stream().min(Comparator.comparingDouble(this::method_5858));
    }

    @Override
    protected void mobTick() {
        super.mobTick();
        updateBrainTarget(this::method_26934);
    }
}
