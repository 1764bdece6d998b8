/*
 * Tracks per-player timed windows and proc cooldowns for effect gates, each keyed by the player's
 * UUID plus owner id, scope prefix and name. Where the level's method_8608 is false, arm, claim
 * and lockOut write Window records into OPEN and flag the player in CHANGED, which consumeChanged
 * polls. marksFor turns a player's live windows into text marks holding relative ticks left. On
 * the other side acceptMarks rebuilds MIRRORED from those marks, and windowOf reads from it there,
 * so the window queries answer on both sides. Cooldowns are handed to Cooldowns on the PROC track,
 * keyed by scope prefix plus name.
 */
package net.jalvoto.combat_styles.equipment;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.minecraft.class_1309;
import net.jalvoto.combat_styles.debug.CombatDebug;

public final class Gates {

    private static final String SEPARATOR = "|";
    private static final String FIELD = "|";
    /**
     * Stored as openedAt in windows rebuilt from marks, because a mark carries no opening time.
     */
    private static final long UNKNOWN_OPENING = 0L;

    /**
     * Returned by windowOpenedAt when there is no window or it has expired.
     */
    public static final long NOT_OPEN = -1L;

    /**
     * A mark splits into at most three fields: ticks left, use count and local key. The limit
     * keeps any separator inside the local key in the last field.
     */
    private static final int MARK_FIELDS = 3;

    /**
     * used counts claims made in the window. expiresAt is the last level time at which the window
     * is still open, since checks use now <= expiresAt. openedAt is the time it was armed or first
     * claimed.
     */
    private record Window(int used, long expiresAt, long openedAt) {}

    /**
     * Keyed uuid|owner#prefixname; only put, drop, clear, forget and tick change it.
     */
    private static final Map<String, Window> OPEN = new ConcurrentHashMap<>();
    /**
     * Keyed by local key alone, with no UUID; acceptMarks replaces it wholesale.
     */
    private static final Map<String, Window> MIRRORED = new ConcurrentHashMap<>();

    /**
     * Players whose OPEN entries were put or removed since their last consumeChanged.
     */
    private static final Set<UUID> CHANGED = ConcurrentHashMap.newKeySet();

    private Gates() {}

    public static void forget(UUID playerId) {
        OPEN.keySet().removeIf(key -> key.startsWith(playerId + SEPARATOR));
        CHANGED.remove(playerId);
    }

    public static void clear() {
        OPEN.clear();
    }

    private static String keyOf(
            class_1309 player, GateScope scope, String ownerId, String name) {
        return player.method_5667() + SEPARATOR + localKeyOf(scope, ownerId, name);
    }

    private static String localKeyOf(GateScope scope, String ownerId, String name) {
        return ownerId + "#" + scope.prefix() + name;
    }

    /**
     * Where method_8608 is true, reads the mirrored copy by local key; otherwise reads OPEN by the
     * full per-player key.
     */
    private static Window windowOf(class_1309 player, GateScope scope, String ownerId, String name) {
        return player.method_37908().method_8608()
                ? MIRRORED.get(localKeyOf(scope, ownerId, name))
                : OPEN.get(keyOf(player, scope, ownerId, name));
    }

    private static void put(class_1309 player, String key, Window window) {
        OPEN.put(key, window);
        CHANGED.add(player.method_5667());
    }

    private static void drop(class_1309 player, String key) {
        // Only a removal that actually found an entry sets the change flag, so dropping a missing
        // key leaves it unset.
        if (OPEN.remove(key) != null) CHANGED.add(player.method_5667());
    }

    /**
     * Reads and clears the flag in one step, so it reports a batch of changes once; a null player
     * gives false.
     */
    public static boolean consumeChanged(class_1309 player) {
        return player != null && CHANGED.remove(player.method_5667());
    }

    // Each mark carries the ticks left, the use count and the local key of an open window.
    public static Set<String> marksFor(class_1309 player) {
        // The level time is read once, so every mark is measured against the same now. Example:
        // expiresAt 120 at now 100 with used 2 gives @win:20|2| followed by the local key.
        if (player == null || OPEN.isEmpty()) return Set.of();
        long now = player.method_37908().method_8510();
        String prefix = player.method_5667() + SEPARATOR;
        Set<String> marks = new LinkedHashSet<>();
        for (Map.Entry<String, Window> entry : OPEN.entrySet()) {
            Window window = entry.getValue();
            // Skips other players' windows and expired ones that tick has not dropped yet.
            if (!entry.getKey().startsWith(prefix) || now > window.expiresAt()) continue;
            marks.add("@win:" + (window.expiresAt() - now) + FIELD + window.used()
                    + FIELD + entry.getKey().substring(prefix.length()));
        }
        return marks;
    }

