package net.jalvoto.combat_styles.style;

import com.google.common.collect.MapMaker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.bettercombat.api.AttributesContainer;
import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_2960;
import net.minecraft.class_5819;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.platform.WeaponRegistryAccess;

/**
 * Every combat style the loaded weapons can perform, indexed once weapon definitions resolve.
 *
 * <p>BetterCombat weapons overlap heavily: several weapons reference one another as "parent" presets
 * and frequently ship identical attacks under different ids. Identical attacks are therefore grouped
 * by what an attack <em>does</em> (its signature) rather than where it is defined.
 */
public final class StyleRegistry {

    private static final Map<String, StylePage> PAGES = new ConcurrentHashMap<>();
    /** Indexed pages before attack overrides are applied, plus the custom pages as created. */
    private static final Map<String, StylePage> RAW_PAGES = new ConcurrentHashMap<>();
    private static final Map<String, List<StylePage>> BY_CATEGORY = new ConcurrentHashMap<>();

    /** Alias id -> canonical id. */
    private static volatile Map<String, String> aliases = Map.of();
    /** First page for every animation, so a bare animation id resolves without scanning all styles. */
    private static volatile Map<String, StylePage> firstByAnimation = Map.of();
    private static volatile List<StylePage> ordered = List.of();
    /** Attack signature of every indexed weapon style. */
    private static volatile Map<String, String> signatures = Map.of();
    /** Category -> attack signature -> a style with that signature there. Built from
     *  {@link #distinctByCategory}. */
    private static volatile Map<String, Map<String, StylePage>> bySignature = Map.of();
    /** Style id -> the first style of its family. */
    private static volatile Map<String, String> representatives = Map.of();
    /** Representative -> every style in its family, representative first. */
    private static volatile Map<String, List<String>> families = Map.of();
    /** Category -> one style per family, plus the custom styles. */
    private static volatile Map<String, List<StylePage>> distinctByCategory = Map.of();
    private static volatile List<StylePage> distinct = List.of();
    /** Weapon attributes -> the id of the weapon that defines them. */
    private static final Map<WeaponAttributes, String> OWNERS =
            new MapMaker().weakKeys().makeMap();
    /** Cached resolution of one weapon's attacks to style pages. Weak keys, so an entry goes
     *  away together with its attributes. */
    private static final Map<WeaponAttributes, List<StylePage>> NODES =
            new MapMaker().weakKeys().makeMap();
    private static volatile List<String> categories = List.of();

    /** Every distinct swing sound, by id. */
    private static volatile List<WeaponAttributes.Sound> swingSounds = List.of();

    /** Reference arc used to normalise the angle term of the power estimate. */
    private static final double BASELINE_ARC = 120.0;
    /** Separates a category from a signature in an index key. */
    private static final String KEY_SEPARATOR = "|";

    /** How many self-check problems the error log lists as examples. */
    private static final int SELF_CHECK_EXAMPLES = 5;

    /** An extracted attack accumulating its copies across weapons. */
    private static final class Draft {
        private final String category;
        private final WeaponAttributes.Attack attack;
        private final StyleRarity rarity;
        /**
         * Each candidate is one weapon's copy of the attack; every copy is kept, not only the
         * first.
         */
        private final List<StyleIdRule.Candidate> candidates = new ArrayList<>();

        private Draft(String category, WeaponAttributes.Attack attack,
                      StyleRarity rarity) {
            this.category = category;
            this.attack = attack;
            this.rarity = rarity;
        }
    }

    private StyleRegistry() {
    }

