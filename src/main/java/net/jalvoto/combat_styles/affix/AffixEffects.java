package net.jalvoto.combat_styles.affix;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;

import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.damage.DamageSpec;
import net.jalvoto.combat_styles.damage.ScaledNumbers;
import net.jalvoto.combat_styles.entity.RaiseRules;
import net.jalvoto.combat_styles.entity.SummonAim;
import net.jalvoto.combat_styles.entity.SummonEquipment;
import net.jalvoto.combat_styles.entity.SummonStats;
import net.jalvoto.combat_styles.entity.SummonTargeting;
import net.jalvoto.combat_styles.equipment.AbilityTuning;
import net.jalvoto.combat_styles.equipment.SpellShot;
import net.jalvoto.combat_styles.equipment.StateGate;

/**
 * Building blocks of on-hit effects and the codecs that read them from config. Nothing here is
 * bound to a trigger.
 */
public final class AffixEffects {

    /**
     * Overrides the chance of every chance-bearing part of an on-hit and its cooldown. The scaled
     * numbers of the source are carried over; the predicate marks the paths this tuning overrode.
     */
    public static OnHit tune(OnHit onHit, Optional<Double> chance, Optional<Integer> cooldown) {
        // A null or empty on-hit is returned as is. So is any on-hit when neither a chance nor a
        // cooldown is given, and then the very same instance comes back. OnHit.isEmpty ignores
        // echo and delayTicks, so an on-hit that holds only an echo is also returned untouched.
        if (onHit == null || onHit.isEmpty() || (chance.isEmpty() && cooldown.isEmpty())) {
            return onHit;
        }
        Optional<Ignite> ignite = onHit.ignite();
        Optional<Lifesteal> lifesteal = onHit.lifesteal();
        List<StatusEffect> statusEffects = onHit.statusEffects();
        Mechanics mechanics = onHit.mechanics();
        // Only the ignite, lifesteal and status-effect chances are rewritten here. Chances on the
        // slash wave, projectiles, dash, heal, disarm, vault, hasten, summons and order keep their
        // authored values. TUNED_CHANCE must name exactly the paths this block rewrites, or the
        // carried scaled numbers will disagree with the record.
        if (chance.isPresent()) {
            // The double is narrowed once, so every tuned part holds the same float.
            float value = chance.get().floatValue();
            ignite = ignite.map(existing -> new Ignite(existing.seconds(), value));
            // Ratio and damage spec are kept; only the chance changes.
            lifesteal = lifesteal.map(existing -> new Lifesteal(existing.ratio(), value, existing.damageSpec()));
            // Every status effect gets the same chance, whatever its own chance was. Effect id,
            // duration, amplifier, stacking and max amplifier are kept. An empty list stays empty.
            List<StatusEffect> tunedEffects = new ArrayList<>(statusEffects.size());
            for (StatusEffect effect : statusEffects) {
                tunedEffects.add(new StatusEffect(effect.effect(), effect.duration(), effect.amplifier(), value,
                        effect.stacks(), effect.maxAmplifier()));
            }
            // The result is an unmodifiable copy, so the tuned on-hit never shares a list with the
            // source.
            statusEffects = List.copyOf(tunedEffects);
        }
        if (cooldown.isPresent()) {
            // The replacement cooldown uses the one-argument constructor, so it is never shared,
            // even when the source cooldown was. A cooldown is added even if the source had none.
            // Cost, condition, target cap and every mechanic part are kept.
            mechanics = mechanics.withCooldown(new Cooldown(cooldown.get().intValue()));
        }
        // Only statusEffects, ignite, lifesteal and mechanics can differ from the source. Every
        // other component is passed straight through from onHit in declaration order, so a
        // component added to OnHit needs its own argument here.
        OnHit tuned = Customs.copy(onHit, new OnHit(onHit.damage(), onHit.damages(), statusEffects, ignite,
                lifesteal, onHit.knockback(), onHit.splash(), onHit.selfEffects(), onHit.sound(),
                onHit.particles(), onHit.projectiles(), onHit.castSpells(), onHit.slashWave(), mechanics,
                onHit.freezeTicks(), onHit.delayTicks(), onHit.echo()));
        // The predicate runs once per path. With a chance, "ignite/chance", "lifesteal/chance" and
        // "effects/2/chance" match, but "slash_wave/chance" and "effects/chance" do not. With a
        // cooldown, every path that begins "mechanics/cooldown" matches. Each half of the test
        // checks its own Optional, so a path counts as overridden only for the part that was
        // actually given.
        return ScaledNumbers.carry(onHit, tuned,
                path -> chance.isPresent() && TUNED_CHANCE.matcher(path).matches()
                        || cooldown.isPresent() && path.startsWith(TUNED_COOLDOWN));
    }

    /** Paths of the chances {@link #tune} overrides. */
    private static final Pattern TUNED_CHANCE = Pattern.compile("(ignite|lifesteal|effects/\\d+)/chance");

    /** Path prefix of the cooldown {@link #tune} overrides. */
    private static final String TUNED_COOLDOWN = "mechanics/cooldown";

    /**
     * A holder for records and codecs; it is never instantiated.
     */
    private AffixEffects() {}

    /** Whether a bonus stacks with the strike, multiplies it or replaces it. */
    public enum DamageMode {
        /** Adds on top of the strike. */
        ADDITIVE,
        /** Multiplies the strike's damage. */
        AMPLIFY,
        /** Replaces the strike's damage. */
        CONVERT;

        /** Reads the mode case-insensitively; an unknown name falls back to {@link #ADDITIVE}. */
        public static final Codec<DamageMode> CODEC = Codec.STRING.xmap(
                raw -> {
                    try {
                        // Locale.ROOT keeps the upper-casing independent of the default locale.
                        // Under a Turkish locale, the i in "amplify" would otherwise upper-case to
                        // a dotted capital and miss AMPLIFY.
                        return DamageMode.valueOf(raw.toUpperCase(Locale.ROOT));
                    } catch (IllegalArgumentException ignored) {
                        // An unknown or misspelt mode decodes as ADDITIVE without an error, so
                        // "amplfy" silently adds instead of multiplying. Encoding writes the
                        // lowercase name, so decoded values round-trip.
                        return ADDITIVE;
                    }
                },
                value -> value.name().toLowerCase(Locale.ROOT));
    }

    /** A part of an on-hit that can be held back by a number of ticks. */
    public interface Delayed<T extends Delayed<T>> {
        /** Ticks this part waits before it resolves. */
        int delayTicks();

        /** A copy with the wait removed. */
        T withoutDelay();

        /** Whether this part carries nothing at all. */
        boolean isEmpty();
    }

    /** An effect that deals damage of its own, either following the strike's type or naming one. */
    public interface Typed {
        /** Whether an unstated type follows the strike it rides on. */
        boolean inherit();
        /** A specific vanilla {@code damage_type}, if any. */
        Optional<String> damageType();
        /** A specific school, if any. */
        Optional<String> school();
    }

