// Stand-in for Minecraft's PlayerManager (class_3324); not Mojang's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The players on the server. */
public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    /** A player joins: a network handler is made for it and it is put into its world. */
    public class_3244 connect(class_3222 player) {
        // Replaces Minecraft's onPlayerConnect with no connection, saved data or packets, only the
        // list and the world.
        class_3244 handler = new class_3244(player);
        players.add(player);
        if (player.method_37908() instanceof class_3218 world) world.addEntity(player);
        return handler;
    }

    /** A player leaves: out of the list and out of its world. */
    public void disconnect(class_3222 player) {
        players.remove(player);
        if (player.method_37908() instanceof class_3218 world) world.removeEntity(player);
    }

    public List<class_3222> method_14571() {
        return players;
    }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    public class_3222 method_14566(String name) {
        for (class_3222 p : players) if (p.method_5477().getString().equalsIgnoreCase(name)) return p;
        return null;
    }
}
