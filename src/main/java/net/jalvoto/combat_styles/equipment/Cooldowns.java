package net.jalvoto.combat_styles.equipment;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.minecraft.class_1309;

/**
 * Countdowns for triggered effects, counted in game ticks against the world clock.
 *
 * <p>State lives in memory, keyed by the player, the owning item and effect, the
 * copy, the {@link Track} and the side that keeps it, so two copies of the same
 * item count down separately.
 *
 * <p>The server's countdowns are written out as marks; the client keeps a mirror
 * of them and only reads it.
 */
public final class Cooldowns {
    private Cooldowns() {
    }

    /** The two kinds of countdown an effect can keep. */
    public enum Track {
        CHARGE,
        PROC
    }

    /**
     * Where a countdown stands: who wears it, which item and effect it belongs to,
     * {@code copy} — which of their identical items this is — and its track.
     *
     * <p>{@code client} is which side owns the countdown, so the client's mirror of
     * the server never mixes with timers of its own.
     */
    private record Key(UUID player, String itemId, String effectKey, int copy, Track track, boolean client) {
    }

    /** Keys a countdown to the side the player's world runs on. */
    private static Key keyOf(class_1309 player, String itemId, String effectKey, int copy, Track track) {
        // The last field is the side the world runs on, so a player's server countdowns and the
        // client's own timers never share an entry.
        return new Key(player.method_5667(), itemId, effectKey, copy, track, player.method_37908().method_8608());
    }

    /** When each countdown reaches zero, measured on the world clock. */
    private static final Map<Key, Long> ENTRIES = new ConcurrentHashMap<>();

    /** Players whose server-side countdowns changed since they were last consumed. */
    private static final Set<UUID> CHANGED = ConcurrentHashMap.newKeySet();

    /** The separator between a mark's fields. */
    private static final String FIELD = "|";

    /** Fields in a countdown mark: track, copy, ticks remaining, owner and effect. */
    private static final int MARK_FIELDS = 4;

    private static void markChanged(class_1309 player) {
        // Only server-side changes are flagged, since only the server's countdowns are written out
        // as marks.
        if (!player.method_37908().method_8608()) {
            CHANGED.add(player.method_5667());
        }
    }

    /** Whether the player's countdowns changed since the last call, clearing the flag. */
    public static boolean consumeChanged(class_1309 player) {
        // A null player reads false, and the flag clears on the first call, so a second call right
        // after returns false.
        return player != null && CHANGED.remove(player.method_5667());
    }

    /** Drops everything kept for a player. */
    public static void forget(UUID playerId) {
        // This drops the entries of both sides.
        ENTRIES.keySet().removeIf(key -> key.player().equals(playerId));
        CHANGED.remove(playerId);
    }

    /**
     * Drops countdowns long past due, so timers nobody reads again don't sit there
     * until the server stops.
     */
    public static void tick(long gameTime) {
        // This is 1200 ticks, one minute at 20 ticks a second. A countdown ending at tick 5000 is
        // dropped once gameTime passes 6200. Readers already treat a past-due entry as absent, so
        // dropping it changes no answer.
        final long staleTicks = 20L * 60;
        ENTRIES.values().removeIf(until -> gameTime > until + staleTicks);
    }

    public static boolean active(class_1309 player, String itemId, String effectKey, int copy, Track track) {
        Long until = ENTRIES.get(keyOf(player, itemId, effectKey, copy, track));
        // The end tick itself counts as over. A countdown ending at tick 100 reads inactive from
        // tick 100 on.
        return until != null && player.method_37908().method_8510() < until;
    }

    public static void start(class_1309 player, String itemId, String effectKey, int copy, Track track, int ticks) {
        // A zero or negative length leaves any running countdown as it was. Otherwise put replaces
        // the old end outright, even a later one.
        if (ticks <= 0) {
            return;
        }
        ENTRIES.put(keyOf(player, itemId, effectKey, copy, track),
                player.method_37908().method_8510() + ticks);
        markChanged(player);
    }

    /**
     * Takes ticks off a countdown that exists, never moving its end before now.
     * A countdown that isn't held is left alone.
     */
    public static void shorten(class_1309 player, String itemId, String effectKey, int copy, Track track, int ticks) {
        if (ticks <= 0) {
            return;
        }
        Key key = keyOf(player, itemId, effectKey, copy, track);
        Long until = ENTRIES.get(key);
        if (until == null) {
            return;
        }
        long floor = player.method_37908().method_8510();
        // Example: end 150, now 120, shortened by 50 gives max(120, 100) = 120. That reads
        // inactive at once, because active needs now < end.
        ENTRIES.put(key, Math.max(floor, until - ticks));
        markChanged(player);
    }