    /**
     * Scales an effect's magnitude by attribute values. The source may be a single id or a list of ids.
     *
     * @param perPoint  added to the effect's magnitude per point of the source value
     * @param cap       optional ceiling on the bonus itself
     * @param strongest when several sources are given, take the strongest rather than summing
     */
    public record Scaling(List<String> sources, float perPoint, Optional<Float> cap, boolean strongest) {
        /**
         * Accepts "source": "x" or "source": ["x", "y"]; either way the record holds a list. On
         * encode, a one-element list is written back as a bare string, and any other size,
         * including empty, as an array.
         */
        private static final Codec<List<String>> SOURCE_CODEC = Codec.either(Codec.STRING, Codec.STRING.listOf())
                .xmap(
                        either -> either.map(List::of, list -> list),
                        list -> list.size() == 1 ? Either.left(list.getFirst()) : Either.right(list));
        /**
         * Only source is required. per_point defaults to 0, so apply then returns the base
         * unchanged. strongest defaults to true.
         */
        public static final Codec<Scaling> CODEC = Customs.wrap(Scaling.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        SOURCE_CODEC.fieldOf("source").forGetter(Scaling::sources),
                        Codec.FLOAT.optionalFieldOf("per_point", 0.0F).forGetter(Scaling::perPoint),
                        Codec.FLOAT.optionalFieldOf("cap").forGetter(Scaling::cap),
                        Codec.BOOL.optionalFieldOf("strongest", true).forGetter(Scaling::strongest))
                .apply(instance, Scaling::new)));

        /** Scales a base magnitude by {@code value}: base + min(per_point x value, cap). */
        public float apply(float base, double value) {
            // The product is taken in double and narrowed once. Example: base 2, per_point 0.5,
            // value 10 gives a bonus of 5, so 2 + 3 = 5 with cap 3, or 7 without a cap.
            float bonus = (float) (perPoint * value);
            // The cap bounds the bonus only from above. A negative bonus, from a negative
            // per_point or value, passes through whole, and base itself is never capped. This
            // method reads neither sources nor strongest; value is used as given.
            return base + cap.map(c -> Math.min(bonus, c)).orElse(bonus);
        }
    }

    /**
     * One damage instance: a vanilla damage type, a flat figure, an optional share of the strike
     * and an optional attribute scaling.
     */
    public record Damage(DamageMode mode, String damageType, Optional<String> school, float ratio,
                         float flat, boolean ignoresArmour, Optional<Scaling> scaling, float multiplier) {

        /** The multiplier when none is given. */
        public static final float NO_MULTIPLIER = 1f;
        public static final String KEY_MULTIPLIER = "multiplier";
        public static final String KEY_RATIO = "ratio";

        /**
         * Leaves the multiplier at NO_MULTIPLIER.
         */
        public Damage(DamageMode mode, String damageType, Optional<String> school, float ratio, float flat,
                      boolean ignoresArmour, Optional<Scaling> scaling) {
            this(mode, damageType, school, ratio, flat, ignoresArmour, scaling, NO_MULTIPLIER);
        }

        /**
         * Every key is optional: {} decodes as an ADDITIVE damage with zero ratio and flat and a
         * multiplier of 1. KEY_RATIO and KEY_MULTIPLIER are the JSON keys used here.
         */
        public static final Codec<Damage> CODEC = Customs.wrap(Damage.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        DamageMode.CODEC.optionalFieldOf("mode", DamageMode.ADDITIVE).forGetter(Damage::mode),
                        Codec.STRING.optionalFieldOf("type", "").forGetter(Damage::damageType),
                        Codec.STRING.optionalFieldOf("school").forGetter(Damage::school),
                        Codec.FLOAT.optionalFieldOf(KEY_RATIO, 0.0F).forGetter(Damage::ratio),
                        Codec.FLOAT.optionalFieldOf("flat", 0.0F).forGetter(Damage::flat),
                        Codec.BOOL.optionalFieldOf("ignores_armour", false).forGetter(Damage::ignoresArmour),
                        Scaling.CODEC.optionalFieldOf("scaling").forGetter(Damage::scaling),
                        Codec.FLOAT.optionalFieldOf(KEY_MULTIPLIER, NO_MULTIPLIER).forGetter(Damage::multiplier))
                .apply(instance, Damage::new)));

        public boolean converts() {
            return mode == DamageMode.CONVERT;
        }

        public boolean amplifies() {
            return mode == DamageMode.AMPLIFY;
        }
    }

    public record StatusEffect(String effect, int duration, int amplifier, float chance, boolean stacks,
                               Optional<Integer> maxAmplifier) {
        /**
         * Only effect is required. duration defaults to 60, amplifier to 0 and chance to 1, and
         * max_amplifier to absent.
         */
        public static final Codec<StatusEffect> CODEC = Customs.wrap(StatusEffect.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.STRING.fieldOf("effect").forGetter(StatusEffect::effect),
                        Codec.INT.optionalFieldOf("duration", 60).forGetter(StatusEffect::duration),
                        Codec.INT.optionalFieldOf("amplifier", 0).forGetter(StatusEffect::amplifier),
                        Codec.FLOAT.optionalFieldOf("chance", 1.0F).forGetter(StatusEffect::chance),
                        Codec.BOOL.optionalFieldOf("stacks", false).forGetter(StatusEffect::stacks),
                        Codec.INT.optionalFieldOf("max_amplifier").forGetter(StatusEffect::maxAmplifier))
                .apply(instance, StatusEffect::new)));
    }

    public record Ignite(int seconds, float chance) {
        public static final Codec<Ignite> CODEC = Customs.wrap(Ignite.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.INT.optionalFieldOf("seconds", 4).forGetter(Ignite::seconds),
                        Codec.FLOAT.optionalFieldOf("chance", 1.0F).forGetter(Ignite::chance))
                .apply(instance, Ignite::new)));
    }

    public record Lifesteal(float ratio, float chance, Optional<DamageSpec> damageSpec) {
        public static final Codec<Lifesteal> CODEC = Customs.wrap(Lifesteal.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.FLOAT.optionalFieldOf("ratio", 0.15F).forGetter(Lifesteal::ratio),
                        Codec.FLOAT.optionalFieldOf("chance", 1.0F).forGetter(Lifesteal::chance),
                        DamageSpec.CODEC.optionalFieldOf("damage_spec").forGetter(Lifesteal::damageSpec))
                .apply(instance, Lifesteal::new)));
    }

    public record Knockback(float strength, boolean pull) {
        public static final Codec<Knockback> CODEC = Customs.wrap(Knockback.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.FLOAT.optionalFieldOf("strength", 0.5F).forGetter(Knockback::strength),
                        Codec.BOOL.optionalFieldOf("pull", false).forGetter(Knockback::pull))
                .apply(instance, Knockback::new)));
    }

    public record Splash(float radius, float ratio, boolean hitsAttacker, boolean inherit,
                         Optional<String> damageType, Optional<String> school,
                         Optional<DamageSpec> damageSpec)
            implements Typed {
        /**
         * inherit defaults to true. damage_type and school are read here directly, beside
         * damage_spec.
         */
        public static final Codec<Splash> CODEC = Customs.wrap(Splash.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.FLOAT.optionalFieldOf("radius", 3.0F).forGetter(Splash::radius),
                        Codec.FLOAT.optionalFieldOf("ratio", 0.4F).forGetter(Splash::ratio),
                        Codec.BOOL.optionalFieldOf("hits_attacker", false).forGetter(Splash::hitsAttacker),
                        Codec.BOOL.optionalFieldOf("inherit", true).forGetter(Splash::inherit),
                        Codec.STRING.optionalFieldOf("damage_type").forGetter(Splash::damageType),
                        Codec.STRING.optionalFieldOf("school").forGetter(Splash::school),
                        DamageSpec.CODEC.optionalFieldOf("damage_spec").forGetter(Splash::damageSpec))
                .apply(instance, Splash::new)));
    }

    /**
     * Unlike StatusEffect, there is no chance field, so tune never touches self effects.
     */
    public record SelfEffect(String effect, int duration, int amplifier, boolean stacks,
                             Optional<Integer> maxAmplifier) {
        public static final Codec<SelfEffect> CODEC = Customs.wrap(SelfEffect.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.STRING.fieldOf("effect").forGetter(SelfEffect::effect),
                        Codec.INT.optionalFieldOf("duration", 60).forGetter(SelfEffect::duration),
                        Codec.INT.optionalFieldOf("amplifier", 0).forGetter(SelfEffect::amplifier),
                        Codec.BOOL.optionalFieldOf("stacks", false).forGetter(SelfEffect::stacks),
                        Codec.INT.optionalFieldOf("max_amplifier").forGetter(SelfEffect::maxAmplifier))
                .apply(instance, SelfEffect::new)));
    }

    public record Sound(String id, float volume, float pitch) {
        public static final Codec<Sound> CODEC = Customs.wrap(Sound.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.STRING.fieldOf("id").forGetter(Sound::id),
                        Codec.FLOAT.optionalFieldOf("volume", 1.0F).forGetter(Sound::volume),
                        Codec.FLOAT.optionalFieldOf("pitch", 1.0F).forGetter(Sound::pitch))
                .apply(instance, Sound::new)));
    }

    public record Particles(String type, int count, float spread, float speed) {
        public static final Codec<Particles> CODEC = Customs.wrap(Particles.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.STRING.fieldOf("type").forGetter(Particles::type),
                        Codec.INT.optionalFieldOf("count", 12).forGetter(Particles::count),
                        Codec.FLOAT.optionalFieldOf("spread", 0.4F).forGetter(Particles::spread),
                        Codec.FLOAT.optionalFieldOf("speed", 0.05F).forGetter(Particles::speed))
                .apply(instance, Particles::new)));
    }

    /**
     * A speed curve across a wave's flight: it eases from {@code start} down to {@code trough} over
     * {@code stallTicks}, then from {@code trough} to {@code end} over {@code recoverTicks}.
     *
     * @param stallTicks   ticks spent easing from start to trough
     * @param recoverTicks ticks spent easing from trough to {@code end}
     */
    public record WaveSpeed(float start, float trough, float end, int stallTicks, int recoverTicks) {

        /** No dip, no climb. */
        public static final WaveSpeed FLAT = new WaveSpeed(1f, 1f, 1f, 0, 0);

        /**
         * The codec defaults differ from FLAT. An empty {} under speed_curve gives the dipping
         * curve 0.2 → 0.01 → 1, while leaving speed_curve out gives no curve at all.
         */
        public static final Codec<WaveSpeed> CODEC = Customs.wrap(WaveSpeed.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.FLOAT.optionalFieldOf("start", 0.2F).forGetter(WaveSpeed::start),
                        Codec.FLOAT.optionalFieldOf("trough", 0.01F).forGetter(WaveSpeed::trough),
                        Codec.FLOAT.optionalFieldOf("end", 1f).forGetter(WaveSpeed::end),
                        Codec.INT.optionalFieldOf("stall_ticks", 3).forGetter(WaveSpeed::stallTicks),
                        Codec.INT.optionalFieldOf("recover_ticks", 6).forGetter(WaveSpeed::recoverTicks))
                .apply(instance, WaveSpeed::new)));

        /** Whether the curve has no phases, so every tick runs at {@code end}. */
        public boolean isFlat() {
            // Zero or negative tick counts both mean no phase.
            return stallTicks <= 0 && recoverTicks <= 0;
        }

        /** The speed multiplier at {@code age} ticks into the flight. */
        public float multiplierAt(int age) {
            // A flat curve returns end, not 1. Only FLAT pairs no phases with an end of 1.
            if (isFlat()) {
                return end;
            }
            // Example with the codec defaults (start 0.2, trough 0.01, end 1, stall 3, recover 6):
            // age 0 gives 0.2, age 1 gives u 1/3 and about 0.151, and age 3 gives 0.01.
            if (age < stallTicks) {
                // With a single stall tick that tick already returns trough, so start is never
                // reached. Division happens only when stallTicks is at least 2. A negative age
                // clamps to u 0 and returns start.
                float u = stallTicks <= 1 ? 1f : (float) age / stallTicks;
                return start + (trough - start) * smooth(u);
            }
            // At age == stallTicks, rise is 0, so the speed is exactly trough.
            int rise = age - stallTicks;
            // From stallTicks + recoverTicks onward, the speed holds at end.
            if (rise >= recoverTicks) {
                return end;
            }
            float u = recoverTicks <= 0 ? 1f : (float) rise / recoverTicks;
            // With the defaults, age 6 gives rise 3, u 0.5, smooth 0.5, and 0.01 + 0.99 × 0.5 =
            // 0.505. Age 9 and later give 1.
            return trough + (end - trough) * smooth(u);
        }

        /** Smoothstep 3u^2 - 2u^3, with u clamped to [0,1]. */
        private static float smooth(float u) {
            // Clamping keeps out-of-range u, such as a negative age, on the curve's end values.
            float clamped = Math.clamp(u, 0f, 1f);
            // Smoothstep has zero slope at 0 and 1, so the phases meet without a jump in
            // acceleration. For example, smooth(0.5) = 0.5 and smooth(1/3) ≈ 0.259.
            return clamped * clamped * (3f - 2f * clamped);
        }
    }

    /**
     * A wave fired along the swing, hitting mobs near its path.
     *
     * @param range        how far it travels, in blocks
     * @param radius       how near a mob must be to count as struck
     * @param ratio        the share of the strike's damage it deals
     * @param speed        how fast it travels, in blocks per tick
     * @param chance       probability per strike
     * @param followsSwing whether it travels along the swing's direction
     * @param pierces      whether it carries on through the mobs it hits
     * @param texture      animated sprite it is drawn with, if any
     * @param frames       animation frames stacked in that texture
     * @param scale        visual size multiplier
     * @param colour       trail colour, if any
     * @param delayTicks   ticks the wave is held back
     * @param speedCurve   how the wave's speed varies over its flight
     */
    public record SlashWave(float range, float radius, float ratio, float speed, float chance,
                            boolean followsSwing, boolean inherit, Optional<DamageSpec> damageSpec,
                            boolean pierces, Optional<String> texture, int frames, float scale,
                            Optional<TrailColour> colour, int delayTicks, Optional<WaveSpeed> speedCurve)
            implements Typed {

        /** Default number of animation frames in a wave texture. */
        public static final int DEFAULT_FRAMES = 10;

        /** Reach and timing fields, read as one half of the codec. */
        private record Shape(float range, float radius, float ratio, float speed, float chance,
                             boolean followsSwing, boolean inherit, int delayTicks,
                             Optional<WaveSpeed> speedCurve) {}

        /** Damage and presentation fields, read as the other half of the codec. */
        private record Visual(Optional<DamageSpec> damageSpec, boolean pierces,
                              Optional<String> texture, int frames, float scale,
                              Optional<TrailColour> colour) {}

        /**
         * The shape and visual halves read the same JSON object, so their keys must stay unique
         * across both. With no keys, a wave has range 12, radius 1.2, ratio 0.5 and speed 0.8, and
         * follows the swing and inherits the strike's type.
         */
        private static final MapCodec<Shape> SHAPE_CODEC = RecordCodecBuilder.mapCodec(instance -> instance
                .group(
                        Codec.FLOAT.optionalFieldOf("range", 12f).forGetter(Shape::range),
                        Codec.FLOAT.optionalFieldOf("radius", 1.2F).forGetter(Shape::radius),
                        Codec.FLOAT.optionalFieldOf("ratio", 0.5F).forGetter(Shape::ratio),
                        Codec.FLOAT.optionalFieldOf("speed", 0.8F).forGetter(Shape::speed),
                        Codec.FLOAT.optionalFieldOf("chance", 1.0F).forGetter(Shape::chance),
                        Codec.BOOL.optionalFieldOf("follows_swing", true).forGetter(Shape::followsSwing),
                        Codec.BOOL.optionalFieldOf("inherit", true).forGetter(Shape::inherit),
                        Codec.INT.optionalFieldOf("delay_ticks", 0).forGetter(Shape::delayTicks),
                        WaveSpeed.CODEC.optionalFieldOf("speed_curve").forGetter(Shape::speedCurve))
                .apply(instance, Shape::new));

        /**
         * pierces defaults to true. The colour key holds a TrailColour object, whose own key is
         * "color".
         */
        private static final MapCodec<Visual> VISUAL_CODEC = RecordCodecBuilder.mapCodec(instance -> instance
                .group(
                        DamageSpec.CODEC.optionalFieldOf("damage_spec").forGetter(Visual::damageSpec),
                        Codec.BOOL.optionalFieldOf("pierces", true).forGetter(Visual::pierces),
                        Codec.STRING.optionalFieldOf("texture").forGetter(Visual::texture),
                        Codec.INT.optionalFieldOf("frames", DEFAULT_FRAMES).forGetter(Visual::frames),
                        Codec.FLOAT.optionalFieldOf("scale", 1.0F).forGetter(Visual::scale),
                        TrailColour.CODEC.optionalFieldOf("colour").forGetter(Visual::colour))
                .apply(instance, Visual::new));

        /**
         * delayTicks and speedCurve are read in the shape half but come last in SlashWave. The
         * lambda reorders them, so each argument here must match SlashWave's component order, not
         * the half it came from.
         */
        public static final Codec<SlashWave> CODEC = Customs.wrap(SlashWave.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        SHAPE_CODEC.forGetter(wave -> new Shape(wave.range(), wave.radius(), wave.ratio(),
                                wave.speed(), wave.chance(), wave.followsSwing(), wave.inherit(),
                                wave.delayTicks(), wave.speedCurve())),
                        VISUAL_CODEC.forGetter(wave -> new Visual(wave.damageSpec(), wave.pierces(),
                                wave.texture(), wave.frames(), wave.scale(), wave.colour())))
                .apply(instance, (shape, visual) -> new SlashWave(
                        shape.range(), shape.radius(), shape.ratio(), shape.speed(), shape.chance(),
                        shape.followsSwing(), shape.inherit(), visual.damageSpec(), visual.pierces(),
                        visual.texture(), visual.frames(), visual.scale(), visual.colour(),
                        shape.delayTicks(), shape.speedCurve()))));

        /** Taken from the damage spec, if any. */
        @Override
        public Optional<String> damageType() {
            // A slash wave has no damage_type or school of its own. Both come only from
            // damage_spec and are empty when it is absent.
            return damageSpec.flatMap(DamageSpec::damageType);
        }

        @Override
        public Optional<String> school() {
            // Same rule as damageType: empty without a damage spec.
            return damageSpec.flatMap(DamageSpec::school);
        }
    }

    /**
     * A slash trail's colour.
     *
     * @param colour the hex colour, with or without a leading {@code #}
     */
    public record TrailColour(String colour, boolean glows) {

        /**
         * The JSON key is spelled "color", while the component and the key in SlashWave are
         * "colour". An example is "colour": {"color": "#ff8800"}.
         */
        private static final String KEY_COLOR = "color";

        public static final Codec<TrailColour> CODEC = Customs.wrap(TrailColour.class,
                RecordCodecBuilder.create(instance -> instance
                        .group(
                                Codec.STRING.fieldOf(KEY_COLOR).forGetter(TrailColour::colour),
                                Codec.BOOL.optionalFieldOf("glows", true).forGetter(TrailColour::glows))
                        .apply(instance, TrailColour::new)));

        /** The colour as ARGB, or opaque white if the string is unreadable. */
        public int argb() {
            // Only one leading # is removed.
            String hex = colour.startsWith("#") ? colour.substring(1) : colour;
            try {
                // The string is parsed as a long so that eight-digit values with a high alpha,
                // such as "FF112233", fit. A 32-bit parse would reject anything above 7FFFFFFF.
                // For example, "#3366FF" gives 0xFF3366FF and "803366FF" keeps its alpha as
                // 0x803366FF. Three digits are not shorthand: "F00" is read as 0x000F00 and
                // becomes 0xFF000F00. Beyond eight digits the cast keeps only the low 32 bits.
                long rgb = Long.parseLong(hex, 16);
                // Up to six digits carry no alpha, so they are made opaque.
                return (int) (hex.length() <= 6 ? (0xFF000000L | rgb) : rgb);
            } catch (NumberFormatException ignored) {
                // Any string that is not hexadecimal falls back to opaque white, including one
                // with a stray character or a second #.
                return 0xFFFFFFFF;
            }
        }
    }

    /**
     * Projectiles or entities spawned alongside another effect.
     *
     * @param entity          registry id of the projectile or entity to spawn
     * @param count           how many to spawn
     * @param speed           forward speed in blocks per tick
     * @param spread          random deviation off the forward vector
     * @param damage          flat damage dealt on impact
     * @param fromTarget      whether it is launched from the target instead of the wielder
     * @param chance          per-cast probability
     * @param lifetimeTicks   ticks before it despawns; {@link #NO_LIFETIME} for none
     * @param removeOnLanding whether it despawns where it lands
     * @param spawn           where it originates and which way it travels
     * @param spellProjectile a spell projectile to use instead, or {@link SpellShot#NONE}
     */
    public record Projectile(String entity, int count, float speed, float spread, float damage,
                             boolean fromTarget, float chance, Optional<DamageSpec> damageSpec,
                             int lifetimeTicks, boolean removeOnLanding, ProjectileSpawn spawn,
                             SpellShot spellProjectile, String name, boolean ignoreIframes) {

        /** No authored lifetime. */
        public static final int NO_LIFETIME = 0;

        /** Wrapped by {@link LibraryRef} under the {@code projectile} key. */
        public static final Codec<Projectile> CODEC = Customs.wrap(Projectile.class,
                LibraryRef.wrap(RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.STRING.optionalFieldOf("entity", "").forGetter(Projectile::entity),
                        Codec.INT.optionalFieldOf("count", 1).forGetter(Projectile::count),
                        Codec.FLOAT.optionalFieldOf("speed", 1.5F).forGetter(Projectile::speed),
                        Codec.FLOAT.optionalFieldOf("spread", 0.0F).forGetter(Projectile::spread),
                        Codec.FLOAT.optionalFieldOf("damage", 0.0F).forGetter(Projectile::damage),
                        Codec.BOOL.optionalFieldOf("from_target", false).forGetter(Projectile::fromTarget),
                        Codec.FLOAT.optionalFieldOf("chance", 1.0F).forGetter(Projectile::chance),
                        DamageSpec.CODEC.optionalFieldOf("damage_spec").forGetter(Projectile::damageSpec),
                        Codec.INT.optionalFieldOf("lifetime_ticks", NO_LIFETIME).forGetter(Projectile::lifetimeTicks),
                        Codec.BOOL.optionalFieldOf("remove_on_landing", false).forGetter(Projectile::removeOnLanding),
                        ProjectileSpawn.CODEC.optionalFieldOf("spawn", ProjectileSpawn.DEFAULT).forGetter(Projectile::spawn),
                        SpellShot.CODEC.optionalFieldOf("spell_projectile", SpellShot.NONE).forGetter(Projectile::spellProjectile),
                        Codec.STRING.optionalFieldOf("name", "").forGetter(Projectile::name),
                        Codec.BOOL.optionalFieldOf("ignore_iframes", false).forGetter(Projectile::ignoreIframes))
                .apply(instance, Projectile::new)), "projectile"));

        /**
         * Nulls can only arrive through direct construction. The codec always supplies these
         * defaults itself.
         */
        public Projectile {
            spellProjectile = spellProjectile == null ? SpellShot.NONE : spellProjectile;
            name = name == null ? "" : name;
            // With fromTarget, an eye anchor moves to the target; any other anchor is kept.
            spawn = spawn == null ? ProjectileSpawn.DEFAULT : spawn;
            // Only an EYES anchor moves to TARGET; any other anchor is kept as authored. The other
            // spawn fields are passed through in ProjectileSpawn's component order. A decoded
            // projectile with from_target and an eye anchor encodes back with the target anchor.
            if (fromTarget && spawn.anchor() == SpawnAnchor.EYES) {
                spawn = new ProjectileSpawn(SpawnAnchor.TARGET, spawn.forward(), spawn.up(),
                        spawn.right(), spawn.yaw(), spawn.pitch(), spawn.mode(), spawn.arc(),
                        spawn.inheritMotion(), spawn.aimAtTarget(), spawn.velocity());
            }
        }

        /** Whether this projectile has an authored lifetime. */
        public boolean hasLifetime() {
            // Zero and negative lifetimes both mean none.
            return lifetimeTicks > 0;
        }
    }

    /**
     * Movement of the wielder.
     *
     * @param forward            thrust along their facing
     * @param upward             upward thrust
     * @param towardTarget       move toward the target rather than along their own facing
     * @param chance             per-cast probability
     * @param onConnectRatio     share of the strike added to a hit that connects
     * @param onConnectKnockback knockback applied to the target on impact
     * @param iframes            ticks of invulnerability granted
     */
    public record Dash(float forward, float upward, boolean towardTarget, float chance,
                       float onConnectRatio, float onConnectKnockback, int iframes) {
        public static final Codec<Dash> CODEC = Customs.wrap(Dash.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.FLOAT.optionalFieldOf("forward", 0.6F).forGetter(Dash::forward),
                        Codec.FLOAT.optionalFieldOf("upward", 0.0F).forGetter(Dash::upward),
                        Codec.BOOL.optionalFieldOf("toward_target", false).forGetter(Dash::towardTarget),
                        Codec.FLOAT.optionalFieldOf("chance", 1.0F).forGetter(Dash::chance),
                        Codec.FLOAT.optionalFieldOf("on_connect_ratio", 0.0F).forGetter(Dash::onConnectRatio),
                        Codec.FLOAT.optionalFieldOf("on_connect_knockback", 0.0F).forGetter(Dash::onConnectKnockback),
                        Codec.INT.optionalFieldOf("iframes", 0).forGetter(Dash::iframes))
                .apply(instance, Dash::new)));
    }

    /**
     * Stronger on a target that is already low on health.
     *
     * @param healthThreshold target health fraction at or below which the bonus applies
     * @param bonusRatio      extra share of the strike
     * @param instantKill     kill outright instead of adding damage
     * @param repeatOnKill    apply again after a kill
     */
    public record Execute(float healthThreshold, float bonusRatio, boolean instantKill, boolean repeatOnKill,
                          Optional<DamageSpec> damageSpec) {
        public static final Codec<Execute> CODEC = Customs.wrap(Execute.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.FLOAT.optionalFieldOf("health_threshold", 0.2F).forGetter(Execute::healthThreshold),
                        Codec.FLOAT.optionalFieldOf("bonus_ratio", 1.0F).forGetter(Execute::bonusRatio),
                        Codec.BOOL.optionalFieldOf("instant_kill", false).forGetter(Execute::instantKill),
                        Codec.BOOL.optionalFieldOf("repeat_on_kill", false).forGetter(Execute::repeatOnKill),
                        DamageSpec.CODEC.optionalFieldOf("damage_spec").forGetter(Execute::damageSpec))
                .apply(instance, Execute::new)));
    }

    /**
     * A strike that jumps on to the foes around the target.
     *
     * @param maxTargets how many foes the chain may reach
     * @param range      how far each link may jump, in blocks
     * @param falloff    the share of the previous link carried on, each time
     * @param ratio      the first link's share of the strike
     * @param inherit    follow the strike's own damage type instead of {@code damage_type}
     */
    public record Chain(int maxTargets, float range, float falloff, float ratio, boolean inherit,
                        Optional<String> damageType, Optional<String> school,
                        Optional<DamageSpec> damageSpec)
            implements Typed {
        public static final Codec<Chain> CODEC = Customs.wrap(Chain.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.INT.optionalFieldOf("max_targets", 3).forGetter(Chain::maxTargets),
                        Codec.FLOAT.optionalFieldOf("range", 5.0F).forGetter(Chain::range),
                        Codec.FLOAT.optionalFieldOf("falloff", 0.65F).forGetter(Chain::falloff),
                        Codec.FLOAT.optionalFieldOf("ratio", 0.5F).forGetter(Chain::ratio),
                        Codec.BOOL.optionalFieldOf("inherit", true).forGetter(Chain::inherit),
                        Codec.STRING.optionalFieldOf("damage_type").forGetter(Chain::damageType),
                        Codec.STRING.optionalFieldOf("school").forGetter(Chain::school),
                        DamageSpec.CODEC.optionalFieldOf("damage_spec").forGetter(Chain::damageSpec))
                .apply(instance, Chain::new)));
    }

    /**
     * Each hit adds a stack, up to a cap, and the stacks fall off when hits stop.
     *
     * @param perHitRatio   extra share of the strike, per stack
     * @param maxStacks     ceiling
     * @param decayTicks    ticks without a hit before the stacks fall off
     */
    public record Momentum(float perHitRatio, int maxStacks, int decayTicks) {
        public static final Codec<Momentum> CODEC = Customs.wrap(Momentum.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.FLOAT.optionalFieldOf("per_hit_ratio", 0.12F).forGetter(Momentum::perHitRatio),
                        Codec.INT.optionalFieldOf("max_stacks", 5).forGetter(Momentum::maxStacks),
                        Codec.INT.optionalFieldOf("decay_ticks", 60).forGetter(Momentum::decayTicks))
                .apply(instance, Momentum::new)));
    }

    /**
     * Conditions on the chain of swings preceding a strike rather than on the strike itself.
     *
     * @param minAttacks       swings this strike must be preceded by; 0 for none
     * @param styles           styles that must have been used before it
     * @param categories       categories that must have been used before it
     * @param weaponCategories weapon categories that must have been used before it
     * @param hitsLanded       how many of the preceding swings must have connected
     * @param sameTarget       whether the hits must have been dealt to the same target
     * @param sameStyle        whether the swings must have been of the same style
     * @param onFailure        {@link #FAILURE_PLAIN} or {@link #FAILURE_SKIP}
     * @param perPreceding     fraction added to the strike for each preceding swing; 0 for none
     * @param perPrecedingCap  ceiling on that added fraction; 0 for none
     */
    public record Requires(int minAttacks, List<String> styles, List<String> categories,
                           List<String> weaponCategories, int hitsLanded,
                           Optional<Boolean> sameTarget, Optional<Boolean> sameStyle,
                           String onFailure, float perPreceding, float perPrecedingCap) {

        /** Fire the strike without the effect. */
        public static final String FAILURE_PLAIN = "plain";

        /** Skip this effect. */
        public static final String FAILURE_SKIP = "skip";

        /** No requirement. */
        public static final Requires NONE = new Requires(0, List.of(), List.of(), List.of(), 0,
                Optional.empty(), Optional.empty(), FAILURE_PLAIN, 0f, 0f);

        /**
         * on_failure accepts any string without error. Only FAILURE_PLAIN and FAILURE_SKIP are
         * named here.
         */
        public static final Codec<Requires> CODEC = Customs.wrap(Requires.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.INT.optionalFieldOf("min_attacks", 0).forGetter(Requires::minAttacks),
                        Codec.STRING.listOf().optionalFieldOf("styles", List.of()).forGetter(Requires::styles),
                        Codec.STRING.listOf().optionalFieldOf("categories", List.of()).forGetter(Requires::categories),
                        Codec.STRING.listOf().optionalFieldOf("weapon_categories", List.of()).forGetter(Requires::weaponCategories),
                        Codec.INT.optionalFieldOf("hits_landed", 0).forGetter(Requires::hitsLanded),
                        Codec.BOOL.optionalFieldOf("same_target").forGetter(Requires::sameTarget),
                        Codec.BOOL.optionalFieldOf("same_style").forGetter(Requires::sameStyle),
                        Codec.STRING.optionalFieldOf("on_failure", FAILURE_PLAIN).forGetter(Requires::onFailure),
                        Codec.FLOAT.optionalFieldOf("per_preceding", 0f).forGetter(Requires::perPreceding),
                        Codec.FLOAT.optionalFieldOf("per_preceding_cap", 0f).forGetter(Requires::perPrecedingCap))
                .apply(instance, Requires::new)));

        /**
         * The strike's scale from the swings behind it: 1 when there were none (or
         * {@code per_preceding} is not positive), otherwise {@code 1 + min(per_preceding × preceding, cap)},
         * where a cap of 0 means no cap.
         */
        public float scaleFor(int preceding) {
            // Example: per_preceding 0.1 with 4 preceding swings gives an extra 0.4, so the scale
            // is 1.4 with no cap or 1.3 with cap 0.3. A negative count returns 1.
            if (perPreceding <= 0f || preceding <= 0) return 1f;
            float extra = perPreceding * preceding;
            // A cap of zero or below means no cap.
            if (perPrecedingCap > 0f) extra = Math.min(extra, perPrecedingCap);
            return 1f + extra;
        }

        /** Whether this constrains anything at all. */
        public boolean isEmpty() {
            // per_preceding, its cap and on_failure are not counted, so a Requires that only
            // scales by preceding swings still reports empty.
            return minAttacks <= 0 && styles.isEmpty() && categories.isEmpty()
                    && weaponCategories.isEmpty() && hitsLanded <= 0
                    && sameTarget.isEmpty() && sameStyle.isEmpty();
        }
    }

    /**
     * Which hit of a combo an effect applies to. Absent keys match anything; an empty {@code slot}
     * list matches any slot.
     *
     * @param slots         slots this effect may apply on; empty for any
     * @param first         only the first hit of a combo
     * @param last          only the final hit
     * @param afterStyle    only when the previous hit used this style
     * @param afterCategory only when the previous hit used a style in this category
     * @param requires      conditions on the swings before this one
     */
    public record SlotRule(List<Integer> slots, Optional<Boolean> first, Optional<Boolean> last,
                           Optional<String> afterStyle, Optional<String> afterCategory,
                           Requires requires) {

        /**
         * Equals what the codec yields for an absent or empty slot object.
         */
        public static final SlotRule ANY = new SlotRule(List.of(), Optional.empty(), Optional.empty(),
                Optional.empty(), Optional.empty(), Requires.NONE);

        /**
         * Accepts "slot": 2 or "slot": [1, 3]. A one-element list encodes back as a bare integer,
         * and an absent key gives an empty list, which matches any slot.
         */
        public static final Codec<SlotRule> CODEC = Customs.wrap(SlotRule.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.either(Codec.INT, Codec.INT.listOf())
                                .xmap(
                                        either -> either.map(List::of, list -> list),
                                        list -> list.size() == 1 ? Either.left(list.getFirst()) : Either.right(list))
                                .optionalFieldOf("slot", List.of()).forGetter(SlotRule::slots),
                        Codec.BOOL.optionalFieldOf("first").forGetter(SlotRule::first),
                        Codec.BOOL.optionalFieldOf("last").forGetter(SlotRule::last),
                        Codec.STRING.optionalFieldOf("after_style").forGetter(SlotRule::afterStyle),
                        Codec.STRING.optionalFieldOf("after_category").forGetter(SlotRule::afterCategory),
                        Requires.CODEC.optionalFieldOf("requires", Requires.NONE).forGetter(SlotRule::requires))
                .apply(instance, SlotRule::new)));

        /**
         * An attached Requires that constrains anything makes the rule non-empty.
         */
        public boolean isEmpty() {
            return slots.isEmpty() && first.isEmpty() && last.isEmpty()
                    && afterStyle.isEmpty() && afterCategory.isEmpty() && requires.isEmpty();
        }
    }

    /**
     * When an effect applies, read against live state. Every field is optional, so an absent
     * condition always applies. Health thresholds are fractions of maximum health.
     */
    public record Condition(Optional<Float> selfHealthBelow, Optional<Float> selfHealthAbove,
                            Optional<Float> targetHealthBelow, Optional<Float> targetHealthAbove,
                            StateGate state, SlotRule slot, float multiplier, boolean refundSlot,
                            Optional<Boolean> onMiss,
                            List<String> damageType, List<String> takenDamageType,
                            List<String> targetEffects,
                            Optional<Boolean> targetBurning, Optional<String> crit,
                            Optional<String> critMissed) {

        /** Key of {@link #targetEffects}. */
        public static final String KEY_TARGET_EFFECTS = "target_effects";

        /** Key of {@link #targetBurning}. */
        public static final String KEY_TARGET_BURNING = "target_burning";

        /** Keys of {@link #crit} and {@link #critMissed}. */
        public static final String KEY_CRIT = "crit";
        public static final String KEY_CRIT_MISSED = "crit_missed";

        /** No condition: always applies. */
        public static final Condition NONE = new Condition(Optional.empty(), Optional.empty(),
                Optional.empty(), Optional.empty(), StateGate.ANY, SlotRule.ANY, 1.0F, false,
                Optional.empty(), List.of(), List.of(), List.of(), Optional.empty(),
                Optional.empty(), Optional.empty());

        /**
         * StateGate.CODEC is grouped without a field name, so its keys sit directly in the
         * condition object beside self_health_below and the rest. They must not clash with any key
         * listed here.
         */
        public static final Codec<Condition> CODEC = Customs.wrap(Condition.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.FLOAT.optionalFieldOf("self_health_below").forGetter(Condition::selfHealthBelow),
                        Codec.FLOAT.optionalFieldOf("self_health_above").forGetter(Condition::selfHealthAbove),
                        Codec.FLOAT.optionalFieldOf("target_health_below").forGetter(Condition::targetHealthBelow),
                        Codec.FLOAT.optionalFieldOf("target_health_above").forGetter(Condition::targetHealthAbove),
                        StateGate.CODEC.forGetter(Condition::state),
                        SlotRule.CODEC.optionalFieldOf("slot", SlotRule.ANY).forGetter(Condition::slot),
                        Codec.FLOAT.optionalFieldOf("multiplier", 1.0F).forGetter(Condition::multiplier),
                        Codec.BOOL.optionalFieldOf("refund_slot", false).forGetter(Condition::refundSlot),
                        Codec.BOOL.optionalFieldOf("on_miss").forGetter(Condition::onMiss),
                        Codec.STRING.listOf().optionalFieldOf("damage_type", List.of()).forGetter(Condition::damageType),
                        Codec.STRING.listOf().optionalFieldOf("taken_damage_type", List.of()).forGetter(Condition::takenDamageType),
                        Codec.STRING.listOf().optionalFieldOf(KEY_TARGET_EFFECTS, List.of()).forGetter(Condition::targetEffects),
                        Codec.BOOL.optionalFieldOf(KEY_TARGET_BURNING).forGetter(Condition::targetBurning),
                        Codec.STRING.optionalFieldOf(KEY_CRIT).forGetter(Condition::crit),
                        Codec.STRING.optionalFieldOf(KEY_CRIT_MISSED).forGetter(Condition::critMissed))
                .apply(instance, Condition::new)));

        /**
         * Only these five components are normalised. targetEffects is copied into an unmodifiable
         * list, so later changes to the caller's list do not show here. List.copyOf rejects a list
         * that contains a null element.
         */
        public Condition {
            state = state == null ? StateGate.ANY : state;
            targetEffects = targetEffects == null ? List.of() : List.copyOf(targetEffects);
            targetBurning = targetBurning == null ? Optional.empty() : targetBurning;
            crit = crit == null ? Optional.empty() : crit;
            critMissed = critMissed == null ? Optional.empty() : critMissed;
        }

        /** Whether evaluating this needs the struck target rather than only the wielder. */
        public boolean needsTarget() {
            // Damage types, crit keys, slot rules, on_miss and self-health thresholds do not count
            // toward needing a target. Only the target-health thresholds, the state gate's own
            // answer, target effects and target burning do.
            return targetHealthBelow.isPresent() || targetHealthAbove.isPresent() || state.needsTarget()
                    || !targetEffects.isEmpty() || targetBurning.isPresent();
        }

        public boolean isEmpty() {
            // multiplier is not checked. A condition that only sets a multiplier reports empty
            // even though it still scales the effect.
            return selfHealthBelow.isEmpty() && selfHealthAbove.isEmpty()
                    && targetHealthBelow.isEmpty() && targetHealthAbove.isEmpty()
                    && state.isEmpty() && slot.isEmpty()
                    && !refundSlot && onMiss.isEmpty() && damageType.isEmpty() && takenDamageType.isEmpty()
                    && targetEffects.isEmpty() && targetBurning.isEmpty()
                    && crit.isEmpty() && critMissed.isEmpty();
        }
    }

    /**
     * Restores the wielder's health.
     *
     * @param flat      hit points restored
     * @param ratio     share of the strike's damage restored
     * @param chance    per-strike probability
     * @param overheal  whether healing past full health is kept
     */
    public record Heal(float flat, float ratio, float chance, boolean overheal) {
        /**
         * flat and ratio both default to 0, so {} heals nothing even though its chance is 1.
         */
        public static final Codec<Heal> CODEC = Customs.wrap(Heal.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.FLOAT.optionalFieldOf("flat", 0.0F).forGetter(Heal::flat),
                        Codec.FLOAT.optionalFieldOf("ratio", 0.0F).forGetter(Heal::ratio),
                        Codec.FLOAT.optionalFieldOf("chance", 1.0F).forGetter(Heal::chance),
                        Codec.BOOL.optionalFieldOf("overheal", false).forGetter(Heal::overheal))
                .apply(instance, Heal::new)));
    }

    /**
     * Weakens the target's weapon and slows them.
     *
     * @param durabilityDamage durability taken from the target's equipment; 0 for none
     * @param slownessSeconds  how long the target is slowed
     * @param chance           per-strike probability
     */
    public record Disarm(int durabilityDamage, float slownessSeconds, float chance) {
        /**
         * Unlike most parts here, chance defaults to 0.25, not 1. Durability and slowness default
         * to 0, so {} only rolls and does nothing.
         */
        public static final Codec<Disarm> CODEC = Customs.wrap(Disarm.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.INT.optionalFieldOf("durability_damage", 0).forGetter(Disarm::durabilityDamage),
                        Codec.FLOAT.optionalFieldOf("slowness_seconds", 0.0F).forGetter(Disarm::slownessSeconds),
                        Codec.FLOAT.optionalFieldOf("chance", 0.25F).forGetter(Disarm::chance))
                .apply(instance, Disarm::new)));
    }

    /**
     * A push applied to entities within {@code radius}.
     *
     * @param upward whether the push is upward
     * @param chance per-strike probability
     */
    public record Vault(float radius, float strength, boolean upward, float chance) {
        /**
         * upward defaults to true.
         */
        public static final Codec<Vault> CODEC = Customs.wrap(Vault.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.FLOAT.optionalFieldOf("radius", 3.0F).forGetter(Vault::radius),
                        Codec.FLOAT.optionalFieldOf("strength", 0.5F).forGetter(Vault::strength),
                        Codec.BOOL.optionalFieldOf("upward", true).forGetter(Vault::upward),
                        Codec.FLOAT.optionalFieldOf("chance", 1.0F).forGetter(Vault::chance))
                .apply(instance, Vault::new)));
    }

    /**
     * Damage to the foes around the target.
     *
     * @param radius     how far around the target it reaches
     * @param ratio      share of the strike dealt to each
     * @param maxTargets most foes struck
     */
    public record Cleave(float radius, float ratio, int maxTargets, boolean inherit,
                         Optional<String> damageType, Optional<String> school,
                         Optional<DamageSpec> damageSpec)
            implements Typed {

        public static final Codec<Cleave> CODEC = Customs.wrap(Cleave.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.FLOAT.optionalFieldOf("radius", 3.0F).forGetter(Cleave::radius),
                        Codec.FLOAT.optionalFieldOf("ratio", 0.5F).forGetter(Cleave::ratio),
                        Codec.INT.optionalFieldOf("max_targets", 3).forGetter(Cleave::maxTargets),
                        Codec.BOOL.optionalFieldOf("inherit", true).forGetter(Cleave::inherit),
                        Codec.STRING.optionalFieldOf("damage_type").forGetter(Cleave::damageType),
                        Codec.STRING.optionalFieldOf("school").forGetter(Cleave::school),
                        DamageSpec.CODEC.optionalFieldOf("damage_spec").forGetter(Cleave::damageSpec))
                .apply(instance, Cleave::new)));
    }

    /**
     * A teleport of the wielder.
     *
     * @param distance     how far to land, in blocks
     * @param behindTarget land behind the target
     * @param iframes      ticks of invulnerability granted on arrival
     */
    public record Blink(float distance, boolean behindTarget, int iframes) {
        /**
         * behind_target defaults to true.
         */
        public static final Codec<Blink> CODEC = Customs.wrap(Blink.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.FLOAT.optionalFieldOf("distance", 3.0F).forGetter(Blink::distance),
                        Codec.BOOL.optionalFieldOf("behind_target", true).forGetter(Blink::behindTarget),
                        Codec.INT.optionalFieldOf("iframes", 0).forGetter(Blink::iframes))
                .apply(instance, Blink::new)));
    }

    /**
     * Absorption for the wielder, and a chance to dodge.
     *
     * @param amount         absorption hit points granted
     * @param duration       ticks the absorption lasts
     * @param dodgeChance    probability of dodging an incoming strike
     * @param dodgeDuration  ticks of invulnerability a dodge grants
     */
    public record Shield(float amount, int duration, float dodgeChance, int dodgeDuration) {
        /**
         * With no keys, a shield grants 4 absorption for 100 ticks and no dodge.
         */
        public static final Codec<Shield> CODEC = Customs.wrap(Shield.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.FLOAT.optionalFieldOf("amount", 4.0F).forGetter(Shield::amount),
                        Codec.INT.optionalFieldOf("duration", 100).forGetter(Shield::duration),
                        Codec.FLOAT.optionalFieldOf("dodge_chance", 0.0F).forGetter(Shield::dodgeChance),
                        Codec.INT.optionalFieldOf("dodge_duration", 0).forGetter(Shield::dodgeDuration))
                .apply(instance, Shield::new)));
    }

    /** A temporary attribute modifier, on the wielder or, with {@code onTarget}, on the target. */
    public record AttributeBonus(String attribute, double amount, String operation, int duration, int maxStacks,
                                 boolean onTarget) {
        /** Attribute ids are checked against the attribute registry, so an unknown id fails to load. */
        static Codec<String> attributeIdCodec() {
            // Package-private so that AttackAttributeBonus uses the same registry check.
            return ATTRIBUTE_ID_CODEC;
        }

        /**
         * Ids are validated during decoding, so a config that names an unknown attribute fails to
         * load instead of failing later when applied. The error messages are built only when they
         * are read.
         */
        private static final Codec<String> ATTRIBUTE_ID_CODEC = Codec.STRING.validate(id -> {
            // A null result from method_12829 is reported as a malformed id.
            class_2960 parsed = class_2960.method_12829(id);
            if (parsed == null) return DataResult.error(() -> "Malformed attribute id: " + id);
            // A well-formed id that method_10250 rejects is reported as unknown.
            if (!class_7923.field_41190.method_10250(parsed)) {
                return DataResult.error(() -> "Unknown attribute: " + id
                        + " (1.21.1 ids are prefixed, e.g. minecraft:generic.attack_speed)");
            }
            // The id is kept exactly as written, not in a parsed or normalised form.
            return DataResult.success(id);
        });

        /**
         * attribute and amount are required. operation accepts any string and defaults to
         * "add_value". max_stacks defaults to 1.
         */
        public static final Codec<AttributeBonus> CODEC = Customs.wrap(AttributeBonus.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        attributeIdCodec().fieldOf("attribute").forGetter(AttributeBonus::attribute),
                        Codec.DOUBLE.fieldOf("amount").forGetter(AttributeBonus::amount),
                        Codec.STRING.optionalFieldOf("operation", "add_value").forGetter(AttributeBonus::operation),
                        Codec.INT.optionalFieldOf("duration", 60).forGetter(AttributeBonus::duration),
                        Codec.INT.optionalFieldOf("max_stacks", 1).forGetter(AttributeBonus::maxStacks),
                        Codec.BOOL.optionalFieldOf("on_target", false).forGetter(AttributeBonus::onTarget))
                .apply(instance, AttributeBonus::new)));
    }

    /** An attribute modifier applied for the attack it rides on. */
    public record AttackAttributeBonus(String attribute, double amount, String operation, boolean stacks) {
        /**
         * attribute and amount are required and checked as in AttributeBonus. stacks defaults to
         * true.
         */
        public static final Codec<AttackAttributeBonus> CODEC = Customs.wrap(AttackAttributeBonus.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        AttributeBonus.attributeIdCodec().fieldOf("attribute").forGetter(AttackAttributeBonus::attribute),
                        Codec.DOUBLE.fieldOf("amount").forGetter(AttackAttributeBonus::amount),
                        Codec.STRING.optionalFieldOf("operation", "add_value").forGetter(AttackAttributeBonus::operation),
                        Codec.BOOL.optionalFieldOf("stacks", true).forGetter(AttackAttributeBonus::stacks))
                .apply(instance, AttackAttributeBonus::new)));
    }

    /** A cooldown on the effect. */
    public record Cooldown(int ticks, boolean shared) {
        /**
         * ticks is required, so "cooldown": {} fails to decode. shared defaults to false.
         */
        public static final Codec<Cooldown> CODEC = Customs.wrap(Cooldown.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.INT.fieldOf("ticks").forGetter(Cooldown::ticks),
                        Codec.BOOL.optionalFieldOf("shared", Boolean.FALSE).forGetter(Cooldown::shared))
                .apply(instance, Cooldown::new)));

        /** A cooldown that is not shared. */
        public Cooldown(int ticks) {
            // tune builds its cooldowns through this constructor.
            this(ticks, false);
        }
    }

    /**
     * A price paid on the swing in health, hunger or experience levels.
     *
     * @param cancelIfShort whether the effect is withheld when the wielder cannot pay
     */
    public record Resource(float health, int hunger, int experienceLevels, boolean cancelIfShort) {
        /**
         * cancel_if_short defaults to true.
         */
        public static final Codec<Resource> CODEC = Customs.wrap(Resource.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.FLOAT.optionalFieldOf("health", 0.0F).forGetter(Resource::health),
                        Codec.INT.optionalFieldOf("hunger", 0).forGetter(Resource::hunger),
                        Codec.INT.optionalFieldOf("experience_levels", 0).forGetter(Resource::experienceLevels),
                        Codec.BOOL.optionalFieldOf("cancel_if_short", true).forGetter(Resource::cancelIfShort))
                .apply(instance, Resource::new)));
    }

    /**
     * Entities summoned for the wielder.
     *
     * @param entity        registry id of the mob to summon, or {@link #VICTIM}
     * @param count         how many to summon
     * @param lifespanTicks ticks before it despawns
     * @param radius        random offset around the spawn point
     * @param inheritTarget whether it attacks the wielder's target
     * @param damageRatio   share of the strike it deals
     * @param ability       ability it is ordered to use
     * @param chance        per-summon probability
     * @param spawn         where it appears and how it arrives
     * @param maxActive     how many may be alive at once
     * @param equipment     what the summon is equipped with
     * @param attributes    attribute changes applied to it
     * @param spectral      whether it is spectral
     * @param keepGear      whether a raised victim keeps its equipment
     * @param ownDamage     whether it uses its own damage
     */
    public record Summon(String entity, int count, int lifespanTicks, float radius, boolean inheritTarget,
                         float damageRatio, Optional<DamageSpec> damageSpec, Optional<String> ability,
                         float chance, Optional<ProjectileSpawn> spawn, Optional<Integer> maxActive,
                         SummonEquipment equipment, SummonStats attributes,
                         boolean spectral, boolean keepGear, boolean ownDamage) {

        /** Entity placeholder for the struck victim. */
        public static final String VICTIM = "@victim";

        /** The default lifespan is 200 ticks. */
        public static final Codec<Summon> CODEC = Customs.wrap(Summon.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.STRING.fieldOf("entity").forGetter(Summon::entity),
                        Codec.INT.optionalFieldOf("count", 1).forGetter(Summon::count),
                        Codec.INT.optionalFieldOf("lifespan", 200).forGetter(Summon::lifespanTicks),
                        Codec.FLOAT.optionalFieldOf("radius", 2.0F).forGetter(Summon::radius),
                        Codec.BOOL.optionalFieldOf("inherit_target", true).forGetter(Summon::inheritTarget),
                        Codec.FLOAT.optionalFieldOf("damage_ratio", 0.0F).forGetter(Summon::damageRatio),
                        DamageSpec.CODEC.optionalFieldOf("damage_spec").forGetter(Summon::damageSpec),
                        Codec.STRING.optionalFieldOf("ability").forGetter(Summon::ability),
                        Codec.FLOAT.optionalFieldOf("chance", 1.0F).forGetter(Summon::chance),
                        ProjectileSpawn.CODEC.optionalFieldOf("spawn").forGetter(Summon::spawn),
                        Codec.INT.optionalFieldOf("max_active").forGetter(Summon::maxActive),
                        SummonEquipment.CODEC.optionalFieldOf("equipment", SummonEquipment.NONE).forGetter(Summon::equipment),
                        SummonStats.CODEC.optionalFieldOf("attributes", SummonStats.NONE).forGetter(Summon::attributes),
                        Codec.BOOL.optionalFieldOf("spectral", false).forGetter(Summon::spectral),
                        Codec.BOOL.optionalFieldOf("keep_gear", false).forGetter(Summon::keepGear),
                        Codec.BOOL.optionalFieldOf("own_damage", false).forGetter(Summon::ownDamage))
                .apply(instance, Summon::new)));

        /** Missing equipment and stats fall back to none. */
        public Summon {
            // Nulls arrive only through direct construction; the codec already supplies NONE.
            equipment = equipment == null ? SummonEquipment.NONE : equipment;
            attributes = attributes == null ? SummonStats.NONE : attributes;
        }

        /** Whether {@link #entity} names the struck victim rather than a real entity. */
        public boolean raisesVictim() {
            // An exact, case-sensitive match of "@victim".
            return VICTIM.equals(entity);
        }

        /** The same summon with a real entity id in place of {@link #entity}; every other field is kept. */
        public Summon asEntity(String resolved) {
            // Like tune, the rebuilt record passes through Customs.copy with the source. Every
            // component but entity is passed unchanged.
            return Customs.copy(this, new Summon(resolved, count, lifespanTicks, radius, inheritTarget,
                    damageRatio, damageSpec, ability, chance, spawn, maxActive,
                    equipment, attributes, spectral, keepGear, ownDamage));
        }
    }

    /** A command run on a hit, as the server or as the wielder. */
    public record Command(String command, boolean asServer) {
        /**
         * as_server defaults to true.
         */
        public static final Codec<Command> CODEC = Customs.wrap(Command.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.STRING.fieldOf("command").forGetter(Command::command),
                        Codec.BOOL.optionalFieldOf("as_server", true).forGetter(Command::asServer))
                .apply(instance, Command::new)));
    }

    /** Movement parts of a mechanic. */
    public record Motion(Optional<Dash> dash, Optional<Blink> blink, int delayTicks) implements Delayed<Motion> {
        public static final Motion NONE = new Motion(Optional.empty(), Optional.empty(), 0);
        public static final Codec<Motion> CODEC = Customs.wrap(Motion.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Dash.CODEC.optionalFieldOf("dash").forGetter(Motion::dash),
                        Blink.CODEC.optionalFieldOf("blink").forGetter(Motion::blink),
                        Codec.INT.optionalFieldOf("delay_ticks", 0).forGetter(Motion::delayTicks))
                .apply(instance, Motion::new)));

        @Override
        public Motion withoutDelay() {
            // Returns the same instance when there is no delay. The delay plays no part in
            // isEmpty.
            return delayTicks == 0 ? this : new Motion(dash, blink, 0);
        }

        @Override
        public boolean isEmpty() {
            // A motion holding only a delay reports empty.
            return dash.isEmpty() && blink.isEmpty();
        }
    }

    /** Extra-damage parts of a mechanic. */
    public record Offense(Optional<Execute> execute, Optional<Chain> chain, Optional<Cleave> cleave,
                          Optional<Momentum> momentum, int delayTicks) implements Delayed<Offense> {
        public static final Offense NONE = new Offense(Optional.empty(), Optional.empty(), Optional.empty(),
                Optional.empty(), 0);
        public static final Codec<Offense> CODEC = Customs.wrap(Offense.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Execute.CODEC.optionalFieldOf("execute").forGetter(Offense::execute),
                        Chain.CODEC.optionalFieldOf("chain").forGetter(Offense::chain),
                        Cleave.CODEC.optionalFieldOf("cleave").forGetter(Offense::cleave),
                        Momentum.CODEC.optionalFieldOf("momentum").forGetter(Offense::momentum),
                        Codec.INT.optionalFieldOf("delay_ticks", 0).forGetter(Offense::delayTicks))
                .apply(instance, Offense::new)));

        @Override
        public Offense withoutDelay() {
            return delayTicks == 0 ? this : new Offense(execute, chain, cleave, momentum, 0);
        }

        @Override
        public boolean isEmpty() {
            // The delay is not counted.
            return execute.isEmpty() && chain.isEmpty() && cleave.isEmpty() && momentum.isEmpty();
        }
    }

    /** Healing and shielding parts of a mechanic. */
    public record Sustain(Optional<Heal> heal, Optional<Shield> shield, int delayTicks) implements Delayed<Sustain> {
        public static final Sustain NONE = new Sustain(Optional.empty(), Optional.empty(), 0);
        public static final Codec<Sustain> CODEC = Customs.wrap(Sustain.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Heal.CODEC.optionalFieldOf("heal").forGetter(Sustain::heal),
                        Shield.CODEC.optionalFieldOf("shield").forGetter(Sustain::shield),
                        Codec.INT.optionalFieldOf("delay_ticks", 0).forGetter(Sustain::delayTicks))
                .apply(instance, Sustain::new)));

        @Override
        public Sustain withoutDelay() {
            return delayTicks == 0 ? this : new Sustain(heal, shield, 0);
        }

        @Override
        public boolean isEmpty() {
            // The delay is not counted.
            return heal.isEmpty() && shield.isEmpty();
        }
    }

    /**
     * Speeds up the wielder's next swings.
     *
     * @param swings    how many swings are sped up
     * @param thisSwing multiplier for the current swing
     */
    public record Hasten(float ratio, int swings, float chance, float thisSwing) {
        public static final Codec<Hasten> CODEC = Customs.wrap(Hasten.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.FLOAT.optionalFieldOf("ratio", 0.5F).forGetter(Hasten::ratio),
                        Codec.INT.optionalFieldOf("swings", 1).forGetter(Hasten::swings),
                        Codec.FLOAT.optionalFieldOf("chance", 1.0F).forGetter(Hasten::chance),
                        Codec.FLOAT.optionalFieldOf("this_swing", 1.0F).forGetter(Hasten::thisSwing))
                .apply(instance, Hasten::new)));
    }

    /** Control and buff parts of a mechanic. */
    public record Control(Optional<Disarm> disarm, List<AttributeBonus> attributes,
                          List<AttackAttributeBonus> attackAttributes, Optional<Hasten> hasten,
                          Optional<Vault> vault, int delayTicks)
            implements Delayed<Control> {
        public static final Control NONE = new Control(Optional.empty(), List.of(), List.of(), Optional.empty(),
                Optional.empty(), 0);
        public static final Codec<Control> CODEC = Customs.wrap(Control.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Disarm.CODEC.optionalFieldOf("disarm").forGetter(Control::disarm),
                        AttributeBonus.CODEC.listOf().optionalFieldOf("attributes", List.of()).forGetter(Control::attributes),
                        AttackAttributeBonus.CODEC.listOf().optionalFieldOf("attack_attributes", List.of()).forGetter(Control::attackAttributes),
                        Hasten.CODEC.optionalFieldOf("hasten").forGetter(Control::hasten),
                        Vault.CODEC.optionalFieldOf("vault").forGetter(Control::vault),
                        Codec.INT.optionalFieldOf("delay_ticks", 0).forGetter(Control::delayTicks))
                .apply(instance, Control::new)));

        @Override
        public Control withoutDelay() {
            return delayTicks == 0 ? this : new Control(disarm, attributes, attackAttributes, hasten, vault, 0);
        }

        @Override
        public boolean isEmpty() {
            // The delay is not counted.
            return disarm.isEmpty() && attributes.isEmpty() && attackAttributes.isEmpty() && hasten.isEmpty()
                    && vault.isEmpty();
        }
    }

    public record Quicken(float ratio, float chance) {
        public static final Codec<Quicken> CODEC = Customs.wrap(Quicken.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.FLOAT.optionalFieldOf("ratio", 0.1F).forGetter(Quicken::ratio),
                        Codec.FLOAT.optionalFieldOf("chance", 1.0F).forGetter(Quicken::chance))
                .apply(instance, Quicken::new)));
    }

    /** An order given to the wielder's summons. */
    public record Order(String ability, float damageRatio, float chance, SummonTargeting targets,
                        Optional<AbilityTuning> tuning, int delayTicks, Optional<SummonAim> aim,
                        Optional<Quicken> quicken)
            implements Delayed<Order> {
        public static final Order NONE = new Order("", 0.0F, 1.0F, SummonTargeting.ALL, Optional.empty(), 0,
                Optional.empty(), Optional.empty());
        public static final Codec<Order> CODEC = Customs.wrap(Order.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.STRING.optionalFieldOf("ability", "").forGetter(Order::ability),
                        Codec.FLOAT.optionalFieldOf("damage_ratio", 0.0F).forGetter(Order::damageRatio),
                        Codec.FLOAT.optionalFieldOf("chance", 1.0F).forGetter(Order::chance),
                        SummonTargeting.CODEC.optionalFieldOf("targets", SummonTargeting.ALL).forGetter(Order::targets),
                        AbilityTuning.CODEC.optionalFieldOf("tuning").forGetter(Order::tuning),
                        Codec.INT.optionalFieldOf("delay_ticks", 0).forGetter(Order::delayTicks),
                        SummonAim.CODEC.optionalFieldOf("aim").forGetter(Order::aim),
                        Quicken.CODEC.optionalFieldOf("quicken").forGetter(Order::quicken))
                .apply(instance, Order::new)));

        @Override
        public Order withoutDelay() {
            return delayTicks == 0 ? this : new Order(ability, damageRatio, chance, targets, tuning, 0, aim, quicken);
        }

        @Override
        public boolean isEmpty() {
            // damage_ratio, tuning, aim, chance and targets do not count. Only an ability or a
            // quicken makes an order non-empty, and an ability of only whitespace counts as none.
            return ability.isBlank() && quicken.isEmpty();
        }

        /** Whether this order names an ability. */
        public boolean ordersAbility() {
            // Whitespace-only abilities count as none here too, matching isEmpty.
            return !ability.isBlank();
        }
    }

    /** Summoning and command parts of a mechanic. */
    public record Spawn(List<Summon> summons, List<Command> commands, int delayTicks, Optional<RaiseRules> raiseDead)
            implements Delayed<Spawn> {
        public static final Spawn NONE = new Spawn(List.of(), List.of(), 0, Optional.empty());
        public static final Codec<Spawn> CODEC = Customs.wrap(Spawn.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Summon.CODEC.listOf().optionalFieldOf("summons", List.of()).forGetter(Spawn::summons),
                        Command.CODEC.listOf().optionalFieldOf("commands", List.of()).forGetter(Spawn::commands),
                        Codec.INT.optionalFieldOf("delay_ticks", 0).forGetter(Spawn::delayTicks),
                        RaiseRules.CODEC.optionalFieldOf("raise_dead").forGetter(Spawn::raiseDead))
                .apply(instance, Spawn::new)));

        /**
         * Only raiseDead is normalised; summons and commands are not.
         */
        public Spawn {
            raiseDead = raiseDead == null ? Optional.empty() : raiseDead;
        }

        @Override
        public Spawn withoutDelay() {
            return delayTicks == 0 ? this : new Spawn(summons, commands, 0, raiseDead);
        }

        @Override
        public boolean isEmpty() {
            // The delay is not counted.
            return summons.isEmpty() && commands.isEmpty() && raiseDead.isEmpty();
        }
    }

    /** The mechanical parts of an on-hit, with their cooldown, cost and condition. */
    public record Mechanics(Motion motion, Offense offense, Sustain sustain, Control control, Spawn spawn, Order order,
                            Optional<Cooldown> cooldown, Optional<Resource> cost, Condition condition,
                            int maxTargetsPerSwing) {
        /** No cap on targets per swing. */
        public static final int UNLIMITED_TARGETS = 0;
        public static final Mechanics NONE = new Mechanics(Motion.NONE, Offense.NONE, Sustain.NONE, Control.NONE,
                Spawn.NONE, Order.NONE, Optional.empty(), Optional.empty(), Condition.NONE, UNLIMITED_TARGETS);

        /** Whether the number of targets per swing is capped. */
        public boolean capsTargets() {
            // Zero and negative both mean no cap.
            return maxTargetsPerSwing > 0;
        }

        /**
         * Every part is optional, and an absent part decodes as its NONE. max_targets_per_swing
         * defaults to UNLIMITED_TARGETS.
         */
        public static final Codec<Mechanics> CODEC = Customs.wrap(Mechanics.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Motion.CODEC.optionalFieldOf("motion", Motion.NONE).forGetter(Mechanics::motion),
                        Offense.CODEC.optionalFieldOf("offense", Offense.NONE).forGetter(Mechanics::offense),
                        Sustain.CODEC.optionalFieldOf("sustain", Sustain.NONE).forGetter(Mechanics::sustain),
                        Control.CODEC.optionalFieldOf("control", Control.NONE).forGetter(Mechanics::control),
                        Spawn.CODEC.optionalFieldOf("spawn", Spawn.NONE).forGetter(Mechanics::spawn),
                        Order.CODEC.optionalFieldOf("order", Order.NONE).forGetter(Mechanics::order),
                        Cooldown.CODEC.optionalFieldOf("cooldown").forGetter(Mechanics::cooldown),
                        Resource.CODEC.optionalFieldOf("cost").forGetter(Mechanics::cost),
                        Condition.CODEC.optionalFieldOf("condition", Condition.NONE).forGetter(Mechanics::condition),
                        Codec.INT.optionalFieldOf("max_targets_per_swing", UNLIMITED_TARGETS).forGetter(Mechanics::maxTargetsPerSwing))
                .apply(instance, Mechanics::new)));

        /**
         * These accessors flatten the grouped parts so that callers can reach them without naming
         * the group.
         */
        public Optional<Dash> dash() {
            return motion.dash();
        }

        public Optional<Blink> blink() {
            return motion.blink();
        }

        public Optional<Vault> vault() {
            return control.vault();
        }

        public Optional<Execute> execute() {
            return offense.execute();
        }

        public Optional<Chain> chain() {
            return offense.chain();
        }

        public Optional<Cleave> cleave() {
            return offense.cleave();
        }

        public Optional<Momentum> momentum() {
            return offense.momentum();
        }

        public Optional<Heal> heal() {
            return sustain.heal();
        }

        public Optional<Shield> shield() {
            return sustain.shield();
        }

        public Optional<Disarm> disarm() {
            return control.disarm();
        }

        public List<AttributeBonus> attributes() {
            return control.attributes();
        }

        public List<AttackAttributeBonus> attackAttributes() {
            return control.attackAttributes();
        }

        public List<Summon> summons() {
            return spawn.summons();
        }

        public Optional<RaiseRules> raiseDead() {
            return spawn.raiseDead();
        }

        public List<Command> commands() {
            return spawn.commands();
        }

        /** A copy with the given cooldown, or none if {@code value} is null. */
        public Mechanics withCooldown(Cooldown value) {
            // A null value clears the cooldown rather than failing.
            return new Mechanics(motion, offense, sustain, control, spawn, order, Optional.ofNullable(value), cost,
                    condition, maxTargetsPerSwing);
        }

        public boolean isEmpty() {
            // Cooldown, cost, condition and the target cap are not counted, so mechanics with only
            // a cooldown report empty.
            return motion.isEmpty() && offense.isEmpty() && sustain.isEmpty() && control.isEmpty() && spawn.isEmpty()
                    && order.isEmpty();
        }
    }

    /**
     * Repeats of the strike after a delay.
     *
     * @param times      how many repeats
     * @param delayTicks ticks between repeats
     * @param ratio      share of the strike each repeat deals
     */
    public record Echo(int times, int delayTicks, float ratio, Optional<DamageSpec> damageSpec) {
        /**
         * SAMPLE uses the codec's own delay default, so SAMPLE equals a decoded {}.
         */
        private static final int SAMPLE_ECHO_DELAY = 10;
        public static final Echo SAMPLE = new Echo(1, SAMPLE_ECHO_DELAY, 1.0F, Optional.empty());
        public static final Codec<Echo> CODEC = Customs.wrap(Echo.class, RecordCodecBuilder.create(instance -> instance
                .group(
                        Codec.INT.optionalFieldOf("times", 1).forGetter(Echo::times),
                        Codec.INT.optionalFieldOf("delay_ticks", SAMPLE_ECHO_DELAY).forGetter(Echo::delayTicks),
                        Codec.FLOAT.optionalFieldOf("ratio", 1.0F).forGetter(Echo::ratio),
                        DamageSpec.CODEC.optionalFieldOf("damage_spec").forGetter(Echo::damageSpec))
                .apply(instance, Echo::new)));
    }

    /** Everything an effect does when it lands. */
    public record OnHit(Optional<Damage> damage, List<Damage> damages, List<StatusEffect> statusEffects,
                        Optional<Ignite> ignite, Optional<Lifesteal> lifesteal, Optional<Knockback> knockback,
                        Optional<Splash> splash, List<SelfEffect> selfEffects, Optional<Sound> sound,
                        List<Particles> particles, List<Projectile> projectiles, List<CastSpell> castSpells,
                        Optional<SlashWave> slashWave, Mechanics mechanics, float freezeTicks, int delayTicks,
                        Optional<Echo> echo) {
        /**
         * Shared by the codec key and the withEcho predicate, so renaming it moves both.
         */
        private static final String ECHO_KEY = "echo";
        /**
         * Equals a decoded {}; isEmpty is true for it.
         */
        public static final OnHit EMPTY = new OnHit(Optional.empty(), List.of(), List.of(), Optional.empty(),
                Optional.empty(), Optional.empty(), Optional.empty(), List.of(), Optional.empty(), List.of(), List.of(),
                List.of(), Optional.empty(), Mechanics.NONE, 0.0F, 0, Optional.empty());

        /** The single {@code damage} entry, if any, followed by the {@code damages} list. */
        public List<Damage> allDamage() {
            // With no list, the result is the single damage as a one-element list, or an empty
            // list.
            if (damages.isEmpty()) {
                return damage.map(List::of).orElseGet(List::of);
            }
            if (damage.isEmpty()) {
                // Returns the damages list itself, not a copy.
                return damages;
            }
            // Example: damage A with damages [B, C] gives [A, B, C], as an unmodifiable list.
            List<Damage> all = new ArrayList<>(damages.size() + 1);
            all.add(damage.get());
            all.addAll(damages);
            return List.copyOf(all);
        }

        /** A copy with the given echo; the echo paths are marked as replaced. */
        public OnHit withEcho(Optional<Echo> value) {
            // Only paths that begin with ECHO_KEY are marked as replaced. Every other component is
            // passed through unchanged.
            return ScaledNumbers.carry(this,
                    Customs.copy(this, new OnHit(damage, damages, statusEffects, ignite, lifesteal, knockback,
                            splash, selfEffects, sound, particles, projectiles, castSpells, slashWave, mechanics,
                            freezeTicks, delayTicks, value)),
                    path -> path.startsWith(ECHO_KEY));
        }

        /**
         * These delegate through mechanics, so OnHit and Mechanics report the same parts.
         */
        public Optional<Dash> dash() {
            return mechanics.dash();
        }

        public Optional<Execute> execute() {
            return mechanics.execute();
        }

        public Optional<Chain> chain() {
            return mechanics.chain();
        }

        public Optional<Momentum> momentum() {
            return mechanics.momentum();
        }

        public Optional<Heal> heal() {
            return mechanics.heal();
        }

        public Optional<Disarm> disarm() {
            return mechanics.disarm();
        }

        public Optional<Vault> vault() {
            return mechanics.vault();
        }

        public Optional<Blink> blink() {
            return mechanics.blink();
        }

        public Optional<Shield> shield() {
            return mechanics.shield();
        }

        public Optional<Cleave> cleave() {
            return mechanics.cleave();
        }

        public Condition condition() {
            return mechanics.condition();
        }

        public List<AttributeBonus> attributes() {
            return mechanics.attributes();
        }

        public List<AttackAttributeBonus> attackAttributes() {
            return mechanics.attackAttributes();
        }

        public Optional<Cooldown> cooldown() {
            return mechanics.cooldown();
        }

        public Optional<Resource> cost() {
            return mechanics.cost();
        }

        public List<Summon> summons() {
            return mechanics.summons();
        }

        public Optional<RaiseRules> raiseDead() {
            return mechanics.raiseDead();
        }

        public List<Command> commands() {
            return mechanics.commands();
        }

        /** Damage-side fields, read as one half of the codec. */
        private record Impact(Optional<Damage> damage, List<Damage> damages, List<StatusEffect> statusEffects,
                              Optional<Ignite> ignite, Optional<Lifesteal> lifesteal, Optional<Knockback> knockback,
                              Optional<Splash> splash, float freezeTicks) {}

        /** Presentation and mechanic fields, read as the other half of the codec. */
        private record Presentation(List<SelfEffect> selfEffects, Optional<Sound> sound, List<Particles> particles,
                                    List<Projectile> projectiles, List<CastSpell> castSpells,
                                    Optional<SlashWave> slashWave, Mechanics mechanics, int delayTicks,
                                    Optional<Echo> echo) {}

        /**
         * RecordCodecBuilder.group takes at most 16 members and OnHit has 17 components, so the
         * on-hit is read as two map codecs over the same JSON object. Their keys must stay unique
         * across both halves. delay_ticks, for instance, is read only by the presentation half.
         */
        private static final MapCodec<Impact> IMPACT_CODEC = RecordCodecBuilder.mapCodec(instance -> instance
                .group(
                        Damage.CODEC.optionalFieldOf("damage").forGetter(Impact::damage),
                        Damage.CODEC.listOf().optionalFieldOf("damages", List.of()).forGetter(Impact::damages),
                        StatusEffect.CODEC.listOf().optionalFieldOf("effects", List.of()).forGetter(Impact::statusEffects),
                        Ignite.CODEC.optionalFieldOf("ignite").forGetter(Impact::ignite),
                        Lifesteal.CODEC.optionalFieldOf("lifesteal").forGetter(Impact::lifesteal),
                        Knockback.CODEC.optionalFieldOf("knockback").forGetter(Impact::knockback),
                        Splash.CODEC.optionalFieldOf("splash").forGetter(Impact::splash),
                        Codec.FLOAT.optionalFieldOf("freeze_ticks", 0.0F).forGetter(Impact::freezeTicks))
                .apply(instance, Impact::new));

        private static final MapCodec<Presentation> PRESENTATION_CODEC = RecordCodecBuilder.mapCodec(instance -> instance
                .group(
                        SelfEffect.CODEC.listOf().optionalFieldOf("self_effects", List.of()).forGetter(Presentation::selfEffects),
                        Sound.CODEC.optionalFieldOf("sound").forGetter(Presentation::sound),
                        Particles.CODEC.listOf().optionalFieldOf("particles", List.of()).forGetter(Presentation::particles),
                        Projectile.CODEC.listOf().optionalFieldOf("projectiles", List.of()).forGetter(Presentation::projectiles),
                        CastSpell.CODEC.listOf().optionalFieldOf("cast_spells", List.of()).forGetter(Presentation::castSpells),
                        SlashWave.CODEC.optionalFieldOf("slash_wave").forGetter(Presentation::slashWave),
                        Mechanics.CODEC.optionalFieldOf("mechanics", Mechanics.NONE).forGetter(Presentation::mechanics),
                        Codec.INT.optionalFieldOf("delay_ticks", 0).forGetter(Presentation::delayTicks),
                        Echo.CODEC.optionalFieldOf(ECHO_KEY).forGetter(Presentation::echo))
                .apply(instance, Presentation::new));

        /**
         * On encode, each getter rebuilds its half from the on-hit. The apply lambda then puts the
         * halves back into OnHit's own component order, which interleaves them: freezeTicks comes
         * from the impact half but sits after mechanics.
         */
        public static final Codec<OnHit> CODEC = Customs.wrap(OnHit.class,
                ScaledNumbers.wrap(RecordCodecBuilder.create(instance -> instance
                .group(
                        IMPACT_CODEC.forGetter(hit -> new Impact(hit.damage(), hit.damages(), hit.statusEffects(),
                                hit.ignite(), hit.lifesteal(), hit.knockback(), hit.splash(), hit.freezeTicks())),
                        PRESENTATION_CODEC.forGetter(hit -> new Presentation(hit.selfEffects(), hit.sound(),
                                hit.particles(), hit.projectiles(), hit.castSpells(), hit.slashWave(),
                                hit.mechanics(), hit.delayTicks(), hit.echo())))
                .apply(instance, (impact, presentation) -> new OnHit(
                        impact.damage(), impact.damages(), impact.statusEffects(), impact.ignite(),
                        impact.lifesteal(), impact.knockback(), impact.splash(), presentation.selfEffects(),
                        presentation.sound(), presentation.particles(), presentation.projectiles(),
                        presentation.castSpells(), presentation.slashWave(), presentation.mechanics(),
                        impact.freezeTicks(), presentation.delayTicks(), presentation.echo())))));

        public boolean isEmpty() {
            // delayTicks and echo are not counted, so an on-hit that holds only an echo or a delay
            // reports empty. freeze_ticks counts only when positive.
            return damage.isEmpty() && damages.isEmpty() && statusEffects.isEmpty() && ignite.isEmpty()
                    && lifesteal.isEmpty() && knockback.isEmpty() && splash.isEmpty() && selfEffects.isEmpty()
                    && sound.isEmpty() && particles.isEmpty() && projectiles.isEmpty() && castSpells.isEmpty()
                    && slashWave.isEmpty() && mechanics.isEmpty() && freezeTicks <= 0.0F;
        }
    }
}
