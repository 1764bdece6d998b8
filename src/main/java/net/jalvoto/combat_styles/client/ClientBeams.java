package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.jalvoto.combat_styles.network.BeamPayload;

/**
 * The client's active beams, keyed by source entity id and drawn from the
 * entity's interpolated position until their own duration runs out.
 * Expiry is measured against the level's game time.
 */
public final class ClientBeams {
    private ClientBeams() { }

    private record Shown(BeamPayload beam, long startedAt) {
        private boolean expired(long now) {
            // Elapsed time is measured in level ticks. For example, a beam started at 100 with
            // duration 20 expires at 120; a zero duration expires on its first draw.
            return now - startedAt >= beam.durationTicks();
        }
    }

    private static final Map<Integer, List<Shown>> ACTIVE = new HashMap<>();

    public static void accept(BeamPayload payload) {
        class_310 client = class_310.method_1551();
        if (payload == null || client.field_1687 == null) return;
        // The start is stamped with the client level's time when the payload arrives, not when it
        // was sent.
        ACTIVE.computeIfAbsent(payload.sourceId(), key -> new ArrayList<>()).add(new Shown(payload, client.field_1687.method_8510()));
    }

    /** True only when beams are registered for the entity. */
    public static boolean has(class_1297 entity) {
        // Can still be true when every entry has expired, until the next draw prunes them.
        return entity != null && ACTIVE.containsKey(entity.method_5628());
    }

    /**
     * Renders the entity's beams relative to the camera, first dropping
     * the ones that have expired. Endpoints follow the partial tick so
     * they move smoothly between entity updates.
     */
    public static void draw(class_1297 entity, double camX, double camY, double camZ, float partialTick, class_4587 poses, class_4597 buffers) {
        List<Shown> shown = entity == null ? null : ACTIVE.get(entity.method_5628());
        if (shown == null || entity.method_37908() == null) return;
        long now = entity.method_37908().method_8510();
        shown.removeIf(entry -> entry.expired(now));
        if (shown.isEmpty()) {
            // The key is removed so that has() turns false once nothing is left to draw.
            ACTIVE.remove(entity.method_5628());
            return;
        }
        class_243 at = entity.method_30950(partialTick);
        class_243 camera = new class_243(camX, camY, camZ).method_1020(at);
        for (Shown entry : shown) {
            class_243 from = at.method_1019(entry.beam().offset()).method_1019(camera);
            // The end point is used as given, while the start follows the entity's interpolated
            // position plus the beam's offset.
            class_243 to = entry.beam().end().method_1019(camera);
            // Level time plus the partial tick gives the renderer a continuous clock.
            BeamRenderer.draw(poses, buffers, from, to, entry.beam().width(), entry.beam().rgb(), entry.beam().alpha(), now + partialTick);
        }
    }

    public static void clear() {
        ACTIVE.clear();
    }
}
