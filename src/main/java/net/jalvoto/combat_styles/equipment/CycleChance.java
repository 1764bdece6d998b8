package net.jalvoto.combat_styles.equipment;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;
import net.jalvoto.combat_styles.affix.EffectChance;
import net.jalvoto.combat_styles.debug.CombatDebug;

/**
 * A chance roll that is held instead of drawn on every check: for the length of
 * a combo cycle, or for as long as the state the effect follows stays on.
 *
 * <p>The server rolls and holds; the client answers from the rolls the server
 * marked as passed.
 */
public final class CycleChance {
    private CycleChance() {
    }

    /** What was rolled, and the epoch the roll was drawn in. */
    private record Roll(long epoch, boolean passed) {
    }

    private static final String SEPARATOR = "|";

    /** Each held roll, keyed by player, owner and effect. */
    private static final Map<String, Roll> ROLLS = new ConcurrentHashMap<>();

    /** Effects the server marked as passed. */
    private static final Set<String> MIRRORED = ConcurrentHashMap.newKeySet();

    /**
     * Whether this effect's chance is held instead of rolled on its own: a chance
     * trigger outside any group, not an event, not windowed, whose effect has
     * always-on parts or rewrites the attack.
     */
    public static boolean applies(EquipmentDefinition definition, String effectKey, TriggeredEffect entry) {
        // Grouped effects and triggers that draw no chance roll as before, each on its own check.
        if (!entry.trigger().rollsChance() || definition.groupOf(effectKey) != null) {
            return false;
        }
        if (entry.trigger().isEvent() || entry.cooldown().windowed()) {
            return false;
        }
        return entry.effect().hasAlwaysOnParts() || entry.effect().rewritesAttack();
    }

    /** Whether the effect passes its held roll; true for anything the roll doesn't apply to. */
    public static boolean passes(class_1309 player, EquipmentDefinition definition, String effectKey, TriggeredEffect entry) {
        // Without a copy, the first copy (0) is assumed.
        return passes(player, definition, 0, effectKey, entry);
    }

    public static boolean passes(class_1309 player, EquipmentDefinition definition, int copy, String effectKey, TriggeredEffect entry) {
        if (player == null || !applies(definition, effectKey, entry)) {
            return true;
        }
        // Keyed by owner so each copy of an item holds its own roll.
        String owner = EffectKeys.ownerOf(definition.id(), copy);
        String local = EffectKeys.of(owner, effectKey);
        if (player.method_37908().method_8608()) {
            // The client doesn't roll; it answers from what the server rolled.
            return MIRRORED.contains(local);
        }
        // The server key starts with the player's UUID and the separator; forget matches on that
        // prefix.
        String key = player.method_5667() + SEPARATOR + local;
        long epoch = epochOf(player, owner, effectKey, entry);
        Roll held = ROLLS.get(key);
        // A roll answers for its whole epoch. A roll drawn in combo cycle 7 holds through cycle 7,
        // and the first check in cycle 8 draws again.
        if (held != null && held.epoch() == epoch) {
            return held.passed();
        }
        // With no chance given, 1.0 is rolled against.
        boolean passed = EffectChance.rolls(player, entry.trigger().chance().orElse(1.0f));
        ROLLS.put(key, new Roll(epoch, passed));
        if (CombatDebug.enabled(player)) {
            CombatDebug.note(player, "cycle chance — " + local
                    + (passed ? " passed" : " failed")
                    + " until " + (stateDriven(entry) ? "the state turns off" : "the combo cycle ends"));
        }
        return passed;
    }

    /** Whether the roll lasts as long as a tracked state, instead of the combo cycle. */
    private static boolean stateDriven(TriggeredEffect entry) {
        return !entry.trigger().swingDriven() && StateEdges.tracked(entry);
    }

    /** When the roll goes stale: the combo cycle it was drawn in, or when the state turned on. */
    private static long epochOf(class_1309 player, String owner, String effectKey, TriggeredEffect entry) {
        // A state-driven roll takes the tick its state turned on as its epoch, so each fresh
        // turn-on draws again.
        return stateDriven(entry)
                ? StateEdges.liveSince(player, owner, effectKey)
                : EquipmentRuntime.comboCycle(player);
    }

    /** The worn effects whose held roll passed, as {@code @roll:} marks for the client. */
    public static Set<String> marksFor(class_1309 player) {
        if (player == null || player.method_37908().method_8608()) {
            return Set.of();
        }
        Set<String> marks = new LinkedHashSet<>();
        for (WornEquipment worn : WornEquipment.of(player)) {
            EquipmentDefinition definition = worn.definition();
            for (Map.Entry<String, TriggeredEffect> named : definition.effects().entrySet()) {
                TriggeredEffect entry = named.getValue();
                if (!applies(definition, named.getKey(), entry)) {
                    continue;
                }
                // A roll is held, so asking here doesn't draw again.
                if (passes(player, definition, worn.copy(), named.getKey(), entry)) {
                    // Failed rolls send no mark, so the client's lookup reads false for them.
                    marks.add("@roll:" + EffectKeys.of(worn.owner(), named.getKey()));
                }
            }
        }
        return marks;
    }

    /** Replaces the mirrored rolls with the ones the server says passed. */
    public static void acceptMarks(Set<String> marks) {
        // The set is replaced wholesale and isn't keyed by player.
        MIRRORED.clear();
        for (String mark : marks) {
            // What is left after the prefix is the same owner-and-effect string that passes looks
            // up.
            MIRRORED.add(mark.substring("@roll:".length()));
        }
    }

    /** Forgets the mirrored rolls. */
    public static void clearMirror() {
        MIRRORED.clear();
    }

    /** Forgets a player's held rolls. */
    public static void forget(UUID playerId) {
        // The trailing separator stops the match at the end of the UUID.
        ROLLS.keySet().removeIf(key -> key.startsWith(playerId + SEPARATOR));
    }
}
