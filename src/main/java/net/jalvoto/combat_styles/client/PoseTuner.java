package net.jalvoto.combat_styles.client;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.equipment.PoseTuning;

/**
 * Shifts an animation's bone tracks by a per-bone offset, baking the result
 * into a cached copy of the animation.
 */
public final class PoseTuner {

    /** Offsets are given in pixels; the model lives in blocks. */
    private static final float PIXELS_PER_BLOCK = 16f;

    /**
     * Once this many entries exist, the whole cache is dropped rather than evicting one.
     */
    private static final int CACHE_LIMIT = 64;

    /** Tuned copies, keyed by the source animation and the tuning's signature. */
    private static final Map<String, KeyframeAnimation> CACHE = new HashMap<>();

    private PoseTuner() {}

    /** {@code animation} warped by {@code tuning}, the original when there is nothing to warp. */
    public static KeyframeAnimation tuned(KeyframeAnimation animation, PoseTuning tuning) {
        if (animation == null || tuning == null || tuning.isEmpty()) {
            return animation;
        }

        // The same animation under two equal signatures shares one entry.
        String key = animation.getUuid() + tuning.signature();
        KeyframeAnimation cached = CACHE.get(key);
        if (cached != null) {
            return cached;
        }

        try {
            KeyframeAnimation.AnimationBuilder copy = animation.mutableCopy();
            applyTo(copy, tuning);
            // A name-based UUID from the same key, so rebuilding the same tuning gives the same
            // id.
            copy.uuid = UUID.nameUUIDFromBytes(
                    (animation.getUuid() + tuning.signature()).getBytes(StandardCharsets.UTF_8));
            KeyframeAnimation built = copy.build();

            if (CACHE.size() >= CACHE_LIMIT) {
                // Everything is rebuilt on demand after a clear.
                CACHE.clear();
            }
            CACHE.put(key, built);
            return built;
        } catch (Throwable throwable) {
            // Fall back to the untuned animation.
            CombatStyles.LOGGER.warn("Pose tuning failed", throwable);
            // Failures are never cached, so a failing tuning is retried on every call.
            return animation;
        }
    }

    /** Warps the builder's own bones in place. */
    public static void applyTo(KeyframeAnimation.AnimationBuilder copy, PoseTuning tuning) {
        if (copy == null || tuning == null || tuning.isEmpty()) {
            return;
        }
        bend(copy.rightItem, tuning.rightItem());
        bend(copy.leftItem, tuning.leftItem());
        bend(copy.rightArm, tuning.rightArm());
        bend(copy.leftArm, tuning.leftArm());
        bend(copy.torso, tuning.torso());
        bend(copy.head, tuning.head());
    }

    private static void bend(KeyframeAnimation.StateCollection bone, PoseTuning.BoneOffset offset) {
        if (bone == null || offset == null || offset.isEmpty()) {
            return;
        }
        PoseTuning.BoneOffset clamped = offset.clamped();
        // Rotations are given in degrees and stored in radians.
        shift(bone.pitch, clamped.pitch() * 0.017453292F);
        shift(bone.yaw, clamped.yaw() * 0.017453292F);
        shift(bone.roll, clamped.roll() * 0.017453292F);
        shift(bone.x, clamped.x() / PIXELS_PER_BLOCK);
        shift(bone.y, clamped.y() / PIXELS_PER_BLOCK);
        shift(bone.z, clamped.z() / PIXELS_PER_BLOCK);
    }

    /** One axis, adding a frame at the default value when the axis has none. */
    private static void shift(KeyframeAnimation.StateCollection.State axis, float amount) {
        if (axis == null || amount == 0f) {
            return;
        }
        if (axis.getKeyFrames().isEmpty()) {
            // An axis with no frames gets a single frame at tick 0, holding the default value plus
            // the offset.
            axis.addKeyFrame(0, axis.defaultValue + amount, Ease.INOUTSINE);
            axis.setEnabled(true);
            return;
        }
        for (int index = 0; index < axis.getKeyFrames().size(); index++) {
            KeyframeAnimation.KeyFrame frame = axis.getKeyFrames().get(index);
            // Frames are replaced in place, keeping their tick. A frame with no ease is given
            // INOUTSINE.
            axis.replace(new KeyframeAnimation.KeyFrame(frame.tick, frame.value + amount,
                    frame.ease == null ? Ease.INOUTSINE : frame.ease), index);
        }
        // Set in both branches, so a shifted axis is always left enabled.
        axis.setEnabled(true);
    }

}
