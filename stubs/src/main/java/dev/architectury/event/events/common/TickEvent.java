// Stand-in for Architectury's TickEvent; not Architectury's code.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.server.MinecraftServer;

/**
 * Architectury also fires SERVER_PRE, and level and player ticks.
 */
@FunctionalInterface
public interface TickEvent<T> {
    /** Fired at the end of every server tick. */
    Event<Server> SERVER_POST = EventFactory.of(listeners -> server -> {
        for (Server listener : listeners) listener.tick(server);
    });

    void tick(T instance);

    @FunctionalInterface
    interface Server extends TickEvent<MinecraftServer> {
    }
}
