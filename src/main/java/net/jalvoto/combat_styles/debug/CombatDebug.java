package net.jalvoto.combat_styles.debug;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.jalvoto.combat_styles.config.CombatStylesConfig;

/**
 * CombatStyles' in-game debugging voice.
 *
 * <p>Mechanics report what they did, what they skipped, and why. Lines go to
 * the player's chat, tagged <code>[CS]</code>, in a colour per kind of line.
 *
 * <p>Narration is opt-in, either for everyone through the config's debug
 * logging switch or per player through {@link #toggle}. Every line gates
 * behind {@link #enabled(class_1309)}, and a player only ever sees their own
 * lines.
 */
public final class CombatDebug {

    private static final String PREFIX = "[CS] ";

    /**
     * Anti-spam horizon, in game ticks. Any identical line for the same
     * player seen within this window is swallowed.
     */
    private static final int REPEAT_WINDOW = 20;

    private CombatDebug() {
    }

    /**
     * Renders a 1-based "current/total" slot from a 0-based index, or
     * "-/total" for a negative index.
     */
    public static String slot(int index, int size) {
        // Example: index 2 of size 5 gives "3/5"; index -1 gives "-/5".
        return index < 0 ? "-/" + size : (index + 1) + "/" + size;
    }

    /**
     * 1-based slot number from a 0-based index. Returns "-" for a negative
     * index — never claims slot 1.
     */
    public static String slot(int index) {
        return index < 0 ? "-" : String.valueOf(index + 1);
    }

    /** Players who turned on their own narration, by id. */
    private static final Set<UUID> WATCHING = ConcurrentHashMap.newKeySet();

    /**
     * Recently shown lines per player with the game tick they were shown.
     * {@link #say} swallows a line identical to one shown within
     * {@link #REPEAT_WINDOW} ticks; older entries are pruned on each check.
     */
    private static final Map<UUID, Map<String, Long>> RECENT = new ConcurrentHashMap<>();

    // ---- toggle ----

    /**
     * Main gate: true when the config's debug logging is on, or the player
     * turned on their own narration.
     */
    public static boolean enabled(class_1309 player) {
        // A null player is never enabled, so every line for it is dropped. The empty-set check
        // skips the id lookup while nobody has opted in.
        return player != null
                && (CombatStylesConfig.get().debugLogging()
                || (!WATCHING.isEmpty() && WATCHING.contains(player.method_5667())));
    }

    /**
     * Enables or disables a player's own narration.
     *
     * @return the player's watching state after the call, false for a null player
     */
    public static boolean toggle(class_1309 player, boolean on) {
        if (player == null) return false;
        if (on) WATCHING.add(player.method_5667());
        else WATCHING.remove(player.method_5667());
        // The requested state is returned, and it always matches set membership after the call.
        return on;
    }

    /** Forgets a player's narration state. */
    public static void forget(UUID playerId) {
        WATCHING.remove(playerId);
        // Clearing the repeat record as well means a returning player sees lines immediately
        // rather than having them swallowed as repeats.
        RECENT.remove(playerId);
    }

    // ---- lines ----

    /** A phase line — format: {@code PHASE — detail}. */
    public static void phase(class_1309 player, String phase, String detail) {
        say(player, class_124.field_1062, phase + " — " + detail);
    }

    /**
     * A changed value — format: {@code what  0.4 → 0.5  (25.0%)}; the
     * percentage is only shown for a positive starting value.
     */
    public static void value(class_1309 player, String what, double before, double after) {
        // This checks before the string is built, so rounding and concatenation cost nothing while
        // narration is off. say checks again.
        if (!enabled(player)) return;
        // Example: 0.4 to 0.5 gives (0.5 / 0.4 - 1) * 100 = 25.0. A zero or negative start has no
        // meaningful ratio, so the percentage is left off.
        say(player, class_124.field_1054, what + "  " + round(before) + " → " + round(after)
                + (before > 0 ? "  (" + round((after / before - 1) * 100) + "%)" : ""));
    }

    /** What fired — format: {@code what  detail}. */
    public static void fired(class_1309 player, String what, String detail) {
        say(player, class_124.field_1060, what + "  " + detail);
    }

    /** What didn't fire and why. */
    public static void skipped(class_1309 player, String what, String why) {
        say(player, class_124.field_1061, what + "  SKIPPED: " + why);
    }

    /** A quiet indented note under a phase. */
    public static void note(class_1309 player, String detail) {
        say(player, class_124.field_1080, "  " + detail);
    }

    /** Rounds a debug value to two places. */
    private static String round(double v) {
        // Example: 0.456 becomes 46 / 100.0 = 0.46. Whole values keep a trailing ".0", and very
        // large values print in Java's exponent form.
        return String.valueOf(Math.round(v * 100.0) / 100.0);
    }

    /**
     * Sends {@code [CS] <text>} in the given colour to the player's chat when
     * narration is enabled for them. Drops an identical line already shown
     * within {@link #REPEAT_WINDOW} ticks.
     */
    private static void say(class_1309 player, class_124 colour, String message) {
        if (!enabled(player)) return;
        // The gate comes first, so a player with narration off never gets an entry in the repeat
        // record.
        if (repeated(player, message)) return;
        // A non-player living entity can pass the gate while global logging is on. Its lines are
        // recorded, but no one is shown them.
        if (player instanceof class_1657 viewer) {
            viewer.method_7353(class_2561.method_43470(PREFIX + message).method_27692(colour), false);
        }
    }

    /** True when this player saw this exact line within the repeat window. */
    private static boolean repeated(class_1309 player, String message) {
        // The window is measured in world game time, not wall-clock time.
        long now = player.method_37908().method_8510();
        Map<String, Long> seen = RECENT.computeIfAbsent(player.method_5667(), id -> new ConcurrentHashMap<>());
        // prune before judging so the record never holds lines older than one window
        seen.values().removeIf(then -> now - then > REPEAT_WINDOW);
        Long last = seen.get(message);
        // The boundary is inclusive. A line shown at tick 100 is swallowed through tick 120 and
        // shown again from tick 121.
        if (last != null && now - last <= REPEAT_WINDOW) return true;
        // The time is refreshed only when a line is shown, so a line repeated every tick appears
        // once every 21 ticks.
        seen.put(message, now);
        return false;
    }
}
