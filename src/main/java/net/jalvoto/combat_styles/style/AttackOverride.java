/*
 * Holds one layer of optional attack settings for a style page and combines such layers. JSON is
 * read through CODEC, which splits the flat object into three grouped map codecs (shape, meta,
 * timing) plus behaviour and conditions, then rebuilds the record from those groups. Layers stack
 * in one of three ways. overriddenBy lets the later layer win per field. The InheritGroups variant
 * applies a mode per field group, and its comparing modes keep the larger or smaller value.
 * mergedWith compounds or adds the multipliers and stacks attributes. The with* methods return
 * copies with one field replaced. withoutMatching, differencesFrom and isBlank work on the JSON
 * encoding key by key, and condition names stay strings until parsedConditions turns them into
 * engine conditions.
 */
package net.jalvoto.combat_styles.style;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.affix.AffixTuning;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * The attack half of a page, as pack data: every field is optional, so a
 * {@link StylePage} carries {@code Optional.empty()} wherever the weapon's own
 * attack should show through.
 * <p>
 * {@link #overriddenBy} lets a layer's set fields win per field. Sounds name a
 * registry id in the pack, or {@link #SILENT_SOUND} for the no-op word.
 *
 * @see AttackAttribute
 */
public record AttackOverride(
    Optional<Double> damageMultiplier,
    Optional<Double> angle,
    Optional<Double> upswing,
    Optional<Float> rangeMultiplier,
    Optional<Float> movementSpeedMultiplier,
    Optional<String> hitbox,
    Optional<String> animation,
    Optional<String> swingSound,
    Optional<String> rarity,
    Optional<Double> costOverride,
    Optional<Boolean> disabled,
    Map<String, AttackAttribute> attributes,
    Optional<Boolean> ignoreAffinity,
    Optional<AttackAttribute> cooldownScale,
    Optional<AttackAttribute> hastensNext,
    Optional<AttackDrag> drag,
    Optional<AttackBehaviour> behaviour,
    Optional<String> damageType,
    List<String> affixes,
    Map<String, AffixTuning> affixTuning,
    Optional<Boolean> scaleAnimation,
    /**
     * The hit's conditions by name ({@link WeaponAttributes.Condition}).
     */
    Optional<List<String>> conditions,
    /**
     * Whether the attack is part of the active style page.
     */
    Optional<Boolean> stylePage) {

    /** The neutral cooldown scale. */
    public static final double NEUTRAL_COOLDOWN = 1.0d;
    /** The sound word meaning "play nothing". */
    public static final String SILENT_SOUND = "combat_styles:none";

    /**
     * Normalises the three collections and the three trailing optionals so later code can call
     * isEmpty, map or or on them without null checks. The collections are copied into immutable
     * ones, so later edits to a map or list the caller passed in do not reach this record.
     * List.copyOf and Map.copyOf throw on null elements, keys or values, so a list holding null
     * fails here.
     */
    public AttackOverride {
        attributes = attributes == null ? Map.of() : Map.copyOf(attributes);
        affixes = affixes == null ? List.of() : List.copyOf(affixes);
        affixTuning = affixTuning == null ? Map.of() : Map.copyOf(affixTuning);
        scaleAnimation = scaleAnimation == null ? Optional.empty() : scaleAnimation;
        // A present list is copied but stays present even when empty. Merging therefore tells a
        // present empty list (no conditions, which wins over the parent) apart from an absent one
        // (inherit).
        conditions = conditions == null ? Optional.empty() : conditions.map(List::copyOf);
        stylePage = stylePage == null ? Optional.empty() : stylePage;
    }

    /** Without {@code style_page}. */
    public AttackOverride(Optional<Double> damageMultiplier, Optional<Double> angle,
                          Optional<Double> upswing, Optional<Float> rangeMultiplier,
                          Optional<Float> movementSpeedMultiplier, Optional<String> hitbox,
                          Optional<String> animation, Optional<String> swingSound,
                          Optional<String> rarity, Optional<Double> costOverride,
                          Optional<Boolean> disabled, Map<String, AttackAttribute> attributes,
                          Optional<Boolean> ignoreAffinity, Optional<AttackAttribute> cooldownScale,
                          Optional<AttackAttribute> hastensNext, Optional<AttackDrag> drag,
                          Optional<AttackBehaviour> behaviour, Optional<String> damageType,
                          List<String> affixes, Map<String, AffixTuning> affixTuning,
                          Optional<Boolean> scaleAnimation, Optional<List<String>> conditions) {
        // The shorter constructors form a chain. Each fills the next missing field with an empty
        // value and delegates to the next longer one, ending at the canonical constructor, whose
        // normalisation then applies.
        this(damageMultiplier, angle, upswing, rangeMultiplier, movementSpeedMultiplier, hitbox,
            animation, swingSound, rarity, costOverride, disabled, attributes, ignoreAffinity,
            cooldownScale, hastensNext, drag, behaviour, damageType, affixes, affixTuning,
            scaleAnimation, conditions, Optional.empty());
    }

    /** Without {@code conditions} and {@code style_page}. */
    public AttackOverride(Optional<Double> damageMultiplier, Optional<Double> angle,
                          Optional<Double> upswing, Optional<Float> rangeMultiplier,
                          Optional<Float> movementSpeedMultiplier, Optional<String> hitbox,
                          Optional<String> animation, Optional<String> swingSound,
                          Optional<String> rarity, Optional<Double> costOverride,
                          Optional<Boolean> disabled, Map<String, AttackAttribute> attributes,
                          Optional<Boolean> ignoreAffinity, Optional<AttackAttribute> cooldownScale,
                          Optional<AttackAttribute> hastensNext, Optional<AttackDrag> drag,
                          Optional<AttackBehaviour> behaviour, Optional<String> damageType,
                          List<String> affixes, Map<String, AffixTuning> affixTuning,
                          Optional<Boolean> scaleAnimation) {
        // Leaves conditions and stylePage absent, so both inherit under overriddenBy.
        this(damageMultiplier, angle, upswing, rangeMultiplier, movementSpeedMultiplier, hitbox,
            animation, swingSound, rarity, costOverride, disabled, attributes, ignoreAffinity,
            cooldownScale, hastensNext, drag, behaviour, damageType, affixes, affixTuning,
            scaleAnimation, Optional.empty(), Optional.empty());
    }

    /** Without {@code scale_animation} and the fields after it. */
    public AttackOverride(Optional<Double> damageMultiplier, Optional<Double> angle,
                          Optional<Double> upswing, Optional<Float> rangeMultiplier,
                          Optional<Float> movementSpeedMultiplier, Optional<String> hitbox,
                          Optional<String> animation, Optional<String> swingSound,
                          Optional<String> rarity, Optional<Double> costOverride,
                          Optional<Boolean> disabled, Map<String, AttackAttribute> attributes,
                          Optional<Boolean> ignoreAffinity, Optional<AttackAttribute> cooldownScale,
                          Optional<AttackAttribute> hastensNext, Optional<AttackDrag> drag,
                          Optional<AttackBehaviour> behaviour, Optional<String> damageType,
                          List<String> affixes, Map<String, AffixTuning> affixTuning) {
        // Leaves scaleAnimation and the two fields after it absent.
        this(damageMultiplier, angle, upswing, rangeMultiplier, movementSpeedMultiplier, hitbox,
            animation, swingSound, rarity, costOverride, disabled, attributes, ignoreAffinity,
            cooldownScale, hastensNext, drag, behaviour, damageType, affixes, affixTuning,
            Optional.empty());
    }

    /** Without affixes and the fields after them. */
    public AttackOverride(Optional<Double> damageMultiplier, Optional<Double> angle,
                          Optional<Double> upswing, Optional<Float> rangeMultiplier,
                          Optional<Float> movementSpeedMultiplier, Optional<String> hitbox,
                          Optional<String> animation, Optional<String> swingSound,
                          Optional<String> rarity, Optional<Double> costOverride,
                          Optional<Boolean> disabled, Map<String, AttackAttribute> attributes,
                          Optional<Boolean> ignoreAffinity, Optional<AttackAttribute> cooldownScale,
                          Optional<AttackAttribute> hastensNext, Optional<AttackDrag> drag,
                          Optional<AttackBehaviour> behaviour, Optional<String> damageType) {
        // Passes empty affix lists and tuning maps, which overriddenBy treats as inherit.
        this(damageMultiplier, angle, upswing, rangeMultiplier, movementSpeedMultiplier, hitbox,
            animation, swingSound, rarity, costOverride, disabled, attributes, ignoreAffinity,
            cooldownScale, hastensNext, drag, behaviour, damageType, List.of(), Map.of());
    }

    /** Without {@code attributes} and the fields after them. */
    public AttackOverride(Optional<Double> damageMultiplier, Optional<Double> angle,
                          Optional<Double> upswing, Optional<Float> rangeMultiplier,
                          Optional<Float> movementSpeedMultiplier, Optional<String> hitbox,
                          Optional<String> animation, Optional<String> swingSound,
                          Optional<String> rarity, Optional<Double> costOverride,
                          Optional<Boolean> disabled) {
        // Every field from attributes onward is empty, which is how EMPTY is built.
        this(damageMultiplier, angle, upswing, rangeMultiplier, movementSpeedMultiplier, hitbox,
            animation, swingSound, rarity, costOverride, disabled, Map.of(), Optional.empty(),
            Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(),
            Optional.empty());
    }

    /**
     * The record has 23 components, more than one RecordCodecBuilder group accepts, so CODEC reads
     * the same flat JSON object through three map codecs. This one covers the seven geometry and
     * speed fields. Each key is optional and decodes to Optional.empty when missing.
     */
    private static final MapCodec<Shape> SHAPE_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        Codec.DOUBLE.optionalFieldOf("damage_multiplier").forGetter(Shape::damageMultiplier),
        Codec.DOUBLE.optionalFieldOf("angle").forGetter(Shape::angle),
        Codec.DOUBLE.optionalFieldOf("upswing").forGetter(Shape::upswing),
        Codec.FLOAT.optionalFieldOf("range_multiplier").forGetter(Shape::rangeMultiplier),
        Codec.FLOAT.optionalFieldOf("movement_speed_multiplier").forGetter(Shape::movementSpeedMultiplier),
        Codec.STRING.optionalFieldOf("hitbox").forGetter(Shape::hitbox),
        Codec.STRING.optionalFieldOf("animation").forGetter(Shape::animation)
    ).apply(instance, Shape::new));

    /**
     * The JSON key "cost" feeds costOverride. attributes, affixes and affix_tuning default to
     * empty collections when missing rather than to an Optional, matching the non-Optional record
     * components. style_page sits in this group, so CODEC takes it from META_CODEC.
     */
    private static final MapCodec<Meta> META_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        Codec.STRING.optionalFieldOf("swing_sound").forGetter(Meta::swingSound),
        Codec.STRING.optionalFieldOf("rarity").forGetter(Meta::rarity),
        Codec.DOUBLE.optionalFieldOf("cost").forGetter(Meta::costOverride),
        Codec.BOOL.optionalFieldOf("disabled").forGetter(Meta::disabled),
        Codec.unboundedMap(Codec.STRING, AttackAttribute.CODEC).optionalFieldOf("attributes", Map.of()).forGetter(Meta::attributes),
        Codec.BOOL.optionalFieldOf("ignore_affinity").forGetter(Meta::ignoreAffinity),
        Codec.STRING.optionalFieldOf("damage_type").forGetter(Meta::damageType),
        Codec.STRING.listOf().optionalFieldOf("affixes", List.of()).forGetter(Meta::affixes),
        AffixTuning.MAP_CODEC.optionalFieldOf("affix_tuning", Map.of()).forGetter(Meta::affixTuning),
        Codec.BOOL.optionalFieldOf("style_page").forGetter(Meta::stylePage)
    ).apply(instance, Meta::new));

    /**
     * Cooldown scale, hastens-next, drag and scale_animation, each optional. Together with
     * SHAPE_CODEC and META_CODEC this covers every component except behaviour and conditions,
     * which CODEC reads as its own fields.
     */
    private static final MapCodec<Timing> TIMING_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        AttackAttribute.CODEC.optionalFieldOf("cooldown_scale").forGetter(Timing::cooldownScale),
        AttackAttribute.CODEC.optionalFieldOf("hastens_next").forGetter(Timing::hastensNext),
        AttackDrag.CODEC.optionalFieldOf("drag").forGetter(Timing::drag),
        Codec.BOOL.optionalFieldOf("scale_animation").forGetter(Timing::scaleAnimation)
    ).apply(instance, Timing::new));

    /**
     * Conditions stay plain strings on decode. An unknown name still loads and is only dropped,
     * with a warning, when conditionsOf parses it. CODEC below builds a Shape, a Meta and a Timing
     * from the record to encode, and spreads them back into the canonical constructor to decode.
     */
    private static final Codec<List<String>> CONDITIONS_CODEC = Codec.STRING.listOf();

    /** The flat JSON form, split into field groups and wrapped through {@link Customs}. */
    public static final Codec<AttackOverride> CODEC = Customs.wrap(AttackOverride.class,
        RecordCodecBuilder.create(instance -> instance.group(
            SHAPE_CODEC.forGetter(override -> new Shape(override.damageMultiplier(), override.angle(),
                override.upswing(), override.rangeMultiplier(), override.movementSpeedMultiplier(),
                override.hitbox(), override.animation())),
            META_CODEC.forGetter(override -> new Meta(override.swingSound(), override.rarity(),
                override.costOverride(), override.disabled(), override.attributes(),
                override.ignoreAffinity(), override.damageType(), override.affixes(),
                override.affixTuning(), override.stylePage())),
            TIMING_CODEC.forGetter(override -> new Timing(override.cooldownScale(), override.hastensNext(),
                override.drag(), override.scaleAnimation())),
            AttackBehaviour.CODEC.optionalFieldOf("behaviour")
                .forGetter(AttackOverride::behaviour),
            CONDITIONS_CODEC.optionalFieldOf("conditions").forGetter(AttackOverride::conditions)
        ).apply(instance, (shape, meta, timing, behaviour, conditions) -> new AttackOverride(
            shape.damageMultiplier(), shape.angle(), shape.upswing(), shape.rangeMultiplier(),
            shape.movementSpeedMultiplier(), shape.hitbox(), shape.animation(), meta.swingSound(),
            meta.rarity(), meta.costOverride(), meta.disabled(), meta.attributes(),
            meta.ignoreAffinity(), timing.cooldownScale(), timing.hastensNext(), timing.drag(),
            behaviour, meta.damageType(), meta.affixes(), meta.affixTuning(), timing.scaleAnimation(),
            conditions, meta.stylePage()))));
    /**
     * Built from CODEC, so the buffer form depends on the same field set as the JSON form.
     */
    public static final class_9139<ByteBuf, AttackOverride> STREAM_CODEC = class_9135.method_56368(CODEC);
    /**
     * Decodes into a LinkedHashMap, so entries keep the order in which they arrive.
     */
    public static final class_9139<ByteBuf, Map<String, AttackOverride>> MAP_STREAM_CODEC =
        class_9135.method_56377(LinkedHashMap::new, class_9135.field_48554, STREAM_CODEC);

    /** Inherits everything. */
    public static final AttackOverride EMPTY = new AttackOverride(
        Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(),
        Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(),
        Optional.empty());

    /** True when {@code soundId} is the silent word. */
    public static boolean isSilent(String soundId) {
        // The constant comes first, so a null id yields false instead of throwing.
        return SILENT_SOUND.equals(soundId);
    }

    /** Snapshots a weapon page as an override. */
    public static AttackOverride from(StylePage page) {
        // The snapshot sets every shape field, a lower-cased rarity name, disabled=false, and a
        // neutral flat cooldown scale and hastens-next of 1.0. Cost, affinity, drag, behaviour and
        // damage type stay unset. Conditions are always present, even as an empty list, so
        // layering this snapshot over another replaces that layer's conditions rather than
        // inheriting them.
        WeaponAttributes.Attack attack = page.attack();
        return new AttackOverride(
            Optional.of(attack.damageMultiplier()),
            Optional.of(attack.angle()),
            Optional.of(attack.upswing()),
            Optional.of(attack.rangeMultiplier()),
            Optional.of(attack.movementSpeedMultiplier()),
            Optional.ofNullable(attack.hitbox()).map(Enum::name),
            Optional.ofNullable(attack.animation()),
            Optional.ofNullable(page.swingSoundId()),
            Optional.of(page.rarity().name().toLowerCase(Locale.ROOT)),
            Optional.empty(), Optional.of(false), Map.of(),
            Optional.empty(), Optional.of(AttackAttribute.flat(NEUTRAL_COOLDOWN)),
            Optional.of(AttackAttribute.flat(1.0D)), Optional.empty(), Optional.empty(),
            Optional.empty()).withConditions(Optional.of(namesOf(attack.conditions())));
    }

    /** The names of an attack's conditions, once each, in authored order. */
    public static List<String> namesOf(WeaponAttributes.Condition[] conditions) {
        // A null array reads as no conditions rather than throwing.
        if (conditions == null) {
            return List.of();
        }
        List<String> names = new ArrayList<>(conditions.length);
        for (WeaponAttributes.Condition condition : conditions) {
            // Skips null entries and repeats and keeps first-seen order. For example, [P, null, P,
            // Q] yields the names of P and Q only.
            if (condition != null && !names.contains(condition.name())) {
                names.add(condition.name());
            }
        }
        // Returned immutable, so callers cannot alter a list that may later be stored in a record.
        return List.copyOf(names);
    }

    /**
     * The conditions a name list stands for, skipping (and warning about) the
     * unknown.
     */
    public static WeaponAttributes.Condition[] conditionsOf(List<String> names) {
        // names must not be null, since size() is called on it; normalised guards that case for
        // sameConditions.
        List<WeaponAttributes.Condition> parsed = new ArrayList<>(names.size());
        for (String name : names) {
            WeaponAttributes.Condition condition = conditionNamed(name);
            // Duplicates are compared after parsing, so " p " and "P" collapse into one condition,
            // and unknown names (null from conditionNamed) are skipped.
            if (condition != null && !parsed.contains(condition)) {
                parsed.add(condition);
            }
        }
        return parsed.toArray(new WeaponAttributes.Condition[0]);
    }

    /** The condition a name stands for, or {@code null} when it is no condition. */
    public static WeaponAttributes.Condition conditionNamed(String name) {
        // Null or blank returns null without logging, so empty entries are dropped quietly.
        if (name == null || name.isBlank()) {
            return null;
        }
        try {
            // Trimming and upper-casing let a name such as " x " in any case match a constant
            // spelled X.
            return WeaponAttributes.Condition.valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            // Logs the name as written, not the trimmed form, and returns null so callers can skip
            // it.
            CombatStyles.LOGGER.warn("Unknown attack condition '{}'", name);
            return null;
        }
    }

    /** True when two condition-name lists stand for the same set, in any order. */
    public static boolean sameConditions(List<String> first, List<String> second) {
        // Both lists go through parse and rename, so case, whitespace, repeats and order do not
        // matter. Unknown names vanish entirely, so ["bogus"] and [] count as the same set.
        return Set.copyOf(normalised(first)).equals(Set.copyOf(normalised(second)));
    }

    private static List<String> normalised(List<String> names) {
        // A null list reads as empty here, because conditionsOf would throw on it.
        return names == null ? List.of() : namesOf(conditionsOf(names));
    }

    /**
     * A deterministic digest of the set fields.
     */
    public String signature() {
        // Each set field adds its value, most with a marker letter, and unset fields add nothing.
        // Numbers are rounded to fixed precision, angle to hundredths and the rest to thousandths,
        // so a damage multiplier of 1.25 gives "d1250", and differences below that precision sign
        // alike. Attribute and tuning maps pass through a TreeMap, so key order does not change
        // the digest, but the affix list keeps its order, so reordered affixes sign differently.
        return damageMultiplier.map(v -> "d" + Math.round(v * 1000D)).orElse("")
            + angle.map(v -> "a" + Math.round(v * 100D)).orElse("")
            + upswing.map(v -> "u" + Math.round(v * 1000D)).orElse("")
            + rangeMultiplier.map(v -> "r" + Math.round(v * 1000F)).orElse("")
            + movementSpeedMultiplier.map(v -> "m" + Math.round(v * 1000F)).orElse("")
            + hitbox.orElse("")
            + animation.orElse("")
            + swingSound.orElse("")
            + rarity.orElse("")
            // Marker, not just the value: 0 and absent must sign apart.
            + costOverride.map(v -> "c" + v).orElse("")
            + damageType.map(v -> "t" + v).orElse("")
            + disabled.map(v -> "x" + v).orElse("")
            + cooldownScale.map(v -> "s" + Math.round(v.amount() * 1000D)).orElse("")
            + hastensNext.map(v -> "h" + Math.round(v.amount() * 1000D)).orElse("")
            + drag.map(v -> "g" + v.signature()).orElse("")
            + scaleAnimation.map(v -> "z" + v).orElse("")
            + conditions.map(v -> "q" + String.join(",", v)).orElse("")
            + stylePage.map(v -> "p" + v).orElse("")
            + ignoreAffinity.map(v -> "i" + v).orElse("")
            + (attributes.isEmpty() ? "" : "b" + new TreeMap<>(attributes).entrySet().stream()
                .map(e -> e.getKey() + ":" + e.getValue().operation() + ":"
                    + Math.round(e.getValue().amount() * 1000D) + ":" + e.getValue().stacks()
                    + ":" + e.getValue().set())
                .collect(Collectors.joining(",")))
            + (affixes.isEmpty() ? "" : "f" + String.join(",", affixes))
            + (affixTuning.isEmpty() ? "" : "n" + AffixTuning.MAP_CODEC
                .encodeStart(JsonOps.INSTANCE, new TreeMap<>(affixTuning)).result()
                .map(JsonElement::toString).orElse(""))
            + behaviour.map(AttackBehaviour::signature).orElse("");
    }

    /**
     * {@code other} applied over this layer with a per-group inherit mode;
     * without groups, or when every group inherits, this is {@link #overriddenBy(AttackOverride)}.
     */
    public AttackOverride overriddenBy(AttackOverride other, InheritGroups groups) {
        // A null layer changes nothing.
        if (other == null) {
            return this;
        }
        // Without groups, or when every group inherits, the plain per-field override applies.
        if (groups == null || groups.all()) {
            return overriddenBy(other);
        }
        InheritMode shapeMode = groups.shape();
        InheritMode metaMode = groups.meta();
        InheritMode timingMode = groups.timing();
        InheritMode behaviourMode = groups.behaviour();
        // Picks which layer's non-numeric fields a group reads first. When the group inherits,
        // this layer (the parent) is read first with other as the fallback. Otherwise only other
        // is read (other.x().or(other::x)), so a field other leaves unset stays unset instead of
        // falling back to the parent.
        AttackOverride shape = shapeMode.inherits() ? this : other;
        AttackOverride meta = metaMode.inherits() ? this : other;
        AttackOverride timing = timingMode.inherits() ? this : other;
        // Numeric fields, cost, cooldown scale and attributes go through pick or pickAttributes,
        // so comparing modes can choose by size. Strings and flags only choose by which layer is
        // read first. Conditions and stylePage follow the meta group, and affixes and tuning win
        // whole per the meta group's chosen layer.
        return new AttackOverride(
            pick(shapeMode, damageMultiplier, other.damageMultiplier(), Double::doubleValue),
            pick(shapeMode, angle, other.angle(), Double::doubleValue),
            pick(shapeMode, upswing, other.upswing(), Double::doubleValue),
            pick(shapeMode, rangeMultiplier, other.rangeMultiplier(), Float::doubleValue),
            pick(shapeMode, movementSpeedMultiplier, other.movementSpeedMultiplier(), Float::doubleValue),
            shape.hitbox().or(other::hitbox),
            shape.animation().or(other::animation),
            meta.swingSound().or(other::swingSound),
            meta.rarity().or(other::rarity),
            pick(metaMode, costOverride, other.costOverride(), Double::doubleValue),
            meta.disabled().or(other::disabled),
            pickAttributes(metaMode, attributes, other.attributes()),
            meta.ignoreAffinity().or(other::ignoreAffinity),
            pick(timingMode, cooldownScale, other.cooldownScale(), AttackAttribute::amount),
            timing.hastensNext().or(other::hastensNext),
            timing.drag().or(other::drag),
            mergedBehaviour(behaviourMode, behaviour(), other.behaviour()),
            meta.damageType().or(other::damageType),
            meta.affixes().isEmpty() ? other.affixes() : meta.affixes(),
            meta.affixTuning().isEmpty() ? other.affixTuning() : meta.affixTuning(),
            timing.scaleAnimation().or(other::scaleAnimation),
            meta.conditions().or(other::conditions),
            meta.stylePage().or(other::stylePage));
    }

    /**
     * Two layer outputs stacked in a {@link MergeMode composition}: the
     * multipliers compound or add, attributes stack, and everything else
     * defers to {@code other} unless it is unset. A null mode or
     * {@link MergeMode#REPLACE} is exactly {@link #overriddenBy}.
     */
    public AttackOverride mergedWith(AttackOverride other, MergeMode mode) {
        // A null layer changes nothing.
        if (other == null) {
            return this;
        }
        // REPLACE, or no mode, is the plain per-field override.
        if (mode == null || mode == MergeMode.REPLACE) {
            return overriddenBy(other);
        }
        // MULTIPLY compounds the three multipliers and any other mode adds them. For example,
        // damage 1.5 over 2.0 gives 3.0 when multiplying and 3.5 when adding. A side that is unset
        // contributes nothing, and the other side's value passes through unchanged.
        boolean multiply = mode == MergeMode.MULTIPLY;
        // Only the three multipliers combine numerically. Every other field takes other's value
        // when set, or else this one's, and attributes and behaviour use their own merge helpers.
        return new AttackOverride(
            multiply ? compound(damageMultiplier, other.damageMultiplier())
                : sum(damageMultiplier, other.damageMultiplier()),
            other.angle().or(this::angle),
            other.upswing().or(this::upswing),
            multiply ? compoundFloat(rangeMultiplier, other.rangeMultiplier())
                : sumFloat(rangeMultiplier, other.rangeMultiplier()),
            multiply ? compoundFloat(movementSpeedMultiplier, other.movementSpeedMultiplier())
                : sumFloat(movementSpeedMultiplier, other.movementSpeedMultiplier()),
            other.hitbox().or(this::hitbox),
            other.animation().or(this::animation),
            other.swingSound().or(this::swingSound),
            other.rarity().or(this::rarity),
            other.costOverride().or(this::costOverride),
            other.disabled().or(this::disabled),
            stackAttributes(attributes, other.attributes()),
            other.ignoreAffinity().or(this::ignoreAffinity),
            other.cooldownScale().or(this::cooldownScale),
            other.hastensNext().or(this::hastensNext),
            other.drag().or(this::drag),
            mergedBehaviour(other, mode),
            other.damageType().or(this::damageType),
            other.affixes().isEmpty() ? affixes : other.affixes(),
            other.affixTuning().isEmpty() ? affixTuning : other.affixTuning(),
            other.scaleAnimation().or(this::scaleAnimation),
            other.conditions().or(this::conditions),
            other.stylePage().or(this::stylePage));
    }

    /** Both behaviours merged in the given mode; an absent side defers to the other. */
    private java.util.Optional<AttackBehaviour> mergedBehaviour(AttackOverride other, MergeMode mode) {
        // When only one side has a behaviour, that one is returned unchanged.
        if (behaviour.isEmpty()) {
            return other.behaviour();
        }
        if (other.behaviour().isEmpty()) {
            return behaviour;
        }
        // With both present, the merge itself is left to AttackBehaviour.mergedWith in the same
        // mode as the attack merge.
        return java.util.Optional.of(behaviour.get().mergedWith(other.behaviour().get(), mode));
    }

    /** Attribute maps merged per key, picking by amount where both sides set one. */
    private static Map<String, AttackAttribute> pickAttributes(
        InheritMode mode, Map<String, AttackAttribute> parent, Map<String, AttackAttribute> own) {
        // When either map is empty the other is returned whole, so the mode is never consulted.
        if (parent.isEmpty()) {
            return own;
        }
        if (own.isEmpty()) {
            return parent;
        }
        // Starts from the parent's entries so keys only the parent sets survive.
        Map<String, AttackAttribute> merged = new LinkedHashMap<>(parent);
        for (Map.Entry<String, AttackAttribute> entry : own.entrySet()) {
            AttackAttribute mine = entry.getValue();
            AttackAttribute theirs = merged.get(entry.getKey());
            // A key only the own layer sets is taken as is.
            if (theirs == null) {
                merged.put(entry.getKey(), mine);
                continue;
            }
            // Both sides set the key, so pick decides by amount. Under HIGHEST, parent 2 and own 3
            // keep own; a non-comparing inheriting mode keeps the parent's attribute.
            merged.put(entry.getKey(), pick(mode, java.util.Optional.of(theirs), java.util.Optional.of(mine),
                AttackAttribute::amount).orElse(mine));
        }
        // Map.copyOf returns an unmodifiable map whose iteration order is not specified, so the
        // parent-first order built above is not carried into the result.
        return Map.copyOf(merged);
    }

    /**
     * {@link InheritMode#OWN} keeps the own behaviour; otherwise two present
     * behaviours merge additively and an absent side defers to the other.
     */
    private static java.util.Optional<AttackBehaviour> mergedBehaviour(
        InheritMode mode, java.util.Optional<AttackBehaviour> parent, java.util.Optional<AttackBehaviour> own) {
        // OWN returns the own side even when it is empty, dropping the parent's behaviour.
        if (mode == InheritMode.OWN) {
            return own;
        }
        // With one side missing, the present one is used, own first.
        if (parent.isEmpty() || own.isEmpty()) {
            return own.or(() -> parent);
        }
        // Two present behaviours always merge additively here, whatever the group mode.
        return java.util.Optional.of(parent.get().mergedWith(own.get(), MergeMode.ADD));
    }

    /**
     * One inherit mode: non-comparing modes choose by inheritance; comparing
     * ones keep the higher (or lower) value, own winning ties.
     */
    private static <T> java.util.Optional<T> pick(
        InheritMode mode, java.util.Optional<T> parent, java.util.Optional<T> own,
        java.util.function.ToDoubleFunction<T> weight) {
        // Non-comparing modes ignore values: inheriting modes take the parent when set, otherwise
        // own, and the rest take own only, even when it is empty.
        if (!mode.compares()) {
            return mode.inherits() ? parent.or(() -> own) : own;
        }
        // A comparing mode with one side missing returns the side that is present.
        if (parent.isEmpty() || own.isEmpty()) {
            return own.or(() -> parent);
        }
        // weight maps each value to a double for comparison; for example, Float::doubleValue for
        // multipliers and amount for attributes.
        double ownValue = weight.applyAsDouble(own.get());
        double parentValue = weight.applyAsDouble(parent.get());
        // Ties go to own. Every comparing mode other than HIGHEST keeps the lower value, so
        // HIGHEST with 1.0 against 1.0 keeps own, as does the lower-keeping branch.
        boolean ownWins = mode == InheritMode.HIGHEST ? ownValue >= parentValue : ownValue <= parentValue;
        return ownWins ? own : parent;
    }

    /**
     * Multiplies two set values, for example 1.5 and 0.8 give 1.2. With one side unset, the set
     * side is returned, extra first.
     */
    private static java.util.Optional<Double> compound(
        java.util.Optional<Double> base, java.util.Optional<Double> extra) {
        if (base.isEmpty() || extra.isEmpty()) {
            return extra.or(() -> base);
        }
        return java.util.Optional.of(base.get() * extra.get());
    }

    /**
     * Adds two set values, for example 1.5 and 0.8 give 2.3, with the same unset handling as
     * compound.
     */
    private static java.util.Optional<Double> sum(
        java.util.Optional<Double> base, java.util.Optional<Double> extra) {
        if (base.isEmpty() || extra.isEmpty()) {
            return extra.or(() -> base);
        }
        return java.util.Optional.of(base.get() + extra.get());
    }

    /**
     * Float form of compound, for range and movement-speed multipliers.
     */
    private static java.util.Optional<Float> compoundFloat(
        java.util.Optional<Float> base, java.util.Optional<Float> extra) {
        if (base.isEmpty() || extra.isEmpty()) {
            return extra.or(() -> base);
        }
        return java.util.Optional.of(base.get() * extra.get());
    }

    /**
     * Float form of sum, for range and movement-speed multipliers.
     */
    private static java.util.Optional<Float> sumFloat(
        java.util.Optional<Float> base, java.util.Optional<Float> extra) {
        if (base.isEmpty() || extra.isEmpty()) {
            return extra.or(() -> base);
        }
        return java.util.Optional.of(base.get() + extra.get());
    }

    private static Map<String, AttackAttribute> stackAttributes(
        Map<String, AttackAttribute> base, Map<String, AttackAttribute> extra) {
        // Nothing to stack, so base is returned as is; it is already immutable from the
        // constructor.
        if (extra.isEmpty()) {
            return base;
        }
        Map<String, AttackAttribute> merged = new LinkedHashMap<>(base);
        for (Map.Entry<String, AttackAttribute> entry : extra.entrySet()) {
            // Same op: a stacking attribute adds its amount, a non-stacking one
            // keeps the existing value. A new key or a different op takes theirs.
            AttackAttribute existing = merged.get(entry.getKey());
            // For example, base "k" with an additive 2 and extra "k" with the same operation, 3
            // and stacks=true gives 5. If extra did not stack, the 2 would stay; if its operation
            // differed, extra's attribute would replace base's.
            AttackAttribute added = entry.getValue();
            if (existing == null || existing.operation() != added.operation()) {
                merged.put(entry.getKey(), added);
            } else if (added.stacks()) {
                merged.put(entry.getKey(), new AttackAttribute(
                    existing.amount() + added.amount(), existing.operation(), true));
            }
        }
        // Returned immutable, like every other map this record holds.
        return Map.copyOf(merged);
    }

    /** Later layers win per field; the earlier layer fills what the later one inherits. */
    public AttackOverride overriddenBy(AttackOverride other) {
        // A null layer changes nothing.
        if (other == null) {
            return this;
        }
        // Attributes merge by key: a layer adds or overrides attributes without
        // having to re-list the layers beneath it.
        Map<String, AttackAttribute> mergedAttributes =
            other.attributes().isEmpty() ? attributes : new LinkedHashMap<>(attributes);
        // Copies only when other adds something. Same keys take other's attribute, so this {a:1,
        // b:2} under other {b:5} gives {a:1, b:5}.
        if (!other.attributes().isEmpty()) {
            mergedAttributes.putAll(other.attributes());
            // Frozen again so the record's maps stay immutable.
            mergedAttributes = Map.copyOf(mergedAttributes);
        }
        // Every other field takes other's value when present, else this one's. Presence decides,
        // not value, so an explicit false, 0 or empty condition list in other still wins.
        return new AttackOverride(
            other.damageMultiplier().or(this::damageMultiplier),
            other.angle().or(this::angle),
            other.upswing().or(this::upswing),
            other.rangeMultiplier().or(this::rangeMultiplier),
            other.movementSpeedMultiplier().or(this::movementSpeedMultiplier),
            other.hitbox().or(this::hitbox),
            other.animation().or(this::animation),
            other.swingSound().or(this::swingSound),
            other.rarity().or(this::rarity),
            other.costOverride().or(this::costOverride),
            other.disabled().or(this::disabled),
            mergedAttributes,
            other.ignoreAffinity().or(this::ignoreAffinity),
            other.cooldownScale().or(this::cooldownScale),
            other.hastensNext().or(this::hastensNext),
            other.drag().or(this::drag),
            other.behaviour().or(this::behaviour),
            other.damageType().or(this::damageType),
            // A layer's affix list and tuning map each win whole, and an
            // empty one inherits what lies beneath.
            other.affixes().isEmpty() ? affixes : other.affixes(),
            other.affixTuning().isEmpty() ? affixTuning : other.affixTuning(),
            other.scaleAnimation().or(this::scaleAnimation),
            other.conditions().or(this::conditions),
            other.stylePage().or(this::stylePage));
    }

    /**
     * A null behaviour, or one that reports itself empty, is stored as unset so it does not block
     * inheritance.
     */
    public AttackOverride withBehaviour(AttackBehaviour value) {
        return new AttackOverride(damageMultiplier, angle, upswing, rangeMultiplier, movementSpeedMultiplier, hitbox, animation, swingSound, rarity, costOverride, disabled, attributes, ignoreAffinity, cooldownScale, hastensNext, drag,
            value == null || value.isEmpty() ? Optional.<AttackBehaviour>empty() : Optional.of(value),
            damageType, affixes, affixTuning, scaleAnimation, conditions, stylePage);
    }

    /** The behaviour, or {@link AttackBehaviour#NONE} when unset. */
    public AttackBehaviour behaviourOrDefault() {
        // Callers get a usable behaviour without checking presence.
        return behaviour.orElse(AttackBehaviour.NONE);
    }

    /** These affixes (with their tuning) in place of the inherited list. */
    public AttackOverride withAffixes(List<String> ids, Map<String, AffixTuning> tuning) {
        // Null ids or tuning become empty collections, which overriddenBy treats as inheriting the
        // lower layer's affixes or tuning.
        return new AttackOverride(damageMultiplier, angle, upswing, rangeMultiplier, movementSpeedMultiplier, hitbox, animation, swingSound, rarity, costOverride, disabled, attributes, ignoreAffinity, cooldownScale, hastensNext, drag, behaviour, damageType, ids == null ? List.of() : List.copyOf(ids),
            tuning == null ? Map.of() : Map.copyOf(tuning), scaleAnimation, conditions, stylePage);
    }

    /** This attribute map in place of the inherited one (empty inherits again). */
    public AttackOverride withAttributes(Map<String, AttackAttribute> value) {
        // A null or empty map leaves attributes to merge from the layers below under overriddenBy.
        return new AttackOverride(damageMultiplier, angle, upswing, rangeMultiplier, movementSpeedMultiplier, hitbox, animation, swingSound, rarity, costOverride, disabled, value == null ? Map.of() : Map.copyOf(value), ignoreAffinity, cooldownScale, hastensNext, drag, behaviour, damageType, affixes, affixTuning, scaleAnimation, conditions, stylePage);
    }

    /** This layer's affinity-ignore flag, winning over what the layers below set. */
    public AttackOverride withIgnoreAffinity(boolean value) {
        // Always present, so even false overrides a lower layer's true under overriddenBy.
        return new AttackOverride(damageMultiplier, angle, upswing, rangeMultiplier, movementSpeedMultiplier, hitbox, animation, swingSound, rarity, costOverride, disabled, attributes, Optional.of(value), cooldownScale, hastensNext, drag, behaviour, damageType, affixes, affixTuning, scaleAnimation, conditions, stylePage);
    }

    public AttackOverride withDamageMultiplier(double value) {
        // A primitive value is always present, so this layer's multiplier wins under overriddenBy.
        return new AttackOverride(Optional.of(value), angle, upswing, rangeMultiplier,
            movementSpeedMultiplier, hitbox, animation, swingSound, rarity, costOverride, disabled,
            attributes, ignoreAffinity, cooldownScale, hastensNext, drag, behaviour, damageType, affixes, affixTuning, scaleAnimation, conditions, stylePage);
    }

    /** This layer's hitbox, winning over whatever the layers below chose. */
    public AttackOverride withHitbox(String value) {
        // A null hitbox is stored as unset and the lower layer's shows through.
        return new AttackOverride(damageMultiplier, angle, upswing, rangeMultiplier,
            movementSpeedMultiplier, Optional.ofNullable(value), animation, swingSound, rarity, costOverride, disabled,
            attributes, ignoreAffinity, cooldownScale, hastensNext, drag, behaviour, damageType, affixes, affixTuning, scaleAnimation, conditions, stylePage);
    }

    /** Any registry id, or {@link #SILENT_SOUND}. */
    public AttackOverride withSwingSound(String value) {
        // A null id is stored as unset and inherits; SILENT_SOUND is a present value, so it
        // overrides a lower layer's sound with silence.
        return new AttackOverride(damageMultiplier, angle, upswing, rangeMultiplier,
            movementSpeedMultiplier, hitbox, animation, Optional.ofNullable(value), rarity, costOverride, disabled,
            attributes, ignoreAffinity, cooldownScale, hastensNext, drag, behaviour, damageType, affixes, affixTuning, scaleAnimation, conditions, stylePage);
    }

    /**
     * This layer's damage type, winning over the inherited one. Null or empty
     * clears it.
     */
    public AttackOverride withDamageType(String value) {
        // An empty string counts as no damage type, so it inherits rather than overriding with "".
        return new AttackOverride(damageMultiplier, angle, upswing, rangeMultiplier,
            movementSpeedMultiplier, hitbox, animation, swingSound, rarity, costOverride, disabled,
            attributes, ignoreAffinity, cooldownScale, hastensNext, drag, behaviour,
            value == null || value.isEmpty() ? Optional.<String>empty() : Optional.of(value), affixes, affixTuning, scaleAnimation, conditions, stylePage);
    }

    public AttackOverride withAngle(double value) {
        // Always present, so this angle wins under overriddenBy.
        return new AttackOverride(damageMultiplier, Optional.of(value), upswing, rangeMultiplier,
            movementSpeedMultiplier, hitbox, animation, swingSound, rarity, costOverride, disabled,
            attributes, ignoreAffinity, cooldownScale, hastensNext, drag, behaviour, damageType, affixes, affixTuning, scaleAnimation, conditions, stylePage);
    }

    public AttackOverride withUpswing(double value) {
        // Always present, so this upswing wins under overriddenBy.
        return new AttackOverride(damageMultiplier, angle, Optional.of(value), rangeMultiplier,
            movementSpeedMultiplier, hitbox, animation, swingSound, rarity, costOverride, disabled,
            attributes, ignoreAffinity, cooldownScale, hastensNext, drag, behaviour, damageType, affixes, affixTuning, scaleAnimation, conditions, stylePage);
    }

    public AttackOverride withRangeMultiplier(float value) {
        // Always present; mergedWith compounds or adds it with the other layer's range multiplier.
        return new AttackOverride(damageMultiplier, angle, upswing, Optional.of(value),
            movementSpeedMultiplier, hitbox, animation, swingSound, rarity, costOverride, disabled,
            attributes, ignoreAffinity, cooldownScale, hastensNext, drag, behaviour, damageType, affixes, affixTuning, scaleAnimation, conditions, stylePage);
    }

    public AttackOverride withMovementSpeedMultiplier(float value) {
        // Always present; mergedWith compounds or adds it with the other layer's movement-speed
        // multiplier.
        return new AttackOverride(damageMultiplier, angle, upswing, rangeMultiplier,
            Optional.of(value), hitbox, animation, swingSound, rarity, costOverride, disabled,
            attributes, ignoreAffinity, cooldownScale, hastensNext, drag, behaviour, damageType, affixes, affixTuning, scaleAnimation, conditions, stylePage);
    }

    /** This layer's cooldown scale, winning over what the layers below carry. */
    public AttackOverride withCooldownScale(AttackAttribute value) {
        // A null value unsets the scale so the lower layer's shows through.
        return new AttackOverride(damageMultiplier, angle, upswing, rangeMultiplier,
            movementSpeedMultiplier, hitbox, animation, swingSound, rarity, costOverride, disabled,
            attributes, ignoreAffinity, java.util.Optional.ofNullable(value), hastensNext, drag, behaviour, damageType, affixes, affixTuning, scaleAnimation, conditions, stylePage);
    }

    /** This layer's cost, winning over the inherited one; null leaves it unset. */
    public AttackOverride withCostOverride(Double value) {
        // A present 0.0 still overrides; signature marks it with "c" so it stays distinct from
        // unset.
        return new AttackOverride(damageMultiplier, angle, upswing, rangeMultiplier,
            movementSpeedMultiplier, hitbox, animation, swingSound, rarity,
            java.util.Optional.ofNullable(value), disabled,
            attributes, ignoreAffinity, cooldownScale, hastensNext, drag, behaviour, damageType, affixes, affixTuning, scaleAnimation, conditions, stylePage);
    }

    public AttackOverride withHastensNext(AttackAttribute value) {
        // A null value unsets hastens-next so the lower layer's shows through.
        return new AttackOverride(damageMultiplier, angle, upswing, rangeMultiplier,
            movementSpeedMultiplier, hitbox, animation, swingSound, rarity, costOverride, disabled,
            attributes, ignoreAffinity, cooldownScale, java.util.Optional.ofNullable(value), drag, behaviour, damageType, affixes, affixTuning, scaleAnimation, conditions, stylePage);
    }

    public AttackOverride withDrag(AttackDrag value) {
        // Uses Optional.of, so a null drag throws NullPointerException rather than clearing the
        // field.
        return new AttackOverride(damageMultiplier, angle, upswing, rangeMultiplier,
            movementSpeedMultiplier, hitbox, animation, swingSound, rarity, costOverride, disabled,
            attributes, ignoreAffinity, cooldownScale, hastensNext, java.util.Optional.of(value), behaviour, damageType, affixes, affixTuning, scaleAnimation, conditions, stylePage);
    }

    public AttackOverride withScaleAnimation(Optional<Boolean> value) {
        // The Optional is passed through; a null one becomes empty in the compact constructor.
        return new AttackOverride(damageMultiplier, angle, upswing, rangeMultiplier,
            movementSpeedMultiplier, hitbox, animation, swingSound, rarity, costOverride, disabled,
            attributes, ignoreAffinity, cooldownScale, hastensNext, drag, behaviour, damageType, affixes, affixTuning, value, conditions, stylePage);
    }

    /** The hit's conditions in place of the inherited set. */
    public AttackOverride withConditions(Optional<List<String>> value) {
        // A present empty list overrides inherited conditions with none; Optional.empty inherits
        // them.
        return new AttackOverride(damageMultiplier, angle, upswing, rangeMultiplier,
            movementSpeedMultiplier, hitbox, animation, swingSound, rarity, costOverride, disabled,
            attributes, ignoreAffinity, cooldownScale, hastensNext, drag, behaviour, damageType, affixes, affixTuning, scaleAnimation, value, stylePage);
    }

    /** This layer's style-page flag, winning over what the layers below carry. */
    public AttackOverride withStylePage(Optional<Boolean> value) {
        // A null Optional becomes empty in the compact constructor and so inherits.
        return new AttackOverride(damageMultiplier, angle, upswing, rangeMultiplier,
            movementSpeedMultiplier, hitbox, animation, swingSound, rarity, costOverride, disabled,
            attributes, ignoreAffinity, cooldownScale, hastensNext, drag, behaviour, damageType, affixes, affixTuning, scaleAnimation, conditions, value);
    }

    /** The engine-facing conditions: empty when unset, else the parsed array. */
    public Optional<WeaponAttributes.Condition[]> parsedConditions() {
        // Parses on each call, so unknown names are dropped and warned about every time this runs.
        return conditions.map(AttackOverride::conditionsOf);
    }

    /** Whether this attack's animation scales; false when unset. */
    public boolean scalesAnimation() {
        // Unset reads as false.
        return scaleAnimation.orElse(false);
    }

    public AttackDrag dragOrDefault() {
        // An unset drag reads as AttackDrag.NONE.
        return drag.orElse(AttackDrag.NONE);
    }

    public boolean isDisabled() {
        // Unset reads as enabled.
        return disabled.orElse(false);
    }

    /**
     * This override minus every encoded value that merely repeats
     * {@code reference}; itself when either side cannot be encoded.
     */
    public AttackOverride withoutMatching(AttackOverride reference) {
        // Works on the JSON encoding, so any field CODEC writes is compared by its encoded value.
        // For example, this {angle:90, hitbox:"X"} against a reference {angle:90} leaves
        // {hitbox:"X"}.
        JsonObject mine = encoded(this);
        JsonObject theirs = encoded(reference);
        if (mine == null || theirs == null) {
            return this;
        }
        // Iterates over a copy of the keys because removing from the live key set while iterating
        // it would throw ConcurrentModificationException.
        for (String key : List.copyOf(mine.keySet())) {
            // JsonElement.equals compares whole values, so a map key such as attributes is dropped
            // only when the entire map matches.
            if (mine.get(key).equals(theirs.get(key))) {
                mine.remove(key);
            }
        }
        // If the trimmed JSON fails to decode, the untrimmed override is returned.
        return CODEC.parse(JsonOps.INSTANCE, mine).result().orElse(this);
    }

    /** Separator between a key's own value and the reference value in diff lines. */
    private static final String DIFF_ARROW = " → ";

    /**
     * Stands in for the reference value when the reference lacks the key or cannot be encoded.
     */
    private static final String DIFF_NONE = "-";

    /**
     * Lists only keys this override encodes, as "key mine → theirs". Keys set only in the
     * reference are not reported. For example, angle 120 against 90 gives "angle 120.0 → 90.0".
     */
    public List<String> differencesFrom(AttackOverride reference) {
        JsonObject mine = encoded(this);
        JsonObject theirs = encoded(reference);
        List<String> lines = new ArrayList<>();
        // An override that fails to encode reports no differences.
        if (mine == null) {
            return lines;
        }
        for (String key : mine.keySet()) {
            JsonElement other = theirs == null ? null : theirs.get(key);
            if (!mine.get(key).equals(other)) {
                lines.add(key + " " + mine.get(key) + DIFF_ARROW + (other == null ? DIFF_NONE : other.toString()));
            }
        }
        return lines;
    }

    /**
     * Blank means the encoding has no keys, or encoding failed, so it depends on CODEC leaving
     * unset fields out.
     */
    public boolean isBlank() {
        JsonObject json = encoded(this);
        return json == null || json.size() == 0;
    }

    /**
     * Returns null for a null override, a failed encoding or a non-object result; each caller
     * handles that null.
     */
    private static JsonObject encoded(AttackOverride override) {
        return override == null ? null : CODEC.encodeStart(JsonOps.INSTANCE, override)
            .result().filter(JsonElement::isJsonObject).map(JsonElement::getAsJsonObject).orElse(null);
    }

    /**
     * Carrier for SHAPE_CODEC. CODEC's getter builds it from the record, and the decode lambda
     * spreads it back into the canonical constructor.
     */
    private record Shape(
        Optional<Double> damageMultiplier,
        Optional<Double> angle,
        Optional<Double> upswing,
        Optional<Float> rangeMultiplier,
        Optional<Float> movementSpeedMultiplier,
        Optional<String> hitbox,
        Optional<String> animation) {
    }

    /**
     * Carrier for META_CODEC, including stylePage and the non-Optional collections.
     */
    private record Meta(
        Optional<String> swingSound,
        Optional<String> rarity,
        Optional<Double> costOverride,
        Optional<Boolean> disabled,
        Map<String, AttackAttribute> attributes,
        Optional<Boolean> ignoreAffinity,
        Optional<String> damageType,
        List<String> affixes,
        Map<String, AffixTuning> affixTuning,
        Optional<Boolean> stylePage) {
    }

    /**
     * Carrier for TIMING_CODEC, built and spread the same way as Shape.
     */
    private record Timing(
        Optional<AttackAttribute> cooldownScale,
        Optional<AttackAttribute> hastensNext,
        Optional<AttackDrag> drag,
        Optional<Boolean> scaleAnimation) {
    }
}
