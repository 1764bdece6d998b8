package net.jalvoto.combat_styles.loot;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_5819;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.style.AttackAttribute;
import net.jalvoto.combat_styles.style.AttackDrag;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StyleRarity;

/**
 * A data-driven random style book definition (a JSON file under {@code style_books}).
 *
 * <p>A book draws {@code min_attacks}–{@code max_attacks} entries from its weighted {@code pool}.
 * Every pool entry may carry its own {@code roll}; the book-wide {@code roll} fills in the fields
 * an entry leaves unspecified. Affixes come from {@code affix_pool}, from affix-only pool entries,
 * and from the per-slot {@code affix_pools}.</p>
 *
 * <p>{@code mode} is either {@code variant} (default) or {@code inject}; an injecting book's pools
 * are merged into another book through {@link #withInjected}.</p>
 */
public record BookRoll(
    StyleRarity rarity, int minAttacks, int maxAttacks, List<Weighted> pool,
    List<String> categories, float affixChance, int maxAffixes,
    /** Whether the same pool entry may be drawn more than once. */
    boolean allowDuplicates,
    /** Weight given to random styles; defaults to 60. */
    int randomWeight,
    /** The book-wide roll, the fallback for pool entries that bring no roll of their own. */
    Rolled roll,
    /** How a generated book is used: a {@code variant} (default) or an {@code inject}. */
    Mode mode,
    /** Roll weight; defaults to 10. */
    int rollWeight,
    /** The affix pool exactly as declared under {@code affix_pool}. */
    List<WeightedAffix> affixPool,
    /** Affix slots, each with its own id, chance and affix count. */
    List<AffixSlot> affixPools) {
    private static final String SAMPLE_STYLE = "bettercombat:one_handed_stab";
    private static final String SAMPLE_CATEGORY = "sword";
    private static final String SAMPLE_ATTRIBUTE = "minecraft:generic.attack_damage";
    private static final String SAMPLE_OPERATION = "add_multiplied_base";
    private static final String SAMPLE_SLOT = "primary";
    public enum Mode {
        VARIANT, INJECT;
        /**
         * Only "inject", in any letter case, decodes as INJECT. Every other string, a misspelling
         * included, quietly becomes VARIANT.
         */
        public static final Codec<Mode> CODEC = Codec.STRING.xmap(
            value -> "inject".equals(value == null ? "" : value.toLowerCase(Locale.ROOT)) ? INJECT : VARIANT,
            mode -> mode.name().toLowerCase(Locale.ROOT));
        /** Canonical lowercase mode names. */
        public static final List<String> NAMES = List.of(
            VARIANT.name().toLowerCase(Locale.ROOT),
            INJECT.name().toLowerCase(Locale.ROOT));
    }

    private static final int DEFAULT_MIN = 1;
    private static final int DEFAULT_MAX = 3;
    private static final float DEFAULT_AFFIX_CHANCE = 0f;
    private static final int DEFAULT_MAX_AFFIXES = 1;
    private static final int DEFAULT_RANDOM_WEIGHT = 60;
    private static final int DEFAULT_ROLL_WEIGHT = 10;

    /** An affix slot: an optional id, the chance it rolls, and how many affixes it draws. */
    public record AffixSlot(Optional<String> id, float chance, int min, int max, List<WeightedAffix> affixes) {
        private static final float DEFAULT_CHANCE = 1f;
        public static final Codec<AffixSlot> CODEC = Customs.wrap(AffixSlot.class, RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("id").forGetter(AffixSlot::id),
            Codec.FLOAT.optionalFieldOf("chance", DEFAULT_CHANCE).forGetter(AffixSlot::chance),
            Codec.INT.optionalFieldOf("min", 0).forGetter(AffixSlot::min),
            Codec.INT.optionalFieldOf("max", 1).forGetter(AffixSlot::max),
            WeightedAffix.CODEC.listOf().optionalFieldOf("affixes", List.of()).forGetter(AffixSlot::affixes)
        ).apply(instance, AffixSlot::new)));
        /**
         * Bounds are clamped rather than rejected, so min never drops below zero and max never
         * falls under min. For example, min -2 and max -5 become 0 and 0. A null affix list
         * becomes empty; otherwise the list is copied.
         */
        public AffixSlot { min=Math.max(0,min); max=Math.max(min,max); affixes=affixes==null?List.of():List.copyOf(affixes); }
        public AffixSlot withAffixes(List<WeightedAffix> value) { return new AffixSlot(id,chance,min,max,value); }
    }

    /** A uniform range; a bare number is read as a fixed range. */
    public record Range(double min, double max) {
        private static final Codec<Range> OBJECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.DOUBLE.fieldOf("min").forGetter(Range::min),
            Codec.DOUBLE.fieldOf("max").forGetter(Range::max)).apply(instance, Range::new));
        /**
         * A bare number such as 1.5 decodes as Range(1.5, 1.5). On encoding, a range whose ends
         * are equal is written back as that bare number.
         */
        public static final Codec<Range> CODEC = Customs.wrap(Range.class, Codec.either(Codec.DOUBLE, OBJECT_CODEC)
            .xmap(either -> either.map(fixed -> new Range(fixed, fixed), range -> range),
                range -> range.min == range.max ? Either.left(range.min) : Either.right(range)));
        public double sample(class_5819 random) {
            // An empty or reversed range returns min without drawing from the random source. For
            // example, Range(2, 1) always gives 2.
            if (min >= max) return min;
            return min + random.method_43058() * (max - min);
        }
    }

    /** A rolled amount for one attribute override. */
    public record RolledAttribute(Range amount, String operation, boolean stacks) {
        public static final Codec<RolledAttribute> CODEC = Customs.wrap(RolledAttribute.class, RecordCodecBuilder.create(instance -> instance.group(
            Range.CODEC.fieldOf("amount").forGetter(RolledAttribute::amount),
            Codec.STRING.optionalFieldOf("operation", "add_value").forGetter(RolledAttribute::operation),
            Codec.BOOL.optionalFieldOf("stacks", true).forGetter(RolledAttribute::stacks)).apply(instance, RolledAttribute::new)));
        public AttackAttribute sample(class_5819 random) {
            // The operation string goes through AttackAttribute.operationOf. It defaults to
            // "add_value" when the JSON omits it.
            return new AttackAttribute(amount.sample(random),
                AttackAttribute.operationOf(operation), stacks); }
    }

    /** The rolled form of a drag override. Missing fields default to 10 ticks, 8 targets and a trail. */
    public record RolledDrag(Optional<Range> ticks, Optional<Range> maxTargets, Optional<Boolean> trail) {
        public static final Codec<RolledDrag> CODEC = Customs.wrap(RolledDrag.class, RecordCodecBuilder.create(instance ->
            instance.group(Range.CODEC.optionalFieldOf("ticks").forGetter(RolledDrag::ticks),
                Range.CODEC.optionalFieldOf("max_targets").forGetter(RolledDrag::maxTargets),
                Codec.BOOL.optionalFieldOf("trail").forGetter(RolledDrag::trail)).apply(instance, RolledDrag::new)));
        /**
         * The sampled drag is always enabled. Sampled ticks and targets are rounded to the nearest
         * int, so 5.6 becomes 6. Missing fields fall back to 10 ticks, 8 targets and a trail.
         */
        public AttackDrag sample(class_5819 random) {
            return new AttackDrag(true,
                ticks.map(range -> (int) Math.round(range.sample(random))).orElse(10),
                maxTargets.map(range -> (int) Math.round(range.sample(random))).orElse(8),
                trail.orElse(true));
        }
    }

    /**
     * A roll of attack fields and attribute overrides. Every field is optional - an omitted field
     * leaves the base value alone; ranges sample uniformly, fixed ranges stay deterministic.
     * Attached to each {@link Weighted} pool entry and to the whole book.
     */
    public record Rolled(Optional<Range> damageMultiplier, Optional<Range> angle, Optional<Range> upswing,
        Optional<Range> rangeMultiplier, Optional<Range> movementSpeedMultiplier,
        Optional<Range> cooldownScale, Optional<Range> hastensNext,
        Optional<RolledDrag> drag, Map<String, RolledAttribute> attributes)
    {
        /** The empty roll: every field unspecified. */
        public static final Rolled NONE = new Rolled(Optional.empty(), Optional.empty(), Optional.empty(),
            Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(),
            Optional.empty(), Map.of());
        public static final Codec<Rolled> CODEC = Customs.wrap(Rolled.class, RecordCodecBuilder.create(inst -> inst.group(
            Range.CODEC.optionalFieldOf("damage_multiplier").forGetter(Rolled::damageMultiplier),
            Range.CODEC.optionalFieldOf("angle").forGetter(Rolled::angle),
            Range.CODEC.optionalFieldOf("upswing").forGetter(Rolled::upswing),
            Range.CODEC.optionalFieldOf("range_multiplier").forGetter(Rolled::rangeMultiplier),
            Range.CODEC.optionalFieldOf("movement_speed_multiplier").forGetter(Rolled::movementSpeedMultiplier),
            Range.CODEC.optionalFieldOf("cooldown_scale").forGetter(Rolled::cooldownScale),
            Range.CODEC.optionalFieldOf("hastens_next").forGetter(Rolled::hastensNext),
            RolledDrag.CODEC.optionalFieldOf("drag").forGetter(Rolled::drag),
            Codec.unboundedMap(Codec.STRING, RolledAttribute.CODEC).optionalFieldOf("attributes", Map.of()).forGetter(Rolled::attributes)
        ).apply(inst, Rolled::new)));

        public boolean isEmpty() { return damageMultiplier.isEmpty() && angle.isEmpty() && upswing.isEmpty()
            && rangeMultiplier.isEmpty() && movementSpeedMultiplier.isEmpty() && cooldownScale.isEmpty()
            && hastensNext.isEmpty() && drag.isEmpty() && attributes.isEmpty(); }

        /** This roll taking each field that carries a value, else the fallback's. */
        public Rolled orElse(Rolled fallback) {
            // An empty or null fallback returns this same instance. No new roll is built.
            if (fallback == null || fallback.isEmpty()) return this;
            // Attributes are not merged key by key. A non-empty map here replaces the fallback's
            // map whole, so an entry rolling armor over a book rolling damage keeps only armor.
            return new Rolled(
                damageMultiplier.or(fallback::damageMultiplier), angle.or(fallback::angle), upswing.or(fallback::upswing),
                rangeMultiplier.or(fallback::rangeMultiplier),
                movementSpeedMultiplier.or(fallback::movementSpeedMultiplier),
                cooldownScale.or(fallback::cooldownScale),
                hastensNext.or(fallback::hastensNext),
                drag.or(fallback::drag),
                attributes.isEmpty() ? fallback.attributes() : attributes);
        }

        /**
         * Land this roll as exact overrides on one entry. Each present range is sampled once;
         * attributes are written by value.
         */
        public AttackOverride applyTo(AttackOverride base, class_5819 random) {
            // A null base is treated as AttackOverride.EMPTY.
            AttackOverride result = base == null ? AttackOverride.EMPTY : base;
            // Fields draw from the random source in this fixed order. Reordering or adding draws
            // changes what a given seed produces for every later field.
            if (damageMultiplier.isPresent()) result = result.withDamageMultiplier(damageMultiplier.get().sample(random));
            if (angle.isPresent()) result = result.withAngle(angle.get().sample(random));
            if (upswing.isPresent()) result = result.withUpswing(upswing.get().sample(random));
            // Range and movement speed multipliers are narrowed to float.
            if (rangeMultiplier.isPresent())
                result = result.withRangeMultiplier((float) rangeMultiplier.get().sample(random));
            if (movementSpeedMultiplier.isPresent())
                result = result.withMovementSpeedMultiplier((float) movementSpeedMultiplier.get().sample(random));
            // Cooldown scale and hastens-next are stored as flat AttackAttribute values, not as
            // raw doubles.
            if (cooldownScale.isPresent())
                result = result.withCooldownScale(AttackAttribute
                    .flat(cooldownScale.get().sample(random)));
            if (hastensNext.isPresent())
                result = result.withHastensNext(AttackAttribute
                    .flat(hastensNext.get().sample(random)));
            if (drag.isPresent()) result = result.withDrag(drag.get().sample(random));
            if (!attributes.isEmpty()) {
                // The base attributes are copied first. A rolled key replaces the base value for
                // that key, and keys not rolled are kept in their original order.
                var rolled = new LinkedHashMap<>(result.attributes());
                for (var entry : attributes.entrySet()) rolled.put(entry.getKey(), entry.getValue().sample(random));
                result = result.withAttributes(rolled);
            }
            return result;
        }
    }

    /** A weighted group of affix ids; a bare string is a single id of weight 1. */
    public record WeightedAffix(int weight, List<String> affixes) {
        /**
         * A bare string decodes as weight 1 with that single id. Only a value with weight 1 and
         * exactly one id is written back as a bare string.
         */
        public static final Codec<WeightedAffix> CODEC = Customs.wrap(WeightedAffix.class, Codec.either(
            Codec.STRING,
            RecordCodecBuilder.<WeightedAffix>create(instance -> instance.group(
                Codec.INT.optionalFieldOf("weight", 1).forGetter(WeightedAffix::weight),
                Codec.STRING.listOf().fieldOf("affixes").forGetter(WeightedAffix::affixes)
            ).apply(instance, WeightedAffix::new)))
            .xmap(either -> either.map(token -> new WeightedAffix(1, List.of(token)), value -> value),
                value -> value.weight == 1 && value.affixes.size() == 1
                    ? Either.left(value.affixes.getFirst()) : Either.right(value)));
    }

    /** @param entry the base entry;
     *  @param roll this entry's own roll. */
    public record Weighted(int weight, StyleEntry entry,
        Rolled roll) {
        /**
         * Weight defaults to 1, and a missing roll becomes Rolled.NONE so that orElse can fall
         * back to the book roll.
         */
        public static final Codec<Weighted> CODEC = Customs.wrap(Weighted.class, RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("weight", 1).forGetter(Weighted::weight),
            StyleEntry.CODEC.fieldOf("entry").forGetter(Weighted::entry),
            Rolled.CODEC.optionalFieldOf("roll", Rolled.NONE).forGetter(Weighted::roll)
        ).apply(instance, Weighted::new)));
    }

    /**
     * Only the declared pool is written under affix_pool. Encoding affixPool() would copy the
     * affix-only pool entries into it and double them on the next decode.
     */
    public static final Codec<BookRoll> CODEC = Customs.wrap(BookRoll.class, RecordCodecBuilder.create(instance -> instance.group(
        StyleRarity.CODEC.optionalFieldOf("rarity", StyleRarity.COMMON).forGetter(BookRoll::rarity),
        Codec.INT.optionalFieldOf("min_attacks", DEFAULT_MIN).forGetter(BookRoll::minAttacks),
        Codec.INT.optionalFieldOf("max_attacks", DEFAULT_MAX).forGetter(BookRoll::maxAttacks),
        Weighted.CODEC.listOf().optionalFieldOf("pool", List.of()).forGetter(BookRoll::pool),
        Codec.STRING.listOf().optionalFieldOf("categories", List.of()).forGetter(BookRoll::categories),
        Codec.FLOAT.optionalFieldOf("affix_chance", DEFAULT_AFFIX_CHANCE).forGetter(BookRoll::affixChance),
        Codec.INT.optionalFieldOf("max_affixes", DEFAULT_MAX_AFFIXES).forGetter(BookRoll::maxAffixes),
        Codec.BOOL.optionalFieldOf("allow_duplicates", false).forGetter(BookRoll::allowDuplicates),
        Codec.INT.optionalFieldOf("random_weight", DEFAULT_RANDOM_WEIGHT).forGetter(BookRoll::randomWeight),
        Rolled.CODEC.optionalFieldOf("roll", Rolled.NONE).forGetter(BookRoll::roll),
        Mode.CODEC.optionalFieldOf("mode", Mode.VARIANT).forGetter(BookRoll::mode),
        Codec.INT.optionalFieldOf("roll_weight", DEFAULT_ROLL_WEIGHT).forGetter(BookRoll::rollWeight),
        WeightedAffix.CODEC.listOf().optionalFieldOf("affix_pool", List.of()).forGetter(BookRoll::declaredAffixPool),
        AffixSlot.CODEC.listOf().optionalFieldOf("affix_pools", List.of()).forGetter(BookRoll::affixPools)
    ).apply(instance, BookRoll::new)));

    /**
     * Merge another book into this one without rolling. The injector's style entries are appended
     * when this book has style entries of its own; its affixes are appended when this book has
     * affixes; each of this book's slots gains the injector's affixes for the slot with the same
     * id. Every other field is this book's.
     */
    public BookRoll withInjected(BookRoll injector) {
        // This list starts with this book's affix-only entries too. They are stripped on return
        // because combinedAffixes already carries them.
        var combined = new ArrayList<>(this.pool);
        // A book whose pool holds no style entries, for example one built only from categories,
        // receives none of the injector's styles.
        if (!stylePool().isEmpty()) {
            combined.addAll(injector.stylePool());
        }
        var currentAffixes=affixPool();
        // A book with no affixes at all, declared or affix-only, stays affix-free. The injector's
        // affixes are then dropped.
        var combinedAffixes=currentAffixes.isEmpty()?List.<WeightedAffix>of():
            merged(currentAffixes,injector.affixPool());
        var combinedSlots=new ArrayList<AffixSlot>();
        for(var slot:affixPools){
            // Slots are matched by id. A slot without an id gains nothing, and injector slots with
            // no matching id here are dropped.
            var more=injector.affixesForSlot(slot.id());
            combinedSlots.add(more.isEmpty()?slot:slot.withAffixes(merged(slot.affixes(),more)));
        }
        // Affix-only entries leave the pool here. Keeping them would make affixPool() count them a
        // second time on top of combinedAffixes.
        return new BookRoll(rarity, minAttacks, maxAttacks, List.copyOf(stripAffixOnly(combined)),
            categories, affixChance, maxAffixes, allowDuplicates, randomWeight,
            roll, mode, rollWeight, combinedAffixes, List.copyOf(combinedSlots));
    }

    private List<WeightedAffix> affixesForSlot(Optional<String> target){
        if(target.isEmpty())return List.of();
        // When several slots share an id, only the first one is used.
        for(var slot:affixPools)if(target.equals(slot.id()))return slot.affixes();
        return List.of();
    }

    /** The style entries of the pool, without affix-only entries. */
    public List<Weighted> stylePool() {
        return stripAffixOnly(pool);
    }

    /** The pool without affix-only entries; those are picked up by {@link #affixPool}. */
    private static List<Weighted> stripAffixOnly(List<Weighted> entries) {
        List<Weighted> styles = new ArrayList<>();
        for (Weighted weighted : entries) {
            // An entry is affix-only when it has a blank raw style id, no custom style and at
            // least one affix id. This test must stay the same as the one in affixPool(), and an
            // entry that is null is kept as a style.
            if (weighted.entry() != null && weighted.entry().rawStyleId().isBlank()
                && weighted.entry().customStyleId().isEmpty() && !weighted.entry().affixIds().isEmpty()) continue;
            styles.add(weighted);
        }
        return styles;
    }

    private static List<WeightedAffix> merged(List<WeightedAffix> base, List<WeightedAffix> extra) {
        List<WeightedAffix> all = new ArrayList<>(base);
        all.addAll(extra);
        return List.copyOf(all);
    }

    /** The explicit pool only. Unlike {@link #affixPool()} it never adds affix-only pool entries. */
    public List<WeightedAffix> declaredAffixPool(){return affixPool;}

    /** The declared affix pool plus every affix-only pool entry, weight kept. */
    public List<WeightedAffix> affixPool(){
        // A new mutable list is built on every call. The declared affixes come first, then the
        // affix-only pool entries in pool order.
        List<WeightedAffix> merged=new ArrayList<>(affixPool);
        for(var weighted:pool)if(weighted.entry()!=null&&weighted.entry().rawStyleId().isBlank()
            &&weighted.entry().customStyleId().isEmpty()&&!weighted.entry().affixIds().isEmpty())
            merged.add(new WeightedAffix(weighted.weight(),weighted.entry().affixIds()));
        return merged;
    }

    private static final Range SAMPLE_RANGE = new Range(0.9, 1.15);
    /** A {@link Rolled} setting every field, used by {@link #SAMPLE}. */
    public static final Rolled SAMPLE_ROLL = new Rolled(
        Optional.of(SAMPLE_RANGE),             // damage_multiplier
        Optional.of(new Range(120, 160)),              // angle
        Optional.of(new Range(0.4, 0.6)),                 // upswing
        Optional.of(new Range(1.0, 1.2)),                 // range_multiplier
        Optional.of(new Range(0.80, 1.0)),                // movement_speed_multiplier
        Optional.of(new Range(0.85, 1.0)),                // cooldown_scale
        Optional.of(new Range(0.90, 1.0)),                // hastens_next
        Optional.of(new RolledDrag(Optional.of(new Range(4.0, 8.0)),
            Optional.of(new Range(1.0, 3.0)), Optional.of(true))),
        Map.of("minecraft:generic.attack_damage",
            new RolledAttribute(new Range(0.05, 0.15),
                SAMPLE_OPERATION, false)));

    /** A sample inject book that sets every field. */
    public static final BookRoll SAMPLE = new BookRoll(StyleRarity.RARE, 2, 4,
        List.of(new Weighted(5, StyleEntry.of(
            SAMPLE_STYLE), SAMPLE_ROLL)),
        List.of(SAMPLE_CATEGORY), 0.5f, 2, true, 30, SAMPLE_ROLL, Mode.INJECT, 5, List.of(new WeightedAffix(3,List.of(""))),List.of(
            new AffixSlot(Optional.of("primary"),.5f,1,2,List.of(new WeightedAffix(3,List.of(""))))));
}
