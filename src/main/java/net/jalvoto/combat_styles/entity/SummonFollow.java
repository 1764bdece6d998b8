package net.jalvoto.combat_styles.entity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.jalvoto.combat_styles.config.SummonTuning;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * How a summon follows its master: the distance at which it starts following, the
 * distance at which it stops, and the distance beyond which it teleports.
 *
 * <p>Every field is optional; {@link SummonTuning} supplies the default.
 */
public record SummonFollow(
        Optional<Double> startDistance,
        Optional<Double> stopDistance,
        Optional<Double> teleportDistance
) {
    /**
     * All fields are empty, so every distance falls back to SummonTuning and isDefault is true.
     */
    public static final SummonFollow DEFAULTS = new SummonFollow(Optional.empty(), Optional.empty(), Optional.empty());

    public static final Codec<SummonFollow> CODEC = Customs.wrap(SummonFollow.class, RecordCodecBuilder.create(instance -> instance.group(
            Codec.DOUBLE.optionalFieldOf("start_distance").forGetter(SummonFollow::startDistance),
            Codec.DOUBLE.optionalFieldOf("stop_distance").forGetter(SummonFollow::stopDistance),
            Codec.DOUBLE.optionalFieldOf("teleport_distance").forGetter(SummonFollow::teleportDistance)
    ).apply(instance, SummonFollow::new)));

    public SummonFollow {
        // Null Optionals become empty, so the accessors never check for null.
        startDistance = startDistance == null ? Optional.empty() : startDistance;
        stopDistance = stopDistance == null ? Optional.empty() : stopDistance;
        teleportDistance = teleportDistance == null ? Optional.empty() : teleportDistance;
    }

    /** Whether every range is left to the configured defaults. */
    public boolean isDefault() {
        // An explicit value equal to the configured default still makes this false.
        return startDistance.isEmpty() && stopDistance.isEmpty() && teleportDistance.isEmpty();
    }

    /** Where the summon starts following, defaulted from {@link SummonTuning}. */
    public double start() {
        // SummonTuning is read on every call, so a config change reaches every summon without its
        // own value; negative values clamp to 0.
        return Math.max(0.0, startDistance.orElse(SummonTuning.get().followStartDistance));
    }

    /** Where a following summon stops, defaulted from {@link SummonTuning}. */
    public double stop() {
        return Math.max(0.0, stopDistance.orElse(SummonTuning.get().followStopDistance));
    }

    /** Where the summon teleports to the master, defaulted from {@link SummonTuning}. */
    public double teleport() {
        return Math.max(0.0, teleportDistance.orElse(SummonTuning.get().teleportDistance));
    }

    /** Whether this follow can teleport at all. Zero or below disables it. */
    public boolean teleports() {
        // A negative distance clamps to 0, so it also turns teleporting off.
        return teleport() > 0.0;
    }
}