    public static void rebuild() {
        long startedAt = System.nanoTime();
        boolean debug = CombatStylesConfig.get().debugLogging();
        int duplicates = 0;
        int blocked = 0;

        Map<class_2960, WeaponAttributes> source = WeaponRegistryAccess.indexable();
        // With nothing to index, every table is emptied so styles from an earlier load cannot
        // outlive their weapons. The self-check is skipped.
        if (source == null || source.isEmpty()) {
            CombatStyles.LOGGER.info("BetterCombat weapons are not loaded yet; combat styles will be indexed once they are");
            PAGES.clear();
            RAW_PAGES.clear();
            BY_CATEGORY.clear();
            categories = List.of();
            aliases = Map.of();
            firstByAnimation = Map.of();
            ordered = List.of();
            signatures = Map.of();
            bySignature = Map.of();
            representatives = Map.of();
            families = Map.of();
            distinctByCategory = Map.of();
            distinct = List.of();
            OWNERS.clear();
            NODES.clear();
            swingSounds = List.of();
            return;
        }

        Map<class_2960, AttributesContainer> containers =
                WeaponRegistryAccess.containers();
        Set<String> presets = presetsOf(containers);

        // Weapons are visited in id order, so the first copy of a duplicate is stable.
        Map<String, Draft> drafts = new LinkedHashMap<>();
        Map<WeaponAttributes, String> owners = new IdentityHashMap<>();
        // Distinct swing sounds by id.
        Map<String, WeaponAttributes.Sound> sounds = new TreeMap<>();
        // Distinct animation ids, for the debug log.
        Set<String> indexedAnimations = new HashSet<>();

        List<Map.Entry<class_2960, WeaponAttributes>> sorted = new ArrayList<>(source.entrySet());
        // Sorting by the string id makes draft order, and so which copy is seen first, independent
        // of the source map's iteration order.
        sorted.sort(Comparator.comparing(entry -> entry.getKey().toString()));

        for (Map.Entry<class_2960, WeaponAttributes> entry : sorted) {
            WeaponAttributes attributes = entry.getValue();
            if (attributes == null || attributes.attacks() == null) {
                continue;
            }
            String category = attributes.category();
            if (category == null || category.isBlank()) {
                CombatStyles.LOGGER.warn("Skipping {}: no category", entry.getKey());
                continue;
            }
            String sourceId = entry.getKey().toString();
            // Keyed by instance, matching the identity-keyed OWNERS it is copied into.
            owners.put(attributes, sourceId);
            boolean preset = presets.contains(sourceId);
            AttributesContainer container = containers.get(entry.getKey());
            WeaponAttributes.Attack[] own = ownAttacksOf(container);

            // Rarity is judged against this weapon's average damage and upswing.
            WeaponAttributes.Attack[] attacks = attributes.attacks();
            double baselineDamage = averageDamage(attacks);
            double baselineUpswing = averageUpswing(attacks);

            for (int index = 0; index < attacks.length; index++) {
                WeaponAttributes.Attack attack = attacks[index];
                if (attack == null || attack.animation() == null || attack.animation().isBlank()) {
                    CombatStyles.LOGGER.warn("Skipping an attack in {}: no animation", entry.getKey());
                    continue;
                }
                WeaponAttributes.Sound swing = attack.swingSound();
                if (swing != null && swing.id() != null && !swing.id().isBlank()) {
                    sounds.putIfAbsent(swing.id(), swing);
                }
                // The category is part of the key, so identical attacks in two categories stay
                // separate styles.
                String key = category + KEY_SEPARATOR + signatureOf(attack);
                // True only when this weapon's own attributes define an attack at this index. An
                // index past its own array, or a null slot, counts as inherited.
                boolean defined = own != null && index < own.length && own[index] != null;
                Draft draft = drafts.get(key);
                if (draft == null) {
                    // Rarity comes from the first weapon visited, measured against that weapon's
                    // averages. Later copies do not change it.
                    draft = new Draft(category, attack,
                            StyleRarity.fromDeviation(
                                    deviation(attack, baselineDamage, baselineUpswing)));
                    drafts.put(key, draft);
                    // Counts only the first copy of each draft, for the debug log.
                    indexedAnimations.add(attack.animation());
                } else {
                    duplicates++;
                }
                draft.candidates.add(new StyleIdRule.Candidate(sourceId, index, defined, preset));
            }
        }

        Map<String, StylePage> pages = new LinkedHashMap<>();
        Map<String, StylePage> rawPages = new LinkedHashMap<>();
        Map<String, List<StylePage>> byCategory = new TreeMap<>();
        Map<String, Integer> nextIndex = new HashMap<>();
        Map<String, String> aliasMap = new HashMap<>();
        Map<String, String> signatures = new LinkedHashMap<>();
        Map<String, String> representatives = new HashMap<>();
        Map<String, List<String>> families = new HashMap<>();
        Map<String, List<StylePage>> distinctByCategory = new TreeMap<>();

        for (Draft draft : drafts.values()) {
            // StyleIdRule decides the order, and the first kept candidate becomes the family's
            // representative.
            List<StyleIdRule.Candidate> candidates = StyleIdRule.ordered(draft.candidates);
            String representative = null;
            List<String> members = new ArrayList<>();
            for (StyleIdRule.Candidate candidate : candidates) {
                String id = candidate.id();
                // When two drafts produce the same id, the first draft visited keeps it. The later
                // copy is dropped from its family as well.
                if (pages.containsKey(id)) {
                    CombatStyles.LOGGER.error("Two combat styles resolved to the same id {}", id);
                    continue;
                }
                // A disabled id is skipped before it takes an index or joins the family, so the
                // next kept candidate becomes the representative instead.
                if (AttackOverrides.isDisabled(id)) {
                    blocked++;
                    continue;
                }
                // This is the 0-based position of the style within its category.
                // It counts only kept styles, so disabled or colliding ids leave no gaps: the
                // third kept sword style gets 2. Custom attacks and custom styles continue the
                // same counter.
                int attackIndex = nextIndex.merge(draft.category, 1, Integer::sum) - 1;
                class_2960 sourceWeapon = class_2960.method_12829(candidate.source());
                StylePage raw = new StylePage(id, draft.category, attackIndex, draft.attack, sourceWeapon, draft.rarity);
                rawPages.put(id, raw);
                StylePage page = AttackOverrides.apply(raw);
                pages.put(id, page);
                byCategory.computeIfAbsent(draft.category, key -> new ArrayList<>()).add(page);
                signatures.put(id, signatureOf(draft.attack));

                if (representative == null) {
                    representative = id;
                    distinctByCategory.computeIfAbsent(draft.category, key -> new ArrayList<>()).add(page);
                }
                members.add(id);
                representatives.put(id, representative);
            }
            // The representative stays null when every candidate collided or was disabled. Then
            // the family gets no entry and nothing is added to distinctByCategory.
            if (representative != null) {
                // The first style kept stands for the whole family.
                families.put(representative, List.copyOf(members));
            }
        }

        for (CustomAttack custom : CustomAttacks.all()) {
            String id = custom.id();
            // Custom attacks come after indexed styles, so on a clash the indexed style is kept.
            if (pages.containsKey(id) || aliasMap.containsKey(id)) {
                CombatStyles.LOGGER.warn("Custom attack {} collides with an existing style", id);
                continue;
            }
            String category = custom.categoryOrDefault();
            WeaponAttributes.Attack attack = custom.attack().toAttack();
            WeaponAttributes.Sound swing = attack.swingSound();
            if (swing != null && swing.id() != null && !swing.id().isBlank()) {
                sounds.putIfAbsent(swing.id(), swing);
            }
            int index = nextIndex.merge(category, 1, Integer::sum) - 1;
            StylePage page = new StylePage(id, category, index, attack, null, custom.rarityOrDefault());
            pages.put(id, page);
            byCategory.computeIfAbsent(category, key -> new ArrayList<>()).add(page);
            // Every custom attack is its own family.
            distinctByCategory.computeIfAbsent(category, key -> new ArrayList<>()).add(page);
        }

        // This index is taken before custom styles are added, so a custom style can name another
        // custom style by id but not by animation.
        Map<String, StylePage> index = animationIndexOf(pages);
        for (CustomStyle custom : CustomStyles.all()) {
            String id = custom.id();
            if (pages.containsKey(id) || aliasMap.containsKey(id)) {
                CombatStyles.LOGGER.warn("Custom style {} collides with an existing style", id);
                continue;
            }
            String baseId = custom.entry().rawStyleId();
            StylePage base = lookup(pages, aliasMap, index, baseId);
            if (base == null) {
                CombatStyles.LOGGER.warn("Custom style {} references unknown style {}", id, baseId);
                continue;
            }
            String category = custom.category().orElse(base.category());
            WeaponAttributes.Attack attack = custom.entry().attackOverride()
                    .map(override -> AttackOverrides.applyTo(base, override).attack())
                    .orElse(base.attack());
            int attackIndex = nextIndex.merge(category, 1, Integer::sum) - 1;
            StylePage page = new StylePage(id, category, attackIndex, attack, null,
                    custom.rarity().orElse(base.rarity()));
            pages.put(id, page);
            byCategory.computeIfAbsent(category, key -> new ArrayList<>()).add(page);
            distinctByCategory.computeIfAbsent(category, key -> new ArrayList<>()).add(page);
        }

        // Lists are frozen before publication so callers cannot change the shared tables.
        byCategory.replaceAll((category, list) -> List.copyOf(list));
        distinctByCategory.replaceAll((category, list) -> List.copyOf(list));

        PAGES.clear();
        PAGES.putAll(pages);
        // Raw pages hold the custom pages too, with indexed pages in their pre-override form.
        RAW_PAGES.clear();
        RAW_PAGES.putAll(pages);
        // Putting rawPages second makes every indexed style keep its pre-override form while
        // custom styles keep the only page they have; swapping these two lines would store the
        // overridden pages as raw.
        RAW_PAGES.putAll(rawPages);
        BY_CATEGORY.clear();
        BY_CATEGORY.putAll(byCategory);
        aliases = Map.copyOf(aliasMap);
        ordered = List.copyOf(pages.values());
        // This is rebuilt from the final pages, custom styles included. putIfAbsent in insertion
        // order means indexed weapon styles win over custom attacks, and custom attacks win over
        // custom styles, for a shared animation.
        firstByAnimation = Map.copyOf(animationIndexOf(pages));
        // This is an unmodifiable view, not a copy, so it keeps the LinkedHashMap's page order,
        // which Map.copyOf would not.
        StyleRegistry.signatures = Collections.unmodifiableMap(signatures);
        StyleRegistry.representatives = Map.copyOf(representatives);
        StyleRegistry.families = Map.copyOf(families);
        // Map.copyOf drops the TreeMap's key order. The sorted category list is taken separately
        // at line 309.
        StyleRegistry.distinctByCategory = Map.copyOf(distinctByCategory);
        List<StylePage> distinctAll = new ArrayList<>();
        for (StylePage page : pages.values()) {
            // This runs after PAGES and representatives are published, because representativeOf
            // reads both. Custom styles have no representatives entry, so they resolve to
            // themselves and are always listed.
            if (representativeOf(page.styleId()).equals(page.styleId())) {
                distinctAll.add(page);
            }
        }
        distinct = List.copyOf(distinctAll);
        // This must follow the assignment above, because it reads the published distinct lists.
        bySignature = signaturesOf(StyleRegistry.distinctByCategory);
        OWNERS.clear();
        OWNERS.putAll(owners);
        // Cached resolutions point at the previous pages and signatures, so they are dropped and
        // recomputed on demand.
        NODES.clear();
        categories = List.copyOf(byCategory.keySet());
        swingSounds = List.copyOf(sounds.values());

        // Runs last because it goes through get(), which reads the maps published above.
        selfCheck();

        if (debug) {
            CombatStyles.LOGGER.info("Indexed {} combat styles across {} weapon categories with {} swing sounds in {}ms",
                    PAGES.size(), categories.size(), swingSounds.size(),
                    (System.nanoTime() - startedAt) / 1_000_000L);
            CombatStyles.LOGGER.info("Indexed {} distinct animations ({} identical copies grouped, {} disabled, {} aliases)",
                    indexedAnimations.size(), duplicates, blocked, aliases.size());
        }
    }

