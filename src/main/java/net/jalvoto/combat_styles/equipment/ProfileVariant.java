/*
 * Holds one variant of a profile: the conditions that select it, an optional finale, swap and
 * tuning maps, an ability list, optional numeric limits and a damage multiplier, plus a summon
 * cadence. The ability list can arrive either under "abilities" or through the cadence; the
 * compact constructor folds both into the abilities component. When encoding, the codec writes
 * abilities through the cadence instead of the abilities key.
 */
package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.jalvoto.combat_styles.config.AbilityConfig;
import net.jalvoto.combat_styles.custom.Customs;

public record ProfileVariant(
        List<ProfileCondition> conditions,
        Optional<String> finale,
        Map<String, String> swaps,
        List<String> abilities,
        Optional<Integer> maxActive,
        Optional<Integer> anchored,
        Optional<Float> damageMultiplier,
        Map<String, AbilityTuning> tuning,
        SummonCadence cadence
) {

    /**
     * The "abilities" getter always yields an empty list, while the cadence getter re-attaches the
     * abilities with carrying. This means abilities are encoded inside the SummonCadence fields,
     * and decoding reads them back from either place.
     */
    public static final Codec<ProfileVariant> CODEC = Customs.wrap(
            ProfileVariant.class,
            RecordCodecBuilder.create(instance -> instance.group(
                    ProfileCondition.LIST_CODEC.optionalFieldOf("conditions", List.of()).forGetter(ProfileVariant::conditions),
                    Codec.STRING.optionalFieldOf("finale").forGetter(ProfileVariant::finale),
                    Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("swaps", Map.of()).forGetter(ProfileVariant::swaps),
                    Codec.STRING.listOf().optionalFieldOf("abilities", List.of()).forGetter(variant -> List.of()),
                    Codec.INT.optionalFieldOf("max_active").forGetter(ProfileVariant::maxActive),
                    Codec.INT.optionalFieldOf("anchored").forGetter(ProfileVariant::anchored),
                    Codec.FLOAT.optionalFieldOf("damage_multiplier").forGetter(ProfileVariant::damageMultiplier),
                    Codec.unboundedMap(Codec.STRING, AbilityTuning.CODEC).optionalFieldOf("tuning", Map.of()).forGetter(ProfileVariant::tuning),
                    SummonCadence.MAP_CODEC.forGetter(variant -> variant.cadence().carrying(variant.abilities()))
            ).apply(instance, ProfileVariant::new))
    );

    /**
     * Convenience form for variants without a cadence; it passes SummonCadence.NONE.
     */
    public ProfileVariant(
            List<ProfileCondition> conditions,
            Optional<String> finale,
            Map<String, String> swaps,
            List<String> abilities,
            Optional<Integer> maxActive,
            Optional<Integer> anchored,
            Optional<Float> damageMultiplier,
            Map<String, AbilityTuning> tuning
    ) {
        this(conditions, finale, swaps, abilities, maxActive, anchored, damageMultiplier, tuning, SummonCadence.NONE);
    }

    public ProfileVariant {
        // Copies into an immutable list, with null treated as empty.
        conditions = conditions == null ? List.of() : List.copyOf(conditions);
        swaps = AbilityConfig.keyed(swaps);
        cadence = cadence == null ? SummonCadence.NONE : cadence;
        abilities = List.copyOf(cadence.abilitiesOr(abilities == null ? List.of() : abilities));
        cadence = cadence.carrying(List.of());
        tuning = AbilityConfig.keyed(tuning);
    }
}
