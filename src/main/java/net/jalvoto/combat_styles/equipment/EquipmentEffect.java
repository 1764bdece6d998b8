/*
 * Describes what a piece of equipment changes about combat as one immutable record, read from data
 * through CODEC, whose fields are optional or default to empty values. Decoded, hand-built and
 * merged instances all pass through the compact constructor, which replaces null collections with
 * empty ones and folds a summon replacement into a summon profile. mergedWith combines two effects
 * field by field, giving this effect priority. isEmpty, hasAlwaysOnParts and rewritesAttack
 * classify an effect by which fields are set. Attached custom data is handled through Customs when
 * decoding, merging and testing for emptiness.
 */
package net.jalvoto.combat_styles.equipment;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.affix.AffixTuning;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.damage.DamageBonus;
import net.jalvoto.combat_styles.style.AttackOverride;

public record EquipmentEffect(
        Optional<String> substituteStyle,
        Optional<AttackOverride> augment,
        List<String> grantAffixes,
        Optional<AffixEffects.OnHit> onSwing,
        Optional<AffixEffects.OnHit> onHit,
        Optional<Integer> resetCombo,
        Map<String, AffixTuning> tuneAffixes,
        Optional<AffixEffects.Echo> echo,
        Map<String, AttributeBonus> attributes,
        Optional<StyleSubstitution> substitution,
        Optional<SummonReplacement> summonReplacement,
        Optional<SummonProfile> summonProfile,
        Optional<SummonDive> summonDive,
        SpellLocks spells,
        List<DamageBonus> damageBonus,
        EventPayloads events,
        Optional<AbilityGrant> grantAbilities
) {

    /** summon_profile and grant_abilities, decoded together as one group of the record codec. */
    private static final MapCodec<SummonParts> SUMMON_PARTS = RecordCodecBuilder.mapCodec(i -> i.group(
            SummonProfile.CODEC.optionalFieldOf("summon_profile").forGetter(SummonParts::profile),
            AbilityGrant.CODEC.optionalFieldOf("grant_abilities").forGetter(SummonParts::grant)
    ).apply(i, SummonParts::new));

    /**
     * Lets reset_combo be written as a number or a boolean: true decodes to 1, false to 0, and a
     * number stays as it is. When encoding, 1 becomes true and any other value stays a number, so
     * false comes back as 0 and 3 stays 3.
     */
    private static final Codec<Integer> REPEAT_CODEC = Codec.either(Codec.INT, Codec.BOOL).xmap(
            e -> e.map(n -> n, b -> b ? 1 : 0),
            n -> n == 1 ? Either.right(true) : Either.left(n));

    /**
     * The record has 17 components, but a RecordCodecBuilder group takes at most 16 fields, so
     * summon_profile and grant_abilities share one SUMMON_PARTS slot and the apply lambda unpacks
     * them into their positions. The key substitute fills substitution, separate from
     * substitute_style, and summon_order fills summonDive. The finished codec goes through
     * Customs.wrap.
     */
    public static final Codec<EquipmentEffect> CODEC = Customs.wrap(EquipmentEffect.class, RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("substitute_style").forGetter(EquipmentEffect::substituteStyle),
            AttackOverride.CODEC.optionalFieldOf("augment").forGetter(EquipmentEffect::augment),
            Codec.STRING.listOf().optionalFieldOf("grant_affixes", List.of()).forGetter(EquipmentEffect::grantAffixes),
            AffixEffects.OnHit.CODEC.optionalFieldOf("on_swing").forGetter(EquipmentEffect::onSwing),
            AffixEffects.OnHit.CODEC.optionalFieldOf("on_hit").forGetter(EquipmentEffect::onHit),
            REPEAT_CODEC.optionalFieldOf("reset_combo").forGetter(EquipmentEffect::resetCombo),
            AffixTuning.MAP_CODEC.optionalFieldOf("tune_affixes", Map.of()).forGetter(EquipmentEffect::tuneAffixes),
            AffixEffects.Echo.CODEC.optionalFieldOf("echo").forGetter(EquipmentEffect::echo),
            Codec.unboundedMap(Codec.STRING, AttributeBonus.CODEC)
                    .optionalFieldOf("attributes", Map.of()).forGetter(EquipmentEffect::attributes),
            StyleSubstitution.CODEC.optionalFieldOf("substitute").forGetter(EquipmentEffect::substitution),
            SummonReplacement.CODEC.optionalFieldOf("summon_replacement").forGetter(EquipmentEffect::summonReplacement),
            SUMMON_PARTS.forGetter(e -> new SummonParts(e.summonProfile(), e.grantAbilities())),
            SummonDive.CODEC.optionalFieldOf("summon_order").forGetter(EquipmentEffect::summonDive),
            SpellLocks.CODEC.optionalFieldOf("spells", SpellLocks.NONE).forGetter(EquipmentEffect::spells),
            DamageBonus.LIST_CODEC.optionalFieldOf("damage_bonus", List.of()).forGetter(EquipmentEffect::damageBonus),
            EventPayloads.CODEC.optionalFieldOf("events", EventPayloads.EMPTY).forGetter(EquipmentEffect::events)
    ).apply(i, (sub, aug, grants, swing, hit, reset, tune, echo, attrs, wholesale, replacement, summon, dive, spells, dmg, events) ->
            new EquipmentEffect(sub, aug, grants, swing, hit, reset, tune, echo, attrs, wholesale, replacement,
                    summon.profile(), dive, spells, dmg, events, summon.grant()))));

    /**
     * Each field holds the same default the codec uses when its key is missing.
     */
    public static final EquipmentEffect EMPTY = new EquipmentEffect(
            Optional.empty(), Optional.empty(), List.of(),
            Optional.empty(), Optional.empty(), Optional.empty(),
            Map.of(), Optional.empty(), Map.of(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), SpellLocks.NONE, List.of(), EventPayloads.EMPTY, Optional.empty());

    public EquipmentEffect {
        // Null collections become empty, and given ones are copied into unmodifiable collections,
        // so later changes to a caller's list or map don't reach the record. List.copyOf and
        // Map.copyOf throw on null elements, keys or values.
        grantAffixes = grantAffixes == null ? List.of() : List.copyOf(grantAffixes);
        tuneAffixes = tuneAffixes == null ? Map.of() : Map.copyOf(tuneAffixes);
        attributes = attributes == null ? Map.of() : Map.copyOf(attributes);
        spells = spells == null ? SpellLocks.NONE : spells;
        damageBonus = damageBonus == null ? List.of() : List.copyOf(damageBonus);
        events = events == null ? EventPayloads.EMPTY : events;
        grantAbilities = grantAbilities == null ? Optional.empty() : grantAbilities;
        // A present replacement becomes a profile through asProfile only when no profile is given,
        // and it is cleared either way, so an explicit profile wins. For example, replacement R
        // with no profile gives profile R.asProfile(), while R with profile P keeps P and drops R.
        if (summonReplacement != null && summonReplacement.isPresent()) {
            if (summonProfile == null || summonProfile.isEmpty()) {
                summonProfile = Optional.of(summonReplacement.get().asProfile());
            }
            summonReplacement = Optional.empty();
        }
    }

    public EquipmentEffect mergedWith(EquipmentEffect other) {
        // An empty side adds nothing, so the other side is returned as it is, without the copy or
        // the Customs.merged step.
        if (other == null || other.isEmpty()) return this;
        if (this.isEmpty()) return other;

        List<String> mergedGrants = new ArrayList<>(this.grantAffixes);
        // Builds an ordered union with this effect's affixes first, then those of other that
        // aren't already listed; [a,b] with [b,c] gives [a,b,c].
        for (String g : other.grantAffixes) if (!mergedGrants.contains(g)) mergedGrants.add(g);

        // Tunings for the same affix are combined, the other effect's merged under this one's.
        Map<String, AffixTuning> mergedTune = new java.util.LinkedHashMap<>(this.tuneAffixes);
        for (var e : other.tuneAffixes.entrySet()) {
            mergedTune.merge(e.getKey(), e.getValue(), (a, b) -> b.mergedUnder(a));
        }

        // On a shared attribute key, the other effect's bonus replaces this one's, the reverse of
        // the single-valued fields below.
        Map<String, AttributeBonus> mergedAttrs = new java.util.LinkedHashMap<>(this.attributes);
        mergedAttrs.putAll(other.attributes);

        // Concatenated with no deduplication, so a bonus present on both effects appears twice.
        List<DamageBonus> mergedDamage = new ArrayList<>(this.damageBonus);
        mergedDamage.addAll(other.damageBonus);

        // Single-valued fields keep this effect's value and use other's only when this one is
        // empty. Spells and events combine through their own mergedWith.
        EquipmentEffect merged = new EquipmentEffect(
                this.substituteStyle.or(other::substituteStyle),
                this.augment.or(other::augment),
                mergedGrants,
                this.onSwing.or(other::onSwing),
                this.onHit.or(other::onHit),
                this.resetCombo.or(other::resetCombo),
                mergedTune,
                this.echo.or(other::echo),
                mergedAttrs,
                this.substitution.or(other::substitution),
                this.summonReplacement.or(other::summonReplacement),
                this.summonProfile.or(other::summonProfile),
                this.summonDive.or(other::summonDive),
                this.spells.mergedWith(other.spells),
                mergedDamage,
                this.events.mergedWith(other.events),
                this.grantAbilities.or(other::grantAbilities));
        // Both sources and the field-merged record go to Customs.merged, and its result is
        // returned.
        return Customs.merged(this, other, merged);
    }

    /**
     * Attack-shaping, swing, hit, echo, combo and event fields don't count here. A substitution
     * counts only as judged by EquipmentDefinition.substitutes.
     */
    public boolean hasAlwaysOnParts() {
        return !attributes.isEmpty() || !spells.isEmpty() || EquipmentDefinition.substitutes(this)
                || summonProfile.isPresent() || summonReplacement.isPresent() || !damageBonus.isEmpty()
                || grantAbilities.isPresent();
    }

    /** Whether this effect rewrites attacks. */
    public boolean rewritesAttack() {
        // Only these four fields count; onSwing, onHit, echo and substitution don't make this
        // true.
        return substituteStyle.isPresent() || augment.isPresent()
                || !grantAffixes.isEmpty() || !tuneAffixes.isEmpty();
    }

    public boolean isEmpty() {
        // Every field must be at its empty default and Customs.has must find nothing attached. An
        // effect carrying only custom data is therefore not empty, and mergedWith won't discard
        // it.
        return substituteStyle.isEmpty() && augment.isEmpty() && grantAffixes.isEmpty()
                && onSwing.isEmpty() && onHit.isEmpty() && resetCombo.isEmpty() && tuneAffixes.isEmpty()
                && echo.isEmpty() && attributes.isEmpty() && substitution.isEmpty()
                && summonReplacement.isEmpty() && summonProfile.isEmpty() && summonDive.isEmpty()
                && spells.isEmpty() && damageBonus.isEmpty() && events.isEmpty()
                && grantAbilities.isEmpty() && !Customs.has(this);
    }

    /**
     * Pairs the two optional summon fields so they fit one codec slot; when encoding, the CODEC
     * getter rebuilds it from the record.
     */
    private record SummonParts(Optional<SummonProfile> profile, Optional<AbilityGrant> grant) {}

    /**
     * The same string CODEC uses as the key for summonDive.
     */
    public static final String KEY_SUMMON_ORDER = "summon_order";
}
