package net.jalvoto.combat_styles.style;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_243;
import net.minecraft.class_3542;
import net.jalvoto.combat_styles.affix.AffixTuning;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.damage.DamageSpec;

/**
 * A multi-shape swing: an ordered list of {@link Shape}s, each with its own offset, size and
 * per-shape tuning, plus the rule that decides which of them counts when several connect.
 */
public record HitboxSet(
        Resolve resolve,
        List<Shape> shapes
) {
    /** No shapes: the swing behaves as it does without a set. */
    public static final HitboxSet NONE = new HitboxSet(Resolve.UNION, List.of());

    public static final Codec<HitboxSet> CODEC = Customs.wrap(HitboxSet.class, RecordCodecBuilder.create(instance -> instance.group(
            Resolve.CODEC.optionalFieldOf("resolve", Resolve.UNION).forGetter(HitboxSet::resolve),
            Shape.CODEC.listOf().optionalFieldOf("shapes", List.of()).forGetter(HitboxSet::shapes)
    ).apply(instance, HitboxSet::new)));

    public HitboxSet {
        // Null becomes empty and the list is copied into an immutable list, so later changes to
        // the caller's list do not reach the set.
        shapes = shapes == null ? List.of() : List.copyOf(shapes);
    }

    public boolean isEmpty() {
        return shapes.isEmpty();
    }

    /**
     * Whether the set resolves by priority rather than by union.
     */
    public boolean usesPriority() {
        return resolve == Resolve.PRIORITY;
    }

    /**
     * Whether the shapes test on different ticks, or all on a tick after the first.
     */
    public boolean staggered() {
        // One shape is staggered only if its delay is above zero; an empty set never is.
        if (shapes.size() < 2) {
            return !shapes.isEmpty() && shapes.get(0).clampedDelay() > 0;
        }
        // Any two different delays make the set staggered. For example, delays [0, 3] or [4, 4]
        // give true, and [0, 0] gives false.
        int first = shapes.get(0).clampedDelay();
        for (Shape shape : shapes) {
            if (shape.clampedDelay() != first) {
                return true;
            }
        }
        return first > 0;
    }

    /**
     * The distinct clamped {@code delay_ticks} values present in the set, lowest first.
     */
    public List<Integer> delaySteps() {
        // Uses clamped delays, so -1 counts as 0 and 70 as 60. For example, delays 5, 0, 5, 2 give
        // [0, 2, 5].
        List<Integer> steps = new ArrayList<>();
        for (Shape shape : shapes) {
            int delay = shape.clampedDelay();
            if (!steps.contains(delay)) {
                steps.add(delay);
            }
        }
        steps.sort(Integer::compare);
        return steps;
    }

    /**
     * The shapes that test on the same tick as {@code delay}, as their own set with the same resolve
     * rule, or {@link #NONE} when there are none.
     */
    public HitboxSet atDelay(int delay) {
        List<Shape> group = new ArrayList<>();
        for (Shape shape : shapes) {
            // Compares clamped delays, so pass a value as delaySteps reports it.
            if (shape.clampedDelay() == delay) {
                group.add(shape);
            }
        }
        // An empty group returns NONE, whose resolve is UNION whatever this set's rule is.
        return group.isEmpty() ? NONE : new HitboxSet(resolve, group);
    }

    /**
     * The largest {@link #reachOf} over all shapes, or zero for an empty set.
     */
    public double reach() {
        double furthest = 0.0;
        for (Shape shape : shapes) {
            furthest = Math.max(furthest, reachOf(shape));
        }
        return furthest;
    }

    /**
     * How far one shape reaches: the length of its clamped translation plus half its diagonal.
     */
    public static double reachOf(Shape shape) {
        // Rotation is ignored; only translation and size count. For example, forward 3 and up 4
        // give 5, and a 1.5 cube adds about 1.299 (half of 1.5 times the square root of 3), for
        // about 6.3.
        HitboxOffset offset = shape.offset().clamped();
        double distance = Math.sqrt(
                offset.forward() * offset.forward()
                        + offset.up() * offset.up()
                        + offset.right() * offset.right()
        );
        class_243 size = sizeOf(shape);
        return distance + size.method_1033() / 2.0;
    }

    /**
     * Where a shape's box stands, given the origin and the body's yaw. Forward / right are rotated
     * by the yaw plus the shape's own yaw offset, so they follow the player's facing.
     */
    public static class_243 centreOf(Shape shape, class_243 origin, float yaw) {
        // Uses the same forward and right mapping as HitboxGeometry.moved, but turned by the body
        // yaw plus the shape's own clamped yaw.
        HitboxOffset offset = shape.offset().clamped();
        float yawRadians = (yaw + offset.yaw()) * 0.017453292F;
        double sinYaw = Math.sin(yawRadians);
        double cosYaw = Math.cos(yawRadians);
        return origin.method_1031(
                (offset.forward() * -sinYaw) + (offset.right() * -cosYaw),
                offset.up(),
                (offset.forward() * cosYaw) + (offset.right() * -sinYaw));
    }

    public static class_243 sizeOf(Shape shape) {
        return new class_243(shape.clampedWidth(), shape.clampedHeight(), shape.clampedDepth());
    }

    /**
     * The shape's clamped yaw is added to the body's, so a turned shape follows the body's facing.
     */
    public static float yawOf(Shape shape, float bodyYaw) {
        return bodyYaw + shape.offset().clamped().yaw();
    }

    public static float pitchOf(Shape shape, float bodyPitch) {
        return bodyPitch + shape.offset().clamped().pitch();
    }

    /**
     * A stable token for this set: the resolve rule followed by each shape's signature, or empty
     * for an empty set.
     */
    public String signature() {
        if (isEmpty()) {
            return "";
        }
        // "h", then the resolve name, then each shape's signature in list order, so reordering
        // shapes changes the token.
        StringBuilder builder = new StringBuilder("h").append(resolve.method_15434());
        for (Shape shape : shapes) {
            builder.append(shape.signature());
        }
        return builder.toString();
    }

    /**
     * What the set does once more than one shape reaches for a target.
     */
    public enum Resolve implements class_3542 {
        /** Any shape connecting is a hit (the union of their boxes). */
        UNION("union"),
        /** Only the highest-priority shape to connect is a hit. */
        PRIORITY("priority");

        /**
         * Fixed in declaration order.
         */
        public static final List<Resolve> ALL = List.of(values());
        /**
         * Decodes and encodes by the name returned from method_15434, that is "union" or
         * "priority".
         */
        public static final Codec<Resolve> CODEC = class_3542.method_28140(Resolve::values);

        private final String name;

        Resolve(String name) {
            this.name = name;
        }

        @Override
        public String method_15434() {
            return name;
        }
    }

    /**
     * One hitbox: its offset, priority, size, optional damage spec, affixes with their tuning,
     * optional attack override, and the tick it starts testing.
     */
    public record Shape(
            HitboxOffset offset,
            int priority,
            Optional<DamageSpec> damageSpec,
            float width,
            float height,
            float depth,
            List<String> affixes,
            Map<String, AffixTuning> tuning,
            Optional<AttackOverride> override,
            int delayTicks
    ) {
        /** Size of each axis when none is given. */
        public static final float DEFAULT_SIZE = 1.5F;

        /** Largest size on any axis. */
        public static final float MAX_SIZE = 16.0F;

        /** Longest test delay, in ticks. */
        public static final int MAX_DELAY = 60;

        /** Delegates to {@link AttackOverride#CODEC}. */
        private static final Codec<AttackOverride> OVERRIDE_CODEC = new Codec<>() {
            @Override
            public <T> DataResult<Pair<AttackOverride, T>> decode(DynamicOps<T> ops, T input) {
                // AttackOverride.CODEC is read on each call rather than when this field is built.
                return AttackOverride.CODEC.decode(ops, input);
            }
            @Override
            public <T> DataResult<T> encode(AttackOverride value, DynamicOps<T> ops, T prefix) {
                return AttackOverride.CODEC.encode(value, ops, prefix);
            }
        };

        /**
         * Omitted fields default to priority 0, sizes of 1.5, no delay, and empty affixes, tuning
         * and override.
         */
        public static final Codec<Shape> CODEC = Customs.wrap(Shape.class, RecordCodecBuilder.create(instance -> instance.group(
                HitboxOffset.CODEC.optionalFieldOf("offset", HitboxOffset.NONE).forGetter(Shape::offset),
                Codec.INT.optionalFieldOf("priority", 0).forGetter(Shape::priority),
                DamageSpec.CODEC.optionalFieldOf("damage_spec").forGetter(Shape::damageSpec),
                Codec.FLOAT.optionalFieldOf("width", DEFAULT_SIZE).forGetter(Shape::width),
                Codec.FLOAT.optionalFieldOf("height", DEFAULT_SIZE).forGetter(Shape::height),
                Codec.FLOAT.optionalFieldOf("depth", DEFAULT_SIZE).forGetter(Shape::depth),
                Codec.STRING.listOf().optionalFieldOf("affixes", List.of()).forGetter(Shape::affixes),
                AffixTuning.MAP_CODEC.optionalFieldOf("tuning", Map.of()).forGetter(Shape::tuning),
                OVERRIDE_CODEC.optionalFieldOf("override").forGetter(Shape::override),
                Codec.INT.optionalFieldOf("delay_ticks", 0).forGetter(Shape::delayTicks)
        ).apply(instance, Shape::new)));

        /** Default-sized shape with no affixes, override or delay. */
        public Shape(HitboxOffset offset, int priority, Optional<DamageSpec> damageSpec) {
            this(offset, priority, damageSpec, DEFAULT_SIZE, DEFAULT_SIZE, DEFAULT_SIZE);
        }

        /** Sized shape with no affixes, override or delay. */
        public Shape(HitboxOffset offset, int priority, Optional<DamageSpec> damageSpec,
                     float width, float height, float depth) {
            this(offset, priority, damageSpec, width, height, depth, List.of(), Map.of(), Optional.empty());
        }

        /** No override and no delay. */
        public Shape(HitboxOffset offset, int priority, Optional<DamageSpec> damageSpec,
                     float width, float height, float depth,
                     List<String> affixes, Map<String, AffixTuning> tuning) {
            this(offset, priority, damageSpec, width, height, depth, affixes, tuning, Optional.empty());
        }

        /** No delay: the shape tests on the tick the swing starts. */
        public Shape(HitboxOffset offset, int priority, Optional<DamageSpec> damageSpec,
                     float width, float height, float depth,
                     List<String> affixes, Map<String, AffixTuning> tuning,
                     Optional<AttackOverride> override) {
            // All shorter constructors end here with a delay of 0, so their shapes test on the
            // swing's first tick.
            this(offset, priority, damageSpec, width, height, depth, affixes, tuning, override, 0);
        }

        public Shape {
            // A null offset becomes NONE. Affixes and tuning are copied into immutable
            // collections, so later changes by the caller do not reach the shape.
            offset = offset == null ? HitboxOffset.NONE : offset;
            affixes = affixes == null ? List.of() : List.copyOf(affixes);
            tuning = tuning == null ? Map.of() : Map.copyOf(tuning);
        }

        /**
         * The tick this shape starts testing, clamped to between zero and {@link #MAX_DELAY}.
         */
        public int clampedDelay() {
            // Negative delays become 0 and anything over 60 becomes 60.
            return Math.clamp(delayTicks, 0, MAX_DELAY);
        }

        /** Copy with replaced affixes and tuning. {@code damageSpec} carries through unchanged. */
        public Shape withAffixes(List<String> chosen, Map<String, AffixTuning> tuned) {
            return new Shape(offset, priority, damageSpec, width, height, depth, chosen, tuned, override, delayTicks);
        }

        /** Copy with {@link #override} replaced. */
        public Shape withOverride(Optional<AttackOverride> value) {
            return new Shape(offset, priority, damageSpec, width, height, depth, affixes, tuning, value, delayTicks);
        }

        /** Copy with {@link #offset} replaced. */
        public Shape withOffset(HitboxOffset value) {
            return new Shape(value, priority, damageSpec, width, height, depth, affixes, tuning, override, delayTicks);
        }

        /** Copy with every size axis replaced. */
        public Shape withSize(float newWidth, float newHeight, float newDepth) {
            return new Shape(offset, priority, damageSpec, newWidth, newHeight, newDepth, affixes, tuning, override, delayTicks);
        }

        /** Copy with {@link #priority} replaced. */
        public Shape withPriority(int value) {
            return new Shape(offset, value, damageSpec, width, height, depth, affixes, tuning, override, delayTicks);
        }

        /**
         * Copy with {@link #delayTicks} replaced. The value is not clamped here; {@link #clampedDelay()}
         * clamps on read.
         */
        public Shape withDelay(int value) {
            return new Shape(offset, priority, damageSpec, width, height, depth, affixes, tuning, override, value);
        }

        /** {@link #override} unwrapped: {@link AttackOverride#EMPTY} when nothing is authored here. */
        public AttackOverride overrideOrEmpty() {
            return override.orElse(AttackOverride.EMPTY);
        }

        /** Copy with {@link #damageSpec} replaced. */
        public Shape withDamageSpec(Optional<DamageSpec> spec) {
            return new Shape(offset, priority, spec, width, height, depth, affixes, tuning, override, delayTicks);
        }

        /** Width clamped to between 0.1 and {@link #MAX_SIZE}. */
        public float clampedWidth() {
            // Zero or negative sizes become 0.1, so a box is never flat.
            return Math.clamp(width, 0.1F, MAX_SIZE);
        }

        public float clampedHeight() {
            return Math.clamp(height, 0.1F, MAX_SIZE);
        }

        public float clampedDepth() {
            return Math.clamp(depth, 0.1F, MAX_SIZE);
        }

        /**
         * Whether the shape carries anything beyond its geometry: a damage spec, affixes or an override.
         */
        public boolean tunes() {
            // A tuning map on its own does not count; only a spec, affixes or an override do.
            return damageSpec.isPresent() || !affixes.isEmpty() || override.isPresent();
        }

        /** Stable token for the signature -- see {@link HitboxSet#signature}.
         *  Also folds the override's signature so two shapes that differ only by override
         *  differ in signature. */
        public String signature() {
            // The damage spec adds only its presence, and tuning adds only its hashCode. The delay
            // is added raw, so 70 and 60 give different tokens though both test at tick 60.
            return "s" + offset.signature()
                    + priority
                    + (damageSpec.isPresent() ? "d" : "")
                    + String.join(",", affixes)
                    + tuning.hashCode()
                    + override.map(AttackOverride::signature).orElse("")
                    + (delayTicks == 0 ? "" : "t" + delayTicks);
        }
    }
}
