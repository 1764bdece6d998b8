package net.jalvoto.combat_styles.equipment;

import net.minecraft.class_1309;
import net.minecraft.class_2960;

/**
 * One spell cast: the spell, its school, its cast type, the cast phase with its progress, the target, and
 * whether the cast was triggered. Missing school and cast type read as empty, a missing phase as
 * {@link CastPhase#CAST}.
 */
public record SpellCastEvent(class_2960 spell, String school, String castType, CastPhase phase, float progress,
                             class_1309 target, boolean triggered) {
    /**
     * Nulls are normalized so consumers can compare school, cast type and phase without null
     * checks.
     */
    public SpellCastEvent {
        school = school == null ? "" : school;
        castType = castType == null ? "" : castType;
        phase = phase == null ? CastPhase.CAST : phase;
    }
}