    /** Ids that other weapons name as their parent. */
    private static Set<String> presetsOf(
            Map<class_2960, AttributesContainer> containers) {
        Set<String> presets = new HashSet<>();
        if (containers == null) {
            return presets;
        }
        for (AttributesContainer container : containers.values()) {
            String parent = container == null ? null : container.parent();
            if (parent == null || parent.isBlank()) {
                continue;
            }
            class_2960 id = class_2960.method_12829(parent);
            // A parent that parses is stored in its string form so it compares equal to sourceId
            // at line 154. An unparseable parent is kept as written.
            presets.add(id == null ? parent : id.toString());
        }
        return presets;
    }

    private static WeaponAttributes.Attack[] ownAttacksOf(
            AttributesContainer container) {
        if (container == null || container.attributes() == null) {
            return null;
        }
        return container.attributes().attacks();
    }

    private static Map<String, StylePage> animationIndexOf(Map<String, StylePage> pages) {
        Map<String, StylePage> index = new HashMap<>();
        for (StylePage page : pages.values()) {
            String animation = page.animation();
            if (animation != null && !animation.isBlank()) {
                index.putIfAbsent(animation, page);
            }
        }
        return index;
    }

    private static StylePage lookup(Map<String, StylePage> pages, Map<String, String> aliases,
                                    Map<String, StylePage> byAnimation, String id) {
        if (id == null || id.isBlank()) {
            return null;
        }
        StylePage direct = pages.get(id);
        if (direct != null) {
            return direct;
        }
        String canonical = aliases.get(id);
        if (canonical != null) {
            return pages.get(canonical);
        }
        return id.indexOf(':') < 0 ? null : byAnimation.get(id);
    }

