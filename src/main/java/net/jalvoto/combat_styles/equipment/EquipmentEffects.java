/*
 * Builds altered copies of an EquipmentEffect. Each helper passes every field of the source
 * unchanged through the canonical constructor except the one it replaces, so the constructor's
 * normalization runs again on every copy. All helpers except withCustom then hand the source and
 * the new record to Customs.copy and return its result, while withCustom calls Customs.attach on
 * the new record instead. Some helpers clean their argument first: null collections and payloads
 * become empty defaults, an OnHit equal to the empty one without custom uses is dropped, and a
 * combo reset that isn't positive clears that field.
 */
package net.jalvoto.combat_styles.equipment;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.affix.AffixTuning;
import net.jalvoto.combat_styles.custom.CustomUse;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.damage.DamageBonus;
import net.jalvoto.combat_styles.style.AttackOverride;

/**
 * {@code with*} copies of {@link EquipmentEffect}, one helper per field, each replacing a single field.
 */
public final class EquipmentEffects {

    /**
     * Private, so the class only holds static helpers.
     */
    private EquipmentEffects() {
    }

    /**
     * The augment is stored as given, and Optional.empty removes the existing one.
     */
    public static EquipmentEffect withAugment(EquipmentEffect e, Optional<AttackOverride> augment) {
        return Customs.copy(e, new EquipmentEffect(
                e.substituteStyle(), augment, e.grantAffixes(), e.onSwing(), e.onHit(), e.resetCombo(),
                e.tuneAffixes(), e.echo(), e.attributes(), e.substitution(), e.summonReplacement(),
                e.summonProfile(), e.summonDive(), e.spells(), e.damageBonus(), e.events(), e.grantAbilities()));
    }

    /**
     * Optional.empty clears the style, which can leave the record empty if the style was its only
     * part.
     */
    public static EquipmentEffect withSubstituteStyle(EquipmentEffect e, Optional<String> substituteStyle) {
        return Customs.copy(e, new EquipmentEffect(
                substituteStyle, e.augment(), e.grantAffixes(), e.onSwing(), e.onHit(), e.resetCombo(),
                e.tuneAffixes(), e.echo(), e.attributes(), e.substitution(), e.summonReplacement(),
                e.summonProfile(), e.summonDive(), e.spells(), e.damageBonus(), e.events(), e.grantAbilities()));
    }

    /**
     * A null list clears the grants; otherwise List.copyOf copies it and throws on a null element
     * before the record is built.
     */
    public static EquipmentEffect withGrantAffixes(EquipmentEffect e, List<String> grantAffixes) {
        return Customs.copy(e, new EquipmentEffect(
                e.substituteStyle(), e.augment(), grantAffixes == null ? List.of() : List.copyOf(grantAffixes),
                e.onSwing(), e.onHit(), e.resetCombo(), e.tuneAffixes(), e.echo(), e.attributes(),
                e.substitution(), e.summonReplacement(), e.summonProfile(), e.summonDive(), e.spells(),
                e.damageBonus(), e.events(), e.grantAbilities()));
    }

    /**
     * Replaces the field read from the substitute key, not substituteStyle.
     */
    public static EquipmentEffect withSubstitution(EquipmentEffect e, Optional<StyleSubstitution> substitution) {
        return Customs.copy(e, new EquipmentEffect(
                e.substituteStyle(), e.augment(), e.grantAffixes(), e.onSwing(), e.onHit(), e.resetCombo(),
                e.tuneAffixes(), e.echo(), e.attributes(), substitution, e.summonReplacement(), e.summonProfile(), e.summonDive(), e.spells(), e.damageBonus(), e.events(), e.grantAbilities()));
    }

    /**
     * Replaces the whole map without merging, so any affix missing from the new map loses its
     * tuning, and null clears all tunings.
     */
    public static EquipmentEffect withTuneAffixes(EquipmentEffect e, Map<String, AffixTuning> tuneAffixes) {
        return Customs.copy(e, new EquipmentEffect(
                e.substituteStyle(), e.augment(), e.grantAffixes(), e.onSwing(), e.onHit(), e.resetCombo(),
                tuneAffixes == null ? Map.of() : Map.copyOf(tuneAffixes), e.echo(), e.attributes(),
                e.substitution(), e.summonReplacement(), e.summonProfile(), e.summonDive(), e.spells(), e.damageBonus(), e.events(), e.grantAbilities()));
    }

