/*
 * Prices style attacks in points and checks whether a style sequence fits a weapon's point budget.
 * An attack's base cost comes from its damage above a baseline, its swing arc and its extra reach,
 * minus a discount for conditional attacks, rounded to half points with a floor. Sequence totals
 * add a weapon-category affinity multiplier (unless the entry is exempt), per-slot attack
 * overrides, affix multipliers and a growing surcharge for each reuse of the same style. The
 * budget is the average cost of the weapon's own attacks times its slot count, plus headroom, and
 * fitsBudget compares the total with it.
 */
package net.jalvoto.combat_styles.style;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.bettercombat.api.WeaponAttributes;
import net.jalvoto.combat_styles.affix.ResolvedAffixes;
import net.jalvoto.combat_styles.config.CombatStylesConfig;

public final class StyleCost {

    /**
     * These weights give a 1.0x damage, 180 degree, 1.0x range attack 10*0.25 + 3*0.5 + 0 = 4.0
     * points.
     */
    private static final double BASELINE_DAMAGE = 0.75D;
    private static final double DAMAGE_WEIGHT = 10.0D;
    private static final double ARC_WEIGHT = 3.0D;
    private static final double FULL_CIRCLE = 360.0D;

    private static final double CONDITIONAL_DISCOUNT = 1.0D;
    private static final double MINIMUM_COST = 0.5D;

    private static final double STEP = 2.0D;
    private static final double MINIMUM_BUDGET = 6.0D;

    /**
     * Each earlier use of the same style adds half of the base cost again.
     */
    private static final double REPEAT_STEP = 0.5D;


    /**
     * Public slack for float comparisons against a budget, so rounding noise in the summed
     * multipliers cannot reject an exactly full sequence.
     */
    public static final double TOLERANCE = 0.001D;
    private static final double BUDGET_HEADROOM = 1.0D;

    private StyleCost() {}

    /**
     * A null attack costs the floor of 0.5.
     */
    public static double of(WeaponAttributes.Attack attack) {
        if (attack == null) {
            return MINIMUM_COST;
        }

        // Damage above the baseline, swing arc and extra reach add cost; rounded to half points.
        double raw = DAMAGE_WEIGHT * (attack.damageMultiplier() - BASELINE_DAMAGE)
                + ARC_WEIGHT * (Math.abs(attack.angle()) / FULL_CIRCLE)
                + DAMAGE_WEIGHT * (attack.rangeMultiplier() - 1.0f);

        // Any non-empty conditions array earns the one-point discount, whatever the conditions
        // are.
        if (attack.conditions() != null && attack.conditions().length > 0) {
            raw -= CONDITIONAL_DISCOUNT;
        }

        // Rounds to the nearest half point before flooring: a raw 3.3 becomes round(6.6)=7, so
        // 3.5; a raw -1.0 is floored to 0.5.
        return Math.max(MINIMUM_COST, Math.round(raw * STEP) / STEP);
    }

    public static double of(StylePage page) {
        return page == null ? MINIMUM_COST : of(page.attack());
    }

    /**
     * An override's explicit cost wins but is still floored at 0.5; otherwise the page is repriced
     * with the override applied to its attack.
     */
    private static double of(StylePage page, AttackOverride override) {
        if (override == null) return of(page);
        return override.costOverride()
                .map(c -> Math.max(MINIMUM_COST, c))
                .orElseGet(() -> of(AttackOverrides.applyTo(page, override)));
    }

    /**
     * Costs the page's own attack under the affinity between its category and the weapon category,
     * then re-rounds to half points, so a 4.0 cost at 1.3x gives 5.2, which rounds to 5.0.
     */
    public static double onWeapon(StylePage page, String weaponCategory) {
        if (page == null) return MINIMUM_COST;
        double multiplier = CategoryAffinity.costMultiplier(page.category(), weaponCategory);
        double adjusted = of(page.attack()) * multiplier;
        return Math.max(MINIMUM_COST, Math.round(adjusted * STEP) / STEP);
    }

