package net.jalvoto.combat_styles.style;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.equipment.EquipmentDefinition;
import net.jalvoto.combat_styles.equipment.StyleSubstitution;
import net.jalvoto.combat_styles.equipment.SubstitutionScope;

/**
 * Composes a {@link StyleSequence} against a weapon's base attributes into WeaponAttributes whose
 * attacks are the sequence's pages.
 */
public final class SequenceComposer {

    private SequenceComposer() {
    }

    /**
     * Applies an active equipment substitution for the weapon to the entries, according to its
     * mode. Without a usable substitution the entries collapse to the first one.
     *
     * @param sequenceName the sequence name; the substituted sequence itself is returned unchanged.
     */
    private static List<StyleEntry> collapseForSubstitute(List<StyleEntry> entries, class_1799 weapon,
                                                          String sequenceName) {
        // A sequence already named as substituted goes through unchanged, so it is never
        // substituted twice.
        if ("combat_styles:substituted".equals(sequenceName)) {
            return entries;
        }
        class_1657 focal = SwingHolder.current() instanceof class_1657 p ? p : null;
        EquipmentDefinition definition = SubstitutionScope.activeFor(focal, weapon);
        if (definition == null || entries.isEmpty()) {
            return entries;
        }
        StyleSubstitution substitution = definition.substitutingEffect(focal).substitution().orElse(null);
        if (substitution == null || substitution.isEmpty()) {
            // With no usable substitution the result collapses to the first entry. For example,
            // four entries become one.
            return List.of(entries.get(0));
        }
        List<StyleEntry> substitutes = new ArrayList<>();
        for (String id : substitution.styles()) {
            // Ids that do not resolve are dropped without notice.
            StyleEntry resolved = SequenceService.entryFor(id);
            if (resolved != null) {
                substitutes.add(resolved);
            }
        }
        if (substitutes.isEmpty()) {
            return entries; // nothing resolves: keep the original entries
        }
        // Any other mode string, including an unknown one, replaces all entries with the
        // substitutes.
        return switch (substitution.mode()) {
            // For example, entries [A, B] with substitutes [X] give [A, B, X] when appending and
            // [X, A, B] when prepending.
            case "append" -> concat(entries, substitutes);
            case "prepend" -> concat(substitutes, entries);
            case "replace_slot" -> replaceSlots(entries, substitutes, substitution);
            default -> substitutes;
        };
    }

    private static List<StyleEntry> concat(List<StyleEntry> first, List<StyleEntry> second) {
        List<StyleEntry> all = new ArrayList<>(first.size() + second.size());
        all.addAll(first);
        all.addAll(second);
        return all;
    }

    /**
     * Replaces the slots the substitution targets: the n-th targeted slot takes substitute n,
     * clamped to the last substitute.
     */
    private static List<StyleEntry> replaceSlots(List<StyleEntry> entries, List<StyleEntry> substitutes,
                                                 StyleSubstitution substitution) {
        // Works on a copy, so the untouched entries keep their identity; collapsedSlotOf relies on
        // this.
        List<StyleEntry> result = new ArrayList<>(entries);
        int ordinal = 0;
        for (int i = 0; i < result.size(); i++) {
            if (substitution.targets(i, result.size())) {
                // For example, with targets 0, 2 and 3 and substitutes [X, Y], slot 0 gets X, slot
                // 2 gets Y, and slot 3 also gets Y.
                result.set(i, substitutes.get(Math.min(ordinal, substitutes.size() - 1)));
                ordinal++;
            }
        }
        return result;
    }

    /**
     * Composes with no per-item overrides and no affinity exemptions.
     */
    public static WeaponAttributes compose(WeaponAttributes base, StyleSequence sequence) {
        return compose(base, sequence, Map.of(), Set.of());
    }

    /**
     * @return a copy of {@code base} whose attacks are the sequence's pages' attacks, or
     * {@code base} if nothing could be composed
     */
    public static WeaponAttributes compose(WeaponAttributes base, StyleSequence sequence,
                                           Map<String, AttackOverride> perItem) {
        return compose(base, sequence, perItem, Set.of());
    }

