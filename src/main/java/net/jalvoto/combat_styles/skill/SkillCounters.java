package net.jalvoto.combat_styles.skill;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1657;
import net.minecraft.class_3222;

// Named per-player counters. Skills declare a counter's limits per source; values are kept per player.
public final class SkillCounters {
    private SkillCounters() {}

    /** A counter's limits. Merged over every source that declares the same counter. */
    public record Spec(int max, int decayTicks, boolean resetAtMax) {
        /**
         * Clamps max to at least 1 and decayTicks to at least 0. A decayTicks of 0 means the
         * counter never lapses in tick().
         */
        public Spec {
            max = Math.max(1, max);
            decayTicks = Math.max(0, decayTicks);
        }

        /**
         * Merging takes the larger of each limit and ORs resetAtMax. That makes specOf independent
         * of map iteration order.
         */
        public Spec mergedWith(Spec other) {
            if (other == null) return this;
            // Bigger limits win; reset-at-max holds if any source asks for it.
            return new Spec(Math.max(max, other.max), Math.max(decayTicks, other.decayTicks),
                    resetAtMax || other.resetAtMax);
        }
    }

    private record Value(int amount, long changedAt) {}

    /**
     * SPECS maps player id to counter to source to spec. Amounts are kept apart in VALUES, so
     * redefining a spec keeps the current amount.
     */
    private static final Map<UUID, Map<String, Map<String, Spec>>> SPECS = new ConcurrentHashMap<>();
    private static final Map<UUID, Map<String, Value>> VALUES = new ConcurrentHashMap<>();

    /** Sets this source's spec for the counter; a null spec removes it, and the counter with its last source. */
    public static void define(class_3222 player, String counter, String source, Spec spec) {
        Map<String, Map<String, Spec>> all = SPECS.computeIfAbsent(player.method_5667(), key -> new ConcurrentHashMap<>());
        Map<String, Spec> contributors = all.computeIfAbsent(counter, key -> new ConcurrentHashMap<>());
        if (spec == null) {
            contributors.remove(source);
            // Removing the last source also clears the stored amount.
            if (contributors.isEmpty()) {
                all.remove(counter);
                reset(player, counter);
            }
        } else {
            contributors.put(source, spec);
        }
    }

    /** The merged spec of all sources, or null when no source defines the counter. */
    public static Spec specOf(class_1657 player, String counter) {
        if (player == null) return null;
        Map<String, Map<String, Spec>> all = SPECS.get(player.method_5667());
        Map<String, Spec> contributors = all == null ? null : all.get(counter);
        if (contributors == null || contributors.isEmpty()) return null;
        Spec merged = null;
        for (Spec spec : contributors.values()) merged = merged == null ? spec : merged.mergedWith(spec);
        return merged;
    }

    public static int get(class_1657 player, String counter) {
        if (player == null) return 0;
        Map<String, Value> all = VALUES.get(player.method_5667());
        Value value = all == null ? null : all.get(counter);
        return value == null ? 0 : value.amount();
    }

    public static void add(class_3222 player, String counter, int amount) {
        Spec spec = specOf(player, counter);
        // An add on a counter with no spec is discarded, not kept for later.
        if (spec == null || amount == 0) return;
        Map<String, Value> all = VALUES.computeIfAbsent(player.method_5667(), key -> new ConcurrentHashMap<>());
        int before = get(player, counter);
        // Clamped to 0..max. With max 5, 4 + 3 gives 5, and 2 - 4 gives 0.
        int after = Math.max(0, Math.min(spec.max(), before + amount));
        // Every add stamps the time, even when clamping leaves the amount unchanged, so decay
        // restarts.
        all.put(counter, new Value(after, player.method_37908().method_8510()));
        // Fires only on the step that reaches the maximum.
        if (after >= spec.max() && before < spec.max()) {
            SkillEvents.counterMax(player, counter);
            // counterMax handlers run before the reset and still see the maximum. Afterwards get
            // returns 0.
            if (spec.resetAtMax()) reset(player, counter);
        }
    }

    public static void reset(class_3222 player, String counter) {
        Map<String, Value> all = VALUES.get(player.method_5667());
        if (all != null) all.remove(counter);
    }

    /** Counters with a decay lapse once unchanged for decayTicks. */
    public static void tick(class_3222 player) {
        Map<String, Value> all = VALUES.get(player.method_5667());
        if (all == null || all.isEmpty()) return;
        long now = player.method_37908().method_8510();
        // Drop counters no longer defined by any source, and counters that have lapsed.
        for (Map.Entry<String, Value> entry : java.util.Map.copyOf(all).entrySet()) {
            Spec spec = specOf(player, entry.getKey());
            if (spec == null) {
                all.remove(entry.getKey());
            } else if (spec.decayTicks() > 0 && now - entry.getValue().changedAt() >= spec.decayTicks()) {
                all.remove(entry.getKey());
            }
        }
    }

    public static void forget(UUID playerId) {
        SPECS.remove(playerId);
        VALUES.remove(playerId);
    }
}
