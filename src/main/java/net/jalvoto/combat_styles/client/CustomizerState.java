package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_746;
import net.jalvoto.combat_styles.equipment.SubstitutionScope;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.SequenceService;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRegistry;
import net.jalvoto.combat_styles.style.StyleSequence;

/**
 * Editable customizer state for the weapon in the selected hand.
 */
public class CustomizerState {

    /** Virtual category for the weapon's own attacks, shown before registries. */
    public static final String NATIVE_CATEGORY = "combat_styles:native";

    private final class_746 player;

    private final Set<String> nativeIds = new HashSet<>();

    /** Custom-style entries from the weapon's baseline — browsable and placeable. */
    private final List<StyleEntry> nativeVariants = new ArrayList<>();

    private List<StylePage> nativeNodes = List.of();
    /** Which hand is being customized. */
    private class_1304 slot = class_1304.field_6173;
    private StyleSequence sequence = StyleSequence.EMPTY;
    private boolean substituted;
    /** Per-attack overrides, keyed by sequence index. */
    private final java.util.Map<String, AttackOverride> attackOverrides = new java.util.LinkedHashMap<>();
    private String weaponCategory;
    /**
     * null means every registered style. NATIVE_CATEGORY means the native pages.
     */
    private String activeCategory;
    private String search = "";
    private Sort sort = Sort.NAME;

    public enum Sort {
        NAME("name"), DAMAGE("damage"), ARC("arc"), COST("cost"), RARITY("rarity");

        private final String key;

        Sort(String key) {
            this.key = key;
        }

        public String translationKey() {
            // Example: ARC gives "screen.combat_styles.sort.arc".
            return "screen.combat_styles.sort." + key;
        }

        public Sort next() {
            // Wraps around: RARITY is followed by NAME.
            return values()[(ordinal() + 1) % values().length];
        }
    }

    public CustomizerState(class_746 player) {
        this.player = player;
        refresh();
    }

    /**
     * Loads (or re-loads) the selected hand's weapon and configuration.
     */
    public void refresh() {
        class_1799 weapon = weapon();
        weaponCategory = SequenceService.categoryOf(weapon);

        // Weapon-native pages first, then pages referenced by the weapon's
        // baseline entries.
        List<StylePage> combined = new ArrayList<>();
        nativeIds.clear();
        for (StylePage page : StyleRegistry.nodesOf(SequenceService.baseAttributes(weapon))) {
            // add() rejects duplicates, keeping the first occurrence and its order.
            if (nativeIds.add(page.styleId())) {
                combined.add(page);
            }
        }

        // Weapon-bound variants join the native set too.
        nativeVariants.clear();
        for (StyleEntry entry : SequenceService.rawBaselineOf(weapon).entries()) {
            StyleEntry resolved = net.jalvoto.combat_styles.style.CustomStyles.resolve(entry);
            StylePage page = StyleRegistry.get(resolved.styleId());
            // Entries whose resolved style has no registered page are skipped entirely, including
            // their variants.
            if (page == null) {
                continue;
            }
            // Variants are recorded before the duplicate check, so a variant still registers when
            // its page is already listed. The raw entry is stored, and isNativeVariant compares
            // against it.
            if (entry.customStyleId().isPresent()) {
                nativeVariants.add(entry);
            }
            // Each resolved page is listed only once.
            if (!nativeIds.add(page.styleId())) {
                continue;
            }
            // The resolved id can differ from the registered page's id. Adding both lets isNative
            // accept either form. It is only added when the page is new.
            nativeIds.add(resolved.styleId());
            combined.add(page);
        }

        // Immutable, and nativeNodes() returns it directly.
        nativeNodes = List.copyOf(combined);
        // Each refresh resets the tab. Non-authors get null, which means all styles. Authors start
        // on the natives tab, or on the weapon category when there are no natives.
        activeCategory = authorMode()
                ? (nativeNodes.isEmpty() ? weaponCategory : NATIVE_CATEGORY)
                : null;

        // The sequence is read with substitution suppressed, so the editor shows the weapon's own
        // configuration. The next step records separately whether a substitution is active.
        sequence = SubstitutionScope.withoutSubstitution(() ->
                SequenceService.sequenceOf(weapon, net.jalvoto.combat_styles.style.ClientHolder.localId()));
        // Flags whether a substitution is active for the held weapon.
        substituted = SubstitutionScope.activeFor(
                net.jalvoto.combat_styles.style.ClientHolder.localPlayer(), weapon) != null;
        // Cleared first so overrides from the previously selected hand do not carry over.
        attackOverrides.clear();
        attackOverrides.putAll(SequenceService.attackOverridesOf(weapon));
        // The budget-scope override rides along with the sequence.
        budgetOverride = net.jalvoto.combat_styles.style.BudgetSources.overrideOf(weapon);

        // An empty stored sequence falls back to the default, so matchesDefault() is true right
        // after loading such a weapon.
        if (sequence.isEmpty()) {
            sequence = defaultSequence();
        }
    }

    /**
     * Starting sequence: an explicit registry baseline always wins (so Reset
     * lands on it). Without one, the weapon's native nodes fill the sequence
     * up to the attack limit.
     */
    private StyleSequence defaultSequence() {
        StyleSequence defined = SequenceService.baselineOf(weapon());
        if (!defined.isEmpty()) {
            return defined;
        }
        if (nativeNodes.isEmpty()) {
            return StyleSequence.EMPTY;
        }
        // Capped by both counts. Example: 5 native nodes with a limit of 3 takes the first 3; a
        // limit of 0 yields an empty sequence.
        int limit = Math.min(nativeNodes.size(), maxAttacks());
        List<StyleEntry> entries = new ArrayList<>(limit);
        for (int i = 0; i < limit; i++) {
            entries.add(StyleEntry.of(nativeNodes.get(i).styleId()));
        }
        return new StyleSequence("", entries);
    }