    /**
     * Replaces the whole attribute map rather than adding to it; null leaves no attributes.
     */
    public static EquipmentEffect withAttributes(EquipmentEffect e, Map<String, AttributeBonus> attributes) {
        return Customs.copy(e, new EquipmentEffect(
                e.substituteStyle(), e.augment(), e.grantAffixes(), e.onSwing(), e.onHit(), e.resetCombo(),
                e.tuneAffixes(), e.echo(), attributes == null ? Map.of() : Map.copyOf(attributes),
                e.substitution(), e.summonReplacement(), e.summonProfile(), e.summonDive(), e.spells(), e.damageBonus(), e.events(), e.grantAbilities()));
    }

    /**
     * The value goes through drop, so passing the empty OnHit without custom uses clears onSwing
     * instead of storing an empty payload.
     */
    public static EquipmentEffect withOnSwing(EquipmentEffect e, Optional<AffixEffects.OnHit> onSwing) {
        return Customs.copy(e, new EquipmentEffect(
                e.substituteStyle(), e.augment(), e.grantAffixes(), drop(onSwing), e.onHit(), e.resetCombo(),
                e.tuneAffixes(), e.echo(), e.attributes(), e.substitution(), e.summonReplacement(), e.summonProfile(), e.summonDive(), e.spells(), e.damageBonus(), e.events(), e.grantAbilities()));
    }

    /**
     * Follows the same rule as withOnSwing: drop decides whether the hit payload is kept.
     */
    public static EquipmentEffect withOnHit(EquipmentEffect e, Optional<AffixEffects.OnHit> onHit) {
        return Customs.copy(e, new EquipmentEffect(
                e.substituteStyle(), e.augment(), e.grantAffixes(), e.onSwing(), drop(onHit), e.resetCombo(),
                e.tuneAffixes(), e.echo(), e.attributes(), e.substitution(), e.summonReplacement(), e.summonProfile(), e.summonDive(), e.spells(), e.damageBonus(), e.events(), e.grantAbilities()));
    }

    /** Empties the value when it is the empty OnHit with no custom uses attached. */
    private static Optional<AffixEffects.OnHit> drop(Optional<AffixEffects.OnHit> onHit) {
        // Keeps a value that differs from AffixEffects.OnHit.EMPTY, or one that equals it but has
        // custom uses according to Customs.has. An already empty Optional stays empty. So EMPTY
        // alone gives Optional.empty, while EMPTY carrying uses is kept.
        return onHit.filter(o -> !o.equals(AffixEffects.OnHit.EMPTY) || Customs.has(o));
    }

    /** Copy of the effect with the given custom uses attached. */
    public static EquipmentEffect withCustom(EquipmentEffect e, List<CustomUse> uses) {
        // Fields are copied unchanged. Unlike the other helpers, e is never passed to
        // Customs.copy; the uses are attached to the new record, which is then returned.
        EquipmentEffect copy = new EquipmentEffect(
                e.substituteStyle(), e.augment(), e.grantAffixes(), e.onSwing(), e.onHit(), e.resetCombo(),
                e.tuneAffixes(), e.echo(), e.attributes(), e.substitution(), e.summonReplacement(), e.summonProfile(), e.summonDive(), e.spells(), e.damageBonus(), e.events(), e.grantAbilities());
        Customs.attach(copy, uses);
        return copy;
    }

    /**
     * The echo is replaced as given, and Optional.empty removes it.
     */
    public static EquipmentEffect withEcho(EquipmentEffect e, Optional<AffixEffects.Echo> echo) {
        return Customs.copy(e, new EquipmentEffect(
                e.substituteStyle(), e.augment(), e.grantAffixes(), e.onSwing(), e.onHit(), e.resetCombo(),
                e.tuneAffixes(), echo, e.attributes(), e.substitution(), e.summonReplacement(), e.summonProfile(), e.summonDive(), e.spells(), e.damageBonus(), e.events(), e.grantAbilities()));
    }

