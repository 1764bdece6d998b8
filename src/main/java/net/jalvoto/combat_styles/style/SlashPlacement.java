package net.jalvoto.combat_styles.style;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.bettercombat.api.fx.ParticlePlacement;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * Where and which slash particle to play for a weapon, and the hit it may deal.
 */
public record SlashPlacement(
        String particleType,
        float x,
        float y,
        float z,
        float localYaw,
        float pitch,
        float roll,
        int delayTicks,
        SlashMode mode,
        Optional<ExtraAttack> attack,
        SlashAnchor anchor
) {
    public static final float LIMIT = 16.0F;
    public static final float ANGLE_LIMIT = 360.0F;
    /**
     * Only withField clamps to this value. The codec accepts any delay_ticks integer as written.
     */
    public static final int MAX_DELAY = 60;

    /** Selectable particle types; empty means the base attack's own. */
    public static final List<String> TYPES = List.of(
            "", "slash45", "slash90", "slash180", "slash270", "slash360", "stab");

    /** Particle used when neither this placement nor the base names one. */
    public static final String DEFAULT_TYPE = "slash90";

    /**
     * A type of "none", whether set here or on the base, still renders DEFAULT_TYPE and never
     * renders nothing.
     */
    private static final String NO_PARTICLE = "none";

    private static final String KEY_ANCHOR = "anchor";
    private static final String KEY_LEGACY = "follow_hitbox";

    /** Legacy booleans decode to HITBOX or WEAPON; strings carry the anchor modes. */
    private static final Codec<SlashAnchor> ANCHOR_CODEC =
            Codec.either(SlashAnchor.CODEC, Codec.BOOL).xmap(
                    either -> either.map(anchor -> anchor,
                            following -> following ? SlashAnchor.HITBOX : SlashAnchor.WEAPON),
                    Either::left);

    /**
     * Current {@code anchor} field wins; absent, legacy {@code follow_hitbox} promotes. Encode writes
     * only non-default anchors.
     */
    private static final MapCodec<SlashAnchor> ANCHOR_FIELD =
            new MapCodec<>() {
                @Override
                public <T> Stream<T> keys(DynamicOps<T> ops) {
                    // The legacy key is listed too, because decode reads it.
                    return Stream.of(ops.createString(KEY_ANCHOR), ops.createString(KEY_LEGACY));
                }

                @Override
                public <T> DataResult<SlashAnchor> decode(
                        DynamicOps<T> ops,
                        MapLike<T> input) {
                    // When both keys are present, anchor wins over follow_hitbox. When neither is
                    // present, the result is WEAPON, the same as the constructor's default.
                    T raw = input.get(KEY_ANCHOR);
                    if (raw == null) {
                        raw = input.get(KEY_LEGACY);
                    }
                    return raw == null
                            ? DataResult.success(SlashAnchor.WEAPON)
                            : ANCHOR_CODEC.parse(ops, raw);
                }

                @Override
                public <T> RecordBuilder<T> encode(
                        SlashAnchor input,
                        DynamicOps<T> ops,
                        RecordBuilder<T> prefix) {
                            // WEAPON is left out because decode restores it when absent.
                            // follow_hitbox is never written, so re-saving a legacy entry moves it
                            // to the anchor key.
                            return input == null || input == SlashAnchor.WEAPON
                            ? prefix
                            : prefix.add(KEY_ANCHOR, ops.createString(input.method_15434()));
                }
            };

    public static final Codec<SlashPlacement> CODEC = Customs.wrap(SlashPlacement.class,
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.STRING.optionalFieldOf("particle_type", "").forGetter(SlashPlacement::particleType),
                    Codec.FLOAT.optionalFieldOf("x", 0f).forGetter(SlashPlacement::x),
                    Codec.FLOAT.optionalFieldOf("y", 0f).forGetter(SlashPlacement::y),
                    Codec.FLOAT.optionalFieldOf("z", 0f).forGetter(SlashPlacement::z),
                    Codec.FLOAT.optionalFieldOf("local_yaw", 0f).forGetter(SlashPlacement::localYaw),
                    Codec.FLOAT.optionalFieldOf("pitch", 0f).forGetter(SlashPlacement::pitch),
                    Codec.FLOAT.optionalFieldOf("roll", 0f).forGetter(SlashPlacement::roll),
                    Codec.INT.optionalFieldOf("delay_ticks", 0).forGetter(SlashPlacement::delayTicks),
                    SlashMode.CODEC.optionalFieldOf("mode", SlashMode.PARTICLE)
                            .forGetter(SlashPlacement::mode),
                    ExtraAttack.CODEC.optionalFieldOf("attack").forGetter(SlashPlacement::attack),
                    ANCHOR_FIELD.forGetter(SlashPlacement::anchor)
            ).apply(instance, SlashPlacement::new)));

    public SlashPlacement {
        // Direct construction with a null mode gets the same PARTICLE that the codec uses for an
        // absent field.
        mode = mode == null ? SlashMode.PARTICLE : mode;
        // Direct construction must not leave the anchor null.
        anchor = anchor == null ? SlashAnchor.WEAPON : anchor;
    }

    public static final ParticlePlacement FALLBACK = new ParticlePlacement(DEFAULT_TYPE, 0, 0, 0, 0, 0, 0);

    /** Placement with all defaults and no particle type of its own. */
    public static final SlashPlacement DEFAULT =
            new SlashPlacement("", 0, 0, 0, 0, 0, 0, 0, SlashMode.PARTICLE, Optional.empty(), SlashAnchor.WEAPON);

    /** Copy with a different particle type; null becomes empty. */
    public SlashPlacement withParticleType(String value) {
        return new SlashPlacement(value == null ? "" : value, x, y, z, localYaw, pitch, roll, delayTicks, mode, attack, anchor);
    }

    /** Copy with a different mode; null becomes {@code PARTICLE}. */
    public SlashPlacement withMode(SlashMode value) {
        return new SlashPlacement(particleType, x, y, z, localYaw, pitch, roll, delayTicks,
                value == null ? SlashMode.PARTICLE : value, attack, anchor);
    }

    /** Copy with a different extra attack; null clears it. */
    public SlashPlacement withAttack(ExtraAttack value) {
        return new SlashPlacement(particleType, x, y, z, localYaw, pitch, roll, delayTicks, mode, Optional.ofNullable(value), anchor);
    }

    /**
     * Copy with one named field set. The delay is rounded and clamped to {@code 0..MAX_DELAY};
     * an unknown name returns this placement unchanged.
     */
    public SlashPlacement withField(String field, double value) {
        // The field names here differ from the codec keys: "yaw" sets localYaw and "delay" sets
        // delayTicks. Positions and angles are stored unclamped.
        return switch (field) {
            case "x" -> new SlashPlacement(particleType, (float) value, y, z, localYaw, pitch, roll, delayTicks, mode, attack, anchor);
            case "y" -> new SlashPlacement(particleType, x, (float) value, z, localYaw, pitch, roll, delayTicks, mode, attack, anchor);
            case "z" -> new SlashPlacement(particleType, x, y, (float) value, localYaw, pitch, roll, delayTicks, mode, attack, anchor);
            case "yaw" -> new SlashPlacement(particleType, x, y, z, (float) value, pitch, roll, delayTicks, mode, attack, anchor);
            case "pitch" -> new SlashPlacement(particleType, x, y, z, localYaw, (float) value, roll, delayTicks, mode, attack, anchor);
            case "roll" -> new SlashPlacement(particleType, x, y, z, localYaw, pitch, (float) value, delayTicks, mode, attack, anchor);
            // Rounds, then clamps. For example, 2.5 gives 3, -4 gives 0 and 75 gives 60.
            case "delay" -> new SlashPlacement(particleType, x, y, z, localYaw, pitch, roll,
                    Math.clamp((int) Math.round(value), 0, MAX_DELAY), mode, attack, anchor);
            default -> this;
        };
    }

    /** The strike this placement deals, carried as a real {@link ExtraAttack}. */
    public ExtraAttack asAttack() {
        // With no stored attack this falls back to ExtraAttack.DEFAULT, so the method always
        // returns a strike.
        ExtraAttack base = attack.orElse(ExtraAttack.DEFAULT);
        // Delay and anchor come from this placement, so the hit lines up with the arc.
        return base.withDelay(delayTicks).withAnchor(anchor);
    }

    /** Copy with a different anchor; null becomes {@code WEAPON}. */
    public SlashPlacement withAnchor(SlashAnchor value) {
        return new SlashPlacement(particleType, x, y, z, localYaw, pitch, roll, delayTicks, mode, attack,
                value == null ? SlashAnchor.WEAPON : value);
    }

    public ParticlePlacement toBetterCombat(ParticlePlacement base) {
        return toBetterCombat(base, HitboxOffset.NONE);
    }

    /**
     * @param hitboxOffset this tick's hitbox displacement; only applied when {@link #anchor()} follows it.
     */
    public ParticlePlacement toBetterCombat(ParticlePlacement base, HitboxOffset hitboxOffset) {
        // A non-blank type here wins over the base's. After that, null, blank or "none" falls back
        // to DEFAULT_TYPE, so the result always names a particle.
        String chosen = particleType != null && !particleType.isBlank() ? particleType : base.particle_type();
        if (chosen == null || chosen.isBlank() || NO_PARTICLE.equals(chosen)) {
            chosen = DEFAULT_TYPE;
        }
        // A null offset, or an anchor that does not follow the hitbox, contributes zero.
        HitboxOffset offset = anchor.followsHitbox() && hitboxOffset != null ? hitboxOffset : HitboxOffset.NONE;
        // Position and yaw/pitch add to the base. For example, base x 0.5 plus x 1.0 plus offset
        // right 0.25 gives 1.75. Roll replaces the base's roll instead, and 0 keeps the base's, so
        // an explicit 0 cannot override a nonzero base roll.
        return new ParticlePlacement(
                chosen,
                base.x_addition() + x + offset.right(),
                base.y_addition() + y + offset.up(),
                base.z_addition() + z + offset.forward(),
                base.local_yaw() + localYaw,
                base.pitch_addition() + pitch,
                roll == 0 ? base.roll_set() : roll
        );
    }

    /** Key string built from the particle type, transform, delay and anchor. */
    public String signature() {
        // mode and attack are not included, so placements that differ only in those give the same
        // string.
        return "p" + particleType + x + "_" + y + "_" + z + "_" + localYaw + "_"
                + pitch + "_" + roll + "_" + delayTicks + anchor.method_15434();
    }
}
