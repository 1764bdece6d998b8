/*
 * Clears per-entity combat memory for mobs when they leave the world. `track` records the UUID of
 * each server-side, non-player living entity in a shared concurrent set. `removed` later checks
 * that set and, on a hit, calls `forget`, which purges the UUID from every combat subsystem. A mob
 * is only purged on removal if it was tracked first.
 */
package net.jalvoto.combat_styles.actor;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.jalvoto.combat_styles.affix.AffixMechanics;
import net.jalvoto.combat_styles.affix.CombatEffectDealer;
import net.jalvoto.combat_styles.api.CombatScheduler;
import net.jalvoto.combat_styles.attribute.AttackAttributes;
import net.jalvoto.combat_styles.damage.DamageBonuses;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.equipment.BurstSequence;
import net.jalvoto.combat_styles.equipment.ClientSwing;
import net.jalvoto.combat_styles.equipment.CombatState;
import net.jalvoto.combat_styles.equipment.ComboControl;
import net.jalvoto.combat_styles.equipment.EffectWindows;
import net.jalvoto.combat_styles.equipment.EquipmentAttributes;
import net.jalvoto.combat_styles.equipment.EquipmentHurt;
import net.jalvoto.combat_styles.equipment.EquipmentRuntime;
import net.jalvoto.combat_styles.equipment.EquipmentUse;
import net.jalvoto.combat_styles.equipment.PendingExtraHit;
import net.jalvoto.combat_styles.equipment.SpellLockState;
import net.jalvoto.combat_styles.equipment.StateEdges;
import net.jalvoto.combat_styles.equipment.SubstitutionScope;
import net.jalvoto.combat_styles.equipment.SwingDrag;
import net.jalvoto.combat_styles.equipment.SwingHaste;
import net.jalvoto.combat_styles.equipment.WornItems;
import net.jalvoto.combat_styles.style.DeclaredClaims;
import net.jalvoto.combat_styles.style.SwingWindow;

public final class ActorMemory {
    /**
     * Concurrent so that tracking and removal need no external lock. It holds only UUIDs that
     * passed the filter in `track`.
     */
    private static final Set<UUID> TRACKED = ConcurrentHashMap.newKeySet();

    private ActorMemory() {}

    /** Track a server-side, non-player combatant so its per-UUID combat memory
     * can be purged once it leaves the world. */
    public static void track(class_1309 entity) {
        // Null entities, players and entities in a client-side world are never tracked. This means
        // their state is never purged through `removed`.
        if (entity == null || entity instanceof class_1657 || entity.method_37908().method_8608()) return;
        // Tracking the same entity again is harmless, because the set keeps one copy of each UUID.
        TRACKED.add(entity.method_5667());
    }

    /** When a tracked mob leaves the world, drop its per-UUID combat memory. */
    public static void removed(class_1297 entity) {
        if (!(entity instanceof class_1309) || entity instanceof class_1657) return;
        // `remove` returns true only if the UUID was present. An untracked entity, or a second
        // removal, therefore skips `forget`, so each tracking leads to at most one purge.
        if (TRACKED.remove(entity.method_5667())) forget(entity.method_5667());
    }

    /**
     * This is public and ignores `TRACKED`, so a caller can purge any UUID directly. It does not
     * remove the UUID from `TRACKED`.
     */
    public static void forget(UUID id) {
        CombatEffectDealer.forgetHistory(id);
        CombatState.forget(id);
        CombatScheduler.forget(id);
        ClientSwing.forget(id);
        ComboControl.forget(id);
        AttackAttributes.forget(id);
        AffixMechanics.forget(id);
        EquipmentRuntime.forget(id);
        SubstitutionScope.forget(id);
        EquipmentHurt.forget(id);
        EffectWindows.forget(id);
        EquipmentAttributes.forget(id);
        SwingHaste.forget(id);
        SwingDrag.forgetSweep(id);
        WornItems.forget(id);
        DeclaredClaims.forget(id);
        SpellLockState.forget(id);
        StateEdges.forget(id);
        EquipmentUse.forget(id);
        SwingWindow.forget(id);
        PendingExtraHit.forget(id);
        DamageBonuses.forget(id);
        CombatDebug.forget(id);
        BurstSequence.forget(id);
    }
}
