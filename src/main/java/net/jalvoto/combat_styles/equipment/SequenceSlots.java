package net.jalvoto.combat_styles.equipment;

import java.util.Arrays;
import java.util.List;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.actor.CombatActors;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.platform.WeaponRegistryAccess;
import net.jalvoto.combat_styles.style.AttackOverrides;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRegistry;

/**
 * Resolves combo counts to sequence slots, and finds which slots of a weapon's composed attack sequence a
 * swing can currently land on.
 */
public final class SequenceSlots {
    /**
     * Holds only static helpers; never instantiated.
     */
    private SequenceSlots() {
    }

    /** The slot a preview pins for this thread, or -1 when no preview is running. */
    private static final ThreadLocal<Integer> PREVIEW_SLOT = ThreadLocal.withInitial(() -> -1);

    /**
     * Pins {@link #swungSlot} to {@code slot} on this thread until {@link #endPreview} is called.
     */
    public static void beginPreview(int slot) {
        // The pin lives on the calling thread, so a preview on one thread never changes what
        // swungSlot returns on another.
        PREVIEW_SLOT.set(slot);
    }

    /**
     * Every beginPreview needs a matching endPreview on the same thread, or swungSlot keeps
     * returning the pinned slot there.
     */
    public static void endPreview() {
        // Removing the value restores the initial -1, so no pinned slot is left on a reused
        // thread.
        PREVIEW_SLOT.remove();
    }

    /**
     * The plain mapping from a combo count onto the slots of a sequence, with no substitution applied.
     * Delegates to {@link ComboCycle#slotFor}.
     */
    public static int slotFor(int comboCount, int sequenceSize) {
        return ComboCycle.slotFor(comboCount, sequenceSize);
    }

    /**
     * The combo count as a sequence step: halved per hand on a dual-wielding player, then reduced by the
     * substitution anchor.
     */
    public static int sequenceComboOf(class_1309 player, int comboCount) {
        int combo = comboCount;
        // Both swings of a dual-wield pair map to one step. For example, main-hand combo 4 gives 4
        // / 2 = 2, and off-hand combo 5 gives (5 - 1) / 2 = 2.
        if (player != null && CombatActors.dualWielding(player)) {
            boolean offHand = swungWithOffHand(player, combo);
            // An off-hand swing at combo 0 is not decremented, so the step never goes below zero
            // before the anchor.
            if (offHand && combo > 0) {
                combo -= 1;
            }
            combo /= 2;
        }
        int anchor = SubstitutionAnchor.of(player, combo);
        // Only logs when an anchor actually shifts the step.
        if (anchor != SubstitutionAnchor.NONE && CombatDebug.enabled(player)) {
            CombatDebug.note(player, "anchor — combo " + comboCount + " dual " + combo + " minus anchor " + anchor + " = " + (combo - anchor));
        }
        return combo - anchor;
    }