    public boolean matchesDefault() {
        // The default is recomputed on each call, so it reflects the currently held weapon.
        return sequence.equals(defaultSequence());
    }

    public boolean isNative(String styleId) {
        return nativeIds.contains(styleId);
    }

    /** Whether the entry matches one of the weapon's native variants. */
    public boolean isNativeVariant(net.jalvoto.combat_styles.style.StyleEntry variant) {
        if (variant == null) {
            return false;
        }
        String key = variant.learnedKey();
        for (net.jalvoto.combat_styles.style.StyleEntry native_ : nativeVariants) {
            if (native_.learnedKey().equals(key)) {
                return true;
            }
        }
        return false;
    }

    public List<StylePage> nativeNodes() {
        return nativeNodes;
    }

    /**
     * Read live on each call. Cached fields such as nativeIds and weaponCategory only change on
     * refresh().
     */
    public class_1799 weapon() {
        // The item in whichever hand is customized.
        return player.method_6118(slot);
    }

    public net.minecraft.class_1304 slot() {
        return slot;
    }

    public void toggleSlot() {
        // Anything other than field_6173 switches to field_6173, and field_6173 switches to
        // field_6171.
        setSlot(slot == class_1304.field_6173
                ? class_1304.field_6171 : class_1304.field_6173);
    }

    /** Selects the slot directly; only the main and off hand are accepted. */
    public void setSlot(net.minecraft.class_1304 target) {
        // Other slots are ignored without refreshing.
        if (target != class_1304.field_6173 && target != class_1304.field_6171) {
            return;
        }
        slot = target;
        // Reloads everything for the new hand and discards unsaved edits to the sequence,
        // overrides and budget override.
        refresh();
    }

    public boolean weaponSupported() {
        return SequenceService.isSupported(weapon());
    }

    /** True when a substitution is active for the held weapon. */
    public boolean substituted() {
        return substituted;
    }

    public StyleSequence sequence() {
        return sequence;
    }

    public void setSequence(StyleSequence next) {
        // Attack overrides stay keyed by index and are not re-mapped to the new entries.
        sequence = next;
    }

    public boolean isLearned(String styleId) {
        return ClientStyleData.hasLearned(styleId);
    }

    public boolean creative() {
        return player.method_31549().field_7477;
    }

    /** Full-authority customizer access; gates the author tabs, tuning knobs
     * and low-level editing. */
    public boolean authorMode() {
        return creative();
    }

    /** Whether the plain style is owned; natives always are. */
    public boolean ownsPlain(String styleId) {
        if (isNative(styleId)) {
            return true;
        }
        if (creative() || !net.jalvoto.combat_styles.config.CombatStylesConfig.get().requireLearnedStyles()) {
            return true;
        }
        return ClientStyleData.copies(styleId) > 0;
    }

    /**
     * Strict ownership check: copies must be held even for natives.
     */
    public boolean ownsPlainExplicitly(String styleId) {
        // Unlike ownsPlain, natives are not exempt.
        if (creative() || !net.jalvoto.combat_styles.config.CombatStylesConfig.get().requireLearnedStyles()) {
            return true;
        }
        return ClientStyleData.copies(styleId) > 0;
    }

    /** Natives are always usable. */
    public boolean canUse(String styleId) {
        // Uses the learned flag, not the copy count.
        if (isNative(styleId) || creative()
                || !net.jalvoto.combat_styles.config.CombatStylesConfig.get().requireLearnedStyles()) {
            return true;
        }
        return isLearned(styleId);
    }

    /** How many copies of the plain style are owned. */
    public int copiesOwned(String styleId) {
        return copiesOwned(styleId, List.of());
    }

    public int copiesOwned(String styleId, String affixId) {
        // A null or blank affix means the plain style.
        return copiesOwned(styleId, affixId == null || affixId.isBlank() ? List.of() : List.of(affixId));
    }

    public int copiesOwned(String styleId, List<String> affixIds) {
        // The key is built from StyleRegistry.representativeOf(styleId) rather than the id as
        // given.
        return ClientStyleData.copies(
                net.jalvoto.combat_styles.style.StyleEntry.key(
                        StyleRegistry.representativeOf(styleId), affixIds));
    }

    /**
     * Whether the exact combination is a capability of the current slot —
     * natives carrying every requested affix.
     */
    public boolean isGranted(String styleId, List<String> affixIds) {
        if (creative() || !net.jalvoto.combat_styles.config.CombatStylesConfig.get().requireLearnedStyles()) {
            return true; // Authors and sandbox editors see every capability.
        }
        // In strict mode a non-native style is never granted. A native with no affixes always is.
        return isNative(styleId) && (affixIds.isEmpty()
                || isNativeCombination(styleId, affixIds));
    }

    public int copiesUsed(String styleId) {
        return copiesUsed(styleId, List.of());
    }

    public int copiesUsed(String styleId, String affixId) {
        return copiesUsed(styleId, affixId == null || affixId.isBlank() ? List.of() : List.of(affixId));
    }

