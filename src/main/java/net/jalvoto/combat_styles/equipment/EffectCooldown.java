package net.jalvoto.combat_styles.equipment;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.jalvoto.combat_styles.custom.Customs;

/**
 * What stands between one firing of an effect and the next: how long it recovers,
 * and optionally a window of uses and duration.
 *
 * <p>Written either as a bare tick count or in the full form.
 */
public record EffectCooldown(
        /** How long the effect recovers after a use, in ticks. */
        int ticks,
        /** How many uses the window allows; 0 for no limit. */
        int uses,
        /** How long the window stands, in ticks; 0 falls back to {@link #DEFAULT_DURATION}. */
        int duration,
        /** Whether a use starts the window over. */
        boolean refreshOnUse,
        /** Whether the cooldown holds while the effect is active. */
        boolean holdWhileActive
) {
    /** A uses count of zero: no limit on uses. */
    public static final int UNLIMITED = 0;

    /** The span a window stands for when no duration is given. */
    public static final int DEFAULT_DURATION = 60;

    /** No cooldown at all: always ready. */
    public static final EffectCooldown NONE = new EffectCooldown(0, UNLIMITED, 0, true, true);

    /** The full form's codec. */
    public static final Codec<EffectCooldown> EXPANDED = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("ticks", 0).forGetter(EffectCooldown::ticks),
            Codec.INT.optionalFieldOf("uses", UNLIMITED).forGetter(EffectCooldown::uses),
            Codec.INT.optionalFieldOf("duration", 0).forGetter(EffectCooldown::duration),
            Codec.BOOL.optionalFieldOf("refresh_on_use", true).forGetter(EffectCooldown::refreshOnUse),
            Codec.BOOL.optionalFieldOf("hold_while_active", true).forGetter(EffectCooldown::holdWhileActive))
            .apply(instance, EffectCooldown::new));

    /**
     * How a cooldown is written: a bare tick count when that says everything, or
     * the full form otherwise.
     */
    public static final Codec<EffectCooldown> CODEC = Customs.wrap(EffectCooldown.class,
            Codec.either(Codec.INT, EXPANDED).xmap(
                    // A bare number is a plain tick cooldown.
                    either -> either.map(EffectCooldown::of, cooldown -> cooldown),
                    cooldown -> {
                        // A windowed cooldown, or one not held while active, needs the full form.
                        if (cooldown.windowed() || !cooldown.holdWhileActive()) {
                            // Only this form can carry uses, duration and holdWhileActive = false.
                            return Either.right(cooldown);
                        }
                        // The bare form leaves out refreshOnUse, and it reads back as true.
                        return Either.left(cooldown.ticks());
                    }));

    /** An example with one use over the default window. */
    public static final EffectCooldown SAMPLE = new EffectCooldown(0, 1, DEFAULT_DURATION, true, true);

    /** A plain cooldown of the given ticks. */
    public static EffectCooldown of(int ticks) {
        // Both flags are true, matching the full form's defaults, so a bare number and {"ticks":
        // n} read the same.
        return new EffectCooldown(ticks, UNLIMITED, 0, true, true);
    }

    /** The same cooldown with a different tick count. */
    public EffectCooldown withTicks(int value) {
        // Everything but the tick count is kept.
        return new EffectCooldown(value, uses, duration, refreshOnUse, holdWhileActive);
    }

    /** Whether it counts uses or runs a timed window. */
    public boolean windowed() {
        // A duration alone makes it windowed. Duration 40 with uses 0 is windowed but not limited.
        return uses > 0 || duration > 0;
    }

    /** Whether uses are counted. */
    public boolean limited() {
        return uses > 0;
    }

    /** The window's duration, or {@link #DEFAULT_DURATION} when none is given. */
    public int span() {
        // Zero or a negative duration stands for 60 ticks.
        return duration <= 0 ? DEFAULT_DURATION : duration;
    }

    /** Whether the cooldown costs nothing at all. */
    public boolean isEmpty() {
        // NONE is empty. A zero-tick cooldown with holdWhileActive false is not, since it still
        // has to be written in full.
        return ticks <= 0 && !windowed() && holdWhileActive;
    }
}