    /**
     * Index of the first entry whose page attack matches {@code attack} (see
     * {@link SubstitutionScope#sameAttack}), looking through any attack override. -1 when none match.
     */
    public static int indexOfAttack(List<StyleEntry> entries, WeaponAttributes.Attack attack) {
        // A null list or a null attack has no index.
        if (entries == null || attack == null) {
            return -1;
        }
        for (int i = 0; i < entries.size(); i++) {
            StylePage page = pageOf(entries.get(i));
            if (page != null && SubstitutionScope.sameAttack(page.attack(), attack)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The entry index of {@code attack}, trying {@code hint} first and falling back to a full scan.
     */
    public static int slotOf(List<StyleEntry> entries, WeaponAttributes.Attack attack, int hint) {
        if (entries == null || attack == null) {
            return -1;
        }
        // An out-of-range hint is ignored. A matching hint is returned even when an earlier entry
        // also matches, so this can differ from indexOfAttack.
        if (hint >= 0 && hint < entries.size()) {
            StylePage page = pageOf(entries.get(hint));
            if (page != null && SubstitutionScope.sameAttack(page.attack(), attack)) {
                return hint;
            }
        }
        return indexOfAttack(entries, attack);
    }

    /**
     * The slot of the swing this player launched, or -1 without a player. A running preview wins; otherwise
     * the client reads the charge mirror and the server the combat state.
     */
    public static int swungSlot(class_1309 player) {
        if (player == null) {
            return -1;
        }
        // -1 is the "no preview" sentinel, so a preview pinned to -1 cannot be told apart from no
        // preview.
        int preview = PREVIEW_SLOT.get();
        if (preview != -1) {
            return preview;
        }
        // Picks the charge mirror or the combat state by the world's side flag.
        return player.method_37908().method_8608()
                ? ChargeMirror.swungSlot()
                : CombatState.swungSlot(player);
    }

    /** The page the entry launches — the registered style page, with its attack override applied. */
    private static StylePage pageOf(StyleEntry entry) {
        // A null entry or an unregistered style gives no page, and such entries never match an
        // attack.
        if (entry == null) {
            return null;
        }
        StylePage page = StyleRegistry.get(entry.styleId());
        if (page == null) {
            return null;
        }
        return entry.attackOverride().isEmpty()
                ? page
                : AttackOverrides.applyTo(page, entry.attackOverride().get());
    }

    /**
     * The sequence slot the player's swing resolves to, given the slots whose conditions currently pass.
     */
    public static int liveSlot(class_1309 player, class_1799 weapon, int comboCount, int sequenceSize) {
        int combo = sequenceComboOf(player, comboCount);
        // liveSlots takes the raw count because it derives the swung hand from it. The halved step
        // is used only to pick within the live set.
        return liveSlotOf(liveSlots(player, weapon, comboCount, sequenceSize), combo, sequenceSize);
    }

    /**
     * The slot a combo lands on within a precomputed {@link #liveSlots(class_1309, net.minecraft.class_1799, int, int) live set},
     * so a caller that already has the set does not compose the weapon's attacks a second time.
     */
    public static int liveSlotOf(int[] live, int sequenceCombo, int sequenceSize) {
        return ComboCycle.slotOf(live, sequenceCombo, sequenceSize);
    }

    /**
     * The sequence slots the player's swing could land on, in cycle order, with the swung hand derived from
     * the combo count.
     */
    public static int[] liveSlots(class_1309 player, class_1799 weapon, int comboCount, int sequenceSize) {
        return liveSlots(player, weapon, sequenceSize, swungWithOffHand(player, comboCount));
    }

    /**
     * The sequence slots {@code weapon} could land on when swung from the off hand while dual-wielding.
     */
    public static int[] liveSlotsFor(class_1309 player, class_1799 weapon, int sequenceSize) {
        // Reference equality: only the exact off-hand stack instance counts as off-hand, not an
        // equal copy.
        boolean offHand = player != null && weapon != null && weapon == player.method_6079()
                && CombatActors.dualWielding(player);
        return liveSlots(player, weapon, sequenceSize, offHand);
    }

    /**
     * The sequence slots a swing could land on: every slot whose attack has no conditions failing right now.
     * Falls back to every slot when the weapon has no matching composed sequence or no slot passes.
     */
    public static int[] liveSlots(class_1309 player, class_1799 weapon, int sequenceSize, boolean offHand) {
        int[] all = ComboCycle.all(sequenceSize);
        WeaponAttributes.Attack[] attacks = composedAttacks(weapon);
        // When the attack count differs from sequenceSize, the indices would not line up, so every
        // slot is treated as live.
        if (player == null || attacks == null || attacks.length != sequenceSize) {
            return all;
        }
        int[] live = new int[sequenceSize];
        int count = 0;
        for (int i = 0; i < sequenceSize; i++) {
            WeaponAttributes.Attack attack = attacks[i];
            // A null attack has no conditions, so its slot stays live.
            if (attack == null || AttackConditions.passes(attack.conditions(), player, offHand)) {
                live[count++] = i;
            }
        }
        // Example: size 4 with slots 1 and 3 failing gives [0, 2]. If every slot fails, all slots
        // are returned, so the live set is never empty.
        return count == 0 ? all : Arrays.copyOf(live, count);
    }

    /**
     * The position of {@code slot} within the live set.
     */
    public static int positionIn(int[] live, int slot) {
        return ComboCycle.positionOf(live, slot);
    }

    /**
     * The weapon's attacks as registered with Better Combat, or null when the stack is empty, the sequence is
     * bypassed, or the weapon has no attributes.
     */
    private static WeaponAttributes.Attack[] composedAttacks(class_1799 weapon) {
        // A null result makes liveSlots fall back to every slot.
        if (weapon == null || weapon.method_7960() || WeaponRegistryAccess.bypassSequence()) {
            return null;
        }
        WeaponAttributes attributes = WeaponRegistry.getAttributes(weapon);
        return attributes == null ? null : attributes.attacks();
    }

    /**
     * Whether the current swing is the off-hand swing of a dual-wielding player. Off the client the recorded
     * swung hand is used when present; otherwise the hand is derived from the combo count.
     */
    public static boolean swungWithOffHand(class_1309 player, int comboCount) {
        if (player == null || !CombatActors.dualWielding(player)) {
            return false;
        }
        // On the non-client branch, a recorded swung hand outranks the combo-count guess.
        if (!player.method_37908().method_8608()) {
            AttackHand swung = CombatState.swungHand(player);
            if (swung != null) {
                return swung.isOffHand();
            }
            // No recorded swing: approximate from the combo count.
        }
        return CombatActors.attacksWithOffHand(player, comboCount);
    }
}
