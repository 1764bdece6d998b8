/*
 * Chooses one ability name from a pool for a summon, using the mode that the enum constant
 * selects. Callers pass a slot, a step counter and a readiness test. pickIndex returns the chosen
 * index or NONE_PICKED, and pick turns that into the name, or null when nothing qualifies.
 */
package net.jalvoto.combat_styles.entity;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.class_3542;
import net.minecraft.class_5819;

public enum AbilityPick implements class_3542 {
    IN_ORDER,
    RANDOM,
    CYCLE;

    /**
     * Serializes by the lowercase names that method_15434 returns, so "in_order", "random" and
     * "cycle".
     */
    public static final Codec<AbilityPick> CODEC = class_3542.method_28140(AbilityPick::values);

    public static final int NONE_PICKED = -1;

    @Override
    public String method_15434() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String pick(List<String> pool, int slot, int step, class_5819 random, Predicate<String> ready) {
        int index = pickIndex(pool, slot, step, random, ready);
        return index == NONE_PICKED ? null : pool.get(index);
    }

    public int pickIndex(List<String> pool, int slot, int step, class_5819 random, Predicate<String> ready) {
        if (pool == null || pool.isEmpty()) {
            return NONE_PICKED;
        }

        // RANDOM ignores slot and step and draws uniformly among the ready entries only.
        if (this == RANDOM) {
            List<Integer> usable = new ArrayList<>();
            for (int index = 0; index < pool.size(); index++) {
                if (ready.test(pool.get(index))) {
                    usable.add(index);
                }
            }
            return usable.isEmpty() ? NONE_PICKED : usable.get(random.method_43048(usable.size()));
        }

        // CYCLE shifts the start by step, so with slot 1, step 3 and a pool of 3 the start is
        // floorMod(4, 3) = 1.
        int start = this == CYCLE ? slot + step : slot;

        if (this == IN_ORDER) {
            // IN_ORDER tries only the slot's own entry and never falls back; floorMod keeps
            // negative or oversized slots in range, so slot -1 in a pool of 4 maps to 3.
            int own = Math.floorMod(start, pool.size());
            return ready.test(pool.get(own)) ? own : NONE_PICKED;
        }

        // CYCLE scans forward from start, wrapping once around the pool, and takes the first ready
        // entry.
        for (int offset = 0; offset < pool.size(); offset++) {
            int candidate = Math.floorMod(start + offset, pool.size());
            if (ready.test(pool.get(candidate))) {
                return candidate;
            }
        }
        return NONE_PICKED;
    }
}
