/*
 * Holds one offset for each of six named bones (two items, two arms, torso, head); each offset is
 * three angles (pitch, yaw, roll) and three offsets (x, y, z). Bones are reached by their string
 * key through boneOf and withBone, and those keys also name the codec fields, so data files and
 * code share one vocabulary. Missing codec fields and null constructor arguments both become
 * BoneOffset.NONE, so no component is ever null. signature walks BONES in order to build a compact
 * string that differs whenever any bone value differs.
 */
package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.jalvoto.combat_styles.custom.Customs;

public record PoseTuning(BoneOffset rightItem, BoneOffset leftItem, BoneOffset rightArm, BoneOffset leftArm, BoneOffset torso, BoneOffset head) {
    /**
     * Every bone is zero, so isEmpty is true and signature returns "".
     */
    public static final PoseTuning NONE = new PoseTuning(BoneOffset.NONE, BoneOffset.NONE, BoneOffset.NONE, BoneOffset.NONE, BoneOffset.NONE, BoneOffset.NONE);

    public static final String BONE_RIGHT_ITEM = "right_item";
    public static final String BONE_LEFT_ITEM = "left_item";
    public static final String BONE_RIGHT_ARM = "right_arm";
    public static final String BONE_LEFT_ARM = "left_arm";
    public static final String BONE_TORSO = "torso";
    public static final String BONE_HEAD = "head";

    /**
     * Fixed bone order that signature follows; reordering it changes every signature string
     * produced.
     */
    public static final List<String> BONES = List.of(
            BONE_RIGHT_ITEM, BONE_LEFT_ITEM, BONE_RIGHT_ARM, BONE_LEFT_ARM, BONE_TORSO, BONE_HEAD
    );

    /**
     * Each bone key is optional and decodes to BoneOffset.NONE when absent, so an empty object
     * decodes to a tuning equal to NONE.
     */
    public static final Codec<PoseTuning> CODEC = Customs.wrap(
            PoseTuning.class,
            RecordCodecBuilder.create(instance -> instance.group(
                    BoneOffset.CODEC.optionalFieldOf(BONE_RIGHT_ITEM, BoneOffset.NONE).forGetter(PoseTuning::rightItem),
                    BoneOffset.CODEC.optionalFieldOf(BONE_LEFT_ITEM, BoneOffset.NONE).forGetter(PoseTuning::leftItem),
                    BoneOffset.CODEC.optionalFieldOf(BONE_RIGHT_ARM, BoneOffset.NONE).forGetter(PoseTuning::rightArm),
                    BoneOffset.CODEC.optionalFieldOf(BONE_LEFT_ARM, BoneOffset.NONE).forGetter(PoseTuning::leftArm),
                    BoneOffset.CODEC.optionalFieldOf(BONE_TORSO, BoneOffset.NONE).forGetter(PoseTuning::torso),
                    BoneOffset.CODEC.optionalFieldOf(BONE_HEAD, BoneOffset.NONE).forGetter(PoseTuning::head)
            ).apply(instance, PoseTuning::new))
    );

    /**
     * Replaces null bones with NONE so that isEmpty, boneOf and signature can dereference every
     * component without null checks.
     */
    public PoseTuning {
        rightItem = rightItem == null ? BoneOffset.NONE : rightItem;
        leftItem = leftItem == null ? BoneOffset.NONE : leftItem;
        rightArm = rightArm == null ? BoneOffset.NONE : rightArm;
        leftArm = leftArm == null ? BoneOffset.NONE : leftArm;
        torso = torso == null ? BoneOffset.NONE : torso;
        head = head == null ? BoneOffset.NONE : head;
    }

    public boolean isEmpty() {
        return rightItem.isEmpty() && leftItem.isEmpty() && rightArm.isEmpty() && leftArm.isEmpty() && torso.isEmpty() && head.isEmpty();
    }

    /**
     * Unknown keys return NONE instead of failing, so a misspelt bone reads as an unposed bone.
     */
    public BoneOffset boneOf(String bone) {
        return switch (bone) {
            case BONE_RIGHT_ITEM -> rightItem;
            case BONE_LEFT_ITEM -> leftItem;
            case BONE_RIGHT_ARM -> rightArm;
            case BONE_LEFT_ARM -> leftArm;
            case BONE_TORSO -> torso;
            case BONE_HEAD -> head;
            default -> BoneOffset.NONE;
        };
    }

