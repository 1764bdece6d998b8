/*
 * Describes a pose change for the item in one equipment slot, as four fields: the slot, the pose,
 * the layer flag and the remove flag. STREAM_CODEC writes these four in that order and rebuilds
 * the record through its constructor in the same order. The slot is sent as its enum ordinal. The
 * pose is sent as a JSON string through POSE_CODEC.
 */
package net.jalvoto.combat_styles.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.class_1304;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.equipment.StackPose;

/**
 * Applies (or removes) a pose on the item in {@code slot}. {@code equipmentLayer}
 * chooses the equipment layer the pose is routed to.
 *
 * <p>The pose travels as JSON text; an unreadable pose decodes to {@link StackPose#NONE}.</p>
 */
public record ApplyPosePayload(
        class_1304 slot,
        StackPose pose,
        boolean equipmentLayer,
        boolean remove
) implements class_8710 {

    public static final class_8710.class_9154<ApplyPosePayload> TYPE = new class_8710.class_9154<>(CombatStyles.id("apply_pose"));

    /**
     * Decoding parses the string as JSON and runs StackPose.CODEC over it. JSON that parses but
     * fails the codec yields StackPose.NONE instead of an error. Encoding writes the codec's JSON
     * output as text, and writes "{}" when the pose fails to encode.
     */
    private static final class_9139<class_9129, StackPose> POSE_CODEC =
            class_9135.field_48554.method_56432(
                    json -> StackPose.CODEC.parse(JsonOps.INSTANCE,
                                    JsonParser.parseString(json))
                            .result().orElse(StackPose.NONE),
                    pose -> StackPose.CODEC.encodeStart(JsonOps.INSTANCE, pose)
                            .result().map(JsonElement::toString).orElse("{}")
            ).method_56430();

    /**
     * The slot travels as class_1304's ordinal and is looked up again with values()[ordinal], so
     * both sides need the same enum order.
     */
    public static final class_9139<class_9129, ApplyPosePayload> STREAM_CODEC = class_9139.method_56905(
            class_9135.field_48550.method_56430()
                    .method_56432(ordinal -> class_1304.values()[ordinal], Enum::ordinal), ApplyPosePayload::slot,
            POSE_CODEC, ApplyPosePayload::pose,
            class_9135.field_48547.method_56430(), ApplyPosePayload::equipmentLayer,
            class_9135.field_48547.method_56430(), ApplyPosePayload::remove,
            ApplyPosePayload::new
    );

    @Override
    public class_8710.class_9154<ApplyPosePayload> method_56479() {
        return TYPE;
    }
}
