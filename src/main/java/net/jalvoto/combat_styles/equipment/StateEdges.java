package net.jalvoto.combat_styles.equipment;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;

/**
 * Tracks, per player and tick, which worn effects and groups are ready at rest.
 *
 * <p>Each tick the ready set is compared against the previous tick's: a newly
 * ready windowed effect arms its {@link GateScope#HELD} window, and a
 * {@link EffectCooldown#holdWhileActive()} hold that stops being held gets
 * locked out for its cooldown.
 */
public final class StateEdges {

    /** Sentinel: not currently held live. */
    private static final long NOT_LIVE = -1L;

    /**
     * Marks that were live at the end of the last tick, keyed by player; each tick's set replaces
     * the whole entry and becomes the next tick's previous set.
     */
    private static final Map<UUID, Set<String>> LIVE = new ConcurrentHashMap<>();

    /** The game tick at which each live mark became live, per player. */
    private static final Map<UUID, Map<String, Long>> SINCE = new ConcurrentHashMap<>();

    private StateEdges() {}

    /** Drops all edge memory kept for a player. */
    public static void forget(UUID playerId) {
        // Afterwards every currently ready mark counts as a rising edge again on the next tick, so
        // windowed effects re-arm.
        LIVE.remove(playerId);
        SINCE.remove(playerId);
    }

    /**
     * The {@link Gates} key of an effect group: the group name under the
     * {@link GateScope#GROUP} prefix, so it stays apart from a single effect
     * of the same name.
     */
    public static String groupKey(String groupName) {
        // For example, a group named "x" gets the GROUP prefix in front of "x", so it never
        // collides with an effect keyed plain "x".
        return GateScope.GROUP.prefix() + groupName;
    }

    /** Whether an edge belongs in this pass, shared by singles and groups. */
    private static boolean tracked(EquipmentTrigger trigger, EffectCooldown cooldown, boolean alwaysOn) {
        // Only effects with always-on parts are stepped here; always triggers, triggers needing
        // arming at rest and triggers that arm through the cooldown are left to other paths.
        return alwaysOn
                && !trigger.isAlways()
                && !trigger.needsArmingAtRest()
                && !trigger.arms(cooldown);
    }

    /** Whether a single effect is an edge this pass would report at rest. */
    public static boolean tracked(TriggeredEffect entry) {
        return tracked(entry.trigger(), entry.cooldown(), entry.effect().hasAlwaysOnParts())
                && !entry.armsOnSwing();
    }

    /** Whether a group is an edge this pass would report at rest. */
    public static boolean tracked(EquipmentDefinition definition, EffectGroup group) {
        return tracked(group.trigger(), group.cooldown(), definition.groupAlwaysOn(group))
                && !definition.groupArmsOnSwing(group);
    }

    /**
     * The owner is rebuilt from the definition id and copy index, the same way tick obtains it
     * from the worn piece, so both read the same gates.
     */
    public static boolean held(class_1309 player, EquipmentDefinition definition, int copy,
                               String effectKey, TriggeredEffect entry, int swingCount,
                               boolean swingGates) {
        return held(player, definition, EffectKeys.ownerOf(definition.id(), copy),
                effectKey, entry.trigger(), entry.cooldown(), swingCount, swingGates);
    }

    public static boolean held(class_1309 player, EquipmentDefinition definition, int copy,
                               String groupName, EffectGroup group, int swingCount,
                               boolean swingGates) {
        // Groups go through groupKey so the gate name matches the one step uses in tick.
        return held(player, definition, EffectKeys.ownerOf(definition.id(), copy),
                groupKey(groupName), group.trigger(), group.cooldown(), swingCount, swingGates);
    }

    /**
     * Whether an effect is held right now: for a plain windowed effect, whether its
     * {@link GateScope#HELD} window is open; for a hold-while-active effect, whether it
     * is not locked out and its trigger is ready at rest.
     */
    private static boolean held(class_1309 player, EquipmentDefinition definition,
                                String owner, String name,
                                EquipmentTrigger trigger, EffectCooldown cooldown,
                                int swingCount, boolean swingGates) {
        if (!cooldown.holdWhileActive()) {
            // Readiness is not re-checked here; a plain windowed effect counts as held for as long
            // as its window stays open.
            return Gates.windowOpen(player, GateScope.HELD, owner, name);
        }
        // A lock-out outranks readiness, so a hold cannot resume until its cooldown has run out.
        if (Gates.windowOpen(player, GateScope.LOCKOUT, owner, name)) return false;
        return trigger.readyAtRest(player, swingCount, definition, swingGates);
    }

