/*
 * Describes a condition that holds when the value read for a named source lies between optional
 * inclusive bounds, and carries the codec for reading it from data. The constructor trims the
 * source and turns null bounds into empty ones. met reads the value through SpellPowerAccess and
 * checks each bound that is present.
 */
package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.class_1309;
import net.jalvoto.combat_styles.platform.SpellPowerAccess;

public record Threshold(
        String source,
        Optional<Float> atLeast,
        Optional<Float> atMost
) {
    public static final String KEY = "thresholds";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_AT_LEAST = "at_least";
    public static final String KEY_AT_MOST = "at_most";

    public static final String SAMPLE_SOURCE = "use:charge";
    public static final float SAMPLE_AT_LEAST = 0.8F;
    public static final Threshold SAMPLE = new Threshold(
            SAMPLE_SOURCE, Optional.of(SAMPLE_AT_LEAST), Optional.empty()
    );

    /**
     * The source field is required, and both bounds may be left out.
     */
    public static final Codec<Threshold> CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.fieldOf(KEY_SOURCE).forGetter(Threshold::source),
                Codec.FLOAT.optionalFieldOf(KEY_AT_LEAST).forGetter(Threshold::atLeast),
                Codec.FLOAT.optionalFieldOf(KEY_AT_MOST).forGetter(Threshold::atMost)
            ).apply(instance, Threshold::new));

    public Threshold {
        source = source == null ? "" : source.trim();
        atLeast = atLeast == null ? Optional.empty() : atLeast;
        atMost = atMost == null ? Optional.empty() : atMost;
    }

    /**
     * Bounds are inclusive, and an absent bound passes: with SAMPLE, a value of 0.8 meets it and
     * 0.79 does not. With neither bound set, any value meets it.
     */
    public boolean met(final class_1309 player) {
        final double value = SpellPowerAccess.valueOf(player, this.source);
        return this.atLeast.map(floor -> value >= floor).orElse(true)
                && this.atMost.map(ceiling -> value <= ceiling).orElse(true);
    }
}