    /**
     * e holds no present summon replacement after its own construction, so the profile passed here
     * alone sets the summon profile.
     */
    public static EquipmentEffect withSummonProfile(EquipmentEffect e, Optional<SummonProfile> summonProfile) {
        return Customs.copy(e, new EquipmentEffect(
                e.substituteStyle(), e.augment(), e.grantAffixes(), e.onSwing(), e.onHit(), e.resetCombo(),
                e.tuneAffixes(), e.echo(), e.attributes(), e.substitution(), e.summonReplacement(), summonProfile, e.summonDive(), e.spells(), e.damageBonus(), e.events(), e.grantAbilities()));
    }

    /**
     * Replaces the value read from the summon_order key.
     */
    public static EquipmentEffect withSummonDive(EquipmentEffect e, Optional<SummonDive> summonDive) {
        return Customs.copy(e, new EquipmentEffect(
                e.substituteStyle(), e.augment(), e.grantAffixes(), e.onSwing(), e.onHit(), e.resetCombo(),
                e.tuneAffixes(), e.echo(), e.attributes(), e.substitution(), e.summonReplacement(), e.summonProfile(), summonDive, e.spells(), e.damageBonus(), e.events(), e.grantAbilities()));
    }

    /**
     * Passed through as given; the constructor turns a null value into SpellLocks.NONE.
     */
    public static EquipmentEffect withSpells(EquipmentEffect e, SpellLocks spells) {
        return Customs.copy(e, new EquipmentEffect(
                e.substituteStyle(), e.augment(), e.grantAffixes(), e.onSwing(), e.onHit(), e.resetCombo(),
                e.tuneAffixes(), e.echo(), e.attributes(), e.substitution(), e.summonReplacement(), e.summonProfile(), e.summonDive(), spells, e.damageBonus(), e.events(), e.grantAbilities()));
    }

    /**
     * A positive count is stored, and zero or a negative count clears the field: 3 gives
     * Optional.of(3), 0 gives Optional.empty. The codec later writes 1 as true and other counts as
     * numbers.
     */
    public static EquipmentEffect withResetCombo(EquipmentEffect e, int resetCombo) {
        return Customs.copy(e, new EquipmentEffect(
                e.substituteStyle(), e.augment(), e.grantAffixes(), e.onSwing(), e.onHit(),
                resetCombo > 0 ? Optional.of(resetCombo) : Optional.empty(),
                e.tuneAffixes(), e.echo(), e.attributes(), e.substitution(), e.summonReplacement(), e.summonProfile(), e.summonDive(), e.spells(), e.damageBonus(), e.events(), e.grantAbilities()));
    }

    /**
     * A null payload becomes EventPayloads.EMPTY before construction.
     */
    public static EquipmentEffect withEvents(EquipmentEffect e, EventPayloads events) {
        return Customs.copy(e, new EquipmentEffect(
                e.substituteStyle(), e.augment(), e.grantAffixes(), e.onSwing(), e.onHit(), e.resetCombo(),
                e.tuneAffixes(), e.echo(), e.attributes(), e.substitution(), e.summonReplacement(), e.summonProfile(), e.summonDive(), e.spells(), e.damageBonus(), events == null ? EventPayloads.EMPTY : events, e.grantAbilities()));
    }

    /**
     * Replaces the whole list; null clears it, and List.copyOf throws on a null element.
     */
    public static EquipmentEffect withDamageBonus(EquipmentEffect e, List<DamageBonus> damageBonus) {
        return Customs.copy(e, new EquipmentEffect(
                e.substituteStyle(), e.augment(), e.grantAffixes(), e.onSwing(), e.onHit(), e.resetCombo(),
                e.tuneAffixes(), e.echo(), e.attributes(), e.substitution(), e.summonReplacement(), e.summonProfile(), e.summonDive(), e.spells(), damageBonus == null ? List.of() : List.copyOf(damageBonus), e.events(), e.grantAbilities()));
    }

    /**
     * A null grant becomes Optional.empty, the same default the constructor applies.
     */
    public static EquipmentEffect withGrantAbilities(EquipmentEffect e, Optional<AbilityGrant> grantAbilities) {
        return Customs.copy(e, new EquipmentEffect(
                e.substituteStyle(), e.augment(), e.grantAffixes(), e.onSwing(), e.onHit(), e.resetCombo(),
                e.tuneAffixes(), e.echo(), e.attributes(), e.substitution(), e.summonReplacement(), e.summonProfile(), e.summonDive(), e.spells(), e.damageBonus(), e.events(), grantAbilities == null ? Optional.empty() : grantAbilities));
    }
}
