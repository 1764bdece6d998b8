/*
 * Stores ability stacks on a living entity as the amplifier of a status effect, where stacks equal
 * amplifier plus one. apply adds stacks up to a cap and sets the duration, held reads the count,
 * and consume reads it and then removes the effect. If EffectLookup cannot resolve the effect id,
 * every method reports zero.
 */
package net.jalvoto.combat_styles.entity;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1309;
import net.minecraft.class_6880;
import net.jalvoto.combat_styles.effect.EffectLookup;

public final class AbilityStacks {

    public static final int DEFAULT_DURATION_TICKS = 100;

    public static final int DEFAULT_MAX_STACKS = 5;

    /**
     * Zero stacks, also returned for null or unresolved inputs.
     */
    private static final int NONE = 0;

    private AbilityStacks() {
    }

    public static int apply(class_1309 victim, String effectId, int stacks, int durationTicks, int maxStacks) {
        class_6880<class_1291> effect = EffectLookup.of(effectId);
        if (victim == null || effect == null || stacks <= 0) {
            return NONE;
        }

        class_1293 current = victim.method_6112(effect);
        // Amplifier 0 means one stack, so an effect held at amplifier 2 counts as 3.
        int held = current == null ? NONE : current.method_5578() + 1;
        // A cap or duration of zero or less falls back to the defaults.
        int cap = maxStacks <= 0 ? DEFAULT_MAX_STACKS : maxStacks;
        // Example: 2 held plus 4 new with the default cap of 5 gives 5, stored below as amplifier
        // 4.
        int total = Math.min(cap, held + stacks);

        int duration = durationTicks <= 0 ? DEFAULT_DURATION_TICKS : durationTicks;
        victim.method_6092(new class_1293(effect, duration, total - 1));
        return total;
    }

    public static int held(class_1309 victim, String effectId) {
        class_6880<class_1291> effect = EffectLookup.of(effectId);
        if (victim == null || effect == null) {
            return NONE;
        }
        class_1293 current = victim.method_6112(effect);
        return current == null ? NONE : current.method_5578() + 1;
    }

    public static int consume(class_1309 victim, String effectId) {
        int held = held(victim, effectId);
        // Removes the effect only when at least one stack was held.
        if (held > NONE) {
            victim.method_6016(EffectLookup.of(effectId));
        }
        return held;
    }
}