    /** Logs every style id that does not resolve to itself and every alias that does not resolve
     *  to its target. */
    private static void selfCheck() {
        List<String> problems = new ArrayList<>();
        for (Map.Entry<String, StylePage> entry : PAGES.entrySet()) {
            StylePage page = get(entry.getKey());
            if (page == null || !page.styleId().equals(entry.getKey())) {
                problems.add(entry.getKey() + " does not resolve to itself");
            }
        }
        for (Map.Entry<String, String> alias : aliases.entrySet()) {
            StylePage page = get(alias.getKey());
            if (page == null || !page.styleId().equals(alias.getValue())) {
                problems.add("alias " + alias.getKey() + " does not resolve to " + alias.getValue());
            }
        }
        if (!problems.isEmpty()) {
            CombatStyles.LOGGER.error("Style id self-check found {} problems, for example {}",
                    problems.size(), problems.subList(0, Math.min(SELF_CHECK_EXAMPLES, problems.size())));
        } else if (CombatStylesConfig.get().debugLogging()) {
            CombatStyles.LOGGER.info("Style id self-check passed: {} styles, {} aliases", PAGES.size(), aliases.size());
        }
    }

    /**
     * One style per signature, per category, taken from the distinct styles.
     */
    private static Map<String, Map<String, StylePage>> signaturesOf(
            Map<String, List<StylePage>> distinctByCategory) {
        Map<String, Map<String, StylePage>> byCategory = new HashMap<>();
        for (Map.Entry<String, List<StylePage>> category : distinctByCategory.entrySet()) {
            Map<String, StylePage> bySignature = new HashMap<>();
            for (StylePage page : category.getValue()) {
                if (page.attack() != null) {
                    bySignature.putIfAbsent(signatureOf(page.attack()), page);
                }
            }
            byCategory.put(category.getKey(), Map.copyOf(bySignature));
        }
        return Map.copyOf(byCategory);
    }

