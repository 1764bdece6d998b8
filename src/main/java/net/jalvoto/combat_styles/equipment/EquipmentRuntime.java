package net.jalvoto.combat_styles.equipment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.affix.AffixMechanics;
import net.jalvoto.combat_styles.affix.CombatEffectDealer;
import net.jalvoto.combat_styles.affix.EffectChance;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.network.AlignComboPayload;
import net.jalvoto.combat_styles.network.NetworkManager;
import net.jalvoto.combat_styles.style.SequenceService;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRarity;
import net.jalvoto.combat_styles.style.StyleRegistry;

/**
 * Runtime state and decisions for equipment triggers: swing counts, substitution
 * charges, held rotations, group draws, chance rolls and cooldowns, all kept per
 * player in memory.
 */
public final class EquipmentRuntime {

    /** Separator between the player id and the rest of a per-player key. */
    private static final String PLAYER_SEPARATOR = "|";

    /** Server-side swing count per player; session state, never saved. */
    private static final Map<UUID, Integer> SWING_COUNTS = new ConcurrentHashMap<>();
    /** Substituting items whose charge was held when the current swing latched. */
    private static final Map<UUID, Set<String>> HELD_CHARGES = new ConcurrentHashMap<>();

    /** Substituting items whose charge was not available when the current swing latched. */
    private static final Map<UUID, Set<String>> LATCHED = new ConcurrentHashMap<>();

    /** The item whose charge the current swing spent. */
    private static final Map<UUID, String> SPENDING = new ConcurrentHashMap<>();
    /** The substituting items reported as swung on the current attack. */
    private static final Map<UUID, Set<String>> SUBSTITUTED_SWING = new ConcurrentHashMap<>();

    /** How many times each player's combo cycle has ended. */
    private static final Map<UUID, Integer> COMBO_CYCLES = new ConcurrentHashMap<>();
    /** Items that must wait for the next combo cycle before they may act again. */
    private static final Map<UUID, Set<String>> AWAITING_CYCLE = new ConcurrentHashMap<>();

    /** Substituting items armed for a pass, cleared once the charge is spent. */
    private static final Map<UUID, Set<String>> ARMED_PASSES = new ConcurrentHashMap<>();

    /** The ready substitutions last announced to each player. */
    private static final Map<UUID, Set<String>> ANNOUNCED = new ConcurrentHashMap<>();

    private EquipmentRuntime() {}

    /** Drops every piece of runtime state kept for this player. */
    public static void forget(UUID playerId) {
        SWING_COUNTS.remove(playerId);
        HELD_CHARGES.remove(playerId);
        SPENDING.remove(playerId);
        // Chance, roll and hold keys all begin with the player id and "|". The separator in the
        // prefix keeps one id from matching another.
        CHANCES.keySet().removeIf(key -> key.startsWith(playerId + "|"));
        CycleChance.forget(playerId);
        SUBSTITUTED_SWING.remove(playerId);
        COMBO_CYCLES.remove(playerId);
        AWAITING_CYCLE.remove(playerId);
        ARMED_PASSES.remove(playerId);
        ROLLS.keySet().removeIf(key -> key.startsWith(playerId + "|"));
        ATTACK_PROCS.remove(playerId);
        LATCHED.remove(playerId);
        SubstitutionAnchor.forget(playerId);
        ANNOUNCED.remove(playerId);
        Cooldowns.forget(playerId);
        GroupWindows.forget(playerId);
        GroupDraw.forget(playerId);
        SubstitutionChoice.forget(playerId);
        // Hold keys use the same player-id prefix.
        HOLDS.keySet().removeIf(key -> key.startsWith(playerId + "|"));
    }

    public static boolean liveAtRest(class_1309 player, EquipmentDefinition definition,
                                     String effectKey, TriggeredEffect entry) {
        return liveAtRest(player, definition, 0, effectKey, entry);
    }

    /** Swing gates apply unless the effect substitutes the attack. */
    public static boolean liveAtRest(class_1309 player, EquipmentDefinition definition, int copy,
                                     String effectKey, TriggeredEffect entry) {
        // Substituting effects skip the swing gates, because they replace the attack rather than
        // follow it.
        return liveAtRest(player, definition, copy, effectKey, entry, !EquipmentDefinition.substitutes(entry.effect()));
    }

    public static boolean liveAtRest(class_1309 player, EquipmentDefinition definition,
                                     String effectKey, TriggeredEffect entry, boolean swingGates) {
        return liveAtRest(player, definition, 0, effectKey, entry, swingGates);
    }

    /**
     * Whether an effect could fire right now without a swing being resolved.
     * Windows are scoped to one copy, so two of one item are asked separately.
     */
    public static boolean liveAtRest(class_1309 player, EquipmentDefinition definition, int copy,
                                     String effectKey, TriggeredEffect entry, boolean swingGates) {
        // The owner is scoped by copy, so windows and cooldowns below are asked for this copy
        // only.
        String owner = EffectKeys.ownerOf(definition.id(), copy);
        EffectGroup group = definition.groupOf(effectKey);
        String name = group == null ? null : groupNameOf(definition, group);
        // A group member that is the running hold skips the group checks.
        boolean held = group != null && holdingEffect(player, definition, effectKey);

        if (group != null && !held) {
            if (name == null || !groupLive(player, definition, copy, group, name, swingGates)) {
                return false;
            }
            // An open group window overrides the group cooldown; only a closed group is stopped by
            // cooling.
            if (!GroupWindows.armed(player, owner, name) && groupCooling(player, definition, copy, effectKey)) {
                return false;
            }
        }
        if (!effectLive(player, definition, copy, effectKey, entry, swingGates)) {
            return false;
        }
        if (!CycleChance.passes(player, definition, copy, effectKey, entry)) {
            return false;
        }
        // The group draw is only checked, not taken.
        return group == null || held || GroupDraw.holds(player, definition, copy, effectKey);
    }

    /** Whether this effect is the chosen substitution and its hold is still running. */
    private static boolean holdingEffect(class_1309 player, EquipmentDefinition definition,
                                         String effectKey) {
        if (!effectKey.equals(SubstitutionChoice.of(player, definition.id()))) {
            return false;
        }
        // The client has no HOLDS, so it asks the mirrored hold progress.
        if (player.method_37908().method_8608()) {
            return ChargeMirror.holdProgress(definition.id()) > 0;
        }
        Hold hold = HOLDS.get(holdKey(player, definition.id()));
        return hold != null
                && effectKey.equals(hold.effectKey())
                && player.method_37908().method_8510() <= hold.expiresAt();
    }

    /**
     * Opens every group's swing window on the server, skipping items whose
     * substitution was already swung this attack.
     */
    public static void openSwingWindows(class_1309 player, EquipmentContext context) {
        if (player == null || player.method_37908().method_8608()) return;
        if (EquipmentRegistry.isEmpty() || EquipmentProviders.isEmpty()) return;

        for (WornEquipment worn : WornEquipment.of(player)) {
            EquipmentDefinition definition = worn.definition();
            // An item that substituted this attack has already acted, so its windows are not
            // reopened.
            if (substitutedThisAttack(player, definition.id())) continue;

            boolean opened = false;
            for (Map.Entry<String, EffectGroup> named : definition.groups().entrySet()) {
                // The compound assignment evaluates its right side on every pass, so each of the
                // item's groups gets its window opened even after an earlier group already
                // returned true.
                opened |= OwnerScope.test(worn.stack(), () ->
                        GroupWindows.openOnSwing(player, worn.owner(), named.getKey(), named.getValue(), context));
            }
            // Cooldowns are synced only when a window actually opened.
            if (opened && player instanceof class_3222 served) {
                NetworkManager.syncCooldowns(served, definition.id());
            }
        }
    }

    /** Whether this group is currently open for its members. */
    private static boolean groupLive(class_1309 player, EquipmentDefinition definition, int copy,
                                     EffectGroup group, String name, boolean swingGates) {
        if (group.trigger().arms(group.cooldown()) || definition.groupArmsOnSwing(group)) {
            // Windowed groups are live exactly while their window stands.
            return GroupWindows.armed(player, EffectKeys.ownerOf(definition.id(), copy), name);
        }
        // A group that substitutes ignores swing gates even when they were asked for.
        boolean gates = swingGates && !definition.groupSubstitutes(group);
        if (StateEdges.tracked(definition, group)) {
            return StateEdges.held(player, definition, copy, name, group, swingCount(player), gates);
        }
        // An ungated group is always live.
        return !group.gated() || group.trigger().readyAtRest(
                player, swingCount(player), definition, gates);
    }

    /** Whether a single effect's own trigger is live at rest. */
    private static boolean effectLive(class_1309 player, EquipmentDefinition definition, int copy,
                                      String effectKey, TriggeredEffect entry, boolean swingGates) {
        if (entry.trigger().arms(entry.cooldown()) || entry.armsOnSwing()) {
            return EffectWindows.armed(player, EffectKeys.ownerOf(definition.id(), copy), effectKey);
        }
        // Hurt reactions need an incoming hit, so they are never live at rest.
        if (entry.trigger().reactsToHurt()) {
            return false;
        }
        if (StateEdges.tracked(entry)) {
            return StateEdges.held(player, definition, copy, effectKey, entry, swingCount(player), swingGates);
        }
        return entry.trigger().readyAtRest(player, swingCount(player), definition, swingGates);
    }

