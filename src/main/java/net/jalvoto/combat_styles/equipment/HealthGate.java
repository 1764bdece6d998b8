package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.class_1309;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * Health gate for a style.
 *
 * <p>Four optional thresholds, split by which entity they read. Each is a ratio of that
 * entity's current health to its max, as a float in {@code 0.0}–{@code 1.0}. Absent means
 * no bound.</p>
 *
 * <p>Thresholds are exclusive of their own value: {@code above} needs the ratio strictly
 * greater, {@code below} strictly less. {@code above} and {@code below} both present make a
 * band, which can be empty and then blocks the style entirely.</p>
 *
 * <p>The {@code self_*} pair reads the context's player. The {@code target_*} pair reads the
 * target of the current check, and is rejected outright when it is absent rather than treated
 * as "any".</p>
 */
public record HealthGate(Optional<Float> selfAbove, Optional<Float> selfBelow,
                         Optional<Float> targetAbove, Optional<Float> targetBelow) {

    /**
     * Shared no-bound instance; isEmpty is true for it, so rejects returns null without reading
     * the player or target.
     */
    public static final HealthGate ANY = new HealthGate(Optional.empty(), Optional.empty(),
            Optional.empty(), Optional.empty());

    public static final Codec<HealthGate> CODEC = Customs.wrap(HealthGate.class, RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.optionalFieldOf("self_above").forGetter(HealthGate::selfAbove),
            Codec.FLOAT.optionalFieldOf("self_below").forGetter(HealthGate::selfBelow),
            Codec.FLOAT.optionalFieldOf("target_above").forGetter(HealthGate::targetAbove),
            Codec.FLOAT.optionalFieldOf("target_below").forGetter(HealthGate::targetBelow)
    ).apply(i, HealthGate::new)));

    public boolean isEmpty() {
        return this.selfAbove.isEmpty() && this.selfBelow.isEmpty()
                && this.targetAbove.isEmpty() && this.targetBelow.isEmpty();
    }

    public boolean needsTarget() {
        return this.targetAbove.isPresent() || this.targetBelow.isPresent();
    }

    /** @return the reason fragment, or {@code null} when the style is unaffected */
    public String rejects(final EquipmentContext context) {
        // An empty gate never reads the player or the target.
        if (this.isEmpty()) return null;
        // Self bounds are checked first, so a style failing both pairs reports the self reason.
        String self = this.rejectsSelf(context.player());
        if (self != null) return self;
        // Only target bounds need a target; a gate with only self bounds passes checks that have
        // no target.
        if (!this.needsTarget()) return null;

        class_1309 target = context.target();
        // A missing target fails a target bound rather than passing it.
        if (target == null) return "health.target (this attack has no target)";

        float ratio = ratioOf(target);
        // Bounds are strict: with target_above 0.5, a target at exactly half health is rejected.
        if (this.targetAbove.isPresent() && ratio <= this.targetAbove.get()) {
            return "health.target_above";
        }
        if (this.targetBelow.isPresent() && ratio >= this.targetBelow.get()) {
            return "health.target_below";
        }
        return null;
    }

    /**
     * Reads only the {@code self_*} pair against one entity, without a target in play.
     *
     * @param entity whose health is read
     * @return the reason fragment, or {@code null} when unaffected
     */
    public String rejectsSelf(final class_1309 entity) {
        if (this.selfAbove.isEmpty() && this.selfBelow.isEmpty()) return null;

        float ratio = ratioOf(entity);
        if (this.selfAbove.isPresent() && ratio <= this.selfAbove.get()) {
            return "health.self_above";
        }
        if (this.selfBelow.isPresent() && ratio >= this.selfBelow.get()) {
            return "health.self_below";
        }
        return null;
    }

    private static float ratioOf(final class_1309 entity) {
        // A null entity or a method_6063 of zero or less reads as ratio 1.0, which also avoids
        // dividing by zero. It passes any above bound under 1.0 and fails any below bound of 1.0
        // or less.
        if (entity == null || entity.method_6063() <= 0.0F) return 1.0F;
        return entity.method_6032() / entity.method_6063();
    }
}