    private static String signatureOf(WeaponAttributes.Attack attack) {
        // The animation must be non-null; every caller filters null animations before this.
        StringBuilder signature = new StringBuilder(attack.animation());
        signature.append('|').append(attack.hitbox())
                .append('|').append(attack.damageMultiplier())
                .append('|').append(attack.angle())
                .append('|').append(attack.upswing())
                .append('|').append(attack.rangeMultiplier())
                .append('|').append(attack.movementSpeedMultiplier());
        WeaponAttributes.Sound swing = attack.swingSound();
        signature.append('|').append(soundSignature(swing));
        WeaponAttributes.Sound impact = attack.impactSound();
        signature.append('|').append(soundSignature(impact));
        signature.append('|').append(attack.trailParticles());
        if (attack.conditions() != null) {
            for (WeaponAttributes.Condition condition : attack.conditions()) {
                // Conditions are appended in array order, so the same conditions listed in another
                // order give a different signature.
                signature.append('|').append(condition);
            }
        }
        return signature.toString();
    }

    private static String soundSignature(WeaponAttributes.Sound sound) {
        // A missing sound gives an empty field, which keeps the field count the same for every
        // attack.
        return sound == null ? "" : sound.id() + '|' + sound.volume() + '|' + sound.pitch() + '|' + sound.randomness();
    }

    /** The style that stands for this one's family. */
    public static String representativeOf(String id) {
        if (id == null) {
            return null;
        }
        String canonical = canonicalOf(id);
        return representatives.getOrDefault(canonical, canonical);
    }

    /** Every style of {@code id}'s family, representative first. A family of one holds its style. */
    public static List<StylePage> familyOf(String id) {
        // Members missing from PAGES are skipped. The returned list is a fresh mutable list.
        List<String> members = families.get(representativeOf(id));
        if (members == null) {
            StylePage page = get(id);
            return page == null ? List.of() : List.of(page);
        }
        List<StylePage> pages = new ArrayList<>(members.size());
        for (String member : members) {
            StylePage page = PAGES.get(member);
            if (page != null) {
                pages.add(page);
            }
        }
        return pages;
    }

