/*
 * Describes one use of a weapon, with a null kind or phase defaulting to PRESS or START, and
 * completion() naming the phase at which that kind finishes.
 */
package net.jalvoto.combat_styles.equipment;

import net.minecraft.class_1799;

public record UseEvent(class_1799 weapon, UseKind kind, int heldTicks, UsePhase phase) {

    public UseEvent {
        weapon = weapon == null ? class_1799.field_8037 : weapon;
        kind = kind == null ? UseKind.PRESS : kind;
        phase = phase == null ? UsePhase.START : phase;
    }

    public UsePhase completion() {
        return kind.completion();
    }
}
