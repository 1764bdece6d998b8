/*
 * Gates effect groups through Gates under GateScope.GROUP and adds one rule: a window opened by a
 * swing can't be used by that same swing. openOnSwing arms the window and records the swing time
 * from CombatState.swungAt. claim later compares that record with the current swing to tell the
 * opening attack from the next one. wouldClaim answers the same question without arming, claiming
 * or starting a cooldown. forget and clear reset Gates along with the opener records.
 */
package net.jalvoto.combat_styles.equipment;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;
import net.jalvoto.combat_styles.debug.CombatDebug;

public final class GroupWindows {

    private GroupWindows() {}

    private static final String SEPARATOR = "|";

    /**
     * Swing time that opened each swing-armed window, keyed uuid|item|group; only forget and clear
     * remove entries.
     */
    private static final Map<String, Long> OPENED_BY = new ConcurrentHashMap<>();

    public static void forget(UUID playerId) {
        Gates.forget(playerId);
        OPENED_BY.keySet().removeIf(key -> key.startsWith(playerId + SEPARATOR));
    }

    public static void clear() {
        Gates.clear();
        OPENED_BY.clear();
    }

    private static String openerKey(class_1309 player, String itemId, String group) {
        return player.method_5667() + SEPARATOR + itemId + SEPARATOR + group;
    }

    public static boolean armed(class_1309 player, String itemId, String group) {
        return Gates.windowOpen(player, GateScope.GROUP, itemId, group);
    }

    /**
     * Returns false and changes nothing unless the group arms on swing, method_8608 is false, no
     * window is open yet and the trigger matches; Gates.arm may still refuse while the cooldown
     * runs.
     */
    public static boolean openOnSwing(
            class_1309 player, String itemId, String group,
            EffectGroup definition, EquipmentContext context) {
        if (definition == null || !definition.armsOnSwing()
                || player.method_37908().method_8608() || armed(player, itemId, group)) return false;
        if (context == null || !definition.trigger().matches(context, definition.cooldown())) return false;
        if (!Gates.arm(player, GateScope.GROUP, itemId, group, definition.cooldown())) return false;
        OPENED_BY.put(openerKey(player, itemId, group), CombatState.swungAt(player));
        if (CombatDebug.enabled(player))
            CombatDebug.note(player, "group window \u2014 " + itemId + "#" + group
                    + " opened by this attack; the next attack draws");
        return true;
    }

    private static boolean openedByThisAttack(class_1309 player, String itemId, String group) {
        Long opener = OPENED_BY.get(openerKey(player, itemId, group));
        return opener != null && opener == CombatState.swungAt(player);
    }

    public static boolean claimUse(
            class_1309 player, String itemId, String group, EffectGroup definition) {
        // requireArmed is true, so this use counts only inside a window that is already open.
        if (definition == null || player.method_37908().method_8608()) return true;
        return Gates.claim(player, GateScope.GROUP, itemId, group, definition.cooldown(), true);
    }

    public static boolean claim(
            class_1309 player, String itemId, String group, EffectGroup definition,
            EquipmentContext context, boolean chancePassed) {
        if (definition == null) return true;
        if (player.method_37908().method_8608()) return true;

        // A swing-armed window is never used by the attack that opened it.
        if (definition.armsOnSwing()) {
            return armed(player, itemId, group) && !openedByThisAttack(player, itemId, group)
                    && claimUse(player, itemId, group, definition);
        }

        if (context != null && !definition.trigger().matches(context, definition.cooldown()))
            return false;

        // On the event that arms the group, a passed chance only opens the window and nothing
        // fires now; the claim comes on a later event inside that window.
        boolean arms = definition.trigger().arms(definition.cooldown());
        if (arms && context != null && definition.trigger().eventFiring(context)) {
            if (chancePassed)
                Gates.arm(player, GateScope.GROUP, itemId, group, definition.cooldown());
            return false;
        }

        // Inside an open window of a windowed group, a failed chance roll does not block the
        // claim.
        boolean insideWindow = definition.windowed() && armed(player, itemId, group);
        if (!chancePassed && !insideWindow) return false;
        // For arming triggers the claim needs an existing window; other groups may open one here.
        return Gates.claim(player, GateScope.GROUP, itemId, group, definition.cooldown(), arms);
    }

    /**
     * Follows claim's checks but ignores the chance roll and changes no state. Where method_8608
     * is true, the opener test is skipped.
     */
    public static boolean wouldClaim(
            class_1309 player, String itemId, String group, EffectGroup definition,
            EquipmentContext context) {
        if (definition == null) return true;
        if (definition.armsOnSwing()) {
            return armed(player, itemId, group)
                    && (player.method_37908().method_8608() || !openedByThisAttack(player, itemId, group));
        }
        if (context != null && !definition.trigger().matches(context, definition.cooldown()))
            return false;

        EffectCooldown cooldown = definition.cooldown();
        boolean open = armed(player, itemId, group);
        if (definition.trigger().arms(cooldown)) {
            return open && (context == null || !definition.trigger().eventFiring(context));
        }
        // A non-arming group would claim when a window is open or its cooldown is idle.
        return open || !Gates.cooling(player, GateScope.GROUP, itemId, group, cooldown);
    }

    /**
     * Reports the ticks left in the open window, otherwise the ticks left on the cooldown; no
     * window and a 40-tick cooldown gives 40.
     */
    public static int remaining(class_1309 player, String itemId, String group) {
        int window = Gates.windowRemaining(player, GateScope.GROUP, itemId, group);
        return window > 0 ? window : Gates.remaining(player, GateScope.GROUP, itemId, group);
    }

    public static int used(class_1309 player, String itemId, String group) {
        return Gates.used(player, GateScope.GROUP, itemId, group);
    }
}