    /** Picks a random style from the page's family. */
    public static StylePage variantOf(StylePage page, class_5819 random) {
        if (page == null) {
            return null;
        }
        List<StylePage> family = familyOf(page.styleId());
        // A family of one returns the page itself without calling random.
        return family.size() <= 1 ? page : family.get(random.method_43048(family.size()));
    }

    /** Styles worth listing: one per family. */
    public static List<StylePage> distinct() {
        return distinct;
    }

    public static List<StylePage> distinctFor(String category) {
        return distinctByCategory.getOrDefault(category, List.of());
    }

    /** Attack signature of every indexed weapon style. */
    public static Map<String, String> nativeSignatures() {
        return signatures;
    }

    /** Every swing sound any loaded weapon or custom attack plays. */
    public static List<WeaponAttributes.Sound> swingSounds() {
        return swingSounds;
    }

    /** The distinct swing sounds of one category's styles, in page order. */
    public static List<WeaponAttributes.Sound> swingSoundsForCategory(String category) {
        if (category == null) {
            return List.of();
        }
        Set<String> ids = new LinkedHashSet<>();
        List<WeaponAttributes.Sound> result = new ArrayList<>();
        for (StylePage page : forCategory(category)) {
            WeaponAttributes.Sound swing = page.swingSound();
            // A repeated id is skipped, keeping the first sound seen for it in page order.
            if (swing != null && swing.id() != null && ids.add(swing.id())) {
                result.add(swing);
            }
        }
        return List.copyOf(result);
    }

    public static WeaponAttributes.Sound swingSound(String id) {
        if (id == null) {
            return null;
        }
        for (WeaponAttributes.Sound sound : swingSounds) {
            if (id.equals(sound.id())) {
                return sound;
            }
        }
        return null;
    }

    private static double averageDamage(WeaponAttributes.Attack[] attacks) {
        double total = 0.0;
        int count = 0;
        for (WeaponAttributes.Attack attack : attacks) {
            if (attack != null) {
                total += attack.damageMultiplier();
                count++;
            }
        }
        // A weapon with no non-null attacks gets a neutral 1.0, which avoids dividing by zero.
        return count == 0 ? 1.0 : total / count;
    }

    private static double averageUpswing(WeaponAttributes.Attack[] attacks) {
        double total = 0.0;
        int count = 0;
        for (WeaponAttributes.Attack attack : attacks) {
            if (attack != null) {
                total += attack.upswing();
                count++;
            }
        }
        // With no attacks the baseline is 0.5, again avoiding division by zero.
        return count == 0 ? 0.5 : total / count;
    }

    /**
     * Positive when this attack hits harder, reaches further, ramps up faster or swipes wider
     * than the weapon's usual attacks; conditions lower it.
     */
    private static double deviation(WeaponAttributes.Attack attack, double baselineDamage, double baselineUpswing) {
        // Worked example: baseline damage 1.0 with attack 1.3 gives 0.3. Baseline upswing 0.5 with
        // attack 0.4 gives 0.2, weighted to 0.1. A range of 1.1 gives 0.1. An angle of 180 gives
        // 0.5, weighted to 0.125. Conditions give -0.15, for a total of 0.475.
        double damage = baselineDamage <= 0.0 ? 0.0 : (attack.damageMultiplier() - baselineDamage) / baselineDamage;
        // Faster upswing is stronger, so it is measured as deviation below the line.
        double upswing = baselineUpswing <= 0.0 ? 0.0 : (baselineUpswing - attack.upswing()) / baselineUpswing;
        double conditions = attack.conditions() != null && attack.conditions().length > 0 ? -0.15 : 0.0;
        // Range and arc are already fractions, measured against a neutral / baseline value.
        double range = attack.rangeMultiplier() - 1.0f;
        // The magnitude is used, so a negative angle counts as wide as a positive one.
        double arc = (Math.abs(attack.angle()) - BASELINE_ARC) / BASELINE_ARC;
        return damage + upswing * 0.5 + range + arc * 0.25 + conditions;
    }

