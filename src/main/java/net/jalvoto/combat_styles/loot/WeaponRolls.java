package net.jalvoto.combat_styles.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_5819;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.jalvoto.combat_styles.affix.AffixRegistry;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.component.ModComponents;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.config.DefinitionLayer;
import net.jalvoto.combat_styles.style.CustomStyles;
import net.jalvoto.combat_styles.style.DefaultStyles;
import net.jalvoto.combat_styles.style.SequenceService;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StylePool;
import net.jalvoto.combat_styles.style.StyleRegistry;
import net.jalvoto.combat_styles.style.StyleSequence;
import net.jalvoto.combat_styles.style.SyntheticAttributes;

/**
 * Weapon-roll definitions loaded as data through {@link #DEFINITIONS}. Each {@link WeaponRoll}
 * picks the weapons it applies to by {@code tag}, {@code item}, {@code category}, or loot
 * {@code table}, and rolls a style sequence (or affixes) onto them. A weapon matched by several
 * definitions takes a weighted draw among them.
 */
public final class WeaponRolls {
    private WeaponRolls() {
    }

    private static final List<WeaponRoll> ROLLS = new CopyOnWriteArrayList<>();

    /** Wildcard matcher for selectors: alone it matches anything, trailing it matches a prefix. */
    private static final String WILDCARD = "*";

    private static final String LABEL = "weapon roll";

    /** The definition layer for {@code weapon_rolls}, rebuilding the live list on change. */
    public static final DefinitionLayer<WeaponRoll> DEFINITIONS = new DefinitionLayer<>(
            LABEL,
            "weapon_rolls",
            WeaponRoll.CODEC,
            WeaponRolls::rebuild
    );

    private static void rebuild() {
        ROLLS.clear();
        // Replaces the whole list from the authoritative definitions, so removed definitions stop
        // applying.
        ROLLS.addAll(DEFINITIONS.authoritative().values());
    }

    /** Whether any weapon-roll definitions exist at all. */
    public static boolean isEmpty() {
        return ROLLS.isEmpty();
    }

    /** Number of registered definitions. */
    public static int count() {
        return ROLLS.size();
    }

    /** A snapshot of the live definitions. */
    public static List<WeaponRoll> all() {
        return List.copyOf(ROLLS);
    }

    /**
     * Rolls onto {@code stack} whatever sequence it already carries, as long as weapon rolls are
     * enabled and any definition exists.
     */
    public static boolean applyForced(class_1799 stack, class_5819 random) {
        // Skips the custom and rolled sequence guard, but still respects the enable flag.
        if (stack == null || stack.method_7960() || ROLLS.isEmpty() || !CombatStylesConfig.get().weaponRollsEnabled()) {
            return false;
        }
        return drawOnto(stack, null, random);
    }

    /**
     * The automatic roll: minds the {@code weapon_rolls_enabled} gate and never touches a weapon
     * that already carries a custom or rolled sequence.
     */
    public static boolean apply(class_1799 stack, class_2960 table, class_5819 random) {
        // The config gate is checked first, so a disabled roll never reads the stack.
        return CombatStylesConfig.get().weaponRollsEnabled() && rollFresh(stack, table, random);
    }

    /**
     * The craft-time roll: like {@link #apply}, but gated by {@code roll_crafted_weapons}.
     * Crafted stacks carry no loot-table id, so table selectors do not restrict it.
     */
    public static boolean applyCrafted(class_1799 stack, class_5819 random) {
        return CombatStylesConfig.get().rollCraftedWeapons() && rollFresh(stack, null, random);
    }

    /**
     * The automatic-roll guard: only a weapon without a custom or rolled sequence takes a roll.
     */
    private static boolean rollFresh(class_1799 stack, class_2960 table, class_5819 random) {
        return stack != null && !stack.method_7960() && !ROLLS.isEmpty()
                && SequenceService.customSequenceOf(stack).isEmpty()
                && SequenceService.rolledSequenceOf(stack).isEmpty()
                && drawOnto(stack, table, random);
    }

    /**
     * Draws among every definition that fits this weapon: weighted so the definition carrying
     * five times the weight of another comes up five times as often, then landed with the rest of
     * the fit pool as fallback in case the weighted pick produces nothing.
     */
    private static boolean drawOnto(class_1799 stack, class_2960 table, class_5819 random) {
        // An unsupported item goes on only when some definition names it exactly or by tag.
        if (!SequenceService.isSupported(stack) && !adoptable(stack)) {
            return false;
        }

        String category = SequenceService.categoryOf(stack);
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());