    /**
     * Returns a new tuning with one bone replaced; an unknown key returns this unchanged, and a
     * null offset becomes NONE through the constructor.
     */
    public PoseTuning withBone(String bone, BoneOffset offset) {
        return switch (bone) {
            case BONE_RIGHT_ITEM -> new PoseTuning(offset, leftItem, rightArm, leftArm, torso, head);
            case BONE_LEFT_ITEM -> new PoseTuning(rightItem, offset, rightArm, leftArm, torso, head);
            case BONE_RIGHT_ARM -> new PoseTuning(rightItem, leftItem, offset, leftArm, torso, head);
            case BONE_LEFT_ARM -> new PoseTuning(rightItem, leftItem, rightArm, offset, torso, head);
            case BONE_TORSO -> new PoseTuning(rightItem, leftItem, rightArm, leftArm, offset, head);
            case BONE_HEAD -> new PoseTuning(rightItem, leftItem, rightArm, leftArm, torso, offset);
            default -> this;
        };
    }

    /**
     * Empty tunings give "" rather than "p______", so every unposed tuning shares one key.
     * Example: only head with pitch 10 gives "p" + five "_" + "b10.0_0.0_0.0_0.0_0.0_0.0".
     */
    public String signature() {
        if (isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder("p");
        for (String bone : BONES) {
            builder.append(boneOf(bone).signature());
        }
        return builder.toString();
    }

    public record BoneOffset(float pitch, float yaw, float roll, float x, float y, float z) {
        /**
         * Bounds used only by clamped; construction and decoding do not apply them.
         */
        public static final float ANGLE_LIMIT = 180.0f;
        public static final float OFFSET_LIMIT = 300.0f;

        public static final BoneOffset NONE = new BoneOffset(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);

        public static final Codec<BoneOffset> CODEC = Customs.wrap(
                BoneOffset.class,
                RecordCodecBuilder.create(instance -> instance.group(
                        Codec.FLOAT.optionalFieldOf("pitch", 0.0f).forGetter(BoneOffset::pitch),
                        Codec.FLOAT.optionalFieldOf("yaw", 0.0f).forGetter(BoneOffset::yaw),
                        Codec.FLOAT.optionalFieldOf("roll", 0.0f).forGetter(BoneOffset::roll),
                        Codec.FLOAT.optionalFieldOf("x", 0.0f).forGetter(BoneOffset::x),
                        Codec.FLOAT.optionalFieldOf("y", 0.0f).forGetter(BoneOffset::y),
                        Codec.FLOAT.optionalFieldOf("z", 0.0f).forGetter(BoneOffset::z)
                ).apply(instance, BoneOffset::new))
        );

        /**
         * Uses ==, so -0.0f counts as zero while NaN in any field makes the offset non-empty.
         */
        public boolean isEmpty() {
            return pitch == 0.0f && yaw == 0.0f && roll == 0.0f && x == 0.0f && y == 0.0f && z == 0.0f;
        }

        /**
         * Returns a copy with each angle limited to ±180 and each offset to ±300; for example, yaw
         * 270 becomes 180 and x -500 becomes -300.
         */
        public BoneOffset clamped() {
            return new BoneOffset(
                    Math.clamp(pitch, -ANGLE_LIMIT, ANGLE_LIMIT),
                    Math.clamp(yaw, -ANGLE_LIMIT, ANGLE_LIMIT),
                    Math.clamp(roll, -ANGLE_LIMIT, ANGLE_LIMIT),
                    Math.clamp(x, -OFFSET_LIMIT, OFFSET_LIMIT),
                    Math.clamp(y, -OFFSET_LIMIT, OFFSET_LIMIT),
                    Math.clamp(z, -OFFSET_LIMIT, OFFSET_LIMIT)
            );
        }

        /**
         * An empty bone writes a single "_", so each bone always adds one segment, and the "b"
         * prefix keeps a posed bone distinct from an empty one.
         */
        public String signature() {
            return isEmpty() ? "_" : "b" + pitch + "_" + yaw + "_" + roll + "_" + x + "_" + y + "_" + z;
        }
    }
}