    public static double budgetOf(WeaponAttributes attributes) {
        return budgetOf(attributes, CombatStylesConfig.get().maxAttacksPerSequence());
    }

    public static double of(StylePage page, String affixId) {
        return of(page, affixId == null || affixId.isBlank() ? List.of() : List.of(affixId));
    }

    public static double of(StylePage page, List<String> affixIds) {
        return of(page) * ResolvedAffixes.of(affixIds).costMultiplier();
    }

    public static double of(StylePage page, List<String> affixIds, String weaponCategory) {
        return onWeapon(page, weaponCategory) * ResolvedAffixes.of(affixIds).costMultiplier();
    }

    /**
     * Prices the page after the entry's attack override, but with no weapon affinity or repeat
     * surcharge.
     */
    public static double of(StyleEntry entry) {
        if (entry == null) return MINIMUM_COST;
        StylePage page = pageOf(entry);
        return page == null ? MINIMUM_COST : of(page) * entry.resolveAffixes().costMultiplier();
    }


    /**
     * Returns null when the style id is unregistered, which callers treat as an entry to skip or
     * price at the floor.
     */
    private static StylePage pageOf(StyleEntry entry) {
        StylePage page = StyleRegistry.get(entry.styleId());
        if (page == null || entry.attackOverride().isEmpty()) return page;
        return AttackOverrides.applyTo(page, entry.attackOverride().get());
    }

    public static double totalOf(StyleSequence sequence) {
        return totalOf(sequence, null);
    }

    public static double totalOf(StyleSequence sequence, String weaponCategory) {
        return totalOf(sequence, weaponCategory, Set.of());
    }

    public static double totalOf(StyleSequence sequence, String weaponCategory, Set<String> affinityExempt) {
        return totalOf(sequence, weaponCategory, affinityExempt, Map.of());
    }

    /**
     * Entries whose page cannot be resolved add nothing. Slot overrides are looked up by the
     * entry's index as a string, such as "0".
     */
    public static double totalOf(StyleSequence sequence, String weaponCategory, Set<String> affinityExempt,
                                 Map<String, AttackOverride> slotOverrides) {

        Map<String, Integer> uses = new HashMap<>();
        double total = 0.0;
        List<StyleEntry> entries = sequence.entries();
        for (int i = 0; i < entries.size(); i++) {
            StyleEntry entry = entries.get(i);
            StylePage page = pageOf(entry);
            if (page == null) continue;
            // merge returns the new count, so subtracting one gives the number of earlier uses:
            // the third use of a style gets 2, costing 2.0x.
            int used = uses.merge(entry.styleId(), 1, Integer::sum) - 1;
            String category = isExempt(affinityExempt, entry, page) ? null : weaponCategory;
            total += of(styleCategoryOf(entry, page), page, entry.resolveAffixes(), category,
                    slotOverrides.get(String.valueOf(i))) * repeatMultiplier(used);
        }
        return total;
    }


    private static String styleCategoryOf(StyleEntry entry, StylePage page) {
        return CustomStyles.categoryOf(entry, page);
    }


    /**
     * Without a weapon category the result skips the affinity and the half-point rounding. Affix
     * multipliers are applied after the rounding, so the result need not be a half point.
     */
    private static double of(String styleCategory, StylePage page,
                             ResolvedAffixes affixes, String weaponCategory, AttackOverride override) {
        double base = of(page, override);
        if (weaponCategory == null) return base * affixes.costMultiplier();
        double multiplier = CategoryAffinity.costMultiplier(styleCategory, weaponCategory);
        double adjusted = base * multiplier;
        double onWeapon = Math.max(MINIMUM_COST, Math.round(adjusted * STEP) / STEP);
        return onWeapon * affixes.costMultiplier();
    }