        List<WeaponRoll> candidates = new ArrayList<>();
        for (WeaponRoll roll : ROLLS) {
            // Definitions with zero or negative weight are never drawn. This also keeps the total
            // in weightedIndex above zero.
            if (roll.weight() > 0 && matches(roll, stack, itemId, category, table)) {
                candidates.add(roll);
            }
        }

        while (!candidates.isEmpty()) {
            // Removing each drawn definition means no definition is tried twice, and the loop ends
            // once every fitting definition has failed to produce a sequence. So a heavy
            // definition that yields nothing falls through to the lighter ones.
            WeaponRoll roll = candidates.remove(weightedIndex(candidates, random));
            if (rollOnto(stack, roll, category, random)) {
                return true;
            }
        }
        return false;
    }

    /** A weighted draw across the candidates. */
    private static int weightedIndex(List<WeaponRoll> candidates, class_5819 random) {
        double total = 0;
        for (WeaponRoll roll : candidates) {
            total += roll.weight();
        }
        // With weights 1 and 5 the total is 6. A pick in [0, 1) lands on the first definition and
        // one in [1, 6) on the second, so the second comes up five times as often.
        double pick = random.method_43058() * total;
        for (int i = 0; i < candidates.size(); i++) {
            pick -= candidates.get(i).weight();
            if (pick < 0) {
                return i;
            }
        }
        // Reached only if rounding keeps the pick from dropping below zero; the last candidate
        // takes it.
        return candidates.size() - 1;
    }

    /**
     * One line describing the pool arithmetic of the first roll that claims the item, listing
     * the unresolved styles when that pool is empty.
     */
    public static String diagnose(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return "no stack";
        }
        String category = SequenceService.categoryOf(stack);
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        StringBuilder out = new StringBuilder();
        for (WeaponRoll roll : ROLLS) {
            if (!matches(roll, stack, itemId, category, null)) {
                continue;
            }
            List<StyleEntry> pool = poolFor(roll, category);
            // Counts the baseline and native pages that rollOnto would start from.
            int baseline = SequenceService.baselineOf(stack).size();
            int natives = StyleRegistry.nodesOf(SequenceService.baseAttributes(stack)).size();
            out.append("pool=").append(pool.size())
                    .append(" baseline=").append(baseline)
                    .append(" natives=").append(natives)
                    .append(" slotLimit=").append(DefaultStyles.slotLimitFor(stack));
            if (pool.isEmpty()) {
                for (StyleEntry entry : roll.styles()) {
                    // Lists each of the definition's own styles as its custom or raw id and the id
                    // it resolves to.
                    out.append(" | unresolved:")
                            .append(entry.customStyleId().orElse(entry.rawStyleId()))
                            .append("->").append(entry.styleId());
                }
            }
            // Only the first matching definition is described.
            break;
        }
        return out.isEmpty() ? "no matching roll" : out.toString();
    }

    /** How many definitions claim this item through its tags, items, or categories. */
    public static int countMatching(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return 0;
        }
        String category = SequenceService.categoryOf(stack);
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        int matching = 0;
        for (WeaponRoll roll : ROLLS) {
            if (matches(roll, stack, itemId, category, null)) {
                matching++;
            }
        }
        return matching;
    }

    /** Membership in any tag the definition names; unparsable tag ids are skipped. */
    private static boolean matchesTag(WeaponRoll roll, class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        for (String raw : roll.tags()) {
            class_2960 tagId = class_2960.method_12829(raw);
            if (tagId != null && stack.method_31573(class_6862.method_40092(class_7924.field_41197, tagId))) {
                return true;
            }
        }
        return false;
    }

    /** Whether any definition could raise a style sequence over this unsupported item. */
    private static boolean adoptable(class_1799 stack) {
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        for (WeaponRoll roll : ROLLS) {
            // Only a definition that builds a whole new sequence from its own styles can adopt.
            // Affix-only and slot rewrites need existing entries to work on.
            if (roll.affixesOnly() || roll.rewritesSlots() || roll.appends() || roll.styles().isEmpty()) {
                continue;
            }
            boolean named = !roll.items().isEmpty() && itemId != null
                    && namesExactly(roll.items(), itemId.toString());
            boolean tagged = !roll.tags().isEmpty() && matchesTag(roll, stack);
            if (named || tagged) {
                return true;
            }
        }
        return false;
    }

    /** Whether the item id appears among the selectors by exact match, wildcards excluded. */
    private static boolean namesExactly(List<String> values, String candidate) {
        // Wildcards are compared literally here, so an item selector of "*" or a prefix never lets
        // a definition adopt an unsupported item.
        String needle = candidate.toLowerCase(java.util.Locale.ROOT);
        for (String value : values) {
            if (value.toLowerCase(java.util.Locale.ROOT).equals(needle)) {
                return true;
            }
        }
        return false;
    }

    /** A definition applies when every selector it sets names this item; a null table passes. */
    private static boolean matches(
            WeaponRoll roll,
            class_1799 stack,
            class_2960 itemId,
            String category,
            class_2960 table
    ) {
        if (!roll.tags().isEmpty() && !matchesTag(roll, stack)) {
            return false;
        }
        if (!roll.items().isEmpty() && (itemId == null || !containsId(roll.items(), itemId.toString()))) {
            return false;
        }
        if (!roll.categories().isEmpty() && (category == null || !containsId(roll.categories(), category))) {
            return false;
        }
        // A null table passes every table selector, so crafted rolls, diagnose and countMatching
        // ignore tables.
        return roll.tables().isEmpty() || table == null || containsId(roll.tables(), table.toString());
    }

    /** Exact match, universal wildcard, or trailing-wildcard prefix match. */
    private static boolean containsId(List<String> values, String candidate) {
        String needle = candidate.toLowerCase(java.util.Locale.ROOT);
        for (String value : values) {
            String entry = value.toLowerCase(java.util.Locale.ROOT);
            if (entry.equals(WILDCARD) || entry.equals(needle)) {
                return true;
            }
            // A trailing wildcard matches by prefix: "minecraft:*" matches "minecraft:iron_sword".
            // Both sides are lowercased first.
            if (entry.endsWith(WILDCARD) && needle.startsWith(entry.substring(0, entry.length() - 1))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies one definition's roll: affixes onto the current sequence, or a rewritten sequence,
     * capped at the weapon's slot limit and stored as the rolled sequence.
     */
    private static boolean rollOnto(class_1799 stack, WeaponRoll roll, String category, class_5819 random) {
        // slot_limit is written whether or not the roll then resolves a sequence.
        roll.slotLimit().ifPresent(slots -> {
            if (slots > 0) {
                stack.method_57379(ModComponents.SLOT_LIMIT.get(), slots);
            }
        });

        List<StyleEntry> existing = new ArrayList<>(SequenceService.baselineOf(stack).entries());
        // With no baseline, the item's native pages seed the list, so affix-only rolls and slot
        // rewrites still have slots to target.
        if (existing.isEmpty()) {
            for (StylePage nativePage : StyleRegistry.nodesOf(SequenceService.baseAttributes(stack))) {
                existing.add(StyleEntry.of(nativePage.styleId()));
            }
        }
        // When the weapon keeps its slots through rolls, rewritten slots carry over the previous
        // attack override and affix tuning.
        boolean consented = DefaultStyles.keepsThroughRolls(stack);
        List<StyleEntry> rolled = roll.affixesOnly()
                ? affixOnto(existing, roll, random)
                : rewrite(existing, roll, category, random, consented);
        // Null or empty means this definition produced nothing, and drawOnto moves on to the next
        // candidate.
        if (rolled == null || rolled.isEmpty()) return false;

        int limit = DefaultStyles.slotLimitFor(stack);
        // Keeps the first entries up to the slot limit. When appending, the existing entries come
        // first, so the newly rolled ones are cut.
        if (rolled.size() > limit) {
            rolled = rolled.subList(0, limit);
        }
        // Read before storeRolled, so it reflects the item as it was before the roll.
        boolean adopt = SequenceService.nativeAttributes(stack) == null;
        // Without a roll name, the baseline sequence's name is kept.
        String rolledName = roll.name().orElseGet(() -> SequenceService.baselineOf(stack).name());
        SequenceService.storeRolled(stack, new StyleSequence(rolledName, rolled));
        if (adopt) {
            SyntheticAttributes.setImprovised(stack, true);
        }
        return true;
    }

    /** Adds affixes to the targeted slots; null when no slot gained any. */
    private static List<StyleEntry> affixOnto(List<StyleEntry> existing, WeaponRoll roll, class_5819 random) {
        if (existing.isEmpty()) {
            return null;
        }
        List<Integer> targets = targetsIn(roll, existing.size(), random);
        if (targets.isEmpty()) {
            return null;
        }
        boolean changed = false;
        for (int index : targets) {
            StyleEntry entry = existing.get(index);
            StylePage page = StyleRegistry.get(CustomStyles.resolve(entry).styleId());
            if (page == null) {
                continue;
            }
            List<String> affixIds = new ArrayList<>(entry.affixIds());
            if (!addAffixes(affixIds, page, roll, random)) {
                continue;
            }
            // Keeps every field of the slot except the affix list, which is re-sorted.
            StyleEntry updated = new StyleEntry(
                    entry.rawStyleId(),
                    entry.soundId(),
                    StyleEntry.sorted(affixIds),
                    entry.attackOverride(),
                    entry.name(),
                    entry.nameKey(),
                    entry.affixTuning(),
                    entry.customStyleId()
            );
            existing.set(index, named(updated, roll));
            changed = true;
        }
        // The list returned is the caller's list, modified in place.
        return changed ? existing : null;
    }

    /**
     * Replaces the targeted slots, or rolls a fresh run of styles that is appended to or
     * replaces the existing sequence; sticky slots keep their previous overrides and tuning.
     */
    private static List<StyleEntry> rewrite(
            List<StyleEntry> existing,
            WeaponRoll roll,
            String category,
            class_5819 random,
            boolean sticky
    ) {
        List<StyleEntry> pool = poolFor(roll, category);
        if (pool.isEmpty()) {
            return null;
        }
        if (roll.rewritesSlots()) {
            if (existing.isEmpty()) {
                return null;
            }
            List<Integer> targets = targetsIn(roll, existing.size(), random);
            if (targets.isEmpty()) {
                return null;
            }
            for (int index : targets) {
                StyleEntry previous = existing.get(index);
                StyleEntry picked = pick(pool, roll, random);
                existing.set(index, sticky ? carryOver(previous, picked) : picked);
            }
            return existing;
        }

        // minSlots below 1 is raised to 1, and maxSlots below min is raised to min. With min 0 and
        // max 3, between 1 and 3 styles are rolled.
        int min = Math.max(1, roll.minSlots());
        int max = Math.max(min, roll.maxSlots());
        int count = min + random.method_43048(max - min + 1);
        List<StyleEntry> rolled = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            rolled.add(pick(pool, roll, random));
        }

        List<StyleEntry> combined = new ArrayList<>();
        if (roll.appends()) {
            combined.addAll(existing);
        } else if (sticky) {
            // Only slots with an index in both lists carry over. Rolled styles beyond the existing
            // length stay as picked.
            for (int i = 0; i < rolled.size() && i < existing.size(); i++) {
                rolled.set(i, carryOver(existing.get(i), rolled.get(i)));
            }
        }
        combined.addAll(rolled);
        return combined;
    }

    /** Keeps the previous slot's attack override and affix tuning where the pick has none. */
    private static StyleEntry carryOver(StyleEntry previous, StyleEntry picked) {
        StyleEntry result = picked;
        if (previous.attackOverride().isPresent() && picked.attackOverride().isEmpty()) {
            result = result.withAttackOverride(previous.attackOverride().get());
        }
        if (!previous.affixTuning().isEmpty() && picked.affixTuning().isEmpty()) {
            result = result.withAffixTuning(previous.affixTuning());
        }
        return result;
    }

    /**
     * The slot indices a roll targets: one random slot when none are named, otherwise the named
     * slots (negative ones counted from the end), in range and without duplicates.
     */
    private static List<Integer> targetsIn(WeaponRoll roll, int size, class_5819 random) {
        List<Integer> targets = new ArrayList<>();
        if (roll.slots().isEmpty()) {
            // size must be positive; both callers return early on an empty sequence.
            targets.add(random.method_43048(size));
            return targets;
        }
        for (int slot : roll.slots()) {
            // Negative slots count from the end: -1 with four slots is 3. Out-of-range and
            // repeated indices are dropped, so no slot is rolled twice.
            int index = slot < 0 ? size + slot : slot;
            if (index >= 0 && index < size && !targets.contains(index)) {
                targets.add(index);
            }
        }
        return targets;
    }

    /** Picks one pool entry, resolves it, and dresses it with rolled affixes and a roll name. */
    private static StyleEntry pick(List<StyleEntry> pool, WeaponRoll roll, class_5819 random) {
        // The pool is never empty here, because rewrite returns null first.
        StyleEntry picked = pool.get(random.method_43048(pool.size()));
        StyleEntry template = CustomStyles.resolve(picked);
        StylePage page = StyleRegistry.get(template.styleId());
        if (page == null) {
            return picked;
        }
        // Natural pools may land on a variant of the page.
        if (roll.styles().isEmpty() && picked.customStyleId().isEmpty()) {
            page = StyleRegistry.variantOf(page, random);
        }
        List<String> affixIds = new ArrayList<>(template.affixIds());
        addAffixes(affixIds, page, roll, random);
        boolean custom = picked.customStyleId().isPresent();
        // Custom entries keep their own id and fields. Other entries take the id of the page,
        // which may be a variant, and the template's fields.
        StyleEntry entry = new StyleEntry(
                custom ? picked.rawStyleId() : page.styleId(),
                custom ? picked.soundId() : template.soundId(),
                StyleEntry.sorted(affixIds),
                custom ? picked.attackOverride() : template.attackOverride(),
                custom ? picked.name() : template.name(),
                custom ? picked.nameKey() : template.nameKey(),
                custom ? picked.affixTuning() : template.affixTuning(),
                picked.customStyleId()
        );
        // A roll name is applied only when the style has neither a name nor a name key of its own.
        return template.name().isEmpty() && template.nameKey().isEmpty() ? named(entry, roll) : entry;
    }

    /**
     * Adds the requested affixes in shuffled order up to the cap, or, with none requested, rolls
     * weighted affixes for the page while the chance holds. Returns whether any were added.
     */
    private static boolean addAffixes(List<String> affixIds, StylePage page, WeaponRoll roll, class_5819 random) {
        // A cap of zero or less adds no affixes. The cap counts affixes already present, including
        // the template's.
        int cap = Math.max(0, roll.maxAffixes());
        int before = affixIds.size();
        List<String> requestedOrder = new ArrayList<>(roll.affixes());
        class_156.method_43028(requestedOrder, random);
        // Shuffling means that when the cap is below the number requested, a random subset is
        // kept.
        for (String requested : requestedOrder) {
            if (affixIds.size() >= cap) {
                break;
            }
            StyleAffix affix = AffixRegistry.get(requested);
            if (affix != null && !affixIds.contains(affix.serializedId())) {
                affixIds.add(affix.serializedId());
            }
        }
        // Weighted affixes are rolled only when the definition requests none. A duplicate or null
        // draw ends the loop rather than retrying.
        while (roll.affixes().isEmpty() && affixIds.size() < cap && random.method_43057() < roll.affixChance()) {
            StyleAffix affix = AffixRegistry.weightedPick(page, random);
            if (affix == null || affixIds.contains(affix.serializedId())) {
                break;
            }
            affixIds.add(affix.serializedId());
        }
        return affixIds.size() > before;
    }

    /** Applies the roll's name for this style, looked up by style id, page id, then animation. */
    private static StyleEntry named(StyleEntry entry, WeaponRoll roll) {
        if (roll.names().isEmpty()) {
            return entry;
        }
        // Looked up first by the entry's style id, then by the page's style id, then by the page's
        // animation.
        String name = roll.names().get(entry.styleId());
        if (name == null) {
            StylePage page = StyleRegistry.get(entry.styleId());
            if (page != null) {
                name = roll.names().get(page.styleId());
                if (name == null) {
                    name = roll.names().get(page.animation());
                }
            }
        }
        return name == null ? entry : entry.withName(name);
    }

    /**
     * The entries a roll draws from: its own resolvable styles, or else the natural pool for the
     * weapon's category (all distinct styles when it has none).
     */
    private static List<StyleEntry> poolFor(WeaponRoll roll, String category) {
        List<StyleEntry> pool = new ArrayList<>();
        if (!roll.styles().isEmpty()) {
            for (StyleEntry entry : roll.styles()) {
                // Entries with a custom style id are kept without a registry check. Other entries
                // must resolve to a registered page.
                if (entry.customStyleId().isPresent() || StyleRegistry.get(entry.styleId()) != null) {
                    pool.add(entry);
                }
            }
            return pool;
        }
        // Without a category, every distinct style forms the natural pool.
        List<StylePage> pages = StylePool.natural(category == null
                ? StyleRegistry.distinct()
                : StyleRegistry.distinctFor(category));
        for (StylePage page : pages) {
            // Pages that yield no entry are left out, so the pool may end up empty.
            StyleEntry entry = SequenceService.entryFor(page.styleId());
            if (entry != null) {
                pool.add(entry);
            }
        }
        return pool;
    }
}
