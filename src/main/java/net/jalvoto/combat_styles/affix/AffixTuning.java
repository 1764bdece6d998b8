/*
 * Holds one layer of optional affix overrides that can be decoded from data, sent over the
 * network, stacked with other layers and finally laid onto a StyleAffix. Layers combine through
 * mergedUnder, where the stronger layer's set fields win field by field, and applyTo then builds a
 * tuned copy of the affix. Both methods use isEmpty to return an operand unchanged instead of
 * building a new record. Each field is read and written under its snake_case key, and the map
 * codecs key tunings by string.
 */
package net.jalvoto.combat_styles.affix;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.style.StyleRarity;

/**
 * Optional overrides laid over an affix: cost, damage, chance, cooldown, trail, weight, rarity,
 * targets and hit payloads. An empty field leaves the affix's own value.
 */
public record AffixTuning(
        Optional<Double> costModifier,
        Optional<Double> damageMultiplier,
        Optional<Double> chance,
        Optional<Integer> cooldown,
        Optional<StyleAffix.TrailColor> trail,
        Optional<Integer> weight,
        Optional<StyleRarity> rarity,
        Optional<StyleAffix.AppliesTo> appliesTo,
        Optional<AffixEffects.OnHit> onHit,
        Optional<AffixEffects.OnHit> onSwing) {

    /**
     * The all-empty layer: isEmpty is true for it, so applyTo hands back any affix untouched and
     * merging it under another layer returns that layer.
     */
    public static final AffixTuning NONE = new AffixTuning(
            Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(),
            Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty());

    /**
     * Every key is optional, so an object missing some keys decodes with those fields empty, and
     * one with no keys decodes to the same fields as NONE.
     */
    public static final Codec<AffixTuning> CODEC = Customs.wrap(AffixTuning.class,
            RecordCodecBuilder.create(instance -> instance.group(
                            Codec.DOUBLE.optionalFieldOf("cost_modifier").forGetter(AffixTuning::costModifier),
                            Codec.DOUBLE.optionalFieldOf("damage_multiplier").forGetter(AffixTuning::damageMultiplier),
                            Codec.DOUBLE.optionalFieldOf("chance").forGetter(AffixTuning::chance),
                            Codec.INT.optionalFieldOf("cooldown").forGetter(AffixTuning::cooldown),
                            StyleAffix.TrailColor.CODEC.optionalFieldOf("trail").forGetter(AffixTuning::trail),
                            Codec.INT.optionalFieldOf("weight").forGetter(AffixTuning::weight),
                            StyleRarity.CODEC.optionalFieldOf("rarity").forGetter(AffixTuning::rarity),
                            StyleAffix.AppliesTo.CODEC.optionalFieldOf("applies_to").forGetter(AffixTuning::appliesTo),
                            AffixEffects.OnHit.CODEC.optionalFieldOf("on_hit").forGetter(AffixTuning::onHit),
                            AffixEffects.OnHit.CODEC.optionalFieldOf("on_swing").forGetter(AffixTuning::onSwing))
                    .apply(instance, AffixTuning::new)));

    /**
     * A string-keyed map of tunings; unboundedMap accepts any number of keys.
     */
    public static final Codec<Map<String, AffixTuning>> MAP_CODEC =
            Codec.unboundedMap(Codec.STRING, CODEC);

    /**
     * Built from CODEC, so the network form carries the same fields as the data form.
     */
    public static final class_9139<ByteBuf, AffixTuning> STREAM_CODEC =
            class_9135.method_56368(CODEC);

    /**
     * Received maps are rebuilt as a LinkedHashMap, so entries keep the order in which they
     * arrived.
     */
    public static final class_9139<ByteBuf, Map<String, AffixTuning>> MAP_STREAM_CODEC =
            class_9135.method_56377(LinkedHashMap::new, class_9135.field_48554, STREAM_CODEC);

    public boolean isEmpty() {
        // True only when all ten fields are empty; a single set field makes the layer count.
        return costModifier.isEmpty() && damageMultiplier.isEmpty() && chance.isEmpty() && cooldown.isEmpty()
                && trail.isEmpty() && weight.isEmpty() && rarity.isEmpty() && appliesTo.isEmpty()
                && onHit.isEmpty() && onSwing.isEmpty();
    }

    /**
     * These tunings laid over a weaker layer: each field left empty here falls back to the weaker
     * layer's value.
     */
    public AffixTuning mergedUnder(AffixTuning weaker) {
        // An absent or empty weaker layer adds nothing, so this layer is returned as is rather
        // than copied.
        if (weaker == null || weaker.isEmpty()) {
            return this;
        }
        // Likewise, an empty stronger layer yields the weaker layer itself.
        if (isEmpty()) {
            return weaker;
        }
        // Optional.or keeps this layer's value when present and only otherwise asks the weaker
        // one; e.g. chance 0.5 here over chance 0.2 and cooldown 40 gives chance 0.5 with cooldown
        // 40.
        return new AffixTuning(
                costModifier.or(weaker::costModifier),
                damageMultiplier.or(weaker::damageMultiplier),
                chance.or(weaker::chance),
                cooldown.or(weaker::cooldown),
                trail.or(weaker::trail),
                weight.or(weaker::weight),
                rarity.or(weaker::rarity),
                appliesTo.or(weaker::appliesTo),
                onHit.or(weaker::onHit),
                onSwing.or(weaker::onSwing));
    }

    /**
     * The affix with these tunings applied: every set field wins over the affix's own value, and hit
     * payloads not replaced outright take the tuned chance and cooldown.
     */
    public StyleAffix applyTo(StyleAffix affix) {
        if (affix == null || isEmpty()) {
            return affix;
        }
        // A tuned payload replaces the affix's own wholesale, and the tuned chance and cooldown
        // are then not folded into it; without one, the affix's payload goes through
        // AffixEffects.tune with them.
        AffixEffects.OnHit hit = onHit.orElseGet(() -> AffixEffects.tune(affix.onHit(), chance, cooldown));
        AffixEffects.OnHit swing = onSwing.orElseGet(() -> AffixEffects.tune(affix.onSwing(), chance, cooldown));
        // Id, behaviour and damage bonus have no tuning field and carry over; trail stays an
        // Optional, so an untuned trail keeps the affix's own, possibly empty, value.
        return Customs.copy(affix, new StyleAffix(
                affix.id(),
                weight.orElse(affix.weight()),
                rarity.orElse(affix.rarity()),
                trail.isPresent() ? trail : affix.trail(),
                hit,
                swing,
                appliesTo.orElse(affix.appliesTo()),
                costModifier.orElse(affix.costModifier()),
                damageMultiplier.orElse(affix.damageMultiplier()),
                affix.behaviour(),
                affix.damageBonus()));
    }
}
