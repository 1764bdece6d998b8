/*
 * Sends a slot's active style sequence along with its attack overrides, an improvised flag and an
 * optional budget. STREAM_CODEC writes five fields in record order: the slot ordinal, the sequence
 * through StyleSequence.STREAM_CODEC, the override map, the flag, and the optional double. It
 * decodes them back into the constructor in that same order.
 */
package net.jalvoto.combat_styles.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1304;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.StyleSequence;

/**
 * The active style sequence for a slot, with its attack overrides.
 */
public record ApplySequencePayload(
        class_1304 slot,
        StyleSequence sequence,
        Map<String, AttackOverride> attackOverrides,
        boolean improvised,
        Optional<Double> budgetOverride
) implements class_8710 {

    public static final class_8710.class_9154<ApplySequencePayload> TYPE = new class_8710.class_9154<>(CombatStyles.id("apply_sequence"));

    /**
     * Maps a slot to its ordinal and back through class_1304.values(), so sender and receiver must
     * agree on the enum order.
     */
    private static final class_9139<class_9129, class_1304> SLOT_CODEC =
            class_9135.method_56375(index -> class_1304.values()[index], Enum::ordinal)
                    .method_56430();

    /**
     * Each entry is a string key followed by an AttackOverride. The decoder ignores the size hint
     * and fills a LinkedHashMap, so the received map keeps the order in which entries were read.
     */
    private static final class_9139<class_9129, Map<String, AttackOverride>> OVERRIDES_CODEC =
            class_9135.method_56377(size -> new LinkedHashMap<>(), class_9135.field_48554,
                            AttackOverride.STREAM_CODEC)
                    .method_56430();

    /**
     * budgetOverride is wrapped by method_56382, so an empty Optional encodes and decodes as its
     * own case rather than as a number.
     */
    public static final class_9139<class_9129, ApplySequencePayload> STREAM_CODEC = class_9139.method_56906(
            SLOT_CODEC, ApplySequencePayload::slot,
            StyleSequence.STREAM_CODEC, ApplySequencePayload::sequence,
            OVERRIDES_CODEC, ApplySequencePayload::attackOverrides,
            class_9135.field_48547.method_56430(), ApplySequencePayload::improvised,
            class_9135.method_56382(class_9135.field_48553).method_56430(), ApplySequencePayload::budgetOverride,
            ApplySequencePayload::new
    );

    @Override
    public class_8710.class_9154<ApplySequencePayload> method_56479() {
        return TYPE;
    }
}
