package net.jalvoto.combat_styles.style;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.jalvoto.combat_styles.custom.Customs;

/**
 * A hitbox moved and turned away from where the swing would otherwise place it.
 *
 * <p>Translation axes are relative to the player's yaw rather than the world; rotation angles are
 * in degrees, added to the player's view. An offset of zero leaves the swing untouched.</p>
 */
public record HitboxOffset(
        float forward,
        float up,
        float right,
        float yaw,
        float pitch,
        float roll
) {
    /** Largest translation on any axis; {@link #clamped()} limits to it. */
    public static final float LIMIT = 32.0F;

    /** Largest rotation on any axis, in degrees; {@link #clamped()} limits to it. */
    public static final float ANGLE_LIMIT = 180.0F;

    /** No offset at all: the swing goes wherever it always went. */
    public static final HitboxOffset NONE = new HitboxOffset(0, 0, 0, 0, 0, 0);

    /** Translation-only convenience: front / up / right without rotation. */
    public HitboxOffset(float forward, float up, float right) {
        // Rotation is zero, so this offset only shifts the box.
        this(forward, up, right, 0, 0, 0);
    }

    /**
     * Every field defaults to 0, so an empty object decodes to the same values as NONE.
     */
    public static final Codec<HitboxOffset> CODEC = Customs.wrap(HitboxOffset.class, RecordCodecBuilder.create(instance -> instance.group(
            Codec.FLOAT.optionalFieldOf("forward", 0.0F).forGetter(HitboxOffset::forward),
            Codec.FLOAT.optionalFieldOf("up", 0.0F).forGetter(HitboxOffset::up),
            Codec.FLOAT.optionalFieldOf("right", 0.0F).forGetter(HitboxOffset::right),
            Codec.FLOAT.optionalFieldOf("yaw", 0.0F).forGetter(HitboxOffset::yaw),
            Codec.FLOAT.optionalFieldOf("pitch", 0.0F).forGetter(HitboxOffset::pitch),
            Codec.FLOAT.optionalFieldOf("roll", 0.0F).forGetter(HitboxOffset::roll)
    ).apply(instance, HitboxOffset::new)));

    /** True when the offset neither moves nor turns anything. */
    public boolean isEmpty() {
        // Tests raw, unclamped values for exact zero; -0.0F counts as zero.
        return forward == 0.0F && up == 0.0F && right == 0.0F && !rotates();
    }

    /** True when this offset asks the swing's box to turn, not just shift. */
    public boolean rotates() {
        return yaw != 0.0F || pitch != 0.0F || roll != 0.0F;
    }

    /**
     * Whether this offset turns the swing's whole box rather than only shifting it; the same as
     * {@link #rotates()}.
     */
    public boolean reorients() {
        return rotates();
    }

    /**
     * The same offset with translation clamped to {@link #LIMIT} and rotation to {@link #ANGLE_LIMIT}.
     */
    public HitboxOffset clamped() {
        // Each axis is clamped on its own. For example, a forward of 40 becomes 32 and a roll of
        // -270 becomes -180.
        return new HitboxOffset(
                Math.clamp(forward, -LIMIT, LIMIT),
                Math.clamp(up, -LIMIT, LIMIT),
                Math.clamp(right, -LIMIT, LIMIT),
                Math.clamp(yaw, -ANGLE_LIMIT, ANGLE_LIMIT),
                Math.clamp(pitch, -ANGLE_LIMIT, ANGLE_LIMIT),
                Math.clamp(roll, -ANGLE_LIMIT, ANGLE_LIMIT)
        );
    }

    /**
     * A stable string token for this offset.
     *
     * <p>Empty when the offset is empty, so signatures of plain swings are unaffected.</p>
     */
    public String signature() {
        if (isEmpty()) {
            return "";
        }
        // Built from raw values, not clamped ones. A forward of 1.5 alone gives
        // o1.5_0.0_0.0_0.0_0.0_0.0.
        return "o" + forward + "_" + up + "_" + right + "_" + yaw + "_" + pitch + "_" + roll;
    }
}
