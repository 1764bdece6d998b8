package net.jalvoto.combat_styles.style;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;

/**
 * Per-player swing-window tracker: one increasing id per player and side, advanced only
 * when a swing begins.
 */
public final class SwingWindow {
    private record Window(long id) {
    }

    /**
     * The client flag comes from the entity's world, so the client and server copies of one player
     * count separately.
     */
    private record Key(UUID player, boolean client) {
    }

    private static final Map<Key, Window> WINDOWS = new ConcurrentHashMap<>();

    private SwingWindow() {
    }

    /** Opens a new window for {@code player} — called when an attack actually begins. */
    public static void beginSwing(class_1309 player) {
        if (player == null) return;
        Key key = keyOf(player);
        Window window = WINDOWS.get(key);
        // The first swing gets id 1, which leaves 0 free to mean "never swung".
        WINDOWS.put(key, new Window(window == null ? 1L : window.id() + 1L));
    }

    /** The current window id, or {@code 0} when never swung. */
    public static long current(class_1309 player, long now) {
        if (player == null) return 0L;
        Window window = WINDOWS.get(keyOf(player));
        return window == null ? 0L : window.id();
    }

    public static void forget(UUID playerId) {
        // Removes the player's entries for both sides at once.
        WINDOWS.keySet().removeIf(key -> key.player().equals(playerId));
    }

    private static Key keyOf(class_1309 player) {
        return new Key(player.method_5667(), player.method_37908().method_8608());
    }
}
