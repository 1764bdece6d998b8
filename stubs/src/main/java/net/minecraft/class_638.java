// Stand-in for Minecraft's ClientWorld (class_638); not Mojang's code. The client's copy of the world.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    private final class_634 networkHandler;

    public class_638(class_634 networkHandler) {
        super(true);
        this.networkHandler = networkHandler;
    }

    @Override
    public class_5455 method_30349() { return networkHandler.method_29091(); }

    @Override
    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 entity : liveEntities()) if (entity instanceof class_742 player) players.add(player);
        return players;
    }

    /** One client tick: the clock advances and every entity here ages by one and ticks (as on the server). */
    public void tick() {
        tickTime();
        for (class_1297 entity : liveEntities()) {
            entity.field_6012++;
            entity.method_5773();
        }
    }
}
