/*
 * Wraps a list of AffixEffects.SelfEffect decoded from an optional "self_effects" key that
 * defaults to empty.
 */
package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.custom.Customs;

public record SelfEffectList(List<AffixEffects.SelfEffect> selfEffects) {
    public static final SelfEffectList EMPTY = new SelfEffectList(List.of());

    public static final Codec<SelfEffectList> CODEC = Customs.wrap(
            SelfEffectList.class,
            RecordCodecBuilder.create(instance -> instance.group(
                    AffixEffects.SelfEffect.CODEC.listOf().optionalFieldOf("self_effects", List.of()).forGetter(SelfEffectList::selfEffects)
            ).apply(instance, SelfEffectList::new))
    );

    /**
     * Null becomes an empty list; List.copyOf gives an immutable copy and throws on null elements.
     */
    public SelfEffectList {
        selfEffects = selfEffects == null ? List.of() : List.copyOf(selfEffects);
    }
}
