package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.entity.SummonAim;
import net.jalvoto.combat_styles.entity.SummonTargeting;

/**
 * How a player's summons dive at a target. {@link #maxDiving} caps how many dive at
 * once; 0 lets them all.
 */
public record SummonDive(float damageShare, int maxDiving, List<String> entities, Optional<String> ability,
                         SummonTargeting targeting, Optional<AbilityTuning> tuning, Optional<SummonAim> aim) {

    /**
     * Decoded when damage_share is missing from the data.
     */
    public static final float DEFAULT_SHARE = 1.0f;

    /** A cap of this value lets every matching summon dive. */
    public static final int ALL_DIVING = 0;

    private static final float SAMPLE_SHARE = 0.5f;

    public static final AbilityTuning SAMPLE_TUNING = AbilityTuning.NONE;

    /**
     * Every field is optional, so an empty object decodes to a share of 1, no cap, any entity and
     * ALL targeting.
     */
    public static final Codec<SummonDive> CODEC = Customs.wrap(SummonDive.class, RecordCodecBuilder.create(instance -> instance.group(
            Codec.FLOAT.optionalFieldOf("damage_share", DEFAULT_SHARE).forGetter(SummonDive::damageShare),
            Codec.INT.optionalFieldOf("max_diving", ALL_DIVING).forGetter(SummonDive::maxDiving),
            Codec.STRING.listOf().optionalFieldOf("entities", List.of()).forGetter(SummonDive::entities),
            Codec.STRING.optionalFieldOf("ability").forGetter(SummonDive::ability),
            SummonTargeting.CODEC.optionalFieldOf("targeting", SummonTargeting.ALL).forGetter(SummonDive::targeting),
            AbilityTuning.CODEC.optionalFieldOf("tuning").forGetter(SummonDive::tuning),
            SummonAim.CODEC.optionalFieldOf("aim").forGetter(SummonDive::aim)).apply(instance, SummonDive::new)));

    /** An example instance with every field filled in. */
    public static final SummonDive SAMPLE = new SummonDive(SAMPLE_SHARE, 1, List.of(""), Optional.of(""),
            SummonTargeting.SINGLE, Optional.of(SAMPLE_TUNING), Optional.empty());

    /**
     * Null entities and targeting fall back to the codec's own defaults. The entity list is
     * copied, so later changes to the caller's list do not reach this record.
     */
    public SummonDive {
        entities = entities == null ? List.of() : List.copyOf(entities);
        targeting = targeting == null ? SummonTargeting.ALL : targeting;
        aim = aim == null ? Optional.empty() : aim;
    }

    /**
     * Whether a summon of this entity id takes part in the dive. With no entity ids
     * listed, every summon does.
     */
    public boolean accepts(String entityId) {
        // Matching is by exact string. An empty list accepts every id.
        return entities.isEmpty() || entities.contains(entityId);
    }
}
