// Stand-in for Architectury's LifecycleEvent; not Architectury's code.
package dev.architectury.event.events.common;

import java.util.List;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.server.MinecraftServer;

/**
 * Two events only; Architectury's also has SERVER_STARTING, SERVER_STOPPING and more.
 */
public interface LifecycleEvent {
    Event<ServerState> SERVER_STARTED = EventFactory.of(LifecycleEvent::serverState);
    Event<ServerState> SERVER_STOPPED = EventFactory.of(LifecycleEvent::serverState);

    private static ServerState serverState(List<ServerState> listeners) {
        return server -> {
            for (ServerState listener : listeners) listener.stateChanged(server);
        };
    }

    @FunctionalInterface
    interface ServerState {
        void stateChanged(MinecraftServer instance);
    }
}
