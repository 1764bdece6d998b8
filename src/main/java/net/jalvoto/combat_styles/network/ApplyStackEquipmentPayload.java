/*
 * Reports a change to the held stack's equipment definition: a present definition applies it, and
 * an empty Optional clears it. STREAM_CODEC wraps EquipmentDefinition.STREAM_CODEC in an optional
 * codec and maps it onto the record. The two factories build either case.
 */
package net.jalvoto.combat_styles.network;

import java.util.Optional;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.equipment.EquipmentDefinition;

/**
 * The held stack's equipment definition changed. An empty optional clears it.
 */
public record ApplyStackEquipmentPayload(Optional<EquipmentDefinition> definition)
        implements class_8710 {

    public static final class_8710.class_9154<ApplyStackEquipmentPayload> TYPE = new class_8710.class_9154<>(CombatStyles.id("apply_stack_equipment"));

    public static final class_9139<class_9129, ApplyStackEquipmentPayload> STREAM_CODEC =
            class_9135.method_56382(EquipmentDefinition.STREAM_CODEC)
                    .method_56432(ApplyStackEquipmentPayload::new, ApplyStackEquipmentPayload::definition)
                    .method_56430();

    /**
     * Wraps the definition with Optional.ofNullable, so applying(null) gives the same empty
     * payload as clearing().
     */
    public static ApplyStackEquipmentPayload applying(EquipmentDefinition definition) {
        return new ApplyStackEquipmentPayload(Optional.ofNullable(definition));
    }

    public static ApplyStackEquipmentPayload clearing() {
        return new ApplyStackEquipmentPayload(Optional.empty());
    }

    @Override
    public class_8710.class_9154<ApplyStackEquipmentPayload> method_56479() {
        return TYPE;
    }
}