    private static boolean isExempt(Set<String> affinityExempt, StyleEntry entry, StylePage page) {

        // An attack override that asks to ignore affinity exempts the entry even if the set does
        // not name it.
        if (entry.attackOverride().flatMap(AttackOverride::ignoreAffinity).orElse(false)) return true;
        // Both the entry's resolved id and the page's id are checked, so either form in the set
        // matches.
        return affinityExempt.contains(entry.styleId()) || affinityExempt.contains(page.styleId());
    }

    public static double costAt(StyleSequence sequence, int index) {
        return costAt(sequence, index, null, Set.of());
    }

    public static double costAt(StyleSequence sequence, int index, String weaponCategory,
                                Set<String> affinityExempt) {
        return costAt(sequence, index, weaponCategory, affinityExempt, Map.of());
    }

    /**
     * Mirrors one step of totalOf for a single slot; an unresolvable entry costs the floor instead
     * of nothing.
     */
    public static double costAt(StyleSequence sequence, int index, String weaponCategory,
                                Set<String> affinityExempt, Map<String, AttackOverride> slotOverrides) {
        StyleEntry entry = sequence.entry(index);
        StylePage page = entry == null ? null : pageOf(entry);
        if (page == null) return MINIMUM_COST;
        int used = 0;
        for (int i = 0; i < index; i++) {
            StyleEntry earlier = sequence.entry(i);
            if (earlier != null && earlier.styleId().equals(entry.styleId())) used++;
        }
        String category = isExempt(affinityExempt, entry, page) ? null : weaponCategory;
        return of(styleCategoryOf(entry, page), page, entry.resolveAffixes(), category,
                slotOverrides.get(String.valueOf(index))) * repeatMultiplier(used);
    }

    /**
     * Negative counts are clamped, so the multiplier is never below 1.0; 0 gives 1.0 and 2 gives
     * 2.0.
     */
    public static double repeatMultiplier(int previousUses) {
        return 1.0 + REPEAT_STEP * Math.max(0, previousUses);
    }

    /**
     * Prices a page about to be appended: every existing entry with the same style id counts as an
     * earlier use. No weapon affinity is applied here.
     */
    public static double costOfAdding(StyleSequence sequence, StylePage page, String affixId) {
        if (page == null) return MINIMUM_COST;
        int repeats = 0;
        for (StyleEntry entry : sequence.entries()) {
            if (entry.styleId().equals(page.styleId())) repeats++;
        }
        return of(page, affixId) * repeatMultiplier(repeats);
    }

    /**
     * Uses the configured maximum attacks per sequence as the slot count.
     */
    public static boolean fitsBudget(StyleSequence sequence, WeaponAttributes attributes) {
        String category = attributes == null ? null : attributes.category();
        return totalOf(sequence, category) <= budgetOf(attributes) + TOLERANCE;
    }

    /**
     * Example: attacks costing 4.0 and 3.0 average 3.5; with a slot limit of 5 the budget is 3.5*5
     * + 1 = 18.5. A slot limit below the attack count is raised to that count, and the budget
     * never drops below 6.
     */
    public static double budgetOf(WeaponAttributes attributes, int slotLimit) {
        if (attributes == null || attributes.attacks() == null || attributes.attacks().length == 0) {
            return MINIMUM_BUDGET;
        }

        double total = 0.0D;
        for (WeaponAttributes.Attack attack : attributes.attacks()) {
            total += of(attack);
        }
        double averagePerAttack = total / attributes.attacks().length;
        int slots = Math.max(attributes.attacks().length, slotLimit);
        return Math.max(MINIMUM_BUDGET, averagePerAttack * slots + BUDGET_HEADROOM);
    }

    public static boolean fitsBudget(StyleSequence sequence, WeaponAttributes attributes, int slotLimit) {
        return fitsBudget(sequence, attributes, slotLimit, Set.of());
    }

    public static boolean fitsBudget(StyleSequence sequence, WeaponAttributes attributes, int slotLimit,
                                     Set<String> affinityExempt) {
        String category = attributes == null ? null : attributes.category();
        return totalOf(sequence, category, affinityExempt)
                <= budgetOf(attributes, slotLimit) + TOLERANCE;
    }
}
