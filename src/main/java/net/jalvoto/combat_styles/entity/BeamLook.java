/*
 * Describes how a beam is drawn: its colour, width, vertical lift, start point, duration and
 * opacity. The codec treats every field as optional with the defaults below, and the compact
 * constructor then clamps the values, so decoded and hand-built instances keep the same limits.
 * rgb turns the colour string into a packed colour, and start resolves the beam's start point from
 * the chosen origin.
 */
package net.jalvoto.combat_styles.entity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.custom.Customs;

public record BeamLook(
        String color,
        float width,
        float lift,
        BeamOrigin origin,
        int durationTicks,
        float alpha
) {

    public static final String KEY = "beam";

    public static final String KEY_COLOR = "color";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_LIFT = "lift";
    public static final String KEY_ORIGIN = "origin";
    public static final String KEY_DURATION_TICKS = "duration_ticks";
    public static final String KEY_ALPHA = "alpha";

    public static final String DEFAULT_COLOR = "#FF4A3D";
    public static final float DEFAULT_WIDTH = 0.12F;
    public static final float NO_LIFT = 0.0F;
    public static final int DEFAULT_DURATION_TICKS = 6;
    public static final float DEFAULT_ALPHA = 0.85F;
    private static final float MIN_WIDTH = 0.01F;
    private static final int MIN_DURATION = 1;
    private static final float OPAQUE = 1.0F;
    private static final float CLEAR = 0.0F;

    public static final BeamLook DEFAULT = new BeamLook(
            DEFAULT_COLOR, DEFAULT_WIDTH, NO_LIFT, BeamOrigin.ABILITY, DEFAULT_DURATION_TICKS, DEFAULT_ALPHA);

    /**
     * A field missing from the input decodes to its default, and present values still pass through
     * the constructor's clamps.
     */
    public static final Codec<BeamLook> CODEC = Customs.wrap(BeamLook.class, RecordCodecBuilder.create(instance -> instance
            .group(
                    Codec.STRING.optionalFieldOf(KEY_COLOR, DEFAULT_COLOR).forGetter(BeamLook::color),
                    Codec.FLOAT.optionalFieldOf(KEY_WIDTH, DEFAULT_WIDTH).forGetter(BeamLook::width),
                    Codec.FLOAT.optionalFieldOf(KEY_LIFT, NO_LIFT).forGetter(BeamLook::lift),
                    BeamOrigin.CODEC.optionalFieldOf(KEY_ORIGIN, BeamOrigin.ABILITY).forGetter(BeamLook::origin),
                    Codec.INT.optionalFieldOf(KEY_DURATION_TICKS, DEFAULT_DURATION_TICKS).forGetter(BeamLook::durationTicks),
                    Codec.FLOAT.optionalFieldOf(KEY_ALPHA, DEFAULT_ALPHA).forGetter(BeamLook::alpha)
            )
            .apply(instance, BeamLook::new)));

    public BeamLook {
        // A blank colour falls back to the default, but a non-blank colour is kept as given and
        // left to rgb to interpret.
        color = color == null || color.isBlank() ? DEFAULT_COLOR : color;
        // Width has a floor of MIN_WIDTH and no upper bound, so -1 becomes 0.01.
        width = Math.max(MIN_WIDTH, width);
        origin = origin == null ? BeamOrigin.ABILITY : origin;
        // A duration of zero or less becomes one tick.
        durationTicks = Math.max(MIN_DURATION, durationTicks);
        // Alpha is clamped into 0 to 1, so 1.5 becomes 1.
        alpha = Math.clamp(alpha, CLEAR, OPAQUE);
    }

    public int rgb() {
        return new AffixEffects.TrailColour(color, true).argb();
    }

    public class_243 start(class_1297 body, class_243 abilityOrigin) {
        // Lift is added to y after the origin is resolved, so lift 0.5 with FEET starts the beam
        // half a block above the entity's position.
        return origin.from(body, abilityOrigin).method_1031(0.0, lift, 0.0);
    }
}
