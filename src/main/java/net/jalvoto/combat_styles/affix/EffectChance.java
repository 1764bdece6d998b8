/*
 * Turns a configured probability into a pass or fail for one entity, and only a fraction strictly
 * between 0 and 1 uses up a random draw.
 */
package net.jalvoto.combat_styles.affix;

import net.minecraft.class_1309;

/**
 * The chance rolls of affixes and equipment effects.
 */
public final class EffectChance {
    private EffectChance() {}

    /**
     * Whether a chance succeeds for this roller: 1 or more always passes, 0 or less never does,
     * anything between is an independent roll on the roller's random.
     */
    public static boolean rolls(class_1309 roller, float chance) {
        if (chance >= 1.0F) return true;
        if (chance <= 0.0F) return false;
        // The comparison is strict, so a draw exactly equal to the chance fails.
        return roller.method_59922().method_43057() < chance;
    }
}
