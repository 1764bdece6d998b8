/*
 * Pairs one spell id with a SpellTuning, as listed under a SpellLocks tune entry, so the
 * adjustment applies to that spell alone.
 */
package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.jalvoto.combat_styles.custom.Customs;

/**
 * Tuning aimed at one named spell rather than every spell the equipment casts.
 */
public record SpellTune(String spell, SpellTuning tuning) {
    /**
     * The tuning keys sit flat beside the required "spell" key in the same object, because the
     * tuning's map codec is inlined rather than nested.
     */
    public static final Codec<SpellTune> CODEC = Customs.wrap(SpellTune.class,
            RecordCodecBuilder.create(instance -> instance.group(
                            Codec.STRING.fieldOf("spell").forGetter(SpellTune::spell),
                            SpellTuning.MAP_CODEC.forGetter(SpellTune::tuning))
                    .apply(instance, SpellTune::new)));

    public SpellTune {
        // A null id becomes empty and a null tuning becomes NONE, so readers never get null.
        spell = spell == null ? "" : spell;
        tuning = tuning == null ? SpellTuning.NONE : tuning;
    }
}