    /**
     * Ends one item's running countdowns on one track, on this side only, leaving
     * the rest untouched.
     */
    public static void clear(class_1309 player, String itemId, Track track) {
        long now = player.method_37908().method_8510();
        boolean client = player.method_37908().method_8608();
        // Only countdowns still running are removed; past-due ones are left for tick to drop.
        ENTRIES.entrySet().removeIf(entry -> entry.getKey().player().equals(player.method_5667())
                && entry.getKey().itemId().equals(itemId)
                && entry.getKey().track() == track
                && entry.getKey().client() == client
                && entry.getValue() > now);
        // This runs even when nothing was removed. On the client it does nothing.
        markChanged(player);
    }

    /**
     * Every running server-side countdown of the player, written as
     * {@code @cd:<track>|<copy>|<ticks left>|<owner and effect>}.
     */
    public static Set<String> marksFor(class_1309 player) {
        // With nothing held anywhere, this returns before reading the player's world.
        if (player == null || ENTRIES.isEmpty()) {
            return Set.of();
        }
        long now = player.method_37908().method_8510();
        Set<String> marks = new LinkedHashSet<>();
        for (Map.Entry<Key, Long> entry : ENTRIES.entrySet()) {
            Key key = entry.getKey();
            // Only the server's own countdowns are sent, never a mirror.
            if (key.client() || !key.player().equals(player.method_5667()) || entry.getValue() <= now) {
                continue;
            }
            // Ticks left are sent rather than the end tick, so the receiver can rebase them on its
            // own clock. An end of 1300 at now 1200 writes 100.
            marks.add("@cd:" + key.track().name()
                    + FIELD + key.copy()
                    + FIELD + (entry.getValue() - now)
                    + FIELD + EffectKeys.of(key.itemId(), key.effectKey()));
        }
        return marks;
    }

    /**
     * Rewrites a mark's remaining ticks as the tick it ends on, counted from
     * {@code now}. A mark that can't be read is returned unchanged.
     */
    public static String absoluteMark(String mark, long now) {
        // The first four characters are taken as the prefix without being checked. The split limit
        // of four keeps any further "|" inside the owner-and-effect field.
        String[] fields = mark.substring("@cd:".length()).split(Pattern.quote(FIELD), MARK_FIELDS);
        if (fields.length < MARK_FIELDS) {
            return mark;
        }
        try {
            // Example: "@cd:PROC|0|100|x" at now 5000 becomes "@cd:PROC|0|5100|x".
            long ticksLeft = Long.parseLong(fields[2]);
            return "@cd:" + fields[0] + FIELD + fields[1] + FIELD
                    + (now + ticksLeft) + FIELD + fields[3];
        } catch (NumberFormatException ignored) {
            return mark;
        }
    }

    /**
     * Replaces the player's mirrored countdowns on this side with the ones in
     * {@code marks}, each ending its remaining ticks after {@code now}. Marks that
     * can't be read are skipped.
     */
    public static void acceptMarks(class_1309 player, Set<String> marks, long now) {
        if (player == null) {
            return;
        }
        // The mirror is wiped first, so a countdown missing from marks ends on this side, and an
        // empty set clears the mirror.
        ENTRIES.keySet().removeIf(key -> key.client() && key.player().equals(player.method_5667()));
        for (String mark : marks) {
            String[] fields = mark.substring("@cd:".length()).split(Pattern.quote(FIELD), MARK_FIELDS);
            if (fields.length < MARK_FIELDS) {
                continue;
            }
            // The owner-and-effect field is cut at its first "#". A missing "#" or an empty part
            // before it skips the mark.
            int split = fields[3].indexOf("#");
            if (split <= 0) {
                continue;
            }
            try {
                // An unknown track name throws IllegalArgumentException. NumberFormatException is
                // a subclass of it, so the one catch covers both.
                Track track = Track.valueOf(fields[0]);
                ENTRIES.put(
                        new Key(player.method_5667(), fields[3].substring(0, split),
                                fields[3].substring(split + "#".length()),
                                Integer.parseInt(fields[1]), track, true),
                        now + Long.parseLong(fields[2]));
            } catch (IllegalArgumentException ignored) {
                // An unreadable mark is skipped.
            }
        }
    }

    /** Drops what was mirrored for the player. */
    public static void clearMirror(class_1309 player) {
        if (player != null) {
            ENTRIES.keySet().removeIf(key -> key.client() && key.player().equals(player.method_5667()));
        }
    }

    public static int remaining(class_1309 player, String itemId, String effectKey, int copy, Track track) {
        Long until = ENTRIES.get(keyOf(player, itemId, effectKey, copy, track));
        if (until == null) {
            return 0;
        }
        long left = until - player.method_37908().method_8510();
        // A countdown that is past due reads 0, never a negative count.
        return left <= 0 ? 0 : (int) left;
    }
}