    /**
     * The position in the original list that an entry of the merged list came from, found by
     * identity; {@code -1} when the lists are the same, the index is out of range, or the entry
     * is not from the original.
     */
    private static int collapsedSlotOf(List<StyleEntry> original, List<StyleEntry> merged, int index) {
        // Only reached when substituted. For a sequence already named as substituted, entries is
        // the same list as original, so this returns -1 and no per-item override applies.
        if (original == merged || index < 0 || index >= merged.size()) {
            return -1;
        }
        StyleEntry entry = merged.get(index);
        // The first identity match wins. Substitutes that did not come from the original list get
        // -1.
        for (int i = 0; i < original.size(); i++) {
            if (original.get(i) == entry) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Composes with per-item overrides (key = sequence position as a string) folded onto each
     * entry; styles in {@code affinityExempt} skip the category-affinity scaling.
     */
    public static WeaponAttributes compose(WeaponAttributes base, StyleSequence sequence,
                                           Map<String, AttackOverride> perItem, Set<String> affinityExempt) {
        // A null or empty sequence leaves the weapon as it is.
        if (base == null || sequence == null || sequence.isEmpty()) {
            return base;
        }
        List<WeaponAttributes.Attack> composedList = new ArrayList<>(sequence.size());
        List<StyleEntry> original = sequence.entries();
        List<StyleEntry> entries = collapseForSubstitute(original, SwingHolder.currentWeapon(), sequence.name());
        // Positions only match the stored sequence when nothing was substituted.
        boolean substituted = "combat_styles:substituted".equals(sequence.name())
                || entries != original;
        for (int i = 0; i < entries.size(); i++) {
            // The rewrite sees the position and size of the substituted list, not of the stored
            // sequence.
            StyleEntry entry = EquipmentComposer.rewrite(entries.get(i), i, entries.size());
            StylePage page = StyleRegistry.get(entry.styleId());
            // Unknown styles are skipped, so later attacks move down one index and the result can
            // be shorter than the sequence.
            if (page == null) {
                continue;
            }
            // Per-item overrides are keyed by the entry's position in the original sequence.
            int slot = substituted ? collapsedSlotOf(original, entries, i) : i;
            AttackOverride fromItem = (perItem == null || slot < 0) ? null
                    : perItem.get(String.valueOf(slot));
            // The entry's own override wins over the per-item one.
            AttackOverride override = entry.attackOverride()
                    .orElse(null);
            override = override == null ? fromItem : override.overriddenBy(fromItem);
            if (override != null) {
                page = AttackOverrides.applyTo(page, override);
            }
            WeaponAttributes.Sound swing = entry.soundId().map(StyleRegistry::swingSound).orElse(null);
            boolean exempt = affinityExempt.contains(entry.styleId()) || affinityExempt.contains(page.styleId())
                    || ignoresAffinity(entry, override, page.styleId());
            // The swing sound is swapped before affinity scaling, which copies the sound through
            // unchanged.
            WeaponAttributes.Attack copied = copyOf(page.attack(), swing);
            composedList.add(exempt ? copied : withAffinity(copied, page.category(), base.category()));
        }
        if (composedList.isEmpty()) {
            return base; // nothing resolved — never strip the weapon
        }
        WeaponAttributes.Attack[] composed = composedList.toArray(new WeaponAttributes.Attack[0]);
        return new WeaponAttributes(
                base.attackRange(), base.rangeBonus(), base.pose(), base.offHandPose(),
                base.two_handed(), base.category(), composed, base.trailAppearance());
    }

    /**
     * Whether {@code ignore_affinity} is set on the given override, on the entry's own override,
     * or on the style's registered override.
     */
    public static boolean ignoresAffinity(StyleEntry entry, AttackOverride itemOverride, String styleId) {
        // Each source is checked in turn, and any one set to true is enough. An absent flag reads
        // as false.
        if (itemOverride != null && itemOverride.ignoreAffinity().orElse(false)) {
            return true;
        }
        if (entry != null && entry.attackOverride().flatMap(AttackOverride::ignoreAffinity).orElse(false)) {
            return true;
        }
        AttackOverride styleIgnore = styleId == null ? null : AttackOverrides.get(styleId);
        return styleIgnore != null && styleIgnore.ignoreAffinity().orElse(false);
    }

    /**
     * Scales an attack by the category-affinity tier between the page's and the weapon's category.
     * The angle scales with the range factor unless the config preserves the arc.
     */
    private static WeaponAttributes.Attack withAffinity(WeaponAttributes.Attack attack, String nodeCategory,
                                                        String weaponCategory) {
        CombatStylesConfig.AffinityTier tier = CategoryAffinity.multipliersFor(nodeCategory, weaponCategory);
        // A NEUTRAL tier returns the attack itself, not a copy.
        if (tier == CombatStylesConfig.AffinityTier.NEUTRAL) {
            return attack;
        }
        boolean preserveArc = CombatStylesConfig.get().preserveArc();
        // Movement speed is never scaled. For example, damage 1.2 with a tier damage of 0.8 gives
        // 0.96, and an angle of 120 with a tier range of 0.9 gives 108 unless the arc is
        // preserved.
        return new WeaponAttributes.Attack(attack.conditions(), attack.hitbox(),
                attack.damageMultiplier() * tier.damage(),
                attack.movementSpeedMultiplier(),
                (float) (attack.rangeMultiplier() * tier.range()),
                preserveArc ? attack.angle() : attack.angle() * tier.range(),
                attack.upswing() * tier.upswing(),
                attack.animation(), attack.swingSound(), attack.impactSound(), attack.trailParticles());
    }

    /**
     * A copy of the attack, with the swing sound replaced when an override is given.
     */
    private static WeaponAttributes.Attack copyOf(WeaponAttributes.Attack source,
                                                  WeaponAttributes.Sound swingOverride) {
        return new WeaponAttributes.Attack(
                source.conditions(), source.hitbox(),
                source.damageMultiplier(), source.movementSpeedMultiplier(),
                source.rangeMultiplier(), source.angle(), source.upswing(),
                source.animation(),
                swingOverride != null ? swingOverride : source.swingSound(),
                source.impactSound(), source.trailParticles());
    }

    /**
     * Per-field averages over the sequence's resolved pages; null pages are skipped but still
     * counted.
     */
    public static SequenceStats stats(StyleSequence sequence) {
        List<StylePage> pages = sequence.resolve();
        if (pages.isEmpty()) {
            // Returning early avoids dividing by a zero count, which would give NaN averages.
            return SequenceStats.EMPTY;
        }
        double damage = 0.0;
        double upswing = 0.0;
        double range = 0.0;
        double movement = 0.0;
        double angle = 0.0;
        for (StylePage page : pages) {
            if (page == null) {
                continue;
            }
            damage += page.damageMultiplier();
            upswing += page.upswing();
            range += page.rangeMultiplier();
            movement += page.movementSpeedMultiplier();
            angle += page.angle();
        }
        // Null pages add nothing to the sums but still count. For example, one page with damage
        // 1.0 plus one null page averages 0.5.
        int count = pages.size();
        return new SequenceStats(count, damage / count, upswing / count, range / count,
                movement / count, angle / count);
    }

    /**
     * Average values over a sequence's pages.
     *
     * @param attacks         page count
     * @param averageDamage   mean damage multiplier
     * @param averageUpswing  mean upswing
     * @param averageRange    mean range multiplier
     * @param averageMovement mean movement speed multiplier
     * @param averageAngle    mean angle
     */
    public record SequenceStats(int attacks, double averageDamage, double averageUpswing,
                                double averageRange, double averageMovement, double averageAngle) {
        /**
         * Row for a sequence with no pages.
         */
        public static final SequenceStats EMPTY = new SequenceStats(0, 1.0, 0.5, 1.0, 1.0, 0.0);
    }
}
