/*
 * Holds three integer spell chain settings, each read from an optional field that defaults to 0; a
 * tuning with all three at 0 counts as empty.
 */
package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.jalvoto.combat_styles.custom.Customs;

/**
 * Spell chain tuning: {@code size}, {@code triggers} and {@code increment}, each defaulting to {@code 0}.
 */
public record SpellChainTuning(int size, int triggers, int increment) {
    public static final SpellChainTuning NONE = new SpellChainTuning(0, 0, 0);

    /**
     * Absent fields decode as 0, so an empty object decodes to a value equal to NONE.
     */
    public static final Codec<SpellChainTuning> CODEC = Customs.wrap(SpellChainTuning.class, RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("size", 0).forGetter(SpellChainTuning::size),
            Codec.INT.optionalFieldOf("triggers", 0).forGetter(SpellChainTuning::triggers),
            Codec.INT.optionalFieldOf("increment", 0).forGetter(SpellChainTuning::increment)
    ).apply(i, SpellChainTuning::new)));

    public boolean isEmpty() {
        // Record equality compares all three components, so (0, 1, 0) is not empty.
        return equals(NONE);
    }
}
