package net.jalvoto.combat_styles.style;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1657;
import net.jalvoto.combat_styles.affix.AffixGrants;
import net.jalvoto.combat_styles.equipment.EquipmentContext;
import net.jalvoto.combat_styles.equipment.EquipmentRegistry;
import net.jalvoto.combat_styles.equipment.EquipmentRuntime;

/** rewrites a composed swing by the equipment its player wears: substitutions replace the style,
 * granted affixes are merged in, and augments are scaled onto the page's attack and multiplied
 * into the entry's override. */
public final class EquipmentComposer {

    private EquipmentComposer() {}

    public static StyleEntry rewrite(StyleEntry entry, int slot, int slotCount) {
        // with no equipment registered the entry returns untouched without looking up the player.
        if (entry == null || EquipmentRegistry.isEmpty()) {
            return entry;
        }
        // only a player holding the swing is rewritten; any other holder keeps the entry as is.
        class_1657 player = SwingHolder.current() instanceof class_1657 p ? p : null;
        if (player == null) {
            return entry;
        }
        var page = StyleRegistry.get(entry.styleId());
        var context = new EquipmentContext(player, entry, page == null ? null : page.attack(), slot,
                slotCount, EquipmentRuntime.swingCount(player));
        StyleEntry result = entry;
        // equipment ids that already substituted in this chain; a repeat marks a defining copy
        Set<String> substitutingIds = new HashSet<>();
        // matches apply in order, each rewriting the result of the one before.
        for (var match : EquipmentRuntime.matching(player, context)) {
            boolean substitution = match.effect().substituteStyle().isPresent();
            // charge gates only substitutions; grant and augment effects apply uncharged.
            if (substitution && !EquipmentRuntime.charged(player, match.definition())) {
                continue; // uncharged substitutions are skipped
            }
            if (!EquipmentRuntime.rewriteAllowed(player, match)) {
                continue;
            }
            // add returns false on a repeat, so the second substitution by the same equipment id
            // is the defining copy.
            boolean definingSwap = substitution && !substitutingIds.add(match.id());
            result = apply(result, match, definingSwap);
        }
        return result;
    }

    private static StyleEntry apply(StyleEntry entry, EquipmentRuntime.Match match,
                                    boolean selfSwapped) {
        StyleEntry result = entry;
        // substitution replaces the style id; affixes, override and tuning carry over
        String substitute = match.effect().substituteStyle().orElse(null);
        if (substitute != null) {
            // a custom style resolves to its underlying style id and keeps the custom id as provenance
            String underlying = CustomStyles.styleIdOf(substitute);
            // a custom substitute counts only when its underlying style is registered; otherwise
            // it is tried as a plain style id.
            boolean custom = underlying != null && !underlying.isBlank()
                    && StyleRegistry.contains(underlying);
            if (custom) {
                result = new StyleEntry(underlying, result.soundId(), result.affixIds(),
                        result.attackOverride(), result.name(), result.nameKey(),
                        result.affixTuning(), Optional.of(substitute));
            } else if (StyleRegistry.contains(substitute)) {
                // a registered style id substitutes directly, keeping the entry's custom id
                result = new StyleEntry(substitute, result.soundId(), result.affixIds(),
                        result.attackOverride(), result.name(), result.nameKey(),
                        result.affixTuning(), result.customStyleId());
            }
            // unresolvable substitutes leave the style unchanged
        }
        if (!match.effect().grantAffixes().isEmpty()) {
            List<String> combined = AffixGrants
                    .applied(result.affixIds(), match.effect().grantAffixes());
            // granted affixes are stored sorted.
            result = result.withAffixes(StyleEntry.sorted(combined));
        }
        // a defining copy skips the augment
        AttackOverride augment = selfSwapped ? null
                : match.effect().augment().orElse(null);
        if (augment != null) {
            // ratio augments scale onto the page's own attack before merging into the override
            AttackOverride scaled = scaledOnto(result, augment);
            // an existing override multiplies with the scaled augment; with none, the scaled
            // augment becomes the override.
            result = result.withAttackOverride(result.attackOverride()
                    .map(base -> merge(base, scaled))
                    .orElse(scaled));
        }
        return result;
    }

    /** scales the augment's damage and range ratios onto the page's own attack values; a ratio
     * the entry's override already sets stays raw, as that value stands for the page's. The
     * augment is returned unchanged when the page is unknown or it carries neither ratio. */
    private static AttackOverride scaledOnto(StyleEntry entry, AttackOverride augment) {
        var page = StyleRegistry.get(entry.styleId());
        if (page == null) {
            return augment;
        }
        WeaponAttributes.Attack atk = page.attack();
        // the ratio scales the page's value. Example: page damage 0.8 with augment 1.5 gives 1.2.
        Optional<AttackOverride> own = entry.attackOverride();
        Optional<Double> damage = augment.damageMultiplier()
                .filter(a -> own.flatMap(AttackOverride::damageMultiplier).isEmpty())
                .map(a -> atk.damageMultiplier() * a);
        Optional<Float> range = augment.rangeMultiplier()
                .filter(a -> own.flatMap(AttackOverride::rangeMultiplier).isEmpty())
                .map(a -> atk.rangeMultiplier() * a);
        if (damage.isEmpty() && range.isEmpty()) {
            return augment;
        }
        // a ratio the augment lacks stays empty; every other field is copied from the augment
        // unchanged.
        return new AttackOverride(
                damage.or(augment::damageMultiplier), augment.angle(), augment.upswing(),
                range.or(augment::rangeMultiplier), augment.movementSpeedMultiplier(),
                augment.hitbox(), augment.animation(), augment.swingSound(), augment.rarity(),
                augment.costOverride(), augment.disabled(), augment.attributes(),
                augment.ignoreAffinity(), augment.cooldownScale(), augment.hastensNext(),
                augment.drag(), augment.behaviour(), augment.damageType(),
                augment.affixes(), augment.affixTuning(),
                augment.scaleAnimation(), augment.conditions(), augment.stylePage());
    }

    /** merges two augments in multiply mode. */
    public static AttackOverride mergeAugments(AttackOverride a, AttackOverride b) {
        return merge(a, b);
    }

    private static AttackOverride merge(AttackOverride base, AttackOverride overlay) {
        return base.mergedWith(overlay, MergeMode.MULTIPLY);
    }
}
