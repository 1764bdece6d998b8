package net.jalvoto.combat_styles.equipment;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.component.ModComponents;

/**
 * Two poses can apply to one held item:
 * <ol>
 *   <li>a per-item draft on {@link ModComponents#STACK_POSE}, authored on one item at a time,</li>
 *   <li>the equipment layer: a pose stored on {@link ModComponents#EQUIPMENT_POSE}, else the one
 *       nominated by the matching equipment definition.</li>
 * </ol>
 * This class is the reader that consults both; the draft wins over the equipment layer.
 * <p>
 * Better Combat resolves {@code pose} and {@code off_hand_pose} from the held stack's
 * {@link WeaponAttributes}, so substituting them here changes what the held item plays as
 * while every other attribute passes through untouched.
 */
public final class EquipmentPoses {
    private EquipmentPoses() {
    }

    /** Reads only the per-item draft. */
    public static StackPose stackPoseOf(class_1799 stack) {
        // A null or empty stack never carries a draft.
        if (stack == null || stack.method_7960()) return StackPose.NONE;
        StackPose stored = stack.method_57824(ModComponents.STACK_POSE.get());
        return stored != null ? stored : StackPose.NONE;
    }

    /**
     * Reads only the equipment layer: a pose stored on the stack, else whatever the definition
     * that matches it nominates.
     */
    public static StackPose equipmentPoseOf(class_1799 stack) {
        if (stack == null || stack.method_7960()) return StackPose.NONE;
        StackPose stored = stack.method_57824(ModComponents.EQUIPMENT_POSE.get());
        if (stored != null) return stored;
        // Skips the provider lookup entirely while no definitions exist.
        if (EquipmentRegistry.isEmpty()) return StackPose.NONE;
        EquipmentDefinition definition = EquipmentProviders.definitionFor(stack);
        // A matching definition that does not define a pose yields NONE.
        return definition != null && definition.definesPose()
                ? new StackPose(definition.pose(), definition.offHandPose(), definition.poseTuning())
                : StackPose.NONE;
    }

    /** Writes the equipment layer — or clears it, given null. */
    public static void storeEquipment(class_1799 stack, StackPose pose) {
        if (stack == null || stack.method_7960()) return;
        if (pose == null) stack.method_57381(ModComponents.EQUIPMENT_POSE.get());
        else stack.method_57379(ModComponents.EQUIPMENT_POSE.get(), pose);
    }

    /**
     * The pose pair in force on a held stack — draft over equipment layer, field by field, so a
     * draft that sets only the main hand leaves the off-hand to the equipment layer.
     */
    public static StackPose poseOf(class_1799 stack) {
        StackPose stackPose = stackPoseOf(stack);
        StackPose equipmentPose = equipmentPoseOf(stack);
        // Field-by-field merge. A draft with main hand "x" and no off-hand, over an equipment
        // layer "y"/"z", gives "x"/"z".
        if (equipmentPose.isEmpty()) return stackPose;
        if (stackPose.isEmpty()) return equipmentPose;
        return new StackPose(
                stackPose.pose().or(equipmentPose::pose),
                stackPose.offHandPose().or(equipmentPose::offHandPose),
                // A draft with any tuning owns all of it; otherwise the equipment tuning applies.
                stackPose.tuning().isEmpty() ? equipmentPose.tuning() : stackPose.tuning());
    }

    /** Writes the draft layer — or clears it, given null. */
    public static void store(class_1799 stack, StackPose pose) {
        if (stack == null || stack.method_7960()) return;
        if (pose == null) stack.method_57381(ModComponents.STACK_POSE.get());
        else stack.method_57379(ModComponents.STACK_POSE.get(), pose);
    }

    /** The pose tuning in force on a stack. */
    public static PoseTuning tuningFor(class_1799 stack) {
        return poseOf(stack).tuning();
    }

    /**
     * Returns {@code attributes} with its poses substituted from the pose in force on the stack.
     * Null input and an unchanged pose both pass the original instance through.
     */
    public static WeaponAttributes applyTo(WeaponAttributes attributes, class_1799 stack) {
        if (attributes == null) return attributes;
        StackPose resolved = poseOf(stack);
        if (resolved.isEmpty()) return attributes;

        // Any hand the resolved pose leaves unset keeps the attribute's own value.
        String pose = resolved.pose().orElse(attributes.pose());
        String offHandPose = resolved.offHandPose().orElse(attributes.offHandPose());
        // When neither pose changes, the original instance is returned and no new WeaponAttributes
        // is built.
        if (equalPose(pose, attributes.pose()) && equalPose(offHandPose, attributes.offHandPose())) {
            return attributes;
        }
        // Rebuilt in full so every non-pose field carries forward unchanged.
        return new WeaponAttributes(attributes.attackRange(), attributes.rangeBonus(),
                pose, offHandPose, attributes.two_handed(), attributes.category(),
                attributes.attacks(), attributes.trailAppearance());
    }

    /** Null-safe equality, with null meaning "no pose". */
    private static boolean equalPose(String one, String other) {
        // Two nulls are equal; null and "" are not.
        return one == null ? other == null : one.equals(other);
    }
}
