package net.jalvoto.combat_styles.equipment;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.jalvoto.combat_styles.custom.Customs;

/**
 * One ability an item proposes, optionally with per-use tuning: either a plain ability id string,
 * or {@code {ability: "id", tuning: {...}}}. Encoding always writes the full form.
 */
public record AbilityUse(String ability, Optional<AbilityTuning> tuning) {

    public static final String KEY_ABILITY = "ability";

    public static final String KEY_TUNING = "tuning";

    /**
     * In the full form ability is required and tuning may be left out.
     */
    private static final Codec<AbilityUse> FULL = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf(KEY_ABILITY).forGetter(AbilityUse::ability),
            AbilityTuning.CODEC.optionalFieldOf(KEY_TUNING).forGetter(AbilityUse::tuning)
    ).apply(i, AbilityUse::new));

    /**
     * The plain-string branch is tried first and goes through of(), so it carries no tuning.
     * Encoding always uses the object form, so "x" is written back as {"ability":"x"}.
     */
    public static final Codec<AbilityUse> CODEC = Customs.wrap(AbilityUse.class, Codec.either(Codec.STRING, FULL)
            .xmap(either -> either.map(AbilityUse::of, full -> full), Either::right));

    /** An empty, untuned use. */
    public static final AbilityUse SAMPLE = of("");

    /**
     * A null ability becomes "", the same as SAMPLE.
     */
    public AbilityUse {
        ability = ability == null ? "" : ability;
        tuning = tuning == null ? Optional.empty() : tuning;
    }

    public static AbilityUse of(String ability) {
        return new AbilityUse(ability, Optional.empty());
    }
}