    /**
     * Resolves each attack of a weapon to a style page: the weapon's own style when its signature
     * still matches, otherwise the distinct style with the same signature in its category.
     * Cached per attributes instance.
     */
    public static List<StylePage> nodesOf(WeaponAttributes weapon) {
        if (weapon == null || weapon.attacks() == null || weapon.category() == null) {
            return List.of();
        }
        // Guava weak keys compare by identity, so an equal attributes object from another instance
        // misses the cache.
        List<StylePage> cached = NODES.get(weapon);
        if (cached != null) {
            return cached;
        }
        Map<String, StylePage> bySignature = StyleRegistry.bySignature.getOrDefault(weapon.category(), Map.of());
        String owner = OWNERS.get(weapon);
        List<StylePage> nodes = new ArrayList<>();
        WeaponAttributes.Attack[] attacks = weapon.attacks();
        for (int index = 0; index < attacks.length; index++) {
            WeaponAttributes.Attack attack = attacks[index];
            if (attack == null || attack.animation() == null) {
                continue;
            }
            String signature = signatureOf(attack);
            // Only an indexed weapon style counts as the weapon's own. A changed attack falls
            // through to the signature lookup.
            StylePage ownNode = owner == null ? null : PAGES.get(StyleIdRule.idOf(owner, index));
            if (ownNode != null && signature.equals(signatures.get(ownNode.styleId()))) {
                nodes.add(ownNode);
                continue;
            }
            // Signatures come only from distinct styles of the same category. An attack with no
            // match is left out, so the result can be shorter than the attacks array and its
            // positions need not line up.
            StylePage node = bySignature.get(signature);
            if (node != null) {
                nodes.add(node);
            }
        }
        List<StylePage> resolved = List.copyOf(nodes);
        NODES.put(weapon, resolved);
        return resolved;
    }

    /**
     * A style as indexed, before attack overrides.
     */
    public static StylePage raw(String id) {
        if (id == null) {
            return null;
        }
        StylePage page = RAW_PAGES.get(id);
        if (page != null) {
            return page;
        }
        String canonical = aliases.get(id);
        return canonical == null ? null : RAW_PAGES.get(canonical);
    }

    /** Looks a style up by id, alias or animation id. */
    public static StylePage get(String id) {
        if (id == null) {
            return null;
        }
        StylePage page = PAGES.get(id);
        if (page != null) {
            return page;
        }
        String canonical = aliases.get(id);
        if (canonical != null) {
            return PAGES.get(canonical);
        }
        return byAnimation(id, null);
    }

    /** The id of the style that {@code id} resolves to, or {@code id} itself when none does. */
    public static String canonicalOf(String id) {
        // Blank ids and exact style ids are returned as they are, without a lookup.
        if (id == null || id.isBlank() || PAGES.containsKey(id)) {
            return id;
        }
        StylePage page = get(id);
        return page == null ? id : page.styleId();
    }

    /**
     * Whether the two ids are equal or belong to the same family.
     */
    public static boolean sameStyle(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        // Both representatives are non-null here, because only a null id yields null.
        return first.equals(second) || representativeOf(first).equals(representativeOf(second));
    }

    /**
     * The first style playing an animation, within the category when one is given. Only
     * namespaced animation ids resolve.
     */
    public static StylePage byAnimation(String animation, String category) {
        // A plain id without a namespace never matches by animation, so it cannot resolve to an
        // unrelated style.
        if (animation == null || !animation.contains(":")) {
            return null;
        }
        if (category == null) {
            return firstByAnimation.get(animation);
        }
        // ordered is in page order: indexed weapon styles first, then custom attacks, then custom
        // styles.
        for (StylePage page : ordered) {
            if (animation.equals(page.animation()) && category.equals(page.category())) {
                return page;
            }
        }
        return null;
    }

    public static boolean contains(String id) {
        return get(id) != null;
    }

    public static List<StylePage> forCategory(String category) {
        return BY_CATEGORY.getOrDefault(category, List.of());
    }

    public static List<String> animations() {
        // The TreeSet drops repeated animations and sorts them.
        return PAGES.values().stream()
                .map(StylePage::animation)
                .filter(animation -> animation != null && !animation.isBlank())
                .collect(Collectors.toCollection(TreeSet::new))
                .stream()
                .toList();
    }

    public static List<String> categories() {
        return categories;
    }

    public static List<StylePage> all() {
        List<StylePage> pages = new ArrayList<>(PAGES.values());
        // Within a category the index is unique, so this order is total for pages from one
        // rebuild.
        pages.sort((left, right) -> {
            int byCategory = left.category().compareTo(right.category());
            return byCategory != 0 ? byCategory : Integer.compare(left.attackIndex(), right.attackIndex());
        });
        return pages;
    }

    public static int size() {
        return PAGES.size();
    }

    public static boolean isEmpty() {
        return PAGES.isEmpty();
    }
}
