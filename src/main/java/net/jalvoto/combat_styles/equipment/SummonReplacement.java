/*
 * Describes the wearer-replacement block as an immutable record decoded from JSON by a codec, and
 * turns it into a SummonProfile through asProfile so that code reading profiles can use it the
 * same way. Absent optional lists decode as empty lists, and absent numbers decode as empty
 * Optionals.
 */
package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * Wearer replacement: the wearer becomes a summon stand-in.
 *
 * <pre>
 * "replacement": {
 *   "become_entity": "...",
 *   "replaced_summoned_entities": [...],   // optional, defaults to empty
 *   "abilities": [...],                    // optional, defaults to empty
 *   "max_active": 1,                       // optional
 *   "damage_multiplier": 1.2,              // optional
 *   "lifespan": 2400,                      // optional
 *   "damage_scaling": { … },               // optional, keys of Scaling.CODEC
 *   "exempt": [...]                        // optional, defaults to empty
 * }
 * </pre>
 */
public record SummonReplacement(
        String becomeEntity,
        List<String> replacedSummonedEntities,
        List<String> abilities,
        Optional<Integer> maxActive,
        Optional<Float> damageMultiplier,
        Optional<Integer> lifespan,
        Optional<AffixEffects.Scaling> damageScaling,
        List<String> exempt
) {
    /**
     * Fields map to record components in declaration order. Only become_entity is required, so
     * decoding fails without it. The built codec is handed to Customs.wrap together with the
     * record class.
     */
    public static final Codec<SummonReplacement> CODEC = Customs.wrap(SummonReplacement.class,
        RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("become_entity").forGetter(SummonReplacement::becomeEntity),
            Codec.STRING.listOf().optionalFieldOf("replaced_summoned_entities", List.of()).forGetter(SummonReplacement::replacedSummonedEntities),
            Codec.STRING.listOf().optionalFieldOf("abilities", List.of()).forGetter(SummonReplacement::abilities),
            Codec.INT.optionalFieldOf("max_active").forGetter(SummonReplacement::maxActive),
            Codec.FLOAT.optionalFieldOf("damage_multiplier").forGetter(SummonReplacement::damageMultiplier),
            Codec.INT.optionalFieldOf("lifespan").forGetter(SummonReplacement::lifespan),
            AffixEffects.Scaling.CODEC.optionalFieldOf("damage_scaling").forGetter(SummonReplacement::damageScaling),
            Codec.STRING.listOf().optionalFieldOf("exempt", List.of()).forGetter(SummonReplacement::exempt)
        ).apply(i, SummonReplacement::new)));

    /**
     * The compact constructor also runs for direct construction, so the guarantees below hold
     * whether or not the codec built the record.
     */
    public SummonReplacement {
        // A null list becomes List.of(); any other list is copied with List.copyOf. The record
        // therefore holds unmodifiable lists, and later edits to the caller's list never reach it.
        replacedSummonedEntities = replacedSummonedEntities == null ? List.of() : List.copyOf(replacedSummonedEntities);
        abilities = abilities == null ? List.of() : List.copyOf(abilities);
        exempt = exempt == null ? List.of() : List.copyOf(exempt);
    }

    /** The profile view consumers read replacement fields off of; fields this block does not carry
     *  are left empty. */
    public SummonProfile asProfile() {
        // Arguments are positional and must follow SummonProfile's component order. If
        // replaced_summoned_entities is empty, SummonProfiles.replacementFor uses this profile
        // only when no matching profile names the summon explicitly.
        return new SummonProfile(
                Optional.of(becomeEntity),
                abilities, maxActive, Optional.empty(), damageMultiplier, lifespan,
                damageScaling, Optional.empty(),
                Map.of(), List.of(), exempt, replacedSummonedEntities, true,
                Optional.empty(), Optional.empty(), false);
    }
}
