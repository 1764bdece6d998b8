/*
 * Describes how many persistent companions a source keeps and how they come back, decoded from
 * data where every field may be missing and takes a default. The compact constructor then clamps
 * count and respawn ticks at zero and swaps null parts for their empty defaults, so readers never
 * see a negative or a null.
 */
package net.jalvoto.combat_styles.entity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.jalvoto.combat_styles.custom.Customs;

/** What keeps a companion with its master: how many, and how fast it comes back. */
public record SummonCompanion(
        int count,
        int respawnTicks,
        SummonEquipment equipment,
        SummonStats attributes,
        boolean spectral,
        SummonFollow follow
) {
    public static final int DEFAULT_COUNT = 1;
    public static final int DEFAULT_RESPAWN_TICKS = 100;

    public static final Codec<SummonCompanion> CODEC = Customs.wrap(SummonCompanion.class, RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("count", DEFAULT_COUNT).forGetter(SummonCompanion::count),
            Codec.INT.optionalFieldOf("respawn_ticks", DEFAULT_RESPAWN_TICKS).forGetter(SummonCompanion::respawnTicks),
            SummonEquipment.CODEC.optionalFieldOf("equipment", SummonEquipment.NONE).forGetter(SummonCompanion::equipment),
            SummonStats.CODEC.optionalFieldOf("attributes", SummonStats.NONE).forGetter(SummonCompanion::attributes),
            Codec.BOOL.optionalFieldOf("spectral", false).forGetter(SummonCompanion::spectral),
            SummonFollow.CODEC.optionalFieldOf("follow", SummonFollow.DEFAULTS).forGetter(SummonCompanion::follow)
    ).apply(instance, SummonCompanion::new)));

    public SummonCompanion {
        // A count of -2 becomes 0, which the upkeep loop treats as no companion at all; respawn
        // ticks of -5 become 0, so a loss adds no wait.
        count = Math.max(0, count);
        respawnTicks = Math.max(0, respawnTicks);
        equipment = equipment == null ? SummonEquipment.NONE : equipment;
        attributes = attributes == null ? SummonStats.NONE : attributes;
        follow = follow == null ? SummonFollow.DEFAULTS : follow;
    }

    /**
     * Every other field takes the same value the decoder uses when that field is absent.
     */
    public static SummonCompanion ofCount(int count) {
        return new SummonCompanion(count, DEFAULT_RESPAWN_TICKS, SummonEquipment.NONE, SummonStats.NONE, false, SummonFollow.DEFAULTS);
    }
}