    /**
     * The first combo slot the first substituting effect may fire on, taking the
     * stricter of the effect's and its group's slot gates. 0 when nothing gates.
     */
    public static int gatedSlotOf(class_1309 player, EquipmentDefinition definition, int size) {
        if (definition == null || size <= 0) return 0;
        // Returns on the first substituting effect in map order; later ones are never looked at.
        for (Map.Entry<String, TriggeredEffect> named : definition.effects().entrySet()) {
            if (!EquipmentDefinition.substitutes(named.getValue().effect())) continue;
            EffectGroup group = definition.groupOf(named.getKey());
            // The stricter gate wins. For example, with size 4, an effect first allowed at slot 2
            // and a group first allowed at slot 3 give 3.
            int gated = firstAllowedSlot(named.getValue().trigger(), size);
            // Groups that arm on swing add no slot gate.
            if (group != null && !group.armsOnSwing()) {
                gated = Math.max(gated, firstAllowedSlot(group.trigger(), size));
            }
            return gated;
        }
        return 0;
    }

    /** The first slot a slot-gated trigger allows, or 0. */
    private static int firstAllowedSlot(EquipmentTrigger trigger, int size) {
        if (!trigger.gatesOnSlot()) return 0;
        for (int slot = 0; slot < size; slot++) {
            if (trigger.readyAtSlot(slot, size)) return slot;
        }
        // A gate that allows no slot also yields 0, the same answer as no gate.
        return 0;
    }

    public static int swingCount(class_1309 player) {
        // The client reads the mirrored count; the server keeps its own.
        if (player.method_37908().method_8608()) return ChargeMirror.swingCount();
        return SWING_COUNTS.getOrDefault(player.method_5667(), 0);
    }

    public static void advanceSwing(class_1309 player) {
        // The first swing creates the entry at 1.
        SWING_COUNTS.merge(player.method_5667(), 1, Integer::sum);
    }

    /** The substituting item the player is armed with, regardless of weapon. */
    public static EquipmentDefinition substituting(class_1309 player) {
        return substituting(player, null);
    }

    /** Every worn substituting item whose substitution accepts this weapon. */
    public static List<EquipmentDefinition> allSubstituting(class_1309 player, class_1799 weapon) {
        if (player == null || EquipmentRegistry.isEmpty() || EquipmentProviders.isEmpty()) return List.of();

        List<EquipmentDefinition> out = new ArrayList<>();
        for (class_1799 stack : WornItems.of(player)) {
            EquipmentDefinition definition = EquipmentProviders.definitionFor(stack);
            if (definition == null || !hasSubstitution(definition)) continue;

            for (TriggeredEffect entry : definition.triggered()) {
                if (!EquipmentDefinition.substitutes(entry.effect())) continue;
                StyleSubstitution substitution = entry.effect().substitution().orElse(null);
                // A null weapon or an empty substitution accepts any weapon. The break lists an
                // item once per worn stack, so a stack worn twice is listed twice.
                if (substitution != null && !substitution.isEmpty() && weapon != null
                        && !WeaponMatch.matches(weapon, substitution)) continue;
                out.add(definition);
                break;
            }
        }
        return out;
    }

    /**
     * Freezes which substituting items held a charge when the attack opened, so
     * the swing's later attacks reuse that answer instead of asking again.
     */
    public static void latchCharges(class_1309 player) {
        latchCharges(player, SubstitutionAnchor.NO_COMBO);
    }

    /** Also anchors the substitution to the combo slot after {@code comboCount}, when one is given. */
    public static void latchCharges(class_1309 player, int comboCount) {
        if (player == null || player.method_37908().method_8608()) return;

        // Last swing's latch is cleared first because charged() trusts HELD_CHARGES, SPENDING and
        // LATCHED ahead of the real cooldowns. A stale entry would otherwise decide this swing's
        // answer.
        HELD_CHARGES.remove(player.method_5667());
        LATCHED.remove(player.method_5667());
        SPENDING.remove(player.method_5667());

        Set<String> held = new LinkedHashSet<>();
        Set<String> spent = new LinkedHashSet<>();
        for (class_1799 stack : WornItems.of(player)) {
            EquipmentDefinition definition = EquipmentProviders.definitionFor(stack);
            if (definition == null || !hasSubstitution(definition)) continue;

            // charged() is asked while the three maps are empty. That way it sees holds and
            // cooldowns only.
            if (charged(player, definition) && swingCouldUse(player, definition)) {
                held.add(definition.id());
                if (usesCharge(definition)) {
                    armPass(player, definition.id());
                }
                resolveChoice(player, definition.id());
                if (comboCount != SubstitutionAnchor.NO_COMBO && hasSubstitution(definition)) {
                    // The anchor goes to the slot after the current one. For example, comboCount 2
                    // anchors slot 3; -1 means no anchor is given.
                    SubstitutionAnchor.engage(player, comboCount + 1);
                }
            } else {
                spent.add(definition.id());
            }
        }
        // Only non-empty sets are stored, so an absent entry and "nothing latched" mean the same
        // thing.
        if (!held.isEmpty()) HELD_CHARGES.put(player.method_5667(), held);
        if (!spent.isEmpty()) LATCHED.put(player.method_5667(), spent);

        if ((!held.isEmpty() || !spent.isEmpty()) && CombatDebug.enabled(player)) {
            CombatDebug.note(player, "charges latched — held " + held
                    + ", on cooldown " + spent);
        }
    }

    /** Whether the attack being swung is one this item's substitution provides. */
    private static boolean swingCouldUse(class_1309 player, EquipmentDefinition definition) {
        // A running hold is always spent by the next swing.
        if (holding(player, definition)) return true;

        WeaponAttributes.Attack swung = CombatState.swungAttack(player);
        // With no known swung attack, the item is assumed usable.
        if (swung == null) return true;
        if (!SubstitutionMatch.provides(definition, swung)) return false;
        return !ClientSwing.declaredElsewhere(player, swung);
    }

    /** Anchors the armed substitution to the given combo slot. */
    public static void anchorSubstitution(class_1309 player, int comboCount) {
        if (player == null || player.method_37908().method_8608()) return;
        EquipmentDefinition definition = substituting(player);
        if (definition != null && hasSubstitution(definition)) {
            SubstitutionAnchor.engage(player, comboCount);
        }
    }

    // Prefers the worn definition, falling back to the registry.
    private static EquipmentDefinition definitionOf(class_1309 player, String id) {
        if (id == null) return null;
        // A worn stack's definition wins over the registry entry for the same id.
        if (player != null) {
            for (class_1799 stack : WornItems.of(player)) {
                EquipmentDefinition worn = EquipmentProviders.definitionFor(stack);
                if (worn != null && id.equals(worn.id())) return worn;
            }
        }
        return EquipmentRegistry.get(id);
    }

    /** Whether this item's charge is currently carried by a running hold. */
    public static boolean holdDriven(class_1309 player, String id) {
        EquipmentDefinition definition = definitionOf(player, id);
        if (definition == null || holdingSubstitution(player, definition) == null) return false;
        return holding(player, definition);
    }

    /**
     * Settles the held charges once the swing's attack is known: charges whose
     * attack swung are spent (or advance their hold), the rest are refunded.
     */
    public static void dropUnusedCharges(class_1309 player, Set<String> spent) {
        if (player == null) return;
        // Records what swung before the early return, so substitutedThisAttack sees it even when
        // no charge was held. spent must not be null or hold null ids, since Set.copyOf rejects
        // nulls.
        SUBSTITUTED_SWING.put(player.method_5667(), Set.copyOf(spent));

        // Removing the held set means the charges of a swing are settled at most once. A second
        // call finds nothing.
        Set<String> held = HELD_CHARGES.remove(player.method_5667());
        if (held == null || held.isEmpty()) {
            CombatDebug.note(player, "no charge was held this swing — nothing to spend or refund");
            return;
        }
        long now = player.method_37908().method_8510();
        for (String id : held) {
            if (spent.contains(id)) {
                if (advanceHold(player, id, now)) {
                    CombatDebug.fired(player, id, "charge held — sequence still running");
                } else {
                    CombatDebug.fired(player, id, "charge spent — its attack swung");
                    // SPENDING keeps charged() true for the rest of this swing, even though the
                    // recharge starts now.
                    SPENDING.put(player.method_5667(), id);
                    startRecharge(player, id, now);
                }
            } else {
                CombatDebug.skipped(player, id, "charge refunded — its attack did not swing");
                // A refunded charge has its charge cooldown cleared, so it is ready again at once.
                Cooldowns.clear(player, id, Cooldowns.Track.CHARGE);
            }
        }
    }

    /**
     * A rotation's progress through its steps, the deadline of its next step
     * (Long.MAX_VALUE when it never decays), the swing count it was last
     * advanced at and the effect that opened it.
     */
    private record Hold(int played, long expiresAt, int combo, String effectKey) {}

    /** Running holds, keyed by player id and item id. */
    private static final Map<String, Hold> HOLDS = new ConcurrentHashMap<>();

    private static String holdKey(class_1309 player, String id) {
        return String.valueOf(player.method_5667()) + "|" + id;
    }

    private static StyleSubstitution holdingSubstitution(class_1309 player, EquipmentDefinition definition) {
        return holdingSubstitution(player, definition, null);
    }

    /**
     * The charge-holding substitution of the given effect, or of the item's
     * substituting effect when no key is given; null if it does not hold.
     */
    private static StyleSubstitution holdingSubstitution(class_1309 player, EquipmentDefinition definition,
                                                         String effectKey) {
        // An effect key missing from the item falls back to its substituting effect.
        TriggeredEffect chosen = effectKey == null ? null : definition.effects().get(effectKey);
        EquipmentEffect effect = chosen == null
                ? definition.substitutingEffect(player) : chosen.effect();
        StyleSubstitution substitution = effect.substitution().orElse(null);
        return substitution != null && substitution.holdsCharge() ? substitution : null;
    }

