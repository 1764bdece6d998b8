// Stand-in for Fabric API's ServerLifecycleEvents; not Fabric's code.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3222;

/**
 * Fabric API also has server start, stop and data-pack reload events; this stub declares only the
 * sync event.
 */
public final class ServerLifecycleEvents {
    private ServerLifecycleEvents() {}

    /** Fired per player when data-pack contents are sent: on join (joined) and after a reload. */
    public static final Event<SyncDataPackContents> SYNC_DATA_PACK_CONTENTS = EventFactory.createArrayBacked(
            SyncDataPackContents.class, listeners -> (player, joined) -> {
                for (SyncDataPackContents listener : listeners) listener.onSyncDataPackContents(player, joined);
            });

    @FunctionalInterface
    public interface SyncDataPackContents {
        void onSyncDataPackContents(class_3222 player, boolean joined);
    }
}