    /**
     * How much of an effect's lock-out or held window is left: the larger of the
     * {@link GateScope#LOCKOUT} and {@link GateScope#HELD} readings.
     */
    public static int remaining(class_1309 player, String itemId, String name) {
        // Whichever of the two windows is longer wins; a mark with neither open reads as whatever
        // the two calls return.
        return Math.max(Gates.windowRemaining(player, GateScope.LOCKOUT, itemId, name),
                Gates.remaining(player, GateScope.HELD, itemId, name));
    }

    /** The game tick at which a mark became live, or {@code -1} while it isn't live. */
    public static long liveSince(class_1309 player, String itemId, String name) {
        // A null player, a player with no record, or a mark not live this tick all give NOT_LIVE.
        var since = player == null ? null : SINCE.get(player.method_5667());
        return since == null ? NOT_LIVE : since.getOrDefault(EffectKeys.of(itemId, name), NOT_LIVE);
    }

    /** Steps every tracked edge of every worn piece. Server side only. */
    public static void tick(class_1309 player) {
        // Edges are stepped only on the server; on the client, the LIVE and SINCE memory is never
        // touched.
        if (player == null || player.method_37908().method_8608()) return;
        int swings = EquipmentRuntime.swingCount(player);

        // With no record, every mark is new, so the first tick after forget or join is a rising
        // edge for anything ready.
        var previous = LIVE.getOrDefault(player.method_5667(), Set.of());
        // This set is stored as the player's LIVE entry at the end, so it must be a fresh set each
        // tick.
        var current = ConcurrentHashMap.<String>newKeySet();
        // Owners worn this tick, collected during the walk and pruned after it.
        var worn = new HashSet<String>();

        for (var piece : WornEquipment.of(player)) {
            var definition = piece.definition();
            var owner = piece.owner();
            // Added before the scope runs, so a piece with no tracked edges still counts as worn
            // for the pruning below.
            worn.add(owner);
            // Run under the piece's owner scope so conditions read this piece's parts.
            OwnerScope.run(piece.stack(), () -> {
                for (var named : definition.effects().entrySet()) {
                    var entry = named.getValue();
                    if (!tracked(entry)) continue;
                    // Substituting effects are stepped with swing gates off.
                    step(player, definition, owner, named.getKey(), entry.trigger(), entry.cooldown(),
                            swings, !EquipmentDefinition.substitutes(entry.effect()), previous, current);
                }
                for (var named : definition.groups().entrySet()) {
                    var group = named.getValue();
                    if (!tracked(definition, group)) continue;
                    step(player, definition, owner, groupKey(named.getKey()), group.trigger(),
                            group.cooldown(), swings, !definition.groupSubstitutes(group),
                            previous, current);
                }
            });
        }

        // Pruned only after the walk, once every worn owner has been collected.
        GroupDraw.retainWorn(player, worn);

        // Record the first tick each mark became live; drop marks no longer live.
        var since = SINCE.computeIfAbsent(player.method_5667(), k -> new ConcurrentHashMap<>());
        // A mark that drops out and later returns gets a new start tick, not its old one.
        since.keySet().retainAll(current);
        for (String key : current) {
            // Only rising edges are stamped; a mark that stays live keeps its first tick.
            if (!previous.contains(key)) {
                since.put(key, player.method_37908().method_8510());
            }
        }

        // An idle player keeps no entries at all; liveSince then reports NOT_LIVE for every mark.
        if (current.isEmpty()) {
            LIVE.remove(player.method_5667());
            SINCE.remove(player.method_5667());
        } else {
            LIVE.put(player.method_5667(), current);
        }
    }

    /** Steps one edge, single or group, through the tick. */
    private static void step(class_1309 player, EquipmentDefinition definition, String owner,
                             String name, EquipmentTrigger trigger, EffectCooldown cooldown,
                             int swings, boolean swingGates,
                             Set<String> previous, Set<String> current) {
        var mark = EffectKeys.of(owner, name);
        boolean was = previous.contains(mark);

        if (cooldown.holdWhileActive()) {
            // The mark stays in current only while held, so after a lock-out it is absent and the
            // lock-out below fires once per hold, not every tick.
            if (held(player, definition, owner, name, trigger, cooldown, swings, swingGates)) {
                current.add(mark);
            } else if (was) {
                // The hold just ended: lock it out for its cooldown.
                Gates.lockOut(player, GateScope.LOCKOUT, owner, name, cooldown.ticks());
            }
            return;
        }

        // An effect that is not ready drops out of current, so its next ready tick is a rising
        // edge and arms a fresh window.
        if (!trigger.readyAtRest(player, swings, definition, swingGates)) return;

        current.add(mark);
        // Arming only on the rising edge lets the window run from the first ready tick instead of
        // restarting every tick while ready.
        if (!was && cooldown.windowed()) {
            // Rising edge: open the held window.
            Gates.arm(player, GateScope.HELD, owner, name, cooldown);
        }
    }
}
