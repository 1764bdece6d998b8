/*
 * Holds the optional extras an attack layers on its base: a motion, hitbox offset, placement,
 * hitbox set and trail, plus ordered slash and extra-attack lists. Every codec field is optional,
 * and the compact constructor turns null lists into empty unmodifiable copies, so list fields are
 * never null. Callers read single values through the *OrNone accessors, which fall back to each
 * type's NONE. mergedWith layers one behaviour over another, and signature flattens the contents
 * into a string.
 */
package net.jalvoto.combat_styles.style;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * The behaviour an attack adds: motion, hitbox offset, slashes, extra attacks, placement, hitboxes
 * and trail.
 */
public record AttackBehaviour(Optional<AffixEffects.Motion> motion, Optional<HitboxOffset> hitboxOffset,
                              List<SlashPlacement> slashes, List<ExtraAttack> extras,
                              Optional<AttackPlacement> placement, Optional<HitboxSet> boxes,
                              Optional<AttackTrail> trail) {

    /**
     * Built through the six-value constructor, so its trail is empty too.
     */
    public static final AttackBehaviour NONE = new AttackBehaviour(
            Optional.empty(), Optional.empty(), List.of(), List.of(), Optional.empty(), Optional.empty());

    /**
     * slashes and extras default to empty lists; other absent fields stay Optional.empty.
     */
    public static final Codec<AttackBehaviour> CODEC = Customs.wrap(
            AttackBehaviour.class,
            RecordCodecBuilder.create(instance -> instance.group(
                    AffixEffects.Motion.CODEC.optionalFieldOf("motion").forGetter(AttackBehaviour::motion),
                    HitboxOffset.CODEC.optionalFieldOf("hitbox_offset").forGetter(AttackBehaviour::hitboxOffset),
                    SlashPlacement.CODEC.listOf().optionalFieldOf("slashes", List.of()).forGetter(AttackBehaviour::slashes),
                    ExtraAttack.CODEC.listOf().optionalFieldOf("extras", List.of()).forGetter(AttackBehaviour::extras),
                    AttackPlacement.CODEC.optionalFieldOf("placement").forGetter(AttackBehaviour::placement),
                    HitboxSet.CODEC.optionalFieldOf("boxes").forGetter(AttackBehaviour::boxes),
                    AttackTrail.CODEC.optionalFieldOf("trail").forGetter(AttackBehaviour::trail)
            ).apply(instance, AttackBehaviour::new)));

    /**
     * The full form with no trail. The with* copies below also go through it.
     */
    public AttackBehaviour(Optional<AffixEffects.Motion> motion, Optional<HitboxOffset> hitboxOffset,
                           List<SlashPlacement> slashes, List<ExtraAttack> extras,
                           Optional<AttackPlacement> placement, Optional<HitboxSet> boxes) {
        this(motion, hitboxOffset, slashes, extras, placement, boxes, Optional.empty());
    }

    public AttackBehaviour {
        // List.copyOf gives an unmodifiable copy, so later edits to the caller's list do not reach
        // the record; it throws NullPointerException on a null element.
        slashes = slashes == null ? List.of() : List.copyOf(slashes);
        extras = extras == null ? List.of() : List.copyOf(extras);
    }

    public AttackBehaviour(Optional<AffixEffects.Motion> motion) {
        this(motion, Optional.empty(), List.of(), List.of(), Optional.empty(), Optional.empty(),
                Optional.empty());
    }

    public AttackBehaviour(Optional<AffixEffects.Motion> motion, Optional<HitboxOffset> hitboxOffset,
                           List<SlashPlacement> slashes) {
        this(motion, hitboxOffset, slashes, List.of(), Optional.empty(), Optional.empty());
    }

    public AttackBehaviour(Optional<AffixEffects.Motion> motion, Optional<HitboxOffset> hitboxOffset,
                           List<SlashPlacement> slashes, List<ExtraAttack> extras) {
        this(motion, hitboxOffset, slashes, extras, Optional.empty(), Optional.empty());
    }

    /**
     * A present but empty motion counts as empty. The trail is not checked, so a behaviour
     * carrying only a trail reports true.
     */
    public boolean isEmpty() {
        return (motion.isEmpty() || motion.get().isEmpty())
                && offsetOrNone().isEmpty() && slashes.isEmpty() && extras.isEmpty()
                && placementOrNone().isEmpty() && boxesOrNone().isEmpty();
    }

    /**
     * Falling back to NONE lets callers use the value without a presence check.
     */
    public AffixEffects.Motion motionOrNone() {
        return motion.orElse(AffixEffects.Motion.NONE);
    }

    public HitboxOffset offsetOrNone() {
        return hitboxOffset.orElse(HitboxOffset.NONE);
    }

    public AttackPlacement placementOrNone() {
        return placement.orElse(AttackPlacement.NONE);
    }

    public HitboxSet boxesOrNone() {
        return boxes.orElse(HitboxSet.NONE);
    }

    /**
     * Layers other over this. With no mode or REPLACE, other is taken whole; otherwise slashes and
     * extras accumulate, other's single values win where present, and hitboxes are combined.
     */
    public AttackBehaviour mergedWith(AttackBehaviour other, MergeMode mode) {
        if (other == null) return this;
        if (mode == null || mode == MergeMode.REPLACE) return other;
        // Lists concatenate with this behaviour's entries first, e.g. slashes [a] merged with [b]
        // give [a, b].
        List<SlashPlacement> allSlashes = new ArrayList<>(slashes);
        allSlashes.addAll(other.slashes());
        List<ExtraAttack> allExtras = new ArrayList<>(extras);
        allExtras.addAll(other.extras());
        // Optional.or takes other's value when present, else this one. For example, another
        // behaviour with no motion inherits this motion, while its placement replaces this
        // placement.
        return new AttackBehaviour(
                other.motion().or(this::motion),
                other.hitboxOffset().or(this::hitboxOffset),
                allSlashes,
                allExtras,
                other.placement().or(this::placement),
                mergedBoxes(boxesOrNone(), other.boxesOrNone()),
                other.trail().or(this::trail));
    }

    /** Combines both hitbox sets' shapes, resolved as own resolves. */
    private static Optional<HitboxSet> mergedBoxes(HitboxSet parent, HitboxSet own) {
        // An empty side contributes nothing, and two empty sets give absence rather than a present
        // empty set.
        if (parent.isEmpty()) return own.isEmpty() ? Optional.empty() : Optional.of(own);
        if (own.isEmpty()) return Optional.of(parent);
        List<HitboxSet.Shape> all = new ArrayList<>(parent.shapes());
        all.addAll(own.shapes());
        return Optional.of(new HitboxSet(own.resolve(), all));
    }

    public AttackBehaviour withHitboxOffset(HitboxOffset value) {
        // A null or empty offset is stored as absent, so offsetOrNone reads NONE. The six-value
        // constructor leaves the copy's trail empty.
        return new AttackBehaviour(motion, value == null || value.isEmpty() ? Optional.empty() : Optional.of(value),
                slashes, extras, placement, boxes);
    }

    /**
     * Null becomes an empty list in the compact constructor; the trail is not carried over.
     */
    public AttackBehaviour withSlashes(List<SlashPlacement> value) {
        return new AttackBehaviour(motion, hitboxOffset, value, extras, placement, boxes);
    }

    public AttackBehaviour withExtras(List<ExtraAttack> value) {
        return new AttackBehaviour(motion, hitboxOffset, slashes, value, placement, boxes);
    }

    public AttackBehaviour withBoxes(HitboxSet value) {
        // Null or empty boxes are stored as absent; the trail is not carried over.
        return new AttackBehaviour(motion, hitboxOffset, slashes, extras, placement,
                value == null || value.isEmpty() ? Optional.empty() : Optional.of(value));
    }

    /**
     * Writes m, then d<forward>_<upward> with t when dashing toward the target, b<distance> with t
     * when blinking behind it, and @<delay> for a positive delay. The offset, placement and box
     * signatures follow, then each slash and extra in list order, so reordering a list changes the
     * string. The trail is never included.
     */
    public String signature() {
        AffixEffects.Motion value = motionOrNone();
        StringBuilder builder = new StringBuilder();
        // An empty motion writes nothing, not even m.
        if (!value.isEmpty())
            builder.append('m')
                    .append(value.dash().map(dash -> "d" + dash.forward() + "_" + dash.upward()
                            + (dash.towardTarget() ? "t" : "")).orElse(""))
                    .append(value.blink().map(blink -> "b" + blink.distance()
                            + (blink.behindTarget() ? "t" : "")).orElse(""))
                    .append(value.delayTicks() > 0 ? "@" + value.delayTicks() : "");
        builder.append(offsetOrNone().signature());
        builder.append(placementOrNone().signature());
        builder.append(boxesOrNone().signature());
        for (SlashPlacement slash : slashes) builder.append(slash.signature());
        for (ExtraAttack hit : extras) builder.append(hit.signature());
        return builder.toString();
    }
}
