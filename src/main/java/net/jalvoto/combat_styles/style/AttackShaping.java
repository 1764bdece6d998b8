/*
 * Works out the behaviour and the merged attack override for the attack a player is swinging. Both
 * public methods read the player's stack, look up its style sequence by the player's id, pick the
 * entry for the attack through SequenceSlots and resolve that entry's StylePage; mergedFor then
 * layers the style-wide, entry and item-scoped overrides. behaviourFor also puts slashes from a
 * declared custom attack in front and adds affix behaviours. When the stack has no sequence,
 * behaviourFor uses the item-scoped override for the attack's index among the weapon's native
 * attacks.
 */
package net.jalvoto.combat_styles.style;

import java.util.ArrayList;
import java.util.List;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.affix.CombatEffectDealer;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.equipment.SequenceSlots;
import net.jalvoto.combat_styles.equipment.SubstitutionScope;

public final class AttackShaping {

    private AttackShaping() {
    }

    /**
     * Never returns null: null input, an empty stack, an unmatched slot or an unregistered style
     * all give NONE.
     */
    public static AttackBehaviour behaviourFor(class_1309 player, WeaponAttributes.Attack attack) {
        if (player == null || attack == null) {
            return AttackBehaviour.NONE;
        }
        class_1799 stack = player.method_6047();
        if (stack.method_7960()) {
            return AttackBehaviour.NONE;
        }

        StyleSequence sequence = SequenceService.sequenceOf(stack, player.method_5667());
        List<StyleEntry> entries = sequence.entries();
        if (entries.isEmpty()) {
            // With no sequence, the item-scoped map is keyed by the native attack index as text;
            // for example, the weapon's third native attack looks up "2".
            return behaviourOf(SequenceService.attackOverridesOf(stack).get(String.valueOf(nativeSlotOf(stack, attack))));
        }

        int idx = SequenceSlots.slotOf(entries, attack, SequenceSlots.swungSlot(player));
        // A negative index means the swung attack matches no entry.
        if (idx < 0) {
            return AttackBehaviour.NONE;
        }
        StyleEntry entry = entries.get(idx);
        StylePage page = StyleRegistry.get(entry.styleId());
        if (page == null) {
            return AttackBehaviour.NONE;
        }
        AttackOverride entryOverride = entry.attackOverride().orElse(null);
        // Unlike overrideFor, the page is first adjusted by the entry's own override, and
        // mergedFor receives that adjusted page.
        if (entryOverride != null) {
            page = AttackOverrides.applyTo(page, entryOverride);
        }
        // Order matters: the merged override's behaviour is the base, declared custom slashes go
        // in front of its slashes, and affix behaviours are added last with MergeMode.ADD.
        return withAffixes(player,
                withDeclared(behaviourOf(mergedFor(stack, entry, idx, page)), entry),
                entry, page);
    }

    /**
     * Uses the affixes CombatEffectDealer reports for the current attack, narrowed to the page. It
     * falls back to the entry's own resolved affixes only when that list is empty. Affixes with no
     * behaviour or an empty one are skipped, so the input comes back unchanged when none apply.
     */
    private static AttackBehaviour withAffixes(class_1309 actor, AttackBehaviour behaviour,
                                               StyleEntry entry, StylePage page) {
        List<StyleAffix> affixes =
                CombatEffectDealer.affixesForCurrentAttack(actor, actor.method_6047())
                        .restrictedTo(page).affixes();
        if (affixes.isEmpty()) {
            affixes = entry.resolveAffixes().restrictedTo(page).affixes();
        }
        if (affixes.isEmpty()) return behaviour;
        AttackBehaviour out = behaviour;
        for (StyleAffix affix : affixes) {
            AttackBehaviour declared = affix.behaviour().orElse(null);
            if (declared != null && !declared.isEmpty()) {
                out = out.mergedWith(declared, MergeMode.ADD);
            }
        }
        return out;
    }

    /**
     * Uses SubstitutionScope.sameAttack to find the attack's position in the weapon's native
     * attack array. It returns 0 both when there are no native attributes and when nothing
     * matches, so an unmatched attack reads slot 0's override.
     */
    private static int nativeSlotOf(class_1799 stack, WeaponAttributes.Attack attack) {
        WeaponAttributes native_ = SequenceService.nativeAttributes(stack);
        if (native_ == null || native_.attacks() == null) {
            return 0;
        }
        WeaponAttributes.Attack[] attacks = native_.attacks();
        for (int i = 0; i < attacks.length; i++) {
            if (SubstitutionScope.sameAttack(attacks[i], attack)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Follows the same lookup as behaviourFor but returns null instead of NONE, has no
     * empty-sequence fallback and does not pre-apply the entry override to the page.
     */
    public static AttackOverride overrideFor(class_1309 player, WeaponAttributes.Attack attack) {
        if (player == null || attack == null) {
            return null;
        }
        class_1799 stack = player.method_6047();
        if (stack.method_7960()) {
            return null;
        }
        List<StyleEntry> entries = SequenceService.sequenceOf(stack, player.method_5667()).entries();
        int idx = SequenceSlots.slotOf(entries, attack, SequenceSlots.swungSlot(player));
        if (idx < 0) {
            return null;
        }
        StyleEntry entry = entries.get(idx);
        StylePage page = StyleRegistry.get(entry.styleId());
        if (page == null) {
            return null;
        }
        return mergedFor(stack, entry, idx, page);
    }

    /**
     * Precedence runs from weakest to strongest: the style-wide override, then the entry's
     * override, then the override stored on the stack under the entry index. If all three exist,
     * the result is style.overriddenBy(entry.overriddenBy(item)). If only the style one exists, it
     * is returned as is, and if none exist the result is null.
     */
    private static AttackOverride mergedFor(class_1799 stack, StyleEntry entry, int idx, StylePage page) {
        AttackOverride entryOverride = entry.attackOverride().orElse(null);
        AttackOverride itemScoped = SequenceService.attackOverridesOf(stack).get(String.valueOf(idx));
        AttackOverride merged = entryOverride == null ? itemScoped
                : itemScoped == null ? entryOverride : entryOverride.overriddenBy(itemScoped);
        AttackOverride style = AttackOverrides.get(page.styleId());
        if (style == null) {
            return merged;
        }
        return merged == null ? style : style.overriddenBy(merged);
    }

    private static AttackBehaviour behaviourOf(AttackOverride o) {
        return o == null ? AttackBehaviour.NONE : o.behaviourOrDefault();
    }

    private static AttackBehaviour withDeclared(AttackBehaviour behaviour, StyleEntry entry) {
        CustomAttack declared = declaredAttackFor(entry);
        // With no declared attack, or a declared attack without slashes, the behaviour is returned
        // untouched.
        if (declared == null || declared.attack().slashes().isEmpty()) {
            return behaviour;
        }
        List<SlashPlacement> all = new ArrayList<>(declared.attack().slashes());
        all.addAll(behaviour.slashes());
        return behaviour.withSlashes(all);
    }

    /**
     * Looks first under the entry's style id, then under the style id of the linked custom style's
     * entry; a miss at either step yields null.
     */
    private static CustomAttack declaredAttackFor(StyleEntry entry) {
        CustomAttack direct = CustomAttacks.get(entry.styleId());
        if (direct != null) {
            return direct;
        }
        if (entry.customStyleId().isEmpty()) {
            return null;
        }
        CustomStyle linked = CustomStyles.get(entry.customStyleId().get());
        return linked == null ? null : CustomAttacks.get(linked.entry().styleId());
    }

}
