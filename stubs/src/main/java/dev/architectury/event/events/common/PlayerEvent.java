// Stand-in for Architectury's PlayerEvent; not Architectury's code.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.class_3222;

/**
 * Two events only; Architectury's also has PLAYER_JOIN, PLAYER_RESPAWN and more.
 */
public interface PlayerEvent {
    Event<PlayerQuit> PLAYER_QUIT = EventFactory.of(listeners -> player -> {
        for (PlayerQuit listener : listeners) listener.quit(player);
    });

    /** Fired when a player is recreated (respawn, or leaving the End when wonGame). */
    Event<PlayerClone> PLAYER_CLONE = EventFactory.of(listeners -> (oldPlayer, newPlayer, wonGame) -> {
        for (PlayerClone listener : listeners) listener.clone(oldPlayer, newPlayer, wonGame);
    });

    @FunctionalInterface
    interface PlayerQuit {
        void quit(class_3222 player);
    }

    @FunctionalInterface
    interface PlayerClone {
        void clone(class_3222 oldPlayer, class_3222 newPlayer, boolean wonGame);
    }
}