    public int copiesUsed(String styleId, List<String> affixIds) {
        // Sorting the request means the caller's order does not matter. Entries must hold their
        // affixes in the same sorted form, which setAffixes stores.
        List<String> wanted = net.jalvoto.combat_styles.style.StyleEntry.sorted(affixIds);
        int used = 0;
        for (var entry : sequence.entries()) {
            if (entry.styleId().equals(styleId) && entry.affixIds().equals(wanted)) {
                used++;
            }
        }
        return used;
    }

    public boolean hasSpareCopy(String styleId) {
        return hasSpareCopy(styleId, List.of());
    }

    public boolean hasSpareCopy(String styleId, String affixId) {
        return hasSpareCopy(styleId, affixId == null || affixId.isBlank() ? List.of() : List.of(affixId));
    }

    /**
     * Copies of a plain style usable in the current sequence, as limited by
     * the held weapon.
     */
    public int grantedCopies(String styleId) {
        return net.jalvoto.combat_styles.style.SequenceLimits.allowedCopies(
                weapon(), net.jalvoto.combat_styles.style.StyleEntry.of(styleId),
                copiesOwned(styleId, List.of()));
    }

    /**
     * Copies of this exact entry the current sequence may hold — the gate
     * for the variant section.
     */
    public int availableCopies(net.jalvoto.combat_styles.style.StyleEntry entry) {
        if (entry == null) {
            return 0;
        }
        int owned = copiesOwned(entry.styleId(), entry.affixIds());
        return net.jalvoto.combat_styles.style.SequenceLimits.allowedCopies(weapon(), entry, owned);
    }

    /**
     * Counts the non-custom entries of this style in the sequence.
     */
    public int styleUsed(String styleId) {
        int used = 0;
        for (var entry : sequence.entries()) {
            // Custom-style entries are excluded, even when they share the style id.
            if (entry.customStyleId().isEmpty() && entry.styleId().equals(styleId)) {
                used++;
            }
        }
        return used;
    }

    public boolean hasSpareCopy(String styleId, List<String> affixIds) {
        if (creative() || !net.jalvoto.combat_styles.config.CombatStylesConfig.get().requireLearnedStyles()) {
            return true;
        }
        // Exact combination: owned copies minus ones assigned.
        int owned = copiesOwned(styleId, affixIds);
        if (copiesUsed(styleId, affixIds) < owned) {
            return true;
        }
        // A weapon's grant line also pays for the plain style.
        int granted = net.jalvoto.combat_styles.style.SequenceLimits
                .grantedBy(weapon(), net.jalvoto.combat_styles.style.StyleEntry.of(styleId));
        // The grant fallback counts every non-custom entry of the style, affixed ones included.
        // Example: granted 2, with one plain and one affixed entry placed, leaves no spare.
        return granted > 0 && styleUsed(styleId) < granted;
    }

