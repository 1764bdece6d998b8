// Stand-in for Minecraft's ServerWorld (class_3218); not Mojang's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

/** The server's world: its entities tick here, players included. */
public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_3215 chunkManager = new class_3215(this);
    private final class_5138 structureAccessor = new class_5138();

    public class_3218(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    @Override
    public class_5455 method_30349() {
        return server.method_30611();
    }

    @Override
    public boolean method_8649(class_1297 entity) {
        return addEntity(entity);
    }

    public class_1297 method_14190(UUID uuid) {
        for (class_1297 e : liveEntities()) if (e.method_5667().equals(uuid)) return e;
        return null;
    }

    public Iterable<class_1297> method_27909() {
        return liveEntities();
    }

    @Override
    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 e : liveEntities()) if (e instanceof class_3222 p) players.add(p);
        return players;
    }

    /** Sends particles to the players here; returns how many players it was sent to. Nothing is drawn. */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count,
            double deltaX, double deltaY, double deltaZ, double speed) {
        // Counts every player in the world; Minecraft counts only the players near enough to the
        // position to be sent the packet.
        return method_18456().size();
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    public class_5138 method_27056() {
        return structureAccessor;
    }

    /** Ticks one entity: its age goes up by one, then its own tick runs. */
    public void method_18762(class_1297 entity) {
        // Minecraft also resets the entity's previous position first and ticks its passengers
        // afterwards; neither happens here.
        entity.field_6012++;
        entity.method_5773();
    }

    /** One game tick: the clock, then every entity that is not removed; removed ones leave the list. */
    public void tick() {
        tickTime();
        for (class_1297 entity : liveEntities()) {
            if (!entity.method_31481()) method_18762(entity);
        }
        entities.removeIf(class_1297::method_31481);
    }
}
