// Stand-in for Minecraft's World (class_1937); not Mojang's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

/**
 * A flat world: solid ground below y = 0, air above, plus blocks set by {@link #setBlockState};
 * a list of entities and a clock. Subclassed by the server and the client world.
 */
public abstract class class_1937 implements class_1936, AutoCloseable {
    public final class_5819 field_9229;
    private final boolean isClient;
    protected final List<class_1297> entities = new ArrayList<>();
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    protected long time;
    protected long timeOfDay;

    protected class_1937(boolean isClient) {
        this.isClient = isClient;
        this.field_9229 = class_5819.method_43047();
    }

    @Override
    public boolean method_8608() {
        return isClient;
    }

    @Override
    public class_5819 method_8409() {
        return field_9229;
    }

    @Override
    public MinecraftServer method_8503() {
        return null;
    }

    public long method_8510() {
        return time;
    }

    public long method_8532() {
        return timeOfDay;
    }

    /**
     * These are fixed values in this stub. In Minecraft, the bottom and the height come from the
     * world's dimension type.
     */
    @Override
    public int method_31607() {
        return -64;
    }

    @Override
    public int method_31605() {
        return 384;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2680 set = blocks.get(pos);
        if (set != null) return set;
        // Blocks not set through setBlockState come from this fixed layout in the stub. Minecraft
        // reads them from the loaded chunk at that position.
        return pos.method_10264() < 0 && pos.method_10264() >= method_31607() ? class_2680.STONE : class_2680.AIR;
    }

    public boolean setBlockState(class_2338 pos, class_2680 state) {
        blocks.put(pos, state);
        return true;
    }

    /** Entities in the world that are not removed. */
    protected List<class_1297> liveEntities() {
        List<class_1297> live = new ArrayList<>(entities.size());
        for (class_1297 e : entities) if (!e.method_31481()) live.add(e);
        return live;
    }

    /** Adds an entity to the world's list; false when it is removed or already there. */
    public boolean addEntity(class_1297 entity) {
        if (entity == null || entity.method_31481()) return false;
        for (class_1297 e : entities) {
            if (e == entity || e.method_5667().equals(entity.method_5667())) return false;
        }
        entities.add(entity);
        return true;
    }

    public void removeEntity(class_1297 entity) {
        entities.remove(entity);
    }

    @Override
    public boolean method_8649(class_1297 entity) {
        return addEntity(entity);
    }

    public class_1297 method_8469(int id) {
        for (class_1297 e : liveEntities()) if (e.method_5628() == id) return e;
        return null;
    }

    @Override
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 e : liveEntities()) {
            if (e != except && e.method_5829().method_994(box) && (predicate == null || predicate.test(e))) found.add(e);
        }
        return found;
    }

    @Override
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 e : liveEntities()) {
            if (type.isInstance(e) && e.method_5829().method_994(box)) {
                T t = type.cast(e);
                if (predicate == null || predicate.test(t)) found.add(t);
            }
        }
        return found;
    }

    @Override
    public List<? extends class_1657> method_18456() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 e : liveEntities()) if (e instanceof class_1657 p) players.add(p);
        return players;
    }

    /**
     * The body is empty in this stub, so no sound reaches anyone. Minecraft sends the sound to
     * players near the position.
     */
    @Override
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    /**
     * This only records the explosion, and nothing in the world changes. Minecraft's explosion
     * damages entities and breaks blocks.
     */
    public class_1927 method_8537(class_1297 entity, double x, double y, double z, float power, boolean createFire,
            class_7867 sourceType) {
        return new class_1927(this, entity, new class_243(x, y, z), power, createFire, sourceType);
    }

    /** Advances the clock. */
    protected void tickTime() {
        time++;
        timeOfDay++;
    }

    @Override
    public void close() {
        entities.clear();
    }

    public enum class_7867 {
        field_40888,
        MOB
    }
}
