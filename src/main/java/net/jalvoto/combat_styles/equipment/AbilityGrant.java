package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.class_1297;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.entity.MobFilter;

/**
 * Grants an item's abilities to summons and/or their master (option {@code grant_abilities}):
 *
 * <ul>
 *   <li>{@code applies_to} — which side receives the abilities (defaults to both);</li>
 *   <li>the mob filter — which mob types are reached;</li>
 *   <li>the cadence — the actives and passives that are handed on.</li>
 * </ul>
 */
public record AbilityGrant(GrantTarget appliesTo, MobFilter filter,
                           SummonCadence cadence) {

    public static final String KEY = "grant_abilities";

    /**
     * Which side receives the abilities.
     */
    public static final String KEY_APPLIES_TO = "applies_to";

    /**
     * applies_to may be omitted and then means both sides. The mob filter's and the cadence's
     * fields are inlined, so they sit beside applies_to rather than under keys of their own.
     */
    public static final Codec<AbilityGrant> CODEC = Customs.wrap(AbilityGrant.class, RecordCodecBuilder.create(i -> i.group(
            GrantTarget.CODEC.optionalFieldOf(KEY_APPLIES_TO, GrantTarget.BOTH)
                    .forGetter(AbilityGrant::appliesTo),
            MobFilter.MAP_CODEC.forGetter(AbilityGrant::filter),
            SummonCadence.MAP_CODEC.forGetter(AbilityGrant::cadence)
    ).apply(i, AbilityGrant::new)));

    /**
     * The inert default: both sides, any mob, no cadence.
     */
    public static final AbilityGrant EMPTY =
            new AbilityGrant(GrantTarget.BOTH, MobFilter.ANY, SummonCadence.NONE);

    /**
     * Nulls fall back to the inert parts, so the accessors never return null. A grant built from
     * three nulls equals EMPTY.
     */
    public AbilityGrant {
        appliesTo = appliesTo == null ? GrantTarget.BOTH : appliesTo;
        filter = filter == null ? MobFilter.ANY : filter;
        cadence = cadence == null ? SummonCadence.NONE : cadence;
    }

    /**
     * Whether the rule reaches the given mob: the side selector accepts its role and the filter
     * accepts its type.
     */
    public boolean reaches(class_1297 wearer, boolean summon) {
        // A null wearer is never reached. The side check runs before the wearer's type is looked
        // at.
        return wearer != null
                && appliesTo.accepts(summon)
                && filter.accepts(wearer.method_5864());
    }

    /**
     * The active abilities handed on by the cadence.
     */
    public List<AbilityUse> actives() {
        return cadence.uses();
    }

    /**
     * The passives handed on by the cadence.
     */
    public List<SummonPassive> passives() {
        return cadence.passives();
    }
}