    public static void acceptMarks(Set<String> marks, long now) {
        MIRRORED.clear();
        for (String mark : marks) {
            String[] fields = mark.substring("@win:".length())
                    .split(Pattern.quote(FIELD), MARK_FIELDS);
            if (fields.length < MARK_FIELDS) continue;
            // A non-numeric count or tick field drops only that mark; the rest still load.
            try {
                MIRRORED.put(fields[2], new Window(
                        Integer.parseInt(fields[1]),
                        now + Long.parseLong(fields[0]),
                        UNKNOWN_OPENING));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    public static void clearMirror() {
        MIRRORED.clear();
    }

    public static String absoluteMark(String mark, long now) {
        String[] fields = mark.substring("@win:".length())
                .split(Pattern.quote(FIELD), MARK_FIELDS);
        if (fields.length < MARK_FIELDS) return mark;
        try {
            return "@win:" + (now + Long.parseLong(fields[0]))
                    + FIELD + fields[1] + FIELD + fields[2];
        } catch (NumberFormatException ignored) {
            return mark;
        }
    }

    /**
     * The owner id goes to Cooldowns as a separate argument, so only scope prefix and name form
     * this key.
     */
    private static String cooldownKey(GateScope scope, String name) {
        return scope.prefix() + name;
    }

    /**
     * A gate with zero or negative ticks never counts as cooling, whatever Cooldowns holds.
     */
    public static boolean cooling(
            class_1309 player, GateScope scope, String ownerId, String name, EffectCooldown gate) {
        return gate.ticks() > 0
                && Cooldowns.active(player, ownerId, cooldownKey(scope, name), 0, Cooldowns.Track.PROC);
    }

    public static int remaining(class_1309 player, GateScope scope, String ownerId, String name) {
        return Cooldowns.remaining(player, ownerId, cooldownKey(scope, name), 0, Cooldowns.Track.PROC);
    }

    public static void beginCooldown(
            class_1309 player, GateScope scope, String ownerId, String name, EffectCooldown gate) {
        // No cooldown starts where method_8608 is true, or for a gate without positive ticks.
        if (player.method_37908().method_8608() || gate.ticks() <= 0) return;
        Cooldowns.start(player, ownerId, cooldownKey(scope, name), 0, Cooldowns.Track.PROC, gate.ticks());
        if (CombatDebug.enabled(player))
            CombatDebug.note(player, "gate \u2014 " + ownerId + "#" + scope.prefix() + name
                    + " cooling " + gate.ticks() + "t");
    }

    public static void refund(
            class_1309 player, GateScope scope, String ownerId, String name, int ticks) {
        // Non-positive refunds and the method_8608 side are ignored; the rest goes to
        // Cooldowns.shorten.
        if (player.method_37908().method_8608() || ticks <= 0) return;
        Cooldowns.shorten(player, ownerId, cooldownKey(scope, name), 0, Cooldowns.Track.PROC, ticks);
        if (CombatDebug.enabled(player))
            CombatDebug.note(player, "gate \u2014 " + ownerId + "#" + scope.prefix() + name
                    + " refunded " + ticks + "t");
    }

    public static boolean windowOpen(
            class_1309 player, GateScope scope, String ownerId, String name) {
        Window open = windowOf(player, scope, ownerId, name);
        // The expiry tick is inclusive: expiresAt 520 is open at 520 and closed at 521.
        return open != null && player.method_37908().method_8510() <= open.expiresAt();
    }

    public static int windowRemaining(
            class_1309 player, GateScope scope, String ownerId, String name) {
        Window open = windowOf(player, scope, ownerId, name);
        if (open == null) return 0;
        long left = open.expiresAt() - player.method_37908().method_8510();
        // Clamps to zero at or after expiry; expiresAt 520 at now 515 gives 5.
        return left <= 0L ? 0 : (int) left;
    }

    public static long windowOpenedAt(
            class_1309 player, GateScope scope, String ownerId, String name) {
        Window open = windowOf(player, scope, ownerId, name);
        // For windows rebuilt from marks this yields UNKNOWN_OPENING.
        if (open == null || player.method_37908().method_8510() > open.expiresAt()) return NOT_OPEN;
        return open.openedAt();
    }

    /**
     * Expiry is not checked, so a lapsed window that tick has not dropped still reports its count.
     */
    public static int used(class_1309 player, GateScope scope, String ownerId, String name) {
        Window open = windowOf(player, scope, ownerId, name);
        return open == null ? 0 : open.used();
    }

    /**
     * Opens a window without using it. If one is already open, it is extended only when the gate
     * refreshes on use, keeping used and openedAt; otherwise arming fails. A fresh window needs an
     * idle cooldown, starts it, and begins with used 0 and openedAt now. Always false where
     * method_8608 is true.
     */
    public static boolean arm(
            class_1309 player, GateScope scope, String ownerId, String name, EffectCooldown gate) {
        if (player.method_37908().method_8608()) return false;
        String key = keyOf(player, scope, ownerId, name);
        long now = player.method_37908().method_8510();
        Window armed = OPEN.get(key);
        if (armed != null && now <= armed.expiresAt()) {
            if (!gate.refreshOnUse()) return false;
            put(player, key, new Window(armed.used(), now + gate.span(), armed.openedAt()));
            return true;
        }
        if (cooling(player, scope, ownerId, name, gate)) return false;
        beginCooldown(player, scope, ownerId, name, gate);
        put(player, key, new Window(0, now + gate.span(), now));
        if (CombatDebug.enabled(player))
            CombatDebug.note(player, "gate \u2014 " + ownerId + "#" + scope.prefix() + name
                    + " armed for " + gate.span() + "t");
        return true;
    }

    /**
     * Replaces any window with one lasting ticks from now with used 0. It discards old counts and
     * leaves the cooldown untouched.
     */
    public static void lockOut(
            class_1309 player, GateScope scope, String ownerId, String name, int ticks) {
        if (player.method_37908().method_8608() || ticks <= 0) return;
        put(player, keyOf(player, scope, ownerId, name),
                new Window(0, player.method_37908().method_8510() + ticks, player.method_37908().method_8510()));
        if (CombatDebug.enabled(player))
            CombatDebug.note(player, "gate \u2014 " + ownerId + "#" + scope.prefix() + name
                    + " locked out for " + ticks + "t");
    }

    public static boolean claim(
            class_1309 player, GateScope scope, String ownerId, String name, EffectCooldown gate) {
        return claim(player, scope, ownerId, name, gate, false);
    }

    /**
     * Uses one claim. It returns true where method_8608 is true, so that side never blocks. With
     * requireArmed, a window must already be open. For unwindowed gates this is just a cooldown
     * check and start.
     */
    public static boolean claim(
            class_1309 player, GateScope scope, String ownerId, String name,
            EffectCooldown gate, boolean requireArmed) {
        if (player.method_37908().method_8608()) return true;

        if (requireArmed && !windowOpen(player, scope, ownerId, name)) return false;

        if (!gate.windowed()) {
            if (cooling(player, scope, ownerId, name, gate)) return false;
            beginCooldown(player, scope, ownerId, name, gate);
            return true;
        }

        String key = keyOf(player, scope, ownerId, name);
        long now = player.method_37908().method_8510();
        Window armed = OPEN.get(key);

        // An expired window is dropped first, so this claim is handled as a fresh opening.
        if (armed != null && now > armed.expiresAt()) {
            drop(player, key);
            armed = null;
        }

        // The first claim opens the window and is counted in it as used 1.
        if (armed == null) {
            if (cooling(player, scope, ownerId, name, gate)) return false;
            beginCooldown(player, scope, ownerId, name, gate);
            put(player, key, new Window(1, now + gate.span(), now));
            return true;
        }

        int used = armed.used() + 1;
        // Example with uses 2: the first claim opens at 1, the second raises it to 2 and closes
        // the window below, and a third finds no window and must pass the cooldown.
        if (gate.limited() && used > gate.uses()) {
            close(player, key, ownerId, "window spent");
            return false;
        }

        // Refreshing gates push expiry to now plus span on every claim; others keep the first
        // expiry.
        long expiry = gate.refreshOnUse() ? now + gate.span() : armed.expiresAt();
        put(player, key, new Window(used, expiry, armed.openedAt()));
        if (gate.limited() && used == gate.uses()) close(player, key, ownerId, "window spent");
        return true;
    }

    private static void close(
            class_1309 player, String key, String ownerId, String why) {
        drop(player, key);
        CombatDebug.skipped(player, ownerId, why);
    }

    /**
     * Drops each expired window of this player, which also flags CHANGED. Removing entries while
     * iterating a ConcurrentHashMap's entry set does not throw.
     */
    public static void tick(class_1309 player) {
        if (player == null || OPEN.isEmpty()) return;
        long now = player.method_37908().method_8510();
        String prefix = player.method_5667() + SEPARATOR;

        for (Map.Entry<String, Window> entry : OPEN.entrySet()) {
            if (entry.getKey().startsWith(prefix) && now > entry.getValue().expiresAt()) {
                drop(player, entry.getKey());
                if (CombatDebug.enabled(player))
                    CombatDebug.note(player, "gate \u2014 " + entry.getKey().substring(prefix.length())
                            + " window lapsed");
            }
        }
    }
}
