package net.jalvoto.combat_styles.style;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.jalvoto.combat_styles.affix.AffixTuning;
import net.jalvoto.combat_styles.custom.Customs;

/** an extra hit riding on another attack: {@code delay_ticks} later, with control over what
 * the extra hit keeps from its parent. 'inherit' picks which parent groups carry through; the
 * override layers on top. {@code anchor} decides whose region it rides. */
public record ExtraAttack(int delayTicks, InheritGroups inherit, AttackOverride override,
                          SlashAnchor anchor, List<String> affixes, Map<String, AffixTuning> tuning) {

    /** maximum delay in ticks. */
    public static final int MAX_DELAY = 60;

    /** neutral damage ratio used when no multiplier is authored. */
    public static final double DEFAULT_RATIO = 1.0;

    /**
     * used by DEFAULT and by the codec when delay_ticks is absent.
     */
    private static final int DEFAULT_DELAY = 5;

    public static final ExtraAttack DEFAULT = new ExtraAttack(DEFAULT_DELAY, InheritGroups.ALL,
            null, SlashAnchor.WEAPON, List.of(), Map.of());

    /** delegates to {@link AttackOverride#CODEC} at use time rather than reading it during class init. */
    private static final Codec<AttackOverride> OVERRIDE_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<AttackOverride, T>> decode(DynamicOps<T> ops, T input) {
            return AttackOverride.CODEC.decode(ops, input);
        }

        @Override
        public <T> DataResult<T> encode(AttackOverride input, DynamicOps<T> ops, T prefix) {
            return AttackOverride.CODEC.encode(input, ops, prefix);
        }
    };

    /** the record codec, routed through {@code Customs.wrap}. */
    public static final Codec<ExtraAttack> CODEC = Customs
            .wrap(ExtraAttack.class,
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.INT.optionalFieldOf("delay_ticks", DEFAULT_DELAY).forGetter(ExtraAttack::delayTicks),
                    InheritGroups.CODEC.optionalFieldOf("inherit", InheritGroups.ALL).forGetter(ExtraAttack::inherit),
                    OVERRIDE_CODEC.optionalFieldOf("override").forGetter(
                            e -> Optional.ofNullable(e.override())),
                    SlashAnchor.CODEC.optionalFieldOf("anchor", SlashAnchor.WEAPON)
                            .forGetter(ExtraAttack::anchor),
                    Codec.STRING.listOf().optionalFieldOf("affixes", List.of())
                            .forGetter(ExtraAttack::affixes),
                    AffixTuning.MAP_CODEC
                            .optionalFieldOf("tuning", Map.of())
                            .forGetter(ExtraAttack::tuning)
            ).apply(instance, (delay, in, ov, anc, aff, tun)
                    -> new ExtraAttack(delay, in, ov.orElse(null), anc, aff, tun))));

    /** null-safe defaults for anchor, affixes and tuning. */
    public ExtraAttack {
        // inherit and delayTicks are left as given; null inherit is handled by inheritOrAll, and
        // the delay is not bounded by MAX_DELAY here.
        anchor = anchor == null ? SlashAnchor.WEAPON : anchor;
        // the copies are unmodifiable, and a null element throws.
        affixes = affixes == null ? List.of() : List.copyOf(affixes);
        tuning = tuning == null ? Map.of() : Map.copyOf(tuning);
    }

    /** the stored override, or empty when none was authored. */
    public AttackOverride overrideOrEmpty() {
        return override == null ? AttackOverride.EMPTY : override;
    }

    public ExtraAttack withDelay(int delay) {
        // the delay is stored as given, without bounding.
        return new ExtraAttack(delay, inherit, override, anchor, affixes, tuning);
    }

    /** installs the authored override. */
    public ExtraAttack withOverride(AttackOverride value) {
        return new ExtraAttack(delayTicks, inherit, value, anchor, affixes, tuning);
    }

    public ExtraAttack withInherit(InheritGroups value) {
        // a null set becomes ALL.
        return new ExtraAttack(delayTicks, value == null ? InheritGroups.ALL : value, override, anchor, affixes, tuning);
    }

    /** flips one group's bit in this extra's own 'inherit' set. */
    public ExtraAttack toggleInherit(String group) {
        return withInherit(inheritOrAll().toggle(group));
    }

    public ExtraAttack withAnchor(SlashAnchor value) {
        return new ExtraAttack(delayTicks, inherit, override, value == null ? SlashAnchor.WEAPON : value, affixes, tuning);
    }

    public ExtraAttack withAffixes(List<String> value) {
        return new ExtraAttack(delayTicks, inherit, override, anchor, value, tuning);
    }

    /** this extra's own hitboxes, or empty when it doesn't reshape. */
    public HitboxSet boxes() {
        return overrideOrEmpty().behaviourOrDefault().boxesOrNone();
    }

    /** installs or clears this hit's own hitboxes inside its override. */
    public ExtraAttack withBoxes(HitboxSet value) {
        AttackOverride base = overrideOrEmpty();
        AttackBehaviour behaviour = base.behaviourOrDefault();
        // only the hitbox set changes; a null or empty value clears it and every other behaviour
        // field carries over.
        AttackBehaviour updated = new AttackBehaviour(
                behaviour.motion(), behaviour.hitboxOffset(), behaviour.slashes(),
                behaviour.extras(), behaviour.placement(),
                value == null || value.isEmpty() ? Optional.empty() : Optional.of(value));
        // the override is materialised even when none was authored, so an extra with no override
        // gains EMPTY plus the new behaviour.
        return new ExtraAttack(delayTicks, inherit, base.withBehaviour(updated), anchor, affixes, tuning);
    }

    public ExtraAttack withTuning(Map<String, AffixTuning> value) {
        return new ExtraAttack(delayTicks, inherit, override, anchor, affixes, value);
    }

    /** this extra's inherit set with null safety. */
    public InheritGroups inheritOrAll() {
        return inherit == null ? InheritGroups.ALL : inherit;
    }

    /** the authored override, or empty. */
    public AttackOverride asOverride() {
        return overrideOrEmpty();
    }

    /** rebuilds from the edited override, keeping timing, inherit set, anchor, affixes and tuning. */
    public ExtraAttack fromOverride(AttackOverride applied) {
        return applied == null ? this : new ExtraAttack(delayTicks, inherit, applied, anchor, affixes, tuning);
    }

    /** this extra's own damage ratio: the override's multiplier when authored, the neutral
     * default ({@code DEFAULT_RATIO}) otherwise. */
    public double damageRatio() {
        // with no override or no multiplier, the ratio is 1.0.
        return overrideOrEmpty().damageMultiplier().orElse(DEFAULT_RATIO);
    }

    /** this extra's own hitbox offset, when authored. */
    public Optional<HitboxOffset> hitboxOffset() {
        return overrideOrEmpty().behaviourOrDefault().hitboxOffset();
    }

    /** this extra's own referenced generic attributes, riding its override. */
    public Map<String, AttackAttribute> attributes() {
        return overrideOrEmpty().attributes();
    }

    /** the inherited groups of {@code parent} under this extra's own override, or the own
     * override alone when nothing is inherited or there is no parent. */
    public AttackOverride shapeFrom(AttackOverride parent) {
        AttackOverride own = overrideOrEmpty();
        InheritGroups inherit = inheritOrAll();
        // with no inherited group or no parent, the own override comes back as is.
        return inherit.any() && parent != null ? parent.overriddenBy(own, inherit) : own;
    }

    /** identity string built from delay, inherit set, override, anchor, affixes and tuning. */
    public String signature() {
        // a null inherit signs the same as ALL; reordering the parts changes every signature.
        return "y" + delayTicks + inheritOrAll().signature() + overrideOrEmpty().signature()
                + anchor.method_15434() + String.join(",", affixes) + tuning.hashCode();
    }
}