    /**
     * The index of the substitution style whose animation the client declared
     * for this swing, or -1.
     */
    private static int declaredIndexOf(class_1309 player, StyleSubstitution substitution) {
        String animation = ClientSwing.animationOf(player);
        if (animation == null) return -1;

        List<String> styles = substitution.styles();
        // The first style with the declared animation wins when two share one.
        for (int index = 0; index < styles.size(); index++) {
            StyleEntry entry = SequenceService.entryFor(styles.get(index));
            StylePage page = entry == null ? null : StyleRegistry.get(entry.styleId());
            if (page != null && animation.equals(page.attack().animation())) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Advances a held rotation by the swing just spent. Progress follows the
     * animation the client declared when it is one of the rotation's, otherwise
     * it counts up from the running hold. Returns false once the rotation is
     * complete (or nothing holds), so the caller spends the charge.
     */
    private static boolean advanceHold(class_1309 player, String id, long now) {
        EquipmentDefinition definition = definitionOf(player, id);
        if (definition == null) return false;

        String key = holdKey(player, id);
        Hold hold = HOLDS.get(key);
        // A running hold stays on the effect that opened it.
        String effectKey = hold != null ? hold.effectKey() : SubstitutionChoice.of(player, id);
        StyleSubstitution substitution = holdingSubstitution(player, definition, effectKey);
        if (substitution == null) return false;

        int combo = swingCount(player);

        // A non-decaying hold is dropped when the swing count went backwards.
        if (hold != null && !substitution.decays() && combo < hold.combo()) {
            if (CombatDebug.enabled(player)) {
                CombatDebug.note(player, id + " hold dropped — combo rewound "
                        + hold.combo() + " -> " + combo);
            }
            HOLDS.remove(key);
            hold = null;
        }
        boolean running = hold != null && (!substitution.decays()
                || now <= hold.expiresAt());

        int declared = declaredIndexOf(player, substitution);
        // A declared animation sets progress directly, even backwards. Examples: declared index 1
        // gives 2. With no declaration, a running hold at 1 gives 2. With no running hold it gives
        // 1.
        int played = declared >= 0 ? declared + 1 : (running ? hold.played() + 1 : 1);

        if (CombatDebug.enabled(player)) {
            CombatDebug.note(player, id + " hold advance — client played "
                    + ClientSwing.animationOf(player) + ", index " + declared
                    + ", progress " + played + "/" + substitution.styles().size());
        }

        int size = substitution.styles().size();
        // For example, with 3 styles, played 3 completes the rotation. The hold is removed and
        // false tells the caller to spend the charge.
        if (played >= size) {
            HOLDS.remove(key);
            return false;
        }

        // The deadline is counted from this swing, so each step restarts the decay. For example,
        // now 100 with decayTicks 40 gives 140. A non-decaying hold never expires.
        HOLDS.put(key, new Hold(played, substitution.decays() ? now + substitution.decayTicks() : Long.MAX_VALUE,
                combo, effectKey));
        return true;
    }

    /** Whether this item has an unexpired hold. */
    private static boolean holding(class_1309 player, EquipmentDefinition definition) {
        Hold hold = HOLDS.get(holdKey(player, definition.id()));
        return hold != null && player.method_37908().method_8510() <= hold.expiresAt();
    }

    /** How many steps of the item's held rotation have played; 0 when none is running. */
    public static int holdProgress(class_1309 player, EquipmentDefinition definition) {
        if (player == null || definition == null) return 0;
        if (player.method_37908().method_8608()) return ChargeMirror.holdProgress(definition.id());

        Hold hold = HOLDS.get(holdKey(player, definition.id()));
        if (hold == null) return 0;
        // A lapsed hold is dropped lazily here, on the server only.
        if (player.method_37908().method_8510() > hold.expiresAt()) {
            HOLDS.remove(holdKey(player, definition.id()));
            return 0;
        }
        return hold.played();
    }

    /**
     * Ends a spent substitution: clears its hold, pass and choice, settles its
     * group, optionally restarts the combo, and starts the charge cooldowns.
     */
    private static void startRecharge(class_1309 player, String id, long now) {
        // Order matters: claimGroupUse and startGroupCooldown read the recorded choice, so they
        // run before SubstitutionChoice.record(player, id, null) clears it. Every substituting
        // effect with a cooldown starts its charge cooldown on copy 0, not only the chosen one.
        HOLDS.remove(holdKey(player, id));
        disarmPass(player, id);
        claimGroupUse(player, id);
        awaitCycle(player, id);
        startGroupCooldown(player, id);
        GroupDraw.endPass(player, id);
        SubstitutionChoice.record(player, id, null);
        SubstitutionAnchor.release(player);
        EquipmentDefinition definition = definitionOf(player, id);
        if (definition == null) return;
        StyleSubstitution finished = definition.substitutingEffect(player)
                .substitution().orElse(null);
        // Restarting the combo aligns both the server and the client to slot 0.
        if (finished != null && finished.restartCombo() && player instanceof class_3222 served) {
            ComboHold.align(player, 0);
            NetworkManager.sendAlignCombo(served, new AlignComboPayload(0));
        }
        for (Map.Entry<String, TriggeredEffect> named : definition.effects().entrySet()) {
            TriggeredEffect entry = named.getValue();
            if (EquipmentDefinition.substitutes(entry.effect()) && entry.cooldownTicks() > 0) {
                Cooldowns.start(player, id, named.getKey(), 0, Cooldowns.Track.CHARGE, entry.cooldownTicks());
            }
        }
    }

    /** Forgets the swing's held and latched charges. */
    public static void releaseCharges(class_1309 player) {
        if (player == null) return;
        // SPENDING is left in place; only the held and latched sets are cleared.
        HELD_CHARGES.remove(player.method_5667());
        LATCHED.remove(player.method_5667());
    }

    /** Records the chosen substitution effect, server side only. */
    private static void chose(class_1309 player, String itemId, String effectKey) {
        // The client never records choices; it relies on the server's marks.
        if (player.method_37908().method_8608()) return;
        SubstitutionChoice.record(player, itemId, effectKey);
    }

    /**
     * The first worn item that is charged, armed and has a live substituting
     * effect accepting this weapon; the chosen effect is recorded.
     */
    public static EquipmentDefinition substituting(class_1309 player, class_1799 weapon) {
        if (player == null || EquipmentRegistry.isEmpty() || EquipmentProviders.isEmpty()) return null;

        for (class_1799 stack : WornItems.of(player)) {
            EquipmentDefinition definition = EquipmentProviders.definitionFor(stack);
            if (definition == null || !charged(player, definition)) continue;

            // Items that cost a charge must also have a pass armed.
            if (usesCharge(definition) && !passArmedFor(player, definition)) {
                if (CombatDebug.enabled(player)) {
                    CombatDebug.note(player, "substituting — " + definition.id() + " not armed ("
                            + (player.method_37908().method_8608() ? "client" : "server") + ")");
                }
                continue;
            }

            for (Map.Entry<String, TriggeredEffect> named : definition.effects().entrySet()) {
                TriggeredEffect entry = named.getValue();
                if (!EquipmentDefinition.substitutes(entry.effect())) continue;

                if (!liveAtRest(player, definition, named.getKey(), entry)) {
                    if (CombatDebug.enabled(player)) {
                        CombatDebug.note(player, "substituting — " + definition.id() + " not live at rest");
                    }
                    continue;
                }

                // Checks the group draw without taking it.
                if (!GroupDraw.holds(player, definition, named.getKey())) {
                    if (CombatDebug.enabled(player)) {
                        CombatDebug.note(player, "substituting — " + definition.id()
                                + " group did not draw " + named.getKey());
                    }
                    continue;
                }

                StyleSubstitution substitution = entry.effect().substitution().orElse(null);
                // A substitution with styles must accept the weapon. Without styles, only broadly
                // matched items check the weapon. A null weapon accepts everything.
                if (substitution != null && !substitution.isEmpty()) {
                    if (weapon != null && !WeaponMatch.matches(weapon, substitution)) {
                        if (CombatDebug.enabled(player)) {
                            CombatDebug.note(player, "substituting — " + definition.id()
                                    + " weapon mismatch on " + String.valueOf(weapon.method_7909()));
                        }
                        continue;
                    }
                    chose(player, definition.id(), named.getKey());
                    return definition;
                }

                if (weapon != null && definition.broadlyMatched() && !definition.matches(weapon)) continue;
                chose(player, definition.id(), named.getKey());
                return definition;
            }
        }
        return null;
    }

    /**
     * One effect that may run, with the definition it came from.
     * {@code copy} is the ordinal of the worn stack among equal items.
     */
    public record Match(EquipmentDefinition definition, TriggeredEffect entry, String key, int copy) {
        /** A match against the first stack of its item. */
        public Match(EquipmentDefinition definition, TriggeredEffect entry, String key) {
            this(definition, entry, key, 0);
        }

        /** The worn stack this match belongs to, or the empty stack. */
        public class_1799 stackOf(class_1309 player) {
            WornEquipment worn = WornEquipment.find(player, definition.id(), copy);
            // A copy no longer worn maps to the empty stack.
            return worn == null ? class_1799.field_8037 : worn.stack();
        }

        public String owner() {
            return EffectKeys.ownerOf(definition.id(), copy);
        }

        public EquipmentEffect effect() {
            return entry.effect();
        }

        public EquipmentTrigger trigger() {
            return entry.trigger();
        }

        /** Whether this effect's trigger tree, or its group's, contains a matching node. */
        public boolean hears(Predicate<EquipmentTrigger> event) {
            if (entry.trigger().inTree(event)) return true;
            EffectGroup group = definition.groupOf(key);
            return group != null && group.trigger().inTree(event);
        }

        public String id() {
            return definition.id();
        }

        public String itemId() {
            return definition.id();
        }

        public Optional<StyleRarity> rarity() {
            return definition.rarity();
        }
    }

    /**
     * Every worn effect whose trigger matches the context. Matching only -
     * chances, groups and cooldowns are applied later.
     */
    public static List<Match> matching(class_1309 player, EquipmentContext context) {
        if (player == null || EquipmentRegistry.isEmpty() || EquipmentProviders.isEmpty()) return List.of();

        List<Match> matched = new ArrayList<>();
        for (WornEquipment worn : WornEquipment.of(player)) {
            if (!swingsWith(player, context, worn)) continue;

            EquipmentDefinition definition = worn.definition();
            for (Map.Entry<String, TriggeredEffect> named : definition.effects().entrySet()) {
                TriggeredEffect entry = named.getValue();
                // The trigger is evaluated inside the scope of the worn stack it belongs to.
                if (OwnerScope.test(worn.stack(), () -> (entry.trigger().matches(context, entry.cooldown())
                        || summonPayloadMatches(context, entry)) && EffectStacking.allows(player, entry))) {
                    matched.add(new Match(definition, entry, named.getKey(), worn.copy()));
                }
            }
        }
        return matched;
    }

    /**
     * For hand-restricted items on a swing, rejects the stack held in the hand
     * that did not swing.
     */
    private static boolean swingsWith(class_1309 player, EquipmentContext context, WornEquipment worn) {
        if (context == null || !context.fromSwing()) return true;
        // Only swing contexts with a hand-restricted item and a known swung hand are filtered.
        if (worn.definition().swings() == SwingHands.ANY) return true;

        AttackHand hand = CombatState.swungHand(player);
        if (hand == null) return true;
        class_1799 otherHand = hand.isOffHand() ? player.method_6047() : player.method_6079();
        // The comparison is by identity, so only the very stack in the other hand is rejected.
        return worn.stack() != otherHand;
    }

    /**
     * Whether a summon hit carries an on_summon_hit payload for an effect whose
     * trigger does not itself ask for summon hits.
     */
    private static boolean summonPayloadMatches(EquipmentContext context, TriggeredEffect entry) {
        return context != null && context.summonHit()
                && entry.effect().events().has(EventKind.ON_SUMMON_HIT)
                && !entry.trigger().onSummonHit().orElse(false)
                && entry.trigger().matches(context.withoutSummonHit(), entry.cooldown());
    }

    public static List<Match> activeFor(class_1309 player, EquipmentContext context) {
        // The defaults are no miss pass, the hit pass, and no per-attack split.
        return activeFor(player, context, false);
    }

    public static List<Match> activeFor(class_1309 player, EquipmentContext context, boolean missPhase) {
        return activeFor(player, context, missPhase, true);
    }

    public static List<Match> activeFor(class_1309 player, EquipmentContext context,
                                        boolean missPhase, boolean onHit) {
        return activeFor(player, context, missPhase, onHit, false);
    }

    /** Effects that already procced during the current attack. */
    private static final Map<UUID, Set<String>> ATTACK_PROCS = new ConcurrentHashMap<>();

    /** Whether an attack is in progress for this player. */
    public static boolean attackOpen(class_1309 player) {
        return CurrentAttack.of(player) != null;
    }

    /**
     * Whether a match procs once per attack: it has both swing and hit parts and
     * both its trigger and its group's trigger sit on the swing side.
     */
    public static boolean procsPerAttack(Match match) {
        EquipmentEffect effect = match.effect();
        // Both parts are needed: the swing part picks the attack and the hit part carries to each
        // target.
        if (effect.onSwing().isEmpty() || effect.onHit().isEmpty()) return false;
        if (!swingSide(match.trigger())) return false;
        EffectGroup group = match.definition().groupOf(match.key());
        return group == null || swingSide(group.trigger());
    }

    private static boolean swingSide(EquipmentTrigger trigger) {
        // Event triggers, hit-side demands and pass-gating phases all fire per hit, not per
        // attack.
        return !trigger.isEvent() && !hitSide(trigger) && !trigger.inTree(node -> node.phase().gatesPass());
    }

    /** Starts a fresh per-attack proc record. */
    public static void beginAttackProcs(class_1309 player) {
        // Replaces any earlier record, so procs never carry over between attacks.
        ATTACK_PROCS.put(player.method_5667(), ConcurrentHashMap.newKeySet());
    }

    public static void recordAttackProc(class_1309 player, Match match) {
        ATTACK_PROCS.computeIfAbsent(player.method_5667(), ignored -> ConcurrentHashMap.newKeySet())
                .add(EffectKeys.of(match.owner(), match.key()));
    }

    /** Whether this effect already procced on the current attack. */
    public static boolean procdThisAttack(class_1309 player, Match match) {
        Set<String> procs = ATTACK_PROCS.get(player.method_5667());
        return procs != null && procs.contains(EffectKeys.of(match.owner(), match.key()));
    }

    /** The eligible on-hit matches that proc once per attack. */
    public static List<Match> perAttackFor(class_1309 player, EquipmentContext context) {
        List<Match> carried = new ArrayList<>();
        for (Match match : eligible(player, context, false, true, false)) {
            if (procsPerAttack(match)) carried.add(match);
        }
        return carried;
    }

    /**
     * The matches that fire now: eligible ones after chance and group picks,
     * with unwindowed effects consuming their proc cooldown.
     */
    public static List<Match> activeFor(class_1309 player, EquipmentContext context,
                                        boolean missPhase, boolean onHit, boolean perAttack) {
        // report is true only here, so rejection logging happens on the firing path and not on
        // previews.
        List<Match> eligible = new ArrayList<>(eligible(player, context, missPhase, onHit, true));
        // In the per-attack pass, matches that proc once per attack are left to perAttackFor.
        if (perAttack) eligible.removeIf(EquipmentRuntime::procsPerAttack);

        List<Match> ready = new ArrayList<>(eligible.size());
        // Cooldowns are consumed only after chance and group picks, so a match that lost its roll
        // does not burn its proc cooldown. Windowed effects are gated by their window instead.
        for (Match match : pickGroups(player, context, eligible)) {
            if (!match.entry().cooldown().windowed()
                    && consumeCooldown(player, match)) continue;
            ready.add(match);
        }
        return ready;
    }

    /**
     * The non-consuming mirror of {@link #activeFor}: what would fire, asked
     * without claiming windows or starting cooldowns. Chance and group rolls are
     * memoized per tick and context, so the firing that follows sees the same.
     */
    public static List<Match> previewFor(class_1309 player, EquipmentContext context, boolean onHit) {
        List<Match> eligible = eligible(player, context, false, onHit, false);
        List<Match> ready = new ArrayList<>(eligible.size());
        for (Match match : eligible) {
            boolean grouped = match.definition().groupOf(match.key()) != null;
            // A grouped match takes its chance from the group roll, so its own chance is skipped.
            if (!grouped && !chancePasses(player, context, match)) continue;
            if (!groupWouldPass(player, context, match, eligible)) continue;
            if (!effectWouldFire(player, context, match)) continue;
            ready.add(match);
        }
        return ready;
    }

    /**
     * Matched effects filtered by pass: miss or not, whether they act on this
     * side, whether their substitution swung and whether their self condition
     * could pass.
     */
    private static List<Match> eligible(class_1309 player, EquipmentContext context,
                                        boolean missPhase, boolean onHit, boolean report) {
        List<Match> matched = matching(player, context);
        if (report && CombatDebug.enabled(player)) reportRejections(player, context, matched);
        if (matched.isEmpty()) return matched;

        List<Match> eligible = new ArrayList<>(matched.size());
        for (Match match : matched) {
            // In the miss pass only miss listeners stay; outside it they drop.
            boolean miss = missPhase
                    ? !match.hears(trigger -> trigger.onMiss().orElse(false))
                    && !match.effect().events().has(EventKind.ON_MISS)
                    : match.trigger().onMiss().orElse(false);
            if (miss || !actsOn(match, context, onHit, missPhase)
                    || !SubstitutionMatch.swung(player, match.effect())) continue;

            if (!conditionCouldPass(player, match, onHit)) {
                continue;
            }
            eligible.add(match);
        }
        return eligible;
    }

    /** Whether the group draw would award this match, without claiming anything. */
    private static boolean groupWouldPass(class_1309 player, EquipmentContext context,
                                          Match match, List<Match> eligible) {
        EffectGroup group = match.definition().groupOf(match.key());
        if (group == null) return true;
        String name = groupNameOf(match);
        if (name == null) return false;
        if (!GroupWindows.wouldClaim(player, match.owner(), name, group, context)) return false;
        if (sharesDraw(match.definition(), group)) {
            if (fromAttack(context) && substitutedThisAttack(player, match.id())) return false;
            return GroupDraw.holds(player, match.definition(), match.copy(), match.key());
        }
        List<Match> contenders = new ArrayList<>();
        for (Match other : eligible) {
            if (other.definition() == match.definition() && other.copy() == match.copy()
                    && name.equals(groupNameOf(other))) {
                contenders.add(other);
            }
        }
        GroupRoll roll = rollGroup(player, context, group, match.owner(), name, contenders);
        // The group roll must pass or the window must already stand, and this effect must be among
        // the picks.
        return (roll.passed() || GroupWindows.armed(player, match.owner(), name))
                && roll.picked().contains(match.key());
    }

    /** Whether the effect's own window or cooldown would let it fire. */
    private static boolean effectWouldFire(class_1309 player, EquipmentContext context, Match match) {
        TriggeredEffect entry = match.entry();
        EffectCooldown window = entry.cooldown();
        boolean arms = entry.trigger().arms(window);
        if (window.windowed()) {
            // A trigger that opens its window on this very event arms rather than fires.
            if (arms && entry.trigger().eventFiring(context)) return false;
            if (!arms && !entry.armsOnSwing()) {
                // An effect that neither arms nor arms on swing may fire inside an open window or
                // once its effect gate is not cooling.
                return EffectWindows.armed(player, match)
                        || !Gates.cooling(player, GateScope.EFFECT, match.owner(), match.key(), window);
            }
            return EffectWindows.armed(player, match);
        }
        return !Cooldowns.active(player, match.id(), match.key(), match.copy(), Cooldowns.Track.PROC);
    }

    /** Whether this match's group and effect gates currently allow it to rewrite the attack. */
    public static boolean rewriteAllowed(class_1309 player, Match match) {
        EquipmentDefinition definition = match.definition();
        if (!CycleChance.passes(player, definition, match.copy(), match.key(), match.entry())) {
            return false;
        }
        EffectGroup group = definition.groupOf(match.key());
        if (group != null) {
            String name = groupNameOf(definition, group);
            if (name == null) {
                return false;
            }
            boolean open = GroupWindows.armed(player, match.owner(), name);
            if ((group.trigger().arms(group.cooldown()) || definition.groupArmsOnSwing(group)) && !open) {
                return false;
            }
            if (!open && Gates.cooling(player, GateScope.GROUP, match.owner(), name, group.cooldown())) {
                return false;
            }
            // Edge-tracked groups and effects are asked with swing gates off.
            if (StateEdges.tracked(definition, group)
                    && !StateEdges.held(player, definition, match.copy(), name, group, swingCount(player), false)) {
                return false;
            }
            if (!GroupDraw.holds(player, definition, match.copy(), match.key())) {
                return false;
            }
        }
        TriggeredEffect entry = match.entry();
        EffectCooldown window = entry.cooldown();
        if (!entry.trigger().arms(window) && !entry.armsOnSwing()) {
            if (window.windowed()) {
                return EffectWindows.armed(player, match)
                        || !Gates.cooling(player, GateScope.EFFECT, match.owner(), match.key(), window);
            }
            if (StateEdges.tracked(entry)
                    && !StateEdges.held(player, definition, match.copy(), match.key(), entry, swingCount(player), false)) {
                return false;
            }
            return !Cooldowns.active(player, match.id(), match.key(), match.copy(), Cooldowns.Track.PROC);
        }
        return EffectWindows.armed(player, match);
    }

    /**
     * Applies chance rolls to ungrouped matches and the group draw to grouped
     * ones, keeping the original order.
     */
    public static List<Match> pickGroups(class_1309 player, EquipmentContext context, List<Match> eligible) {
        Map<String, List<Match>> grouped = null;
        List<Match> loose = new ArrayList<>(eligible.size());
        for (Match match : eligible) {
            String group = groupNameOf(match);
            if (group == null) {
                if (chancePasses(player, context, match)) {
                    loose.add(match);
                }
                continue;
            }
            if (grouped == null) {
                grouped = new LinkedHashMap<>();
            }
            // Buckets are keyed by owner and group name, so two copies of one item draw
            // separately. The map is made only when a grouped match turns up.
            grouped.computeIfAbsent(EffectKeys.of(match.owner(), group), ignored -> new ArrayList<>()).add(match);
        }
        if (grouped == null) {
            return loose;
        }
        List<Match> kept = new ArrayList<>(loose);
        for (List<Match> contenders : grouped.values()) {
            kept.addAll(drawFrom(player, context, contenders));
        }
        // Drawn matches are put back into their eligible order. Loose matches are in kept already.
        List<Match> ordered = new ArrayList<>(kept.size());
        for (Match match : eligible) {
            if (kept.contains(match)) {
                ordered.add(match);
            }
        }
        return ordered;
    }

    private static String groupNameOf(Match match) {
        for (Map.Entry<String, EffectGroup> named : match.definition().groups().entrySet()) {
            if (named.getValue().holds(match.key())) {
                return named.getKey();
            }
        }
        return null;
    }

    /** Claims the group window for one group's contenders and returns the drawn ones. */
    private static List<Match> drawFrom(class_1309 player, EquipmentContext context, List<Match> contenders) {
        Match first = contenders.getFirst();
        EffectGroup group = first.definition().groupOf(first.key());
        String name = groupNameOf(first);
        if (group != null && name != null) {
            if (sharesDraw(first.definition(), group)) {
                if (fromAttack(context) && substitutedThisAttack(player, first.id())) {
                    CombatDebug.skipped(player, first.id(),
                            "group " + name + " already acted through its substitution this attack");
                    return List.of();
                }
                List<Match> held = new ArrayList<>(contenders.size());
                for (Match match : contenders) {
                    if (GroupDraw.holds(player, match.definition(), match.copy(), match.key())) {
                        held.add(match);
                    }
                }
                // A shared draw keeps the contenders GroupDraw still holds, then claims the window
                // as passed. Ending the pass and, for per-cycle groups, waiting for the next cycle
                // happen only after a successful claim.
                if (!held.isEmpty() && GroupWindows.claim(player, first.owner(), name, group, context, true)) {
                    GroupDraw.endPass(player, first.owner(), name);
                    if (GroupDraw.perCycle(first.definition(), group)) {
                        awaitCycle(player, first.id());
                    }
                    return held;
                }
                return List.of();
            }
            GroupRoll roll = rollGroup(player, context, group, first.owner(), name, contenders);
            // Arming means the group's own trigger opens a window and its event fires in this
            // context.
            boolean arming = group.trigger().arms(group.cooldown()) && context != null
                    && group.trigger().eventFiring(context);
            if (roll.picked().isEmpty() && !arming) {
                CombatDebug.skipped(player, first.id(), "group " + name + " picked nothing");
                return List.of();
            }
            // A failed claim still lets the picks through when the group arms on this event, the
            // roll passed and a contender has an event payload for it. claimUse then runs and must
            // succeed; short-circuiting keeps it from being called otherwise.
            if (!GroupWindows.claim(player, first.owner(), name, group, context, roll.passed()) && (!arming
                    || !roll.passed() || !firesOnEvent(context, contenders)
                    || !GroupWindows.claimUse(player, first.owner(), name, group))) {
                // Nothing is drawn unless a window or a use was claimed.
                return List.of();
            }
            List<Match> drawn = new ArrayList<>(contenders.size());
            for (Match match : contenders) {
                if (roll.picked().contains(match.key())) {
                    drawn.add(match);
                }
            }
            return drawn;
        }
        // Contenders whose group cannot be found or named pass through undrawn.
        return contenders;
    }

    public static int comboCycle(class_1309 player) {
        return COMBO_CYCLES.getOrDefault(player.method_5667(), 0);
    }

    /** Ends the combo cycle when the last slot of the current attack was swung. */
    public static void endCycleOnLastSlot(class_1309 player) {
        if (player == null || player.method_37908().method_8608()) return;
        // The repeat flag is consumed on every call, before the burst check, so one pending repeat
        // spares only one last slot.
        boolean repeating = ComboControl.consumeRepeat(player);
        if (repeating || BurstSequence.active(player)) return;
        CurrentAttack attack = CurrentAttack.of(player);
        // For example, size 4 ends the cycle at slot 3. An attack of size 0 never ends it.
        if (attack != null && attack.size() > 0 && attack.slot() == attack.size() - 1) {
            endCycle(player, "last slot swung");
            if (wearsSubstitution(player)) {
                // Wearing any substituting item restarts the combo at the first slot when the
                // cycle ends.
                restartCombo(player);
            }
            if (player instanceof class_3222 served) {
                NetworkManager.syncCooldowns(served, null);
            }
        }
    }

    private static boolean wearsSubstitution(class_1309 player) {
        for (class_1799 stack : WornItems.of(player)) {
            EquipmentDefinition definition = EquipmentProviders.definitionFor(stack);
            if (definition != null && hasSubstitution(definition)) {
                return true;
            }
        }
        return false;
    }

    private static void restartCombo(class_1309 player) {
        SubstitutionAnchor.release(player);
        ComboHold.align(player, 0);
        if (player instanceof class_3222 served) {
            NetworkManager.sendAlignCombo(served, new AlignComboPayload(0));
        }
        if (CombatDebug.enabled(player)) {
            CombatDebug.note(player, "cycle — combo restarted at the first slot");
        }
    }

    private static void endCycle(class_1309 player, String why) {
        COMBO_CYCLES.merge(player.method_5667(), 1, Integer::sum);
        // Ending a cycle frees every waiting item at once.
        Set<String> waiting = AWAITING_CYCLE.remove(player.method_5667());
        if (CombatDebug.enabled(player)) {
            CombatDebug.note(player, "cycle — " + why + ", next cycle may pick"
                    + (waiting != null && !waiting.isEmpty() ? " (" + waiting + ")" : ""));
        }
    }

    private static void awaitCycle(class_1309 player, String itemId) {
        AWAITING_CYCLE.computeIfAbsent(player.method_5667(), ignored -> ConcurrentHashMap.newKeySet()).add(itemId);
        if (CombatDebug.enabled(player)) {
            CombatDebug.note(player, "cycle — " + itemId + " waits for the combo to restart");
        }
    }

    /** Whether the item waits for the next cycle; a reset combo ends the cycle. */
    public static boolean awaitingCycle(class_1309 player, String itemId) {
        Set<String> waiting = AWAITING_CYCLE.get(player.method_5667());
        if (waiting != null && waiting.contains(itemId)) {
            // With no attack open, the combo has reset. The cycle ends here as a side effect and
            // the item is let through.
            if (CurrentAttack.of(player) == null) {
                endCycle(player, "combo reset");
                return false;
            }
            return true;
        }
        return false;
    }

    private static boolean fromAttack(EquipmentContext context) {
        // A null context counts as coming from an attack.
        return context == null || context.fromSwing();
    }

    private static boolean substitutedThisAttack(class_1309 player, String itemId) {
        return SUBSTITUTED_SWING.getOrDefault(player.method_5667(), Set.of()).contains(itemId);
    }

    /** Whether any contender has an event payload for this context's activation or melee kinds. */
    private static boolean firesOnEvent(EquipmentContext context, List<Match> contenders) {
        EventKind activation = EventKind.activationOf(context);
        // An activation kind takes precedence over the melee kinds.
        List<EventKind> kinds = activation != null ? List.of(activation)
                : EventKind.meleeOf(context, context != null && context.hitPass(), false);
        for (Match match : contenders) {
            if (!match.effect().events().getAll(kinds).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static boolean sharesDraw(EquipmentDefinition definition, EffectGroup group) {
        return group.armsOnSwing() || definition.groupSubstitutes(group);
    }

    /** A memoized chance roll for one tick, target and pass. */
    private record ChanceRoll(long tick, int target, boolean hitPass, boolean passed) {}

    private static final Map<String, ChanceRoll> CHANCES = new ConcurrentHashMap<>();
    private static final int NO_TARGET = -1;

    /** Rolls an ungrouped match's chance once per tick, target and pass. */
    private static boolean chancePasses(class_1309 player, EquipmentContext context, Match match) {
        if (!match.trigger().rollsChance()) {
            return true;
        }
        if (CycleChance.applies(match.definition(), match.key(), match.entry())) {
            return CycleChance.passes(player, match.definition(), match.copy(), match.key(), match.entry());
        }
        // Memo key is the player id, separator and the owner-scoped effect key. Only the last roll
        // per key is kept.
        String key = String.valueOf(player.method_5667()) + "|" + EffectKeys.of(match.owner(), match.key());
        long tick = player.method_37908().method_8510();
        int target = context != null && context.target() != null ? context.target().method_5628() : NO_TARGET;
        boolean hitPass = context != null && context.hitPass();
        ChanceRoll memo = CHANCES.get(key);
        // The same tick, target and pass reuse the roll, so a preview and the firing that follows
        // agree. A different target or pass in the same tick rolls anew. The target is the entity
        // id, or -1 with no target.
        if (memo != null && memo.tick() == tick && memo.target() == target && memo.hitPass() == hitPass) {
            return memo.passed();
        }
        // A trigger that rolls chance but sets none passes at 1.0.
        boolean passed = EffectChance.rolls(player, match.trigger().chance().orElse(1.0F));
        CHANCES.put(key, new ChanceRoll(tick, target, hitPass, passed));
        if (!passed) {
            CombatDebug.skipped(player, match.id(), "chance roll failed for " + match.key());
        }
        return passed;
    }

    /** A memoized group roll: whether the group chance passed and which keys were picked. */
    private record GroupRoll(long tick, int target, boolean hitPass, boolean passed, Set<String> picked) {}

    private static final Map<String, GroupRoll> ROLLS = new ConcurrentHashMap<>();

    /** Rolls a group's chance and weighted picks once per tick, target and pass. */
    private static GroupRoll rollGroup(class_1309 player, EquipmentContext context, EffectGroup group, String owner,
                                       String name, List<Match> contenders) {
        // The key is scoped by the owner passed in, so each copy of an item rolls its groups on
        // its own.
        String key = String.valueOf(player.method_5667()) + "|" + EffectKeys.of(owner, name);
        long tick = player.method_37908().method_8510();
        int target = context != null && context.target() != null ? context.target().method_5628() : NO_TARGET;
        boolean hitPass = context != null && context.hitPass();
        GroupRoll memo = ROLLS.get(key);
        if (memo != null && memo.tick() == tick && memo.target() == target && memo.hitPass() == hitPass) {
            return memo;
        }
        boolean passed = EffectChance.rolls(player, group.chance());
        List<Match> alive = new ArrayList<>(contenders.size());
        for (Match match : contenders) {
            EffectGroup.Entry entry = group.entryFor(match.key());
            // Contenders whose share is not above zero never enter the draw; contenders with no
            // group entry stay in. The group chance is rolled on its own, so picked can be
            // non-empty while passed is false, and callers check both.
            if (entry != null && !(entry.share() > 0.0F)) {
                continue;
            }
            alive.add(match);
        }
        int wanted = EffectChance.rolls(player, group.noneChance()) ? 0
                : group.picksFor(alive.size(), player.method_59922().method_43057());
        Set<String> picked = new LinkedHashSet<>();
        // When the draw wants as many as are alive or more, everyone alive is picked in contender
        // order and no weighted draw is made.
        if (wanted >= alive.size()) {
            alive.forEach(match -> picked.add(match.key()));
        } else {
            List<Match> pool = new ArrayList<>(alive);
            // Draws without replacement: each takeWeighted removes its pick from the pool.
            for (int i = 0; i < wanted && !pool.isEmpty(); i++) {
                picked.add(takeWeighted(player, pool, group).key());
            }
        }
        GroupRoll rolled = new GroupRoll(tick, target, hitPass, passed, picked);
        ROLLS.put(key, rolled);
        return rolled;
    }

    /** Removes and returns one match from the pool, weighted by share. */
    private static Match takeWeighted(class_1309 player, List<Match> pool, EffectGroup group) {
        float total = 0.0F;
        for (Match match : pool) {
            total += shareOf(group, match);
        }
        if (total <= 0.0F) {
            // With no positive share left, the first remaining match is taken.
            return pool.removeFirst();
        }
        // The roll is a random fraction of the total share, walked down share by share. For
        // example, with shares 1 and 3 (total 4) and a roll of 2.5: 2.5 - 1 = 1.5, then 1.5 - 3 <
        // 0, so the second match is taken.
        float roll = player.method_59922().method_43057() * total;
        for (int i = 0; i < pool.size(); i++) {
            roll -= shareOf(group, pool.get(i));
            if (roll < 0.0F) {
                return pool.remove(i);
            }
        }
        // Reached only if float rounding leaves the roll at or above zero after the last share.
        return pool.removeLast();
    }

    private static float shareOf(EffectGroup group, Match match) {
        EffectGroup.Entry entry = group.entryFor(match.key());
        return entry == null ? 1.0F : entry.share();
    }

    /** Debug-logs why each worn effect that did not match was rejected. */
    private static void reportRejections(class_1309 player, EquipmentContext context, List<Match> matched) {
        Set<String> passed = new HashSet<>();
        for (Match match : matched) {
            passed.add(match.id() + "." + match.key());
        }
        for (class_1799 stack : WornItems.of(player)) {
            EquipmentDefinition definition = EquipmentProviders.definitionFor(stack);
            if (definition == null) {
                continue;
            }
            for (Map.Entry<String, TriggeredEffect> named : definition.effects().entrySet()) {
                String id = definition.id() + "." + named.getKey();
                if (passed.contains(id)) {
                    continue;
                }
                CombatDebug.skipped(player, id, named.getValue().trigger().explain(context));
            }
        }
    }

    /** Whether the payload's self condition, if any, is currently met. */
    private static boolean conditionCouldPass(class_1309 player, Match match, boolean onHit) {
        AffixEffects.OnHit effects = onHit ? match.effect().onHit().orElse(null)
                : match.effect().onSwing().orElse(null);
        if (effects == null) {
            return true;
        }
        AffixEffects.Condition condition = effects.condition();
        if (condition != null && !condition.isEmpty()) {
            return AffixMechanics.selfConditionMet(condition, player);
        }
        return true;
    }

    /** Whether the effect has anything to do in this pass. */
    private static boolean actsOn(Match match, EquipmentContext context, boolean onHit, boolean missPhase) {
        EquipmentEffect effect = match.effect();
        TriggeredEffect entry = match.entry();

        boolean eventHere = !effect.events().getAll(EventKind.meleeOf(context, onHit, missPhase)).isEmpty();
        // Self effects bound to passes act only in the pass they name. Otherwise they follow an
        // event firing here.
        boolean selfHere = !entry.selfEffects().isEmpty()
                && (entry.selfEffectsInPasses() ? entry.selfEffectsOnHit() == onHit : eventHere);
        boolean armingHere = armsWithoutPayload(match) && armsInHitPass(match) == onHit;

        if (onHit) {
            // In the hit pass, any hit-side payload keeps the match. A grant, a summon
            // replacement, an attack rewrite, a dive, an echo or an inserting substitution also
            // keeps it.
            return effect.onHit().isPresent()
                    || !effect.grantAffixes().isEmpty()
                    || effect.summonProfile().filter(SummonProfile::replacesSummons).isPresent()
                    || effect.rewritesAttack()
                    || effect.summonDive().isPresent()
                    || effect.echo().isPresent()
                    || effect.substitution().filter(StyleSubstitution::inserts).isPresent()
                    || selfHere || armingHere || eventHere;
        }
        return effect.onSwing().isPresent()
                || effect.resetCombo().orElse(0) > 0
                || selfHere || armingHere || eventHere;
    }

    /**
     * Whether the effect only arms something (always-on parts or an attack
     * rewrite) behind a window of its own or of its group.
     */
    private static boolean armsWithoutPayload(Match match) {
        EquipmentEffect effect = match.effect();
        if (!effect.hasAlwaysOnParts() && !effect.rewritesAttack()) return false;

        // Its own window or its group's window qualifies.
        if (match.entry().cooldown().windowed()) return true;

        EffectGroup group = match.definition().groupOf(match.key());
        return group != null && group.windowed();
    }

    /** Whether the effect or its group needs the hit pass to arm. */
    private static boolean armsInHitPass(Match match) {
        if (hitSide(match.trigger())) return true;
        EffectGroup group = match.definition().groupOf(match.key());
        return group != null && hitSide(group.trigger());
    }

    private static boolean hitSide(EquipmentTrigger trigger) {
        // Target and kill demands are only known once the blow lands.
        return trigger.requiresTarget() || trigger.inTree(node -> node.onKill().orElse(false));
    }

    /**
     * Whether the item's substitution costs a charge: a substituting effect with
     * a cooldown, or a substituting group with one.
     */
    private static boolean usesCharge(EquipmentDefinition definition) {
        for (TriggeredEffect entry : definition.triggered()) {
            if (EquipmentDefinition.substitutes(entry.effect())
                    && entry.cooldownTicks() > 0) return true;
        }
        for (EffectGroup group : definition.groups().values()) {
            if (!group.cooldown().isEmpty() && definition.groupSubstitutes(group)) return true;
        }
        return false;
    }

    /** Whether a pass is armed for this item; the client asks its mirror. */
    private static boolean passArmedFor(class_1309 player, EquipmentDefinition definition) {
        if (player.method_37908().method_8608()) {
            return ChargeMirror.passArmed(definition.id());
        }
        // On the server a running hold counts as an armed pass.
        return passArmed(player, definition.id()) || holding(player, definition);
    }

    /**
     * Whether a substituting item may fire right now. Held, holding and spending
     * items stay charged for the current swing; latched ones do not; otherwise
     * the item must be off cooldown. Items without a charge are always charged.
     */
    public static boolean charged(class_1309 player, EquipmentDefinition definition) {
        // Items without a substitution or without a charge cost are always charged.
        if (!hasSubstitution(definition) || !usesCharge(definition)) return true;

        if (player.method_37908().method_8608()) {
            return ChargeMirror.charged(definition.id());
        }

        // Held, holding and spending items win over a latched entry. Only after them can LATCHED
        // say no, and only then do the cooldowns decide.
        Set<String> held = HELD_CHARGES.get(player.method_5667());
        if (held != null && held.contains(definition.id())) return true;
        if (holding(player, definition)) return true;

        if (definition.id().equals(SPENDING.get(player.method_5667()))) return true;

        Set<String> latched = LATCHED.get(player.method_5667());
        if (latched != null && latched.contains(definition.id())) return false;

        return offCooldown(player, definition);
    }

    private static boolean hasSubstitution(EquipmentDefinition definition) {
        for (TriggeredEffect entry : definition.triggered()) {
            if (EquipmentDefinition.substitutes(entry.effect())) return true;
        }
        return false;
    }

    public static void announceReady(class_1309 player, Set<String> ready) {
        if (player == null) return;
        // An empty set removes the entry; otherwise a copy is stored.
        if (ready.isEmpty()) {
            ANNOUNCED.remove(player.method_5667());
        } else {
            ANNOUNCED.put(player.method_5667(), Set.copyOf(ready));
        }
    }

    /** The worn substituting items that are off cooldown. */
    public static Set<String> readySubstitutions(class_1309 player) {
        Set<String> ready = new LinkedHashSet<>();
        for (class_1799 stack : WornItems.of(player)) {
            EquipmentDefinition definition = EquipmentProviders.definitionFor(stack);
            if (definition == null || !hasSubstitution(definition)) continue;
            if (offCooldown(player, definition)) ready.add(definition.id());
        }
        return ready;
    }

    /**
     * Whether any of this item's substituting effects is off both its charge
     * cooldown and its group cooldown.
     */
    private static boolean offCooldown(class_1309 player, EquipmentDefinition definition) {
        for (Map.Entry<String, TriggeredEffect> named : definition.effects().entrySet()) {
            if (!EquipmentDefinition.substitutes(named.getValue().effect())) continue;
            // Charge cooldowns are checked on copy 0 only.
            if (Cooldowns.active(player, definition.id(), named.getKey(), 0, Cooldowns.Track.CHARGE)) continue;
            if (groupCooling(player, definition, named.getKey())) continue;
            return true;
        }
        return false;
    }

    /** Recharge progress, 0..1, of the slowest worn substitution; 1 when nothing recharges. */
    public static float rechargeProgress(class_1309 player) {
        return rechargeProgress(player, null);
    }

    /** Recharge progress limited to one item when {@code ownerId} is given. */
    public static float rechargeProgress(class_1309 player, String ownerId) {
        if (player == null || EquipmentRegistry.isEmpty() || EquipmentProviders.isEmpty()) return 1.0F;

        float lowest = 1.0F;
        for (class_1799 stack : WornItems.of(player)) {
            EquipmentDefinition definition = EquipmentProviders.definitionFor(stack);
            if (definition == null || !hasSubstitution(definition)) continue;
            if (ownerId != null && !ownerId.equals(definition.id())) continue;
            for (Map.Entry<String, TriggeredEffect> named : definition.effects().entrySet()) {
                TriggeredEffect entry = named.getValue();
                int span = entry.cooldownTicks();
                if (!EquipmentDefinition.substitutes(entry.effect()) || span <= 0) continue;
                int left = Cooldowns.remaining(player, definition.id(), named.getKey(), 0,
                        Cooldowns.Track.CHARGE);
                if (left <= 0) continue;
                // For example, a span of 200 ticks with 50 left gives 0.75. The lowest value
                // across effects and groups is reported.
                lowest = Math.min(lowest, 1.0F - (float) left / span);
            }
            // Group cooldowns count as recharge as well.
            for (Map.Entry<String, EffectGroup> named : definition.groups().entrySet()) {
                int span = named.getValue().cooldown().ticks();
                if (span <= 0) continue;
                int left = Gates.remaining(player, GateScope.GROUP, definition.id(), named.getKey());
                if (left <= 0) continue;
                lowest = Math.min(lowest, 1.0F - (float) left / span);
            }
        }
        // The clamp keeps a remaining time longer than the span from going below 0.
        return class_3532.method_15363(lowest, 0.0F, 1.0F);
    }

    /** Marks a pass as armed for this item. */
    public static void armPass(class_1309 player, String id) {
        if (player == null || id == null) return;
        ARMED_PASSES.computeIfAbsent(player.method_5667(), ignored -> ConcurrentHashMap.newKeySet()).add(id);
    }

    public static void disarmPass(class_1309 player, String id) {
        Set<String> armed = player == null ? null : ARMED_PASSES.get(player.method_5667());
        if (armed != null) armed.remove(id);
    }

    public static boolean passArmed(class_1309 player, String id) {
        Set<String> armed = player == null ? null : ARMED_PASSES.get(player.method_5667());
        return armed != null && armed.contains(id);
    }

    /**
     * "@arm:" marks for every armed pass. While no swing is in progress, every
     * ready substitution is armed (and its choice resolved) as well.
     */
    public static Set<String> armMarksFor(class_1309 player) {
        Set<String> armed = new LinkedHashSet<>();
        Set<String> running = player == null ? null : ARMED_PASSES.get(player.method_5667());
        if (running != null) armed.addAll(running);

        // Calling this outside a swing arms a pass and resolves the choice for every ready
        // substitution, as a side effect.
        if (player != null && !CombatEffectDealer.swingInProgress(player)) {
            for (String id : readySubstitutions(player)) {
                armPass(player, id);
                armed.add(id);
                resolveChoice(player, id);
            }
        }

        if (armed.isEmpty()) return Set.of();

        Set<String> marks = new LinkedHashSet<>();
        for (String id : armed) {
            marks.add("@arm:" + id);
        }
        return marks;
    }

    /**
     * Settles which substituting effect of a grouped item is chosen: keeps a
     * still-live choice, else follows a running hold, else picks the first
     * live, uncooled, drawn substituting effect.
     */
    private static void resolveChoice(class_1309 player, String id) {
        EquipmentDefinition definition = definitionOf(player, id);
        // Only items with groups need a choice.
        if (definition == null || definition.groups().isEmpty()) return;

        String existing = SubstitutionChoice.of(player, id);
        if (existing != null) {
            TriggeredEffect kept = definition.effects().get(existing);
            // A kept choice survives only while it is still live at rest.
            if (kept != null && liveAtRest(player, definition, existing, kept)) return;

            SubstitutionChoice.record(player, id, null);
            if (CombatDebug.enabled(player)) {
                CombatDebug.note(player, "choice — " + id + " dropped " + existing + " (no longer drawn)");
            }
        }

        Hold running = HOLDS.get(holdKey(player, id));
        if (running != null && running.effectKey() != null) {
            SubstitutionChoice.record(player, id, running.effectKey());
            if (CombatDebug.enabled(player)) {
                CombatDebug.note(player, "choice — " + id + " kept " + running.effectKey()
                        + " (hold at " + running.played() + ")");
            }
            return;
        }

        for (Map.Entry<String, TriggeredEffect> named : definition.effects().entrySet()) {
            if (!EquipmentDefinition.substitutes(named.getValue().effect())) continue;
            if (!liveAtRest(player, definition, named.getKey(), named.getValue())) continue;
            if (groupCooling(player, definition, named.getKey())) continue;
            // The draw is checked, not taken.
            if (GroupDraw.holds(player, definition, named.getKey())) {
                SubstitutionChoice.record(player, id, named.getKey());
                if (CombatDebug.enabled(player)) {
                    CombatDebug.note(player, "choice — " + id + " picked " + named.getKey());
                }
                return;
            }
        }
    }

    /** Whether the effect's group is cooling down, for the first copy. */
    private static boolean groupCooling(class_1309 player, EquipmentDefinition definition, String effectKey) {
        return groupCooling(player, definition, 0, effectKey);
    }

    /** Whether the effect's group is cooling down for this copy. */
    private static boolean groupCooling(class_1309 player, EquipmentDefinition definition,
                                        int copy, String effectKey) {
        EffectGroup group = definition.groupOf(effectKey);
        if (group == null) return false;
        String name = groupNameOf(definition, group);
        // An unnamed group never counts as cooling.
        return name != null && Gates.cooling(player, GateScope.GROUP,
                EffectKeys.ownerOf(definition.id(), copy), name, group.cooldown());
    }

    /** Claims a use of the chosen effect's swing-armed group. */
    private static void claimGroupUse(class_1309 player, String id) {
        String chosen = SubstitutionChoice.of(player, id);
        EquipmentDefinition definition = definitionOf(player, id);
        if (chosen == null || definition == null) return;
        EffectGroup group = definition.groupOf(chosen);
        String name = group == null ? null : groupNameOf(definition, group);
        if (name != null && group.armsOnSwing()) {
            GroupWindows.claimUse(player, id, name, group);
        }
    }

    /** Starts the cooldown of the chosen effect's group, server side only. */
    private static void startGroupCooldown(class_1309 player, String id) {
        if (player.method_37908().method_8608()) return;
        // The choice must still be recorded here, so startRecharge calls this before it clears the
        // choice.
        String chosen = SubstitutionChoice.of(player, id);
        EquipmentDefinition definition = definitionOf(player, id);
        if (chosen == null || definition == null) return;
        EffectGroup group = definition.groupOf(chosen);
        if (group == null) return;
        String name = groupNameOf(definition, group);
        if (name != null) {
            Gates.beginCooldown(player, GateScope.GROUP, id, name, group.cooldown());
        }
    }

    private static String groupNameOf(EquipmentDefinition definition, EffectGroup group) {
        for (Map.Entry<String, EffectGroup> named : definition.groups().entrySet()) {
            // Lookup is by identity, so an equal group object under another name is not found.
            if (named.getValue() == group) {
                return named.getKey();
            }
        }
        return null;
    }

    /** "@pick:item#effect" marks for every recorded choice. */
    public static Set<String> choiceMarksFor(class_1309 player) {
        if (player == null) return Set.of();
        Map<String, String> chosen = SubstitutionChoice.snapshot(player);
        if (chosen.isEmpty()) return Set.of();
        Set<String> marks = new LinkedHashSet<>();
        for (Map.Entry<String, String> entry : chosen.entrySet()) {
            // For example, item a with effect b gives "@pick:a#b".
            marks.add("@pick:" + entry.getKey() + "#" + entry.getValue());
        }
        return marks;
    }

    /** "item@hold:progress" marks for this player's unexpired holds. */
    public static Set<String> holdMarksFor(class_1309 player) {
        if (player == null || HOLDS.isEmpty()) return Set.of();
        long now = player.method_37908().method_8510();
        String prefix = String.valueOf(player.method_5667()) + "|";
        Set<String> marks = new LinkedHashSet<>();
        for (Map.Entry<String, Hold> entry : HOLDS.entrySet()) {
            if (entry.getKey().startsWith(prefix) && now <= entry.getValue().expiresAt()) {
                // For example, item a two steps in gives "a@hold:2". Lapsed holds are left out but
                // not removed here.
                marks.add(entry.getKey().substring(prefix.length()) + "@hold:" + entry.getValue().played());
            }
        }
        return marks;
    }

    /** The worn items with at least one effect live at rest and off its charge cooldown. */
    public static Set<String> armedFor(class_1309 player) {
        if (player == null || EquipmentRegistry.isEmpty() || EquipmentProviders.isEmpty()) return Set.of();
        Set<String> out = new LinkedHashSet<>();
        for (WornEquipment worn : WornEquipment.of(player)) {
            EquipmentDefinition definition = worn.definition();
            for (Map.Entry<String, TriggeredEffect> named : definition.effects().entrySet()) {
                TriggeredEffect entry = named.getValue();
                if (!OwnerScope.test(worn.stack(),
                        () -> liveAtRest(player, definition, worn.copy(), named.getKey(), entry))
                        || Cooldowns.active(player, definition.id(), named.getKey(), 0, Cooldowns.Track.CHARGE)) {
                    continue;
                }
                out.add(definition.id());
                break;
            }
        }
        return out;
    }

    /** Remaining ticks per effect and group lane, plus the longest per item. */
    public static Map<String, Integer> cooldownsFor(class_1309 player) {
        if (player == null || EquipmentRegistry.isEmpty() || EquipmentProviders.isEmpty()) return Map.of();
        Map<String, Integer> out = new LinkedHashMap<>();
        for (WornEquipment worn : WornEquipment.of(player)) {
            EquipmentDefinition definition = worn.definition();
            String itemId = definition.id();
            String owner = worn.owner();
            int longest = 0;
            for (Map.Entry<String, TriggeredEffect> named : definition.effects().entrySet()) {
                int charge = Cooldowns.remaining(player, itemId, named.getKey(), 0, Cooldowns.Track.CHARGE);
                // An effect's lane is the longest of its charge cooldown, this copy's proc
                // cooldown and its state edge. The per-item figure counts only charge cooldowns
                // and group windows.
                int lane = Math.max(charge,
                        Math.max(Cooldowns.remaining(player, itemId, named.getKey(), worn.copy(),
                                Cooldowns.Track.PROC), StateEdges.remaining(player, owner, named.getKey())));
                if (lane > 0) {
                    out.merge(EffectKeys.of(owner, named.getKey()), lane, Math::max);
                }
                longest = Math.max(longest, charge);
            }
            for (Map.Entry<String, EffectGroup> named : definition.groups().entrySet()) {
                int group = GroupWindows.remaining(player, owner, named.getKey());
                int lane = Math.max(group, StateEdges.remaining(player, owner, StateEdges.groupKey(named.getKey())));
                if (lane > 0) {
                    out.merge(EffectKeys.of(owner, named.getKey()), lane, Math::max);
                }
                longest = Math.max(longest, group);
            }
            if (longest > 0) {
                out.merge(itemId, longest, Math::max);
            }
        }
        return out;
    }

    /** Full cooldown lengths per effect and group lane, plus the longest per item. */
    public static Map<String, Integer> cooldownLengthsFor(class_1309 player) {
        if (player == null || EquipmentRegistry.isEmpty() || EquipmentProviders.isEmpty()) return Map.of();
        Map<String, Integer> out = new LinkedHashMap<>();
        for (WornEquipment worn : WornEquipment.of(player)) {
            EquipmentDefinition definition = worn.definition();
            String itemId = definition.id();
            String owner = worn.owner();
            for (Map.Entry<String, TriggeredEffect> named : definition.effects().entrySet()) {
                int ticks = named.getValue().cooldownTicks();
                if (ticks > 0) {
                    out.merge(EffectKeys.of(owner, named.getKey()), ticks, Math::max);
                    out.merge(itemId, ticks, Math::max);
                }
            }
            for (Map.Entry<String, EffectGroup> named : definition.groups().entrySet()) {
                EffectGroup group = named.getValue();
                int ticks = group.onCooldown() ? group.cooldown().ticks() : 0;
                // A windowed group without a cooldown shows its window length.
                if (ticks <= 0 && group.windowed()) {
                    // The window length stands in for the cooldown length.
                    ticks = group.duration();
                }
                if (ticks > 0) {
                    out.merge(EffectKeys.of(owner, named.getKey()), ticks, Math::max);
                    out.merge(itemId, ticks, Math::max);
                }
            }
        }
        return out;
    }

    /**
     * Starts the proc cooldowns of every cooled effect of an item. Returns false
     * if one is still running; true on the client or for unknown items.
     */
    public static boolean claimCooldown(class_1309 player, String itemId) {
        // The client and unknown items never block.
        if (player == null || player.method_37908().method_8608() || itemId == null) return true;
        EquipmentDefinition definition = definitionOf(player, itemId);
        if (definition == null) return true;
        boolean claimed = false;
        for (Map.Entry<String, TriggeredEffect> named : definition.effects().entrySet()) {
            int ticks = named.getValue().cooldownTicks();
            if (ticks <= 0) continue;
            if (Cooldowns.active(player, itemId, named.getKey(), 0, Cooldowns.Track.PROC)) {
                // Cooldowns already started earlier in the loop stay started when a later effect
                // is still cooling.
                return false;
            }
            Cooldowns.start(player, itemId, named.getKey(), 0, Cooldowns.Track.PROC, ticks);
            claimed = true;
        }
        // An item with effects but no cooldowns returns false; an item with no effects returns
        // true.
        return claimed || definition.effects().isEmpty();
    }

    public static boolean consumeProcCooldown(class_1309 player, Match match) {
        return consumeCooldown(player, match);
    }

    /** Returns true when the match is still cooling; otherwise starts its cooldown. */
    private static boolean consumeCooldown(class_1309 player, Match match) {
        int ticks = match.entry().cooldownTicks();
        // An effect with no cooldown is never cooling and starts nothing.
        if (ticks <= 0) return false;
        if (Cooldowns.active(player, match.id(), match.key(), match.copy(), Cooldowns.Track.PROC)) {
            return true;
        }
        Cooldowns.start(player, match.id(), match.key(), match.copy(), Cooldowns.Track.PROC, ticks);
        return false;
    }

    public static void tickCooldowns(long gameTime) {
        Cooldowns.tick(gameTime);
    }

    /** Expires this player's lapsed holds and starts their recharge. */
    public static void tickHolds(class_1309 player) {
        if (player == null || HOLDS.isEmpty()) return;
        long now = player.method_37908().method_8510();
        String prefix = String.valueOf(player.method_5667()) + "|";
        // A ConcurrentHashMap iterator tolerates removal during the loop.
        for (Map.Entry<String, Hold> entry : HOLDS.entrySet()) {
            if (entry.getKey().startsWith(prefix) && now > entry.getValue().expiresAt()) {
                String id = entry.getKey().substring(prefix.length());
                HOLDS.remove(entry.getKey());
                CombatDebug.skipped(player, id, "charge hold lapsed — recharging");
                // A lapsed hold spends its charge as if its rotation had finished.
                startRecharge(player, id, now);
            }
        }
    }
}
