package net.jalvoto.combat_styles.equipment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;
import net.jalvoto.combat_styles.style.StyleEntry;

/**
 * The styles still to be played for one burst, per player, kept apart for client and server,
 * together with when the burst expires and the swing value to resume at.
 */
public final class BurstSequence {

    private record Active(List<StyleEntry> entries, int played, long expiresAt, int resumeAt) {}

    /**
     * These are keyed by player UUID. Client and server keep separate maps so the two sides
     * sharing one process do not overwrite each other's sequence.
     */
    private static final Map<UUID, Active> SERVER = new ConcurrentHashMap<>();
    private static final Map<UUID, Active> CLIENT = new ConcurrentHashMap<>();

    private BurstSequence() {}

    private static Map<UUID, Active> side(class_1309 player) {
        return player.method_37908().method_8608() ? CLIENT : SERVER;
    }

    public static void forget(UUID playerId) {
        SERVER.remove(playerId);
        CLIENT.remove(playerId);
    }

    public static void clearClient() {
        CLIENT.clear();
    }

    /**
     * Starts a sequence that expires {@code lingerTicks} from now (200 when not positive).
     *
     * <p>The styles are copied whole, so editing the given list mid-sequence changes nothing.
     */
    public static void begin(class_1309 player, List<StyleEntry> entries, int lingerTicks, int resumeAt) {
        if (player == null || entries == null || entries.isEmpty()) return;
        // Expiry is absolute world time. For example, begun at time 1000 with lingerTicks 0, the
        // burst is live through 1200 and dropped from 1201.
        long expiry = player.method_37908().method_8510() + (lingerTicks > 0 ? lingerTicks : StyleSubstitution.DEFAULT_LINGER_TICKS);
        // This replaces any sequence already running for the player and starts again from the
        // first entry.
        side(player).put(player.method_5667(), new Active(List.copyOf(entries), 0, expiry, resumeAt));
    }

    public static boolean active(class_1309 player) {
        return current(player) != null;
    }

    /** Drops the sequence once it has expired. */
    private static Active current(class_1309 player) {
        if (player == null) return null;
        Map<UUID, Active> side = side(player);
        Active active = side.get(player.method_5667());
        if (active == null) return null;
        // The check is strictly greater, so the sequence is still live on the tick equal to
        // expiresAt. Expiry is only checked on read, so a stale entry stays until it is read or
        // forgotten.
        if (player.method_37908().method_8510() > active.expiresAt()) {
            side.remove(player.method_5667());
            return null;
        }
        return active;
    }

    public static StyleEntry peek(class_1309 player) {
        Active active = current(player);
        return active == null || active.played() >= active.entries().size()
                ? null
                : active.entries().get(active.played());
    }

    /** The styles not yet played. */
    public static List<StyleEntry> remaining(class_1309 player) {
        Active active = current(player);
        if (active == null) return List.of();
        // This returns a new mutable list, so changing it does not touch the sequence.
        return new ArrayList<>(active.entries().subList(
                Math.min(active.played(), active.entries().size()),
                active.entries().size()
        ));
    }

    public static int resumeAt(class_1309 player) {
        Active active = current(player);
        // The result is 0 when no sequence is live, including after expiry.
        return active == null ? 0 : active.resumeAt();
    }

    /**
     * Drops the style that was just played; the sequence is finished once none remain. Expiry is
     * left untouched.
     */
    public static void advance(class_1309 player) {
        Active active = current(player);
        if (active == null) return;
        int played = active.played() + 1;
        if (played >= active.entries().size()) {
            // Removing here also drops resumeAt, so read resumeAt before advancing past the last
            // style.
            side(player).remove(player.method_5667());
            return;
        }
        side(player).put(player.method_5667(), new Active(
                active.entries(), played, active.expiresAt(), active.resumeAt()
        ));
    }
}
