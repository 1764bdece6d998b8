package net.jalvoto.combat_styles.style;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.api.fx.ParticlePlacement;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.affix.TrailPlacements;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * One declared swing: the animation it plays, its hit box, its damage, angle,
 * upswing, range and movement multipliers, an optional swing sound, an optional
 * trail and its slashes. {@link #toAttack()} turns it into the
 * {@link WeaponAttributes.Attack} Better Combat reads.
 */
public record DeclaredAttack(String animation, String hitbox, double damageMultiplier, double angle, double upswing,
        float rangeMultiplier, float movementSpeedMultiplier, Optional<String> swingSound,
        Optional<List<ParticlePlacement>> trail, List<SlashPlacement> slashes) {

    /** The hit box a declaration without one uses. */
	public static final String DEFAULT_HITBOX = "horizontal_plane";

    /** Declares an attack without slashes. */
    public DeclaredAttack(String animation, String hitbox, double damageMultiplier, double angle, double upswing,
            float rangeMultiplier, float movementSpeedMultiplier, Optional<String> swingSound,
            Optional<List<ParticlePlacement>> trail) {
        // Delegates with an empty slash list, so trailFor falls back to the animation's registered
        // trail when no trail is declared.
        this(animation, hitbox, damageMultiplier, angle, upswing, rangeMultiplier, movementSpeedMultiplier,
                swingSound, trail, List.of());
    }

    public DeclaredAttack {
        // A null slash list becomes empty. List.copyOf gives an unmodifiable list and throws on a
        // null element.
        slashes = slashes == null ? List.of() : List.copyOf(slashes);
    }

    // Values used when a declaration leaves the field out; the animation has no default.
    private static final double DEFAULT_DAMAGE = 1.0;
    private static final double DEFAULT_ANGLE = 90.0;
    private static final double DEFAULT_UPSWING = 0.5;
    private static final float DEFAULT_RANGE = 1.0f;
    private static final float DEFAULT_MOVEMENT = 1.0f;

    /**
     * Every placement field may be left out, and each offset and angle then reads as zero.
     */
    private static final Codec<ParticlePlacement> TRAIL_CODEC = RecordCodecBuilder.create(instance -> instance
            .group(
                    Codec.STRING.optionalFieldOf("particle_type", "").forGetter(ParticlePlacement::particle_type),
                    Codec.FLOAT.optionalFieldOf("x_addition", 0f).forGetter(ParticlePlacement::x_addition),
                    Codec.FLOAT.optionalFieldOf("y_addition", 0f).forGetter(ParticlePlacement::y_addition),
                    Codec.FLOAT.optionalFieldOf("z_addition", 0f).forGetter(ParticlePlacement::z_addition),
                    Codec.FLOAT.optionalFieldOf("local_yaw", 0f).forGetter(ParticlePlacement::local_yaw),
                    Codec.FLOAT.optionalFieldOf("pitch_addition", 0f).forGetter(ParticlePlacement::pitch_addition),
                    Codec.FLOAT.optionalFieldOf("roll_set", 0f).forGetter(ParticlePlacement::roll_set))
            .apply(instance, ParticlePlacement::new));

    /**
     * Only animation is required. The trail stays an Optional so that an absent trail differs from
     * an empty one, which trailFor depends on.
     */
    public static final Codec<DeclaredAttack> CODEC = Customs.wrap(DeclaredAttack.class, RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.fieldOf("animation").forGetter(DeclaredAttack::animation),
            Codec.STRING.optionalFieldOf("hitbox", DEFAULT_HITBOX).forGetter(DeclaredAttack::hitbox),
            Codec.DOUBLE.optionalFieldOf("damage_multiplier", DEFAULT_DAMAGE).forGetter(DeclaredAttack::damageMultiplier),
            Codec.DOUBLE.optionalFieldOf("angle", DEFAULT_ANGLE).forGetter(DeclaredAttack::angle),
            Codec.DOUBLE.optionalFieldOf("upswing", DEFAULT_UPSWING).forGetter(DeclaredAttack::upswing),
            Codec.FLOAT.optionalFieldOf("range_multiplier", DEFAULT_RANGE).forGetter(DeclaredAttack::rangeMultiplier),
            Codec.FLOAT.optionalFieldOf("movement_speed_multiplier", DEFAULT_MOVEMENT).forGetter(DeclaredAttack::movementSpeedMultiplier),
            Codec.STRING.optionalFieldOf("swing_sound").forGetter(DeclaredAttack::swingSound),
            TRAIL_CODEC.listOf().optionalFieldOf("trail").forGetter(DeclaredAttack::trail),
            SlashPlacement.CODEC.listOf().optionalFieldOf("slashes", List.of()).forGetter(DeclaredAttack::slashes)
    ).apply(inst, DeclaredAttack::new)));

    /** An attack with the default shape and values, no animation, no sound and an empty trail. */
    public static WeaponAttributes.Attack neutral() {
        // The trail is present but empty, so trailFor never looks up a registered sequence for the
        // empty animation.
        return new DeclaredAttack("", DEFAULT_HITBOX, DEFAULT_DAMAGE, DEFAULT_ANGLE, DEFAULT_UPSWING, DEFAULT_RANGE, DEFAULT_MOVEMENT,
                Optional.empty(), Optional.of(List.of())).toAttack();
    }

    /** The network codec, built from the persistence codec. */
    public static final class_9139<ByteBuf, DeclaredAttack> STREAM_CODEC = class_9135.method_56368(CODEC);

    /** The hit box shape the declaration names; an unknown name falls back to the horizontal plane. */
    public WeaponAttributes.HitBoxShape shape() {
        // Lowercasing under Locale.ROOT keeps the match case-insensitive whatever the default
        // locale is.
        return switch (hitbox.toLowerCase(Locale.ROOT)) {
            case "forward_box" -> WeaponAttributes.HitBoxShape.FORWARD_BOX;
            case "vertical_plane" -> WeaponAttributes.HitBoxShape.VERTICAL_PLANE;
            default -> WeaponAttributes.HitBoxShape.HORIZONTAL_PLANE;
        };
    }

    /** A declared trail wins, an attack declaring slashes has no trail unless it declares one,
     * otherwise the animation's registered trail sequence is used. */
    private List<ParticlePlacement> trailFor(String animationId) {
        // A declared but empty trail also wins here and suppresses the inherited one.
        if (trail.isPresent() || !slashes.isEmpty()) {
            return trail.orElse(List.of());
        }
        List<ParticlePlacement> inherited = TrailPlacements.sequence(animationId);
        // A missing registered sequence yields no trail rather than null.
        return inherited == null ? List.of() : inherited;
    }

    /** Turns the declaration into the attack the runtime reads; without a swing sound the sound is null. */
    public WeaponAttributes.Attack toAttack() {
        WeaponAttributes.Sound sound = swingSound.map(id -> new WeaponAttributes.Sound(id)).orElse(null);
        // A fresh Attack is built on every call, with the trail resolved each time.
        return new WeaponAttributes.Attack(null, shape(), damageMultiplier, movementSpeedMultiplier,
                rangeMultiplier, angle, upswing, animation, sound, null, this.trailFor(animation));
    }
}