    /** Whether this combination is one of the held weapon's declared natives. */
    private boolean isNativeCombination(String styleId, List<String> affixIds) {
        for (var entry : SequenceService.baselineOf(weapon()).entries()) {
            var page = StyleRegistry.get(entry.styleId());
            // An unregistered style is compared by its raw id.
            String resolved = page == null ? entry.styleId() : page.styleId();
            if ((resolved.equals(styleId) || entry.styleId().equals(styleId))
                    && net.jalvoto.combat_styles.style.StyleEntry.sorted(entry.affixIds())
                            .equals(net.jalvoto.combat_styles.style.StyleEntry.sorted(affixIds))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Learned affix combinations for a style, with the current entry's own
     * combination inserted right after the unaffixed row when it resolves.
     */
    public List<List<String>> learnedCombinationsFor(String styleId, net.jalvoto.combat_styles.style.StyleEntry current) {
        // The returned list is mutable, which the insertion below relies on.
        List<List<String>> combinations = learnedCombinationsFor(styleId);
        if (current != null) {
            List<String> owned = net.jalvoto.combat_styles.style.StyleEntry.sorted(current.affixIds());
            // Only combinations that resolve to at least one affix are pinned.
            if (!owned.isEmpty() && !combinations.contains(owned)
                    && !net.jalvoto.combat_styles.affix.ResolvedAffixes.of(owned).affixes().isEmpty()) {
                // Index 1 places the pinned combination right after the unaffixed row, which is
                // always at index 0.
                combinations.add(1, owned);
            }
        }
        return combinations;
    }

    /**
     * Known affix combinations for a style, in the order the customizer shows
     * them: the unaffixed option first, then the weapon's baseline
     * combinations, then learned combinations whose affixes all resolve.
     */
    public List<List<String>> learnedCombinationsFor(String styleId) {
        List<List<String>> combinations = new java.util.ArrayList<>();
        combinations.add(List.of());
        // Sandbox mode offers only single-affix choices. Baseline and learned multi-affix
        // combinations are not listed on this path.
        if (creative() || !net.jalvoto.combat_styles.config.CombatStylesConfig.get().requireLearnedStyles()) {
            var page = StyleRegistry.get(styleId);
            var compatible = net.jalvoto.combat_styles.affix.AffixRegistry.applicableTo(page);
            // Sandbox mode: every compatible affix is offered as a single choice.
            for (var affix : compatible) {
                combinations.add(List.of(affix.serializedId()));
            }
            return combinations;
        }
        for (var entry : SequenceService.baselineOf(weapon()).entries()) {
            var page = StyleRegistry.get(entry.styleId());
            String resolved = page == null ? entry.styleId() : page.styleId();
            if (!resolved.equals(styleId)) {
                continue;
            }
            List<String> ids = net.jalvoto.combat_styles.style.StyleEntry.sorted(entry.affixIds());
            if (!ids.isEmpty() && !combinations.contains(ids)) {
                combinations.add(ids);
            }
        }
        for (String key : ClientStyleData.all().keySet()) {
            if (!net.jalvoto.combat_styles.style.StyleEntry.styleIdOfKey(key).equals(styleId)) {
                continue;
            }
            List<String> ids = net.jalvoto.combat_styles.style.StyleEntry.affixIdsOfKey(key);
            if (!ids.isEmpty() && !combinations.contains(ids)
                    && net.jalvoto.combat_styles.affix.ResolvedAffixes.of(ids).affixes().size() == ids.size()) {
                combinations.add(ids);
            }
        }
        return combinations;
    }

    public boolean isFull() {
        // Uses >= so it is also true when the sequence exceeds a lowered limit.
        return sequence.size() >= maxAttacks();
    }

    public int maxAttacks() {
        return net.jalvoto.combat_styles.style.DefaultStyles.slotLimitFor(weapon());
    }

    // --- Budget ---

    /** Active budget override; empty when there is none. */
    private java.util.Optional<Double> budgetOverride = java.util.Optional.empty();

    public java.util.Optional<Double> budgetOverride() {
        return budgetOverride;
    }

    /** Sets the budget override; null or a negative value clears it. */
    public void setBudgetOverride(Double value) {
        // Zero is kept as a valid override. Only null and negative values clear it.
        this.budgetOverride = value == null || value < 0
                ? java.util.Optional.empty() : java.util.Optional.of(value);
    }

    public double budget() {
        // An override goes through totalWithOverride rather than replacing the computed total
        // outright.
        return budgetOverride
                .map(value -> net.jalvoto.combat_styles.style.BudgetSources.totalWithOverride(
                        player, weapon(), value))
                .orElseGet(() -> net.jalvoto.combat_styles.style.BudgetSources.totalFor(player, weapon()));
    }

    public double spent() {
        return net.jalvoto.combat_styles.style.StyleCost.totalOf(sequence, weaponCategory, nativeIds, attackOverrides);
    }

    /** Cost of the entry at this index, on the same basis as spent(). */
    public double costAt(int index) {
        return net.jalvoto.combat_styles.style.StyleCost.costAt(
                sequence, index, weaponCategory, nativeIds, attackOverrides);
    }

    public double remaining() {
        return budget() - spent();
    }

    public boolean canAfford(StylePage page) {
        return canAfford(page, null);
    }

    public boolean canAfford(StylePage page, String affixId) {
        if (creative() || !net.jalvoto.combat_styles.config.CombatStylesConfig.get().enforceStyleBudget()) {
            return true;
        }
        // The 1.0e-3 slack absorbs floating-point error. Example: budget 10, spent 7.5, next cost
        // 2.5004 gives 10.0004, which is still affordable.
        return spent() + nextCostOf(page, affixId) <= budget() + 1.0e-3;
    }

    public double nextCostOf(StylePage page) {
        // No category affinity multiplier is applied here. canAfford uses the affixId overload,
        // which does apply it.
        return net.jalvoto.combat_styles.style.StyleCost.costOfAdding(sequence, page, null);
    }

    public double nextCostOf(StylePage page, String affixId) {
        // Non-native pages pay the category affinity multiplier.
        double base = net.jalvoto.combat_styles.style.StyleCost.costOfAdding(
                sequence, page, affixId);
        // Native pages pay the base cost. Other pages are scaled by the affinity multiplier: base
        // 4 with a multiplier of 1.5 costs 6.
        return page == null || isNative(page.styleId())
                ? base : base * net.jalvoto.combat_styles.style.CategoryAffinity
                        .costMultiplier(page.category(), weaponCategory);
    }

    /**
     * Preview cost for a specific entry (variant); other entries of the same
     * style raise the repeat multiplier.
     */
    public double nextCostOf(net.jalvoto.combat_styles.style.StyleEntry variant,
                              net.jalvoto.combat_styles.style.StylePage page) {
        if (variant == null) {
            return nextCostOf(page, null);
        }
        String key = variant.learnedKey();
        int repeat = 0;
        for (var entry : sequence.entries()) {
            // Only entries of the same style with a different learned key raise the repeat count.
            // Identical copies of this variant do not.
            if (!entry.learnedKey().equals(key) && entry.styleId().equals(variant.styleId())) {
                repeat++;
            }
        }
        double base = net.jalvoto.combat_styles.style.StyleCost.of(variant)
                * net.jalvoto.combat_styles.style.StyleCost.repeatMultiplier(repeat);
        // The variant's category comes from CustomStyles.categoryOf, not directly from the page.
        return page == null || isNative(page.styleId()) ? base : base
                * net.jalvoto.combat_styles.style.CategoryAffinity.costMultiplier(
                        net.jalvoto.combat_styles.style.CustomStyles.categoryOf(variant, page),
                        weaponCategory);
    }

    public boolean overBudget() {
        // Same slack as canAfford. This test is strict (>) while canAfford uses <=, so exactly
        // reaching the budget is never over.
        return net.jalvoto.combat_styles.config.CombatStylesConfig.get().enforceStyleBudget()
                && !creative()
                && spent() > budget() + 1.0e-3;
    }

    public String weaponCategory() {
        return weaponCategory;
    }

    /**
     * Re-derives the weapon category from the current weapon.
     */
    public void refreshWeaponCategory() {
        // Only the category is updated; natives and the sequence stay as loaded.
        weaponCategory = SequenceService.categoryOf(weapon());
    }

    public String activeCategory() {
        return activeCategory;
    }

    public void setActiveCategory(String category) {
        this.activeCategory = category;
    }

    public String search() {
        return search;
    }

    public void setSearch(String value) {
        // null is stored as an empty string.
        this.search = value == null ? "" : value;
    }

    public Sort sort() {
        return sort;
    }

    public void cycleSort() {
        this.sort = sort.next();
    }

    /** Categories for the tab row: natives, the weapon's own category, then the rest. */
    public List<String> tabCategories() {
        List<String> tabs = new ArrayList<>();
        if (!nativeNodes.isEmpty()) {
            tabs.add(NATIVE_CATEGORY);
        }
        // The weapon's category appears second only when it has styles. The loop below skips it,
        // so it never appears twice.
        if (weaponCategory != null && !StyleRegistry.distinctFor(weaponCategory).isEmpty()) {
            tabs.add(weaponCategory);
        }
        for (String category : StyleRegistry.categories()) {
            if (!category.equals(weaponCategory)) {
                tabs.add(category);
            }
        }
        return tabs;
    }

    public int categoryCount(String category) {
        if (NATIVE_CATEGORY.equals(category)) {
            return nativeNodes.size();
        }
        // null counts every distinct style.
        return category == null ? StyleRegistry.distinct().size()
                : StyleRegistry.distinctFor(category).size();
    }

    /** The current pool after category, search and sort are applied. */
    public List<StylePage> visiblePages() {
        List<StylePage> source;
        if (NATIVE_CATEGORY.equals(activeCategory)) {
            source = nativeNodes;
        } else if (activeCategory == null) {
            source = StyleRegistry.distinct();
        } else {
            source = StyleRegistry.distinctFor(activeCategory);
        }

        boolean showLocked = net.jalvoto.combat_styles.config.CombatStylesConfig.get().showLockedStyles();
        // Trimmed and lowercased with Locale.ROOT so matching does not depend on the system
        // locale.
        String needle = search.trim().toLowerCase(java.util.Locale.ROOT);

        List<StylePage> filtered = new ArrayList<>(source.size());
        for (StylePage page : source) {
            // Unusable styles are hidden unless the config shows locked styles.
            if (!showLocked && !canUse(page.styleId())) {
                continue;
            }
            if (!needle.isEmpty() && !matches(page, needle)) {
                continue;
            }
            filtered.add(page);
        }
        // The filtered copy is sorted, never the source; nativeNodes is immutable.
        filtered.sort(this::compare);
        return filtered;
    }

    /** Owned variants only — natives exempt. */
    public boolean canUseVariant(net.jalvoto.combat_styles.style.StyleEntry variant) {
        if (variant == null) {
            return false;
        }
        // Native variants pass before the creative and config checks.
        if (isNativeVariant(variant)) {
            return true;
        }
        if (creative() || !net.jalvoto.combat_styles.config.CombatStylesConfig.get().requireLearnedStyles()) {
            return true; // Author/sandbox: every variant is usable.
        }
        return ClientStyleData.copies(variant.learnedKey()) > 0;
    }

    public boolean hasSpareVariant(net.jalvoto.combat_styles.style.StyleEntry variant) {
        if (variant == null) {
            return false;
        }
        if (creative() || !net.jalvoto.combat_styles.config.CombatStylesConfig.get().requireLearnedStyles()) {
            return true;
        }
        int allowed = net.jalvoto.combat_styles.style.SequenceLimits.allowedCopies(
                weapon(), variant,
                ClientStyleData.copies(variant.learnedKey()));
        // Strict < : a new copy needs a free one. variantAllowed uses <= to accept the current
        // count.
        return variantUsed(variant) < allowed;
    }

    public int variantCopies(net.jalvoto.combat_styles.style.StyleEntry variant) {
        return variant == null ? 0
                : ClientStyleData.copies(variant.learnedKey());
    }

    public boolean variantAllowed(net.jalvoto.combat_styles.style.StyleEntry variant) {
        if (variant == null) {
            return false;
        }
        if (creative() || !net.jalvoto.combat_styles.config.CombatStylesConfig.get().requireLearnedStyles()) {
            return true;
        }
        int allowed = net.jalvoto.combat_styles.style.SequenceLimits.allowedCopies(
                weapon(), variant,
                ClientStyleData.copies(variant.learnedKey()));
        // Uses <= : with 2 allowed and 2 placed, the sequence is valid but hasSpareVariant is
        // false.
        return variantUsed(variant) <= allowed;
    }

    public int variantUsed(net.jalvoto.combat_styles.style.StyleEntry variant) {
        if (variant == null) {
            return 0;
        }
        String key = variant.learnedKey();
        int used = 0;
        for (var entry : sequence.entries()) {
            if (entry.learnedKey().equals(key)) {
                used++;
            }
        }
        return used;
    }

    /** Variants for the current category and search. */
    public List<net.jalvoto.combat_styles.style.StyleEntry> visibleVariants() {
        List<net.jalvoto.combat_styles.style.StyleEntry> visible = new ArrayList<>();
        java.util.Set<String> seen = new java.util.HashSet<>();
        String needle = search.trim().toLowerCase(java.util.Locale.ROOT);
        for (net.jalvoto.combat_styles.style.StyleEntry raw : browsableVariants()) {
            // The first occurrence of a learned key wins. Native variants come first in
            // browsableVariants, so a learned copy of one is skipped.
            if (!seen.add(raw.learnedKey())) {
                continue; // A native variant may also be learned.
            }
            net.jalvoto.combat_styles.style.StyleEntry variant =
                    net.jalvoto.combat_styles.style.CustomStyles.resolve(raw);
            var page = StyleRegistry.get(variant.styleId());
            if (page == null) {
                continue;
            }
            if (NATIVE_CATEGORY.equals(activeCategory) && !isNative(page.styleId())) {
                continue; // Natives tab: only variants of native styles.
            }
            // A null category shows variants of every category.
            if (activeCategory != null && !NATIVE_CATEGORY.equals(activeCategory)
                    && !page.category().equals(activeCategory)) {
                continue;
            }
            if (!needle.isEmpty() && !variantMatches(variant, page, needle)) {
                continue;
            }
            // Natives are capabilities; unowned copies of earnable variants stay hidden.
            if (!creative() && net.jalvoto.combat_styles.config.CombatStylesConfig.get().requireLearnedStyles()
                    && !isNativeVariant(raw)
                    && variantCopies(variant) <= 0) {
                continue;
            }
            visible.add(variant);
        }
        return visible;
    }

    /**
     * Native variants first, then the client's known variants, then every
     * custom style.
     */
    private List<net.jalvoto.combat_styles.style.StyleEntry> browsableVariants() {
        java.util.List<net.jalvoto.combat_styles.style.StyleEntry> browsable =
                new java.util.ArrayList<>(nativeVariants);
        browsable.addAll(ClientStyleData.variants().values());
        for (net.jalvoto.combat_styles.style.CustomStyle style
                : net.jalvoto.combat_styles.style.CustomStyles.all()) {
            browsable.add(style.asEntry());
        }
        return browsable;
    }

    private boolean variantMatches(net.jalvoto.combat_styles.style.StyleEntry variant,
                                    StylePage page, String needle) {
        return net.jalvoto.combat_styles.style.StyleText.name(variant, page)
                .getString().toLowerCase(java.util.Locale.ROOT).contains(needle)
                || matches(page, needle);
    }

    private boolean matches(StylePage page, String needle) {
        return net.jalvoto.combat_styles.style.StyleText.name(page).getString()
                .toLowerCase(java.util.Locale.ROOT).contains(needle)
                || page.styleId().toLowerCase(java.util.Locale.ROOT).contains(needle)
                || page.category().toLowerCase(java.util.Locale.ROOT).contains(needle);
    }

    /** Locked styles always sink to the bottom of the grid. */
    private int compare(StylePage a, StylePage b) {
        // Boolean.compare puts false first, so usable pages precede locked ones in every sort
        // mode.
        int usable = Boolean.compare(!canUse(a.styleId()), !canUse(b.styleId()));
        if (usable != 0) {
            return usable;
        }
        return switch (sort) {
            case NAME -> net.jalvoto.combat_styles.style.StyleText.name(a).getString()
                    .compareToIgnoreCase(net.jalvoto.combat_styles.style.StyleText.name(b).getString());
            // Damage, arc and rarity sort descending. Name and cost sort ascending.
            case DAMAGE -> Double.compare(b.damageMultiplier(), a.damageMultiplier());
            case ARC -> Double.compare(b.angle(), a.angle());
            case COST -> Double.compare(
                    net.jalvoto.combat_styles.style.StyleCost.of(a),
                    net.jalvoto.combat_styles.style.StyleCost.of(b));
            case RARITY -> Integer.compare(b.rarity().ordinal(), a.rarity().ordinal());
        };
    }

    public int learnedCount() {
        return ClientStyleData.distinctStyles();
    }

    public int totalCount() {
        return StyleRegistry.distinct().size();
    }

    // --- Mutations ---

    public void add(String styleId) {
        add(styleId, (String) null);
    }

    public void add(String styleId, String affixId) {
        // Full sequences, unusable styles and styles without a spare copy are silently ignored.
        if (isFull() || !canUse(styleId) || !hasSpareCopy(styleId, affixId)) {
            return;
        }
        // Re-adding a weapon's native uses its baseline entry when that entry
        // carries more than the bare style.
        net.jalvoto.combat_styles.style.StyleEntry native_ = affixId == null
                ? nativeEntryOf(styleId) : null;
        if (native_ == null) {
            sequence = sequence.with(styleId, affixId);
            return;
        }
        List<net.jalvoto.combat_styles.style.StyleEntry> next = new ArrayList<>(sequence.entries());
        // The native entry is appended whole, keeping whatever distinguishes it from the plain
        // style.
        next.add(native_);
        sequence = new net.jalvoto.combat_styles.style.StyleSequence(sequence.name(), next);
    }

    /** The slot's own non-plain entry for this style id, if any. */
    public net.jalvoto.combat_styles.style.StyleEntry nativeEntryOf(String styleId) {
        if (styleId == null || !isNative(styleId)) {
            return null;
        }
        for (var entry : SequenceService.baselineOf(weapon()).entries()) {
            // Custom and affixed baseline entries never qualify here.
            if (entry.customStyleId().isPresent() || !entry.affixIds().isEmpty()) {
                continue; // Only unaffixed, non-custom entries qualify.
            }
            var resolved = StyleRegistry.get(entry.styleId());
            String resolvedId = resolved == null ? entry.styleId() : resolved.styleId();
            // Returns the baseline entry only when it is non-custom, unaffixed and not plain
            // (isPlain() false).
            if (styleId.equals(resolvedId) && !entry.isPlain()) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Adds a variant: the entry itself (style + affixes), which may exist
     * alongside the plain base on the same weapon.
     */
    public void add(net.jalvoto.combat_styles.style.StyleEntry entry) {
        // Ownership for variants is checked only through hasSpareVariant.
        if (entry == null || isFull() || !hasSpareVariant(entry)) {
            return;
        }
        List<net.jalvoto.combat_styles.style.StyleEntry> next = new ArrayList<>(sequence.entries());
        next.add(entry);
        sequence = new net.jalvoto.combat_styles.style.StyleSequence(sequence.name(), next);
    }

    /**
     * Affixes the player can apply to this style: all applicable affixes in
     * creative, otherwise only those owned as single-affix copies.
     */
    public java.util.List<net.jalvoto.combat_styles.affix.StyleAffix> ownedAffixesFor(StylePage page) {
        java.util.List<net.jalvoto.combat_styles.affix.StyleAffix> owned = new java.util.ArrayList<>();
        for (var affix : net.jalvoto.combat_styles.affix.AffixRegistry.applicableTo(page)) {
            // Only single-affix copies count. Owning a multi-affix combination does not unlock its
            // parts.
            if (creative() || copiesOwned(page.styleId(), affix.serializedId()) > 0) {
                owned.add(affix);
            }
        }
        return owned;
    }

    public void remove(int index) {
        sequence = sequence.without(index);
        // A target of -1 drops the removed slot's override and shifts later ones down. Example:
        // overrides at 0 and 2, remove(1), and they end up at 0 and 1.
        reindexOverrides(index, -1);
    }

    /** Keeps per-index overrides attached to their slot through a reorder. */
    private void reindexOverrides(int from, int to) {
        if (attackOverrides.isEmpty()) {
            return;
        }
        List<net.jalvoto.combat_styles.style.AttackOverride> ordered = new ArrayList<>();
        // Overrides may sit beyond the entries — keep them all so removals
        // cannot shift a lingering override onto a different slot.
        int size = Math.max(sequence.size() + 1, attackOverrides.size());
        for (int i = 0; i < size; i++) {
            ordered.add(attackOverrides.get(String.valueOf(i)));
        }
        if (from >= 0 && from < ordered.size()) {
            net.jalvoto.combat_styles.style.AttackOverride moved = ordered.remove(from);
            // to may equal the shortened list size, which appends. Any negative target discards
            // the moved override.
            if (to >= 0 && to <= ordered.size()) {
                ordered.add(to, moved);
            }
        }
        attackOverrides.clear();
        // Overrides at or past the end of the sequence are dropped here, including any stored out
        // of range by setAttackOverride.
        for (int i = 0; i < ordered.size() && i < sequence.size(); i++) {
            if (ordered.get(i) != null) {
                attackOverrides.put(String.valueOf(i), ordered.get(i));
            }
        }
    }

    /** The attack override for a slot, falling back to the entry's own. */
    public net.jalvoto.combat_styles.style.AttackOverride attackOverrideFor(int index) {
        // The live map takes precedence over entry-carried overrides.
        net.jalvoto.combat_styles.style.AttackOverride stored = attackOverrides.get(String.valueOf(index));
        if (stored != null) {
            return stored;
        }
        net.jalvoto.combat_styles.style.StyleEntry entry = sequence.entry(index);
        return entry == null ? null
                : entry.attackOverride().orElse(null);
    }

    /**
     * Returns an immutable copy. Insertion order of the live map is not kept.
     */
    public java.util.Map<String, net.jalvoto.combat_styles.style.AttackOverride> attackOverrides() {
        return java.util.Map.copyOf(attackOverrides);
    }

    public void setAttackOverride(int index,
                                   net.jalvoto.combat_styles.style.AttackOverride override) {
        // Indices past the end are stored but removed at the next reindex.
        if (index < 0) {
            return;
        }
        String key = String.valueOf(index);
        if (override == null) {
            attackOverrides.remove(key);
        } else {
            attackOverrides.put(key, override);
        }
    }

    public void rename(int index, String name) {
        net.jalvoto.combat_styles.style.StyleEntry entry = sequence.entry(index);
        if (entry == null) {
            return;
        }
        List<net.jalvoto.combat_styles.style.StyleEntry> next = new ArrayList<>(sequence.entries());
        // Replaces the entry at the same index, so overrides stay attached.
        next.set(index, entry.withName(name));
        sequence = new net.jalvoto.combat_styles.style.StyleSequence(sequence.name(), next);
    }

    /** Affix values tuned for the attack at this sequence index. */
    public java.util.Map<String, net.jalvoto.combat_styles.affix.AffixTuning> affixTuningAt(int index) {
        net.jalvoto.combat_styles.style.StyleEntry entry = sequence.entry(index);
        return entry == null ? java.util.Map.of() : entry.affixTuning();
    }

    public void setAffixTuning(int index,
                                java.util.Map<String, net.jalvoto.combat_styles.affix.AffixTuning> tuning) {
        // Out-of-range indices are ignored silently.
        if (index < 0 || index >= sequence.size()) {
            return;
        }
        List<net.jalvoto.combat_styles.style.StyleEntry> next = new ArrayList<>(sequence.entries());
        net.jalvoto.combat_styles.style.StyleEntry entry = next.get(index);
        next.set(index, entry.withAffixTuning(tuning));
        sequence = new net.jalvoto.combat_styles.style.StyleSequence(sequence.name(), next);
    }

    /**
     * Replaces the affixes on one slot, keeping any affixes from its custom
     * style definition. The per-slot affix cap applies at every edit.
     */
    public void setAffixes(int index, List<String> affixIds) {
        if (index < 0 || index >= sequence.size()) {
            return;
        }
        List<net.jalvoto.combat_styles.style.StyleEntry> next = new ArrayList<>(sequence.entries());
        net.jalvoto.combat_styles.style.StyleEntry entry = next.get(index);
        // The cap is at least 1, even when the config value is zero or negative.
        int cap = Math.max(1, net.jalvoto.combat_styles.config.CombatStylesConfig.get().maxAffixesPerSlot());
        // Base affixes from the custom style go in first and count against the cap. Example: cap
        // 2, base [x], request [y, z] gives [x, y].
        List<String> merged = new ArrayList<>(baseAffixesOf(entry));
        for (String id : affixIds) {
            if (merged.size() >= cap) {
                break;
            }
            if (!merged.contains(id)) {
                merged.add(id);
            }
        }
        // Base affixes alone may exceed the cap, so the list is truncated again here.
        if (merged.size() > cap) {
            merged = new ArrayList<>(merged.subList(0, cap));
        }
        // Stored sorted so the affix comparisons in copiesUsed match.
        next.set(index, entry.withAffixes(net.jalvoto.combat_styles.style.StyleEntry.sorted(merged)));
        sequence = new net.jalvoto.combat_styles.style.StyleSequence(sequence.name(), next);
    }

    /** Affixes baked into the slot's custom style definition. */
    private List<String> baseAffixesOf(net.jalvoto.combat_styles.style.StyleEntry entry) {
        if (entry == null || entry.customStyleId().isEmpty()) {
            return List.of();
        }
        var definition = net.jalvoto.combat_styles.style.CustomStyles.get(entry.customStyleId().get());
        return definition == null ? List.of() : definition.entry().affixIds();
    }

    public void move(int from, int to) {
        // Out-of-range indices and moves to the same spot are silent no-ops.
        if (from < 0 || from >= sequence.size() || to < 0 || to >= sequence.size() || from == to) {
            return;
        }
        List<net.jalvoto.combat_styles.style.StyleEntry> next = new ArrayList<>(sequence.entries());
        // Remove-then-insert semantics: [A, B, C] with move(0, 2) gives [B, C, A].
        next.add(to, next.remove(from));
        sequence = new net.jalvoto.combat_styles.style.StyleSequence(sequence.name(), next);
        // Runs after the move so each per-index override follows its entry to the new position.
        reindexOverrides(from, to);
    }

    /**
     * Steps the swing sound of one attack through StyleRegistry.swingSounds().
     * Landing on the page default clears the entry's sound.
     */
    public void cycleSound(int index, int direction) {
        net.jalvoto.combat_styles.style.StyleEntry entry = sequence.entry(index);
        if (entry == null) {
            return;
        }
        var page = StyleRegistry.get(entry.styleId());
        List<net.bettercombat.api.WeaponAttributes.Sound> sounds =
                net.jalvoto.combat_styles.style.StyleRegistry.swingSounds();
        if (page == null || sounds.isEmpty()) {
            return;
        }
        // With no entry sound, the page default is the starting point of the cycle.
        String current = entry.soundId().orElse(page.swingSoundId());
        int at = -1;
        for (int i = 0; i < sounds.size(); i++) {
            if (sounds.get(i).id().equals(current)) {
                at = i;
                break;
            }
        }
        // floorMod wraps in both directions: with 4 sounds, 3 + 1 gives 0 and 0 - 1 gives 3. When
        // the current sound is not listed, at is -1, so +1 lands on 0 and -1 lands on size - 2.
        int next = Math.floorMod(at + direction, sounds.size());
        String nextId = sounds.get(next).id();
        // Choosing back the style's own default collapses to "use default".
        sequence = sequence.withSound(index,
                nextId.equals(page.swingSoundId()) ? null : nextId);
    }

    /** Sets the entry's swing sound explicitly. */
    public void setSound(int index, String soundId) {
        // Unlike cycleSound, an explicit id equal to the page default is kept as is.
        sequence = sequence.withSound(index, soundId);
    }

    /** The swing sound to PLAY for this slot — attack override, then the entry
     *  override, then the page default. */
    public String soundIdFor(int index) {
        net.jalvoto.combat_styles.style.StyleEntry entry = sequence.entry(index);
        if (entry == null) {
            return null;
        }
        net.jalvoto.combat_styles.style.AttackOverride override = attackOverrideFor(index);
        // An attack override's sound wins over the entry's own sound.
        if (override != null && override.swingSound().isPresent()) {
            return override.swingSound().get();
        }
        var page = StyleRegistry.get(entry.styleId());
        // Null when the entry has no sound and its style has no registered page.
        return entry.soundId().orElse(page == null ? null : page.swingSoundId());
    }

    public void clear() {
        // Resets to the computed default, not to an empty sequence, and drops all overrides.
        this.sequence = defaultSequence();
        attackOverrides.clear();
    }
}
