package net.jalvoto.combat_styles.equipment;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_1839;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * How equipment channels a held use - its activation {@link UseKind mode}, hold and
 * threshold timing, channel window, pose and animations.
 */
public record UseSpec(UseKind kind, int holdTicks, int thresholdTicks, int channelStart, int channelTicks,
                      class_1839 pose, Optional<String> channelAnimation, Optional<String> releaseAnimation,
                      EffectCooldown cooldown) {

    public static final class_1839 DEFAULT_POSE = class_1839.field_8953;
    /**
     * Writes the lowercase enum name. Reads go through poseByName, so any case is accepted and an
     * unknown name decodes to DEFAULT_POSE instead of failing.
     */
    public static final Codec<class_1839> POSE_CODEC =
            Codec.STRING.xmap(UseSpec::poseByName, pose -> pose.name().toLowerCase(java.util.Locale.ROOT));

    /** {@link #holdTicks} for a use with no hold. */
    public static final int NO_HOLD = 0;
    /**
     * holdTicks value for a hold with no end. The constructor folds every negative holdTicks into
     * this value.
     */
    public static final int INFINITE = -1;
    /**
     * What duration() reports for an infinite hold.
     */
    public static final int OPEN_ENDED = 72000;
    /** Start tick meaning "the channel runs for its whole hold". */
    public static final int NO_CHANNEL = 0;
    /** Release-action {@link #thresholdTicks} meaning "no wind-up required". */
    public static final int NO_THRESHOLD = 0;
    /** Press-action {@link #channelStart} meaning "the action fires on the use tick". */
    public static final int IMMEDIATE = 0;
    /** A channel window run without saying how long. */
    public static final int DEFAULT_CHANNEL_TICKS = 10;

    /**
     * A plain press with no pose, animation or cooldown. STREAM_CODEC also decodes to this when
     * the codec rejects a payload.
     */
    public static final UseSpec NONE = new UseSpec(
            UseKind.PRESS, NO_HOLD, NO_THRESHOLD, NO_CHANNEL, NO_CHANNEL,
            DEFAULT_POSE, Optional.empty(), Optional.empty(), EffectCooldown.NONE);

    /**
     * Every field is optional, and an absent field takes the listed default. The constructor still
     * normalizes the decoded values afterwards.
     */
    public static final Codec<UseSpec> CODEC = Customs.wrap(UseSpec.class, RecordCodecBuilder.create(instance -> instance.group(
            UseKind.CODEC.optionalFieldOf("mode", UseKind.PRESS).forGetter(UseSpec::kind),
            Codec.INT.optionalFieldOf("hold_ticks", NO_HOLD).forGetter(UseSpec::holdTicks),
            Codec.INT.optionalFieldOf("threshold_ticks", NO_THRESHOLD).forGetter(UseSpec::thresholdTicks),
            Codec.INT.optionalFieldOf("channel_start", NO_CHANNEL).forGetter(UseSpec::channelStart),
            Codec.INT.optionalFieldOf("channel_ticks", NO_CHANNEL).forGetter(UseSpec::channelTicks),
            POSE_CODEC.optionalFieldOf("pose", DEFAULT_POSE).forGetter(UseSpec::pose),
            Codec.STRING.optionalFieldOf("channel_animation").forGetter(UseSpec::channelAnimation),
            Codec.STRING.optionalFieldOf("release_animation").forGetter(UseSpec::releaseAnimation),
            EffectCooldown.CODEC.optionalFieldOf("cooldown", EffectCooldown.NONE).forGetter(UseSpec::cooldown)
    ).apply(instance, UseSpec::new)));

    /**
     * Sent as a JSON string, so the network form follows CODEC exactly. A payload the codec
     * rejects decodes to NONE; a spec that fails to encode is written as an empty string.
     */
    public static final class_9139<ByteBuf, UseSpec> STREAM_CODEC = class_9135.field_48554
            .method_56432(raw -> CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(raw)).result().orElse(NONE),
                    spec -> CODEC.encodeStart(JsonOps.INSTANCE, spec).result()
                            .map(JsonElement::toString).orElse(""));

    /**
     * Null kind, pose or cooldown fall back to their defaults, so the accessors never return null
     * for them.
     */
    public UseSpec {
        kind = kind == null ? UseKind.PRESS : kind;
        pose = pose == null ? DEFAULT_POSE : pose;
        cooldown = cooldown == null ? EffectCooldown.NONE : cooldown;
        // A press never holds, so its timing is zeroed whatever the data said. For example, mode
        // press with hold_ticks 40 still has holdTicks 0.
        if (kind == UseKind.PRESS) {
            holdTicks = NO_HOLD;
            thresholdTicks = NO_THRESHOLD;
            channelStart = NO_CHANNEL;
            channelTicks = NO_CHANNEL;
        } else {
            // -1 is the only legal sub-zero value, "infinite"
            holdTicks = holdTicks < 0 ? INFINITE : holdTicks;
            // Negative values clamp to 0. For example, channel_start -5 becomes 0.
            thresholdTicks = Math.max(NO_THRESHOLD, thresholdTicks);
            channelStart = Math.max(NO_CHANNEL, channelStart);
            // Only CHANNEL keeps a window, and it is at least one tick long: channel_ticks 0
            // becomes 1. Every other held kind gets 0.
            channelTicks = kind == UseKind.CHANNEL ? Math.max(1, channelTicks) : NO_CHANNEL;
        }
    }

    /** True when the spec adds nothing beyond a plain press action. */
    public boolean isEmpty() {
        // Timing fields are not checked here because the constructor already zeroes them for
        // PRESS.
        return kind == UseKind.PRESS && pose == DEFAULT_POSE && channelAnimation.isEmpty()
                && releaseAnimation.isEmpty() && cooldown.isEmpty();
    }

    public boolean channels() {
        return kind.holds();
    }

    public boolean infinite() {
        return holdTicks == INFINITE;
    }

    public boolean repeats() {
        return kind.repeats();
    }

    public boolean emits(UsePhase phase) {
        return kind.emits(phase);
    }

    public UsePhase completion() {
        return kind.completion();
    }

    /** Hold length in ticks: {@link #OPEN_ENDED} for infinite holds, 0 for uses that don't channel. */
    public int duration() {
        // Non-holding kinds report 0 even when holdTicks is set.
        if (!channels()) {
            return 0;
        }
        return infinite() ? OPEN_ENDED : holdTicks;
    }

    /** Wind-up required before a release-action counts; 0 means press-equivalent. */
    public int required() {
        // The threshold only counts for kinds that complete on release. Other kinds report 0 even
        // when thresholdTicks is set.
        return kind.completesOnRelease() ? thresholdTicks : 0;
    }

    /** Has the channel opened by {@code elapsed} ticks of being held? */
    public boolean started(int elapsed) {
        // With channelStart 0 the channel is open from tick 0. With channelStart 5 it opens once
        // elapsed reaches 5.
        return elapsed >= channelStart;
    }

    /** Resolves a pose by its enum name, case-insensitive.
     *  Unknown or blank names fall back to {@link #DEFAULT_POSE}. */
    public static class_1839 poseByName(String name) {
        if (name == null || name.isBlank()) {
            return DEFAULT_POSE;
        }
        // Locale.ROOT keeps the uppercase form independent of the default locale, which could
        // otherwise change letters such as 'i'.
        String wanted = name.trim().toUpperCase(java.util.Locale.ROOT);
        for (class_1839 option : class_1839.values()) {
            if (option.name().equals(wanted)) {
                return option;
            }
        }
        return DEFAULT_POSE;
    }

    /** The pose to present as the use animation; an unset or empty pose reads as DEFAULT_POSE. */
    public class_1839 useAnimation() {
        return (pose == null || pose == class_1839.field_8952) ? DEFAULT_POSE : pose;
    }
}
