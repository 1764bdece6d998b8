package net.jalvoto.combat_styles.loot;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_5819;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.affix.AffixRegistry;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.config.DefinitionLayer;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.CustomStyles;
import net.jalvoto.combat_styles.style.SequenceService;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StylePool;
import net.jalvoto.combat_styles.style.StyleRarity;
import net.jalvoto.combat_styles.style.StyleRegistry;

/**
 * The variants of the style book, grouped by rarity so a variant can be found without
 * scanning the whole set.
 */
public final class BookRolls {

    private static final int GLOBAL_PICK_ATTEMPTS = 8;
    /** Rarity - every variant that can appear at that rarity. */
    private static final Map<StyleRarity, List<BookRoll>> ROLLS = new EnumMap<>(StyleRarity.class);

    private static final String LABEL = "style book";

    public static final DefinitionLayer<BookRoll> DEFINITIONS =
            new DefinitionLayer<>(LABEL, "style_books", BookRoll.CODEC, BookRolls::rebuild);

    private BookRolls() {}

    private static void rebuild() {
        // Iterates a copy of the authoritative values rather than the live view.
        rebuild(java.util.List.copyOf(DEFINITIONS.authoritative().values()));
    }

    /**
     * Re-derive the rarity index from a list of entries. Synchronized so a reload and a read
     * on another thread can't see the index half-rebuilt.
     */
    private static synchronized void rebuild(List<BookRoll> loaded) {
        // Cleared first so a reload with null or no variants leaves no stale entries. A null list
        // leaves the index empty, which isEmpty() then reports.
        ROLLS.clear();
        if (loaded == null) return;

        // Variants are indexed in a first pass so the inject pass below finds every variant,
        // whatever order the files loaded in.
        for (BookRoll roll : loaded) {
            if (roll.mode() == BookRoll.Mode.VARIANT) {
                ROLLS.computeIfAbsent(roll.rarity(), k -> new ArrayList<>()).add(roll);
            }
        }
        // inject entries merge their content into every variant at their rarity
        for (BookRoll roll : loaded) {
            if (roll.mode() != BookRoll.Mode.INJECT) continue;
            List<BookRoll> variants = ROLLS.get(roll.rarity());
            // An inject with no variant at its rarity is dropped with a warning. It never becomes
            // a variant itself.
            if (variants == null || variants.isEmpty()) {
                CombatStyles.LOGGER.warn("Style book for {} uses mode 'inject' but no variant defines that rarity", roll.rarity());
                continue;
            }
            for (int i = 0; i < variants.size(); i++) {
                // Each variant is replaced in place with its merged result. Several injects at one
                // rarity apply in list order, each on top of the last.
                variants.set(i, variants.get(i).withInjected(roll));
            }
        }
    }

    /** A variant at a rarity, weighted across that rarity's pool. */
    private static BookRoll variantFor(StyleRarity rarity, class_5819 random) {
        List<BookRoll> pool = ROLLS.get(rarity);
        if (pool == null || pool.isEmpty()) return null;
        if (pool.size() == 1) return pool.getFirst();

        int total = 0;
        // Negative weights count as zero. With weights 3, -2 and 1 the total is 4: rolls 0-2 land
        // on the first variant, 3 lands on the third, and the second is never picked.
        for (BookRoll roll : pool) total += Math.max(0, roll.rollWeight());
        // When every weight is zero or negative, the pick falls back to uniform.
        if (total <= 0) return pool.get(random.method_43048(pool.size()));

        int roll = random.method_43048(total);
        for (BookRoll candidate : pool) {
            roll -= Math.max(0, candidate.rollWeight());
            if (roll < 0) return candidate;
        }
        return pool.getLast();
    }

    public static boolean isEmpty() {
        return ROLLS.isEmpty();
    }

    public static int count() {
        int total = 0;
        for (List<BookRoll> pool : ROLLS.values()) total += pool.size();
        return total;
    }

