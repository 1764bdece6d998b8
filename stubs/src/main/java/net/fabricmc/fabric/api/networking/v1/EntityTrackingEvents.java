// Stand-in for Fabric API's EntityTrackingEvents; not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1297;
import net.minecraft.class_3222;

/**
 * Fabric API also has a stop-tracking event; this stub declares only START_TRACKING.
 */
public final class EntityTrackingEvents {
    private EntityTrackingEvents() {}

    /** Fired when a player starts tracking (seeing) an entity. */
    public static final Event<StartTracking> START_TRACKING = EventFactory.createArrayBacked(StartTracking.class,
            listeners -> (trackedEntity, player) -> {
                for (StartTracking listener : listeners) listener.onStartTracking(trackedEntity, player);
            });

    @FunctionalInterface
    public interface StartTracking {
        void onStartTracking(class_1297 trackedEntity, class_3222 player);
    }
}
