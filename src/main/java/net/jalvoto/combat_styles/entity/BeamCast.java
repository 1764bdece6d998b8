/*
 * Sends a beam visual for a source entity, packing the beam's endpoints and look into a
 * BeamPayload that goes out through the server chunk manager.
 */
package net.jalvoto.combat_styles.entity;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2658;
import net.minecraft.class_3218;
import net.jalvoto.combat_styles.network.BeamPayload;

public final class BeamCast {

    private BeamCast() {
    }

    public static void show(class_3218 level, class_1297 source, class_243 from, class_243 to, BeamLook look) {
        if (level == null || source == null || from == null || to == null) {
            return;
        }
        // A null look falls back to BeamLook.DEFAULT.
        BeamLook shown = look == null ? BeamLook.DEFAULT : look;
        // The start is sent as an offset from the source's position, while the end stays in world
        // coordinates.
        BeamPayload payload = new BeamPayload(source.method_5628(), from.method_1020(source.method_19538()), to,
                shown.rgb(), shown.width(), shown.alpha(), shown.durationTicks());
        level.method_14178().method_18751(source, new class_2658(payload));
    }
}