    /** Every rollable variant, across all rarities, in no particular order. */
    public static List<BookRoll> all() {
        List<BookRoll> out = new ArrayList<>();
        for (List<BookRoll> pool : ROLLS.values()) out.addAll(pool);
        // Returns an unmodifiable list, so callers can't alter the index.
        return List.copyOf(out);
    }

    /**
     * A filled book of the given rarity, rolled straight from the pool. The rarity is given
     * rather than rolled here.
     */
    public static class_1799 create(StyleRarity rarity, class_5819 random) {
        class_1799 book = new class_1799(BookProvider.bookFor(rarity));
        fill(book, rarity, random);
        return book;
    }

    /**
     * Fills a book with styles rolled from the {@link BookRoll} of the given rarity. A rarity
     * with no roll configured leaves the book empty rather than inventing one.
     */
    public static void fill(class_1799 book, StyleRarity rarity, class_5819 random) {
        BookRoll pool = variantFor(rarity, random);
        if (pool == null) return;

        // min is at least 1 and max at least min. min 0, max 0 gives one draw, and min 2, max 4
        // gives 2 to 4 draws. This is the number of draws, not of entries: null picks and skipped
        // duplicates can leave the book shorter or empty.
        int min = Math.max(1, pool.minAttacks());
        int max = Math.max(min, pool.maxAttacks());
        int count = min + random.method_43048(max - min + 1);

        List<StyleEntry> contents = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            StyleEntry picked = pick(pool, random);
            if (picked == null) continue;
            // Duplicates are judged on style id and affix ids together, so one style with
            // different affixes counts as distinct.
            if (!pool.allowDuplicates() && containsStyle(contents, picked)) continue;
            contents.add(picked);
        }
        BookProvider.setContents(book, contents);
    }

    /** Whether a style with the same affixes is already in the list. */
    private static boolean containsStyle(List<StyleEntry> contents, StyleEntry candidate) {
        for (StyleEntry existing : contents) {
            if (existing.styleId().equals(candidate.styleId())
                    && existing.affixIds().equals(candidate.affixIds())) {
                return true;
            }
        }
        return false;
    }

    private static StyleEntry pick(BookRoll pool, class_5819 random) {
        StyleEntry base = rollSource(pool, random);
        if (base == null) return null;

        // A style without a registered page never rolls affixes.
        StylePage page = StyleRegistry.get(base.styleId());
        if (page == null || (pool.affixPools().isEmpty() && pool.affixChance() <= 0f)) return base;

        // Starts from the base's own affixes, so they count toward the caps and are never picked
        // again.
        List<String> affixes = new ArrayList<>(base.affixIds());
        if (pool.affixPools().isEmpty()) rollFlatAffixes(pool, page, affixes, random);
        else rollSlottedAffixes(pool, page, affixes, random);
        // Nothing was added, so the original entry is returned instead of building a new one.
        if (affixes.size() == base.affixIds().size()) return base;

        // The explicit constructor keeps its name/tuning/base, so a reroll of the affixes
        // never loses them.
        return new StyleEntry(base.styleId(), base.soundId(), StyleEntry.sorted(affixes), base.attackOverride(),
                base.name(), base.nameKey(), base.affixTuning(), base.customStyleId());
    }

    /** The flat affix roll: one pool, a shared chance, stop at the config's own cap. */
    private static void rollFlatAffixes(BookRoll pool, StylePage page,
                                        List<String> affixes, class_5819 random) {
        // The cap includes the base's existing affixes: a base with 2 affixes and a max of 2 gains
        // none. Every extra affix needs another passing chance roll, and the first failure ends
        // the loop.
        int max = Math.max(0, pool.maxAffixes());
        List<BookRoll.WeightedAffix> palette = pool.affixPool();
        while (affixes.size() < max && random.method_43057() < pool.affixChance()) {
            String next = pickAffix(palette, page, affixes, random);
            if (next == null) break;
            affixes.add(next);
        }
    }

    /** One roll per slot, adding whatever it picked. */
    private static void rollSlottedAffixes(BookRoll pool, StylePage page,
                                           List<String> affixes, class_5819 random) {
        for (BookRoll.AffixSlot slot : pool.affixPools()) {
            // A chance of 1 or more always fires without drawing from random.
            if (slot.chance() < 1f && random.method_43057() >= slot.chance()) continue;

            int span = slot.max() - slot.min();
            // A span of zero or less gives exactly min: min 2, max 1 gives 2. min 1, max 3 gives 1
            // to 3.
            int count = slot.min() + (span <= 0 ? 0 : random.method_43048(span + 1));
            for (int i = 0; i < count; i++) {
                String next = pickAffix(slot.affixes(), page, affixes, random);
                // Only this slot stops when nothing is left; later slots still roll.
                if (next == null) break;
                affixes.add(next);
            }
        }
    }

    /**
     * One affix off the given pool. An empty pool asks the shared registry, which is weighted
     * by each affix's own weight; a non-empty pool weights its own list.
     */
    private static String pickAffix(List<BookRoll.WeightedAffix> pool, StylePage page,
                                    List<String> taken, class_5819 random) {
        if (!pool.isEmpty()) return fromAffixPool(pool, page, taken, random);

        // Retried because the registry pick may return null or an affix already taken.
        for (int attempt = 0; attempt < GLOBAL_PICK_ATTEMPTS; attempt++) {
            String candidate = serializedId(AffixRegistry.weightedPick(page, random));
            if (candidate != null && !taken.contains(candidate)) return candidate;
        }

        // Scans in registry order, so an untaken applicable affix is still found when every retry
        // missed.
        for (StyleAffix candidate : AffixRegistry.applicableTo(page)) {
            if (!taken.contains(candidate.serializedId())) return candidate.serializedId();
        }
        return null;
    }

    /** The saved form: a style entry stores the serialized id, never the affix itself. */
    private static String serializedId(StyleAffix affix) {
        return affix == null ? null : affix.serializedId();
    }

    private static String fromAffixPool(List<BookRoll.WeightedAffix> pool, StylePage page,
                                        List<String> taken, class_5819 random) {
        List<StyleAffix> applicable = AffixRegistry.applicableTo(page);
        List<BookRoll.WeightedAffix> eligible = new ArrayList<>();
        int total = 0;
        for (BookRoll.WeightedAffix entry : pool) {
            int weight = Math.max(0, entry.weight());
            // Zero-weight buckets, and buckets with no usable member, are left out so weight is
            // never spent on a bucket that yields nothing.
            if (weight <= 0) continue;
            boolean usable = false;
            for (String id : entry.affixes()) {
                StyleAffix affix = AffixRegistry.get(id);
                if (affix != null && !taken.contains(id) && applicable.contains(affix)) {
                    usable = true;
                    break;
                }
            }
            if (!usable) continue;
            eligible.add(entry);
            total += weight;
        }
        if (total <= 0) return null;

        int roll = random.method_43048(total);
        for (BookRoll.WeightedAffix entry : eligible) {
            roll -= Math.max(0, entry.weight());
            if (roll < 0) return usableAffix(entry, page, taken, random);
        }
        return usableAffix(eligible.getLast(), page, taken, random);
    }

    /** A random member of the drawn bucket that is not taken yet and fits this page. */
    private static String usableAffix(BookRoll.WeightedAffix entry, StylePage page,
                                      List<String> taken, class_5819 random) {
        List<StyleAffix> applicable = AffixRegistry.applicableTo(page);
        List<String> usable = new ArrayList<>();
        for (String id : entry.affixes()) {
            StyleAffix affix = AffixRegistry.get(id);
            // The bucket's weight is not split: every usable member is equally likely.
            if (affix != null && !taken.contains(id) && applicable.contains(affix)) usable.add(id);
        }
        if (usable.isEmpty()) return null;
        return usable.get(random.method_43048(usable.size()));
    }

    /**
     * Where the base style comes from. A fixed pool and the registries are weighted against
     * each other by {@link BookRoll#randomWeight()}.
     */
    private static StyleEntry rollSource(BookRoll pool, class_5819 random) {
        if (pool.pool().isEmpty()) return fromRegistry(pool, random);

        int fixed = 0;
        for (BookRoll.Weighted entry : pool.pool()) {
            // Only resolvable entries count toward the fixed weight, so unregistered styles never
            // pull the roll away from the registries.
            if (isResolvable(entry.entry())) fixed += Math.max(0, entry.weight());
        }
        int generated = Math.max(0, pool.randomWeight());
        // When no fixed entry can resolve, the registries are used even if random weight is 0, so
        // a pool of unregistered styles still yields something.
        if (fixed <= 0) return fromRegistry(pool, random);

        // Rolls below the generated weight go to the registries. With fixed weight 30 and random
        // weight 10, that is 10 of a range of 40. If the registries come up empty, the roll falls
        // back to the fixed pool.
        if (generated > 0 && random.method_43048(fixed + generated) < generated) {
            // Fall through to the pool rather than returning nothing when the registries
            // came up empty.
            StyleEntry rolled = fromRegistry(pool, random);
            if (rolled != null) return rolled;
        }
        return fromPool(pool, random);
    }

    /**
     * Whether an entry will produce a style. An entry whose style is not registered would
     * otherwise be picked and then dropped after the weight had already been spent on it.
     */
    private static boolean isResolvable(StyleEntry entry) {
        if (entry == null) return false;
        // Resolves custom styles first, as rolled() does, so the check matches what will actually
        // be produced.
        return StyleRegistry.get(CustomStyles.resolve(entry).styleId()) != null;
    }

    /** Weighted across the fixed pool alone. */
    private static StyleEntry fromPool(BookRoll pool, class_5819 random) {
        int total = 0;
        // An entry that cannot resolve contributes nothing, so it can never be the result.
        List<BookRoll.Weighted> eligible = new ArrayList<>();
        for (BookRoll.Weighted entry : pool.pool()) {
            int weight = Math.max(0, entry.weight());
            if (weight <= 0 || !isResolvable(entry.entry())) continue;
            eligible.add(entry);
            total += weight;
        }
        if (total <= 0) return null;

        int roll = random.method_43048(total);
        for (BookRoll.Weighted entry : eligible) {
            roll -= Math.max(0, entry.weight());
            if (roll < 0) return rolled(entry, pool, random);
        }
        return rolled(eligible.getLast(), pool, random);
    }

    private static StyleEntry rolled(BookRoll.Weighted picked, BookRoll pool, class_5819 random) {
        StyleEntry resolved = CustomStyles.resolve(picked.entry());

        // The entry's own ranges win over the book's.
        BookRoll.Rolled roll = picked.roll().orElse(pool.roll());
        if (roll.isEmpty()) return resolved;

        AttackOverride base = resolved.attackOverride().orElse(null);
        return resolved.withAttackOverride(roll.applyTo(base, random));
    }

    /**
     * A style drawn from the registries, restricted to the roll's categories when it names any,
     * with the book's ranges applied.
     */
    private static StyleEntry fromRegistry(BookRoll pool, class_5819 random) {
        List<StylePage> candidates = new ArrayList<>();
        if (pool.categories().isEmpty()) {
            candidates.addAll(StylePool.natural(StyleRegistry.distinct()));
        } else {
            for (String category : pool.categories()) {
                // A style in several listed categories may be added once per category, raising its
                // odds.
                candidates.addAll(StylePool.natural(StyleRegistry.distinctFor(category)));
            }
        }
        if (candidates.isEmpty()) return null;

        // The chosen page may be swapped for one of its registered variants.
        StylePage style = StyleRegistry.variantOf(candidates.get(random.method_43048(candidates.size())), random);
        StyleEntry entry = SequenceService.entryFor(style.styleId());
        // A style with no sequence entry yields null, which sends rollSource back to the fixed
        // pool.
        if (entry == null) return null;
        if (pool.roll().isEmpty()) return entry;

        AttackOverride base = entry.attackOverride().orElse(null);
        return entry.withAttackOverride(pool.roll().applyTo(base, random));
    }
}
