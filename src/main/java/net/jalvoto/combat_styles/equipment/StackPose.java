package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.jalvoto.combat_styles.custom.Customs;

/**
 * <p>Declares the pose shown for a piece, with an optional off-hand pose and
 * {@link PoseTuning tuning}.</p>
 *
 * @param pose         the pose
 * @param offHandPose  the off-hand pose
 * @param tuning       pose tuning
 */
public record StackPose(Optional<String> pose, Optional<String> offHandPose, PoseTuning tuning) {
    /**
     * Both poses absent and no tuning, so isEmpty is true.
     */
    public static final StackPose NONE = new StackPose(Optional.empty(), Optional.empty(), PoseTuning.NONE);

    /**
     * A missing key decodes to Optional.empty, not null.
     */
    public static final Codec<StackPose> CODEC = Customs.wrap(StackPose.class, RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("pose").forGetter(StackPose::pose),
            Codec.STRING.optionalFieldOf("off_hand_pose").forGetter(StackPose::offHandPose),
            PoseTuning.CODEC.optionalFieldOf("tuning", PoseTuning.NONE).forGetter(StackPose::tuning))
            .apply(instance, StackPose::new)));

    /**
     * Only tuning is normalized; pose and offHandPose are expected as non-null Optionals, since
     * isEmpty calls them directly.
     */
    public StackPose {
        tuning = tuning == null ? PoseTuning.NONE : tuning;
    }

    /**
     * A present but blank pose string still counts as set.
     */
    public boolean isEmpty() {
        return pose.isEmpty() && offHandPose.isEmpty() && tuning.isEmpty();
    }
}
