/*
 * Rewrites a weapon's own attack list from two sources: per-attack overrides stored on the stack,
 * and equipment augments of the player currently held in SwingHolder. For each attack, apply wraps
 * it in a StylePage, applies the item override with AttackOverrides.applyTo, then the merged
 * equipment augment with scaleWith. WeaponAttributes is rebuilt only when some attack changed. For
 * each attack, augmentFor builds an EquipmentContext, walks EquipmentRuntime.matching and folds
 * the allowed augments together with EquipmentComposer.mergeAugments.
 */
package net.jalvoto.combat_styles.style;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.equipment.EquipmentContext;
import net.jalvoto.combat_styles.equipment.EquipmentRuntime;

/**
 * Applies overrides to a weapon's own (unstyled) attacks.
 *
 * <h3>Overrides</h3> <ul>
 * <li> the item's per-attack overrides, keyed by attack index → {@code applyTo}.</li>
 * <li> the current player's equipped augments → {@code scaleWith}.</li>
 * </ul>
 */
public final class NativeAugments {

    private NativeAugments() {}

    /**
     * The composed attributes, or the input object itself when nothing applies.
     */
    public static WeaponAttributes apply(WeaponAttributes base, class_1799 stack) {
        if (base == null || base.attacks() == null || base.attacks().length == 0) {
            return base;
        }
        // Only a player swinger contributes equipment augments; any other entity, or none, leaves
        // player null so that only item overrides apply.
        class_1657 player = SwingHolder.current() instanceof class_1657 p ? p : null;
        Map<String, AttackOverride> perItem = SequenceService.attackOverridesOf(stack);
        // With no player and no per-item overrides nothing can change, so the input is returned as
        // is.
        if (player == null && perItem.isEmpty()) {
            return base;
        }
        WeaponAttributes.Attack[] attacks = base.attacks();
        List<WeaponAttributes.Attack> composed =
                new ArrayList<>(attacks.length);
        boolean changed = false;
        for (int i = 0; i < attacks.length; i++) {
            WeaponAttributes.Attack attack = attacks[i];
            AttackOverride equipped = player == null
                    ? null : augmentFor(player, i, attacks.length, attack);
            // Per-item overrides are keyed by the attack index as a string, so the third attack
            // reads key "2".
            AttackOverride item = perItem.get(String.valueOf(i));
            if (equipped == null && item == null) {
                composed.add(attack);
                continue;
            }
            // Wrapping the attack in a StylePage lets it reuse the style override helpers; the
            // empty id and COMMON rarity only fill the page.
            StylePage page = new StylePage("", base.category(), i, attack, null,
                    net.jalvoto.combat_styles.style.StyleRarity.COMMON);
            if (item != null) {
                page = net.jalvoto.combat_styles.style.AttackOverrides.applyTo(page, item);
            }
            // The augment is applied after the item override, so equipment scaling works on the
            // already overridden values.
            if (equipped != null) {
                page = net.jalvoto.combat_styles.style.AttackOverrides.scaleWith(page, equipped);
            }
            composed.add(page.attack());
            changed = true;
        }
        // Returns the same object when no attack had an override.
        if (!changed) {
            return base;
        }
        return new WeaponAttributes(base.attackRange(), base.rangeBonus(), base.pose(),
                base.offHandPose(), base.two_handed(), base.category(),
                composed.toArray(new WeaponAttributes.Attack[0]), base.trailAppearance());
    }

    /**
     * The merged augments of every matching equipment effect that may rewrite this attack; a
     * definition with a substitute-style effect counts only once. Null when none applies.
     */
    private static AttackOverride augmentFor(class_1309 player, int attackIndex, int attackCount,
                                             WeaponAttributes.Attack attack) {
        EquipmentContext context = new EquipmentContext(player, null, attack, attackIndex,
                attackCount, EquipmentRuntime.swingCount(player));
        AttackOverride merged = null;
        Set<String> groups = new HashSet<>();
        for (EquipmentRuntime.Match match : EquipmentRuntime.matching(player, context)) {
            // For a substitute-style effect, a second match with an already seen definition id
            // fails groups.add and is skipped; other matches are never deduplicated.
            if (match.effect().substituteStyle().isPresent() && !groups.add(match.id())) {
                continue;
            }
            AttackOverride augment = match.effect().augment().orElse(null);
            if (augment == null || !EquipmentRuntime.rewriteAllowed(player, match)) {
                continue;
            }
            // The first augment seeds the result; later ones merge into it in match order.
            merged = merged == null ? augment
                    : net.jalvoto.combat_styles.style.EquipmentComposer.mergeAugments(merged, augment);
        }
        return merged;
    }
}
