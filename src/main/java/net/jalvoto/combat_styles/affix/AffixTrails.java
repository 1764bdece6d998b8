package net.jalvoto.combat_styles.affix;

import java.util.List;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.EntityPlayer_BetterCombat;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.api.fx.TrailAppearance;
import net.bettercombat.api.fx.TrailAppearanceOverride;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.actor.CombatActors;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.equipment.ChargeMirror;
import net.jalvoto.combat_styles.equipment.EquipmentRuntime;
import net.jalvoto.combat_styles.equipment.SequenceSlots;
import net.jalvoto.combat_styles.equipment.SubstitutionScope;
import net.jalvoto.combat_styles.style.AttackOverrides;
import net.jalvoto.combat_styles.style.SequenceService;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRegistry;
import net.jalvoto.combat_styles.style.StyleSequence;
import net.jalvoto.combat_styles.style.SwingHolder;

/**
 * Recolours Better Combat weapon trails with the blended trail colour of the affixes on the style
 * entry of the attack being swung.
 */
public final class AffixTrails {

    private AffixTrails() {
    }

    public static void register() {
        // Catching Throwable keeps any registration failure, linkage errors included, to a logged
        // error.
        try {
            TrailAppearanceOverride.register(AffixTrails::resolve);
        } catch (Throwable error) {
            CombatStyles.LOGGER.error("Unable to register the combat styles trail override", error);
        }
    }

    /**
     * The last question asked and its answer, so repeated asks for the same attack, stack, swing and
     * slot skip the lookup.
     */
    private static WeaponAttributes.Attack cachedAttack;
    /**
     * A single cache shared by every caller; entries match by identity of attack and stack, not by
     * equality.
     */
    private static class_1799 cachedStack;
    private static StyleAffix.TrailColor cachedColour;
    private static int cachedSwing = -1;
    private static int cachedSlot = -1;

    private static TrailAppearance resolve(class_1309 wielder, class_1799 weapon, TrailAppearance appearance) {
        var attack = currentAttack(wielder);
        int swing = EquipmentRuntime.swingCount(wielder);
        int slot = ChargeMirror.swungSlot();
        StyleAffix.TrailColor colour;
        // A cached answer is reused only while the attack, stack, swing count and swung slot are all
        // unchanged.
        if (attack != null && attack == cachedAttack && weapon == cachedStack
                && swing == cachedSwing && slot == cachedSlot) {
            colour = cachedColour;
        } else {
            // A null colour is cached too, so a repeated miss skips the lookup as well.
            colour = trailForCurrentAttack(wielder, weapon);
            cachedAttack = attack;
            cachedStack = weapon;
            cachedColour = colour;
            cachedSwing = swing;
            cachedSlot = slot;
        }
        // With no affix colour, the weapon's own trail stands untouched.
        if (colour == null) {
            return appearance;
        }
        // Both parts of the trail take the affix colour and its glow.
        var part = new TrailAppearance.Part(colour.rgba(), colour.glows());
        return new TrailAppearance(part, part);
    }

    /**
     * The trail colour for the attack in motion, or null when its style entry gives none.
     */
    private static StyleAffix.TrailColor trailForCurrentAttack(
            class_1309 wielder, class_1799 weapon) {
        // Null or empty weapons have no trail colour.
        if (wielder == null || weapon == null || weapon.method_7960()) {
            return null;
        }
        // The sequence is read with the wielder pushed as the current swinger.
        StyleSequence sequence;
        // The pop sits in finally so the swinger is removed even when the lookup throws.
        SwingHolder.push(wielder);
        try {
            sequence = SequenceService.sequenceOf(weapon,
                    CombatActors.movesetOf(wielder));
        } finally {
            SwingHolder.pop();
        }
        if (sequence.isEmpty()) {
            return null;
        }
        WeaponAttributes.Attack attack = currentAttack(wielder);
        if (attack == null) {
            return null;
        }
        // Prefer the slot the swing declared when it is this attack, else look the attack up in the
        // sequence; a slot out of range is looked up as well.
        List<StyleEntry> entries = sequence.entries();
        // The declared slot is trusted only when the declared attack is this attack; otherwise the
        // attack is found in the sequence.
        int slot = SubstitutionScope.sameAttack(
                ChargeMirror.swungAttack(), attack)
                ? ChargeMirror.swungSlot()
                : SequenceSlots.indexOfAttack(entries, attack);
        if (slot < 0 || slot >= entries.size()) {
            slot = SequenceSlots.indexOfAttack(entries, attack);
        }
        if (slot < 0 || slot >= entries.size()) {
            return null;
        }
        StyleEntry entry = entries.get(slot);
        StylePage page = StyleRegistry.get(entry.styleId());
        if (page == null) {
            return null;
        }
        var choice = entry.attackOverride();
        if (choice.isPresent()) {
            // The override is applied before affixes resolve, so the affixes are restricted to the
            // overridden page.
            page = AttackOverrides.applyTo(page, choice.get());
        }
        var affixes = entry.resolveAffixes(page).restrictedTo(page);
        ResolvedAffixes resolved =
                CombatEffectDealer.affixesForTrail(wielder, affixes, entry,
                        slot, entries.size());
        // The blended trail of the entry's resolved affixes.
        StyleAffix.TrailColor resolvedTrail = resolved.blendedTrail().orElse(null);
        if (CombatDebug.enabled(wielder)) {
            CombatDebug.note(wielder,
                    "trail \u2014 slot " + CombatDebug.slot(slot, entries.size())
                    + " | declared "
                    + CombatDebug.slot(ChargeMirror.swungSlot())
                    + " | swung " + animationOf(attack)
                    + " | live " + animationOf(liveAttack(wielder))
                    + " | swing " + EquipmentRuntime.swingCount(wielder)
                    + " => " + (resolvedTrail == null ? "none"
                    : String.format("#%08X", resolvedTrail.rgba())));
        }
        return resolvedTrail;
    }

    /** What to call an attack in the trail diagnostic. */
    private static String animationOf(WeaponAttributes.Attack attack) {
        return attack == null ? "-" : attack.animation();
    }

    /**
     * The attack Better Combat reports in progress for the wielder, if any.
     */
    private static WeaponAttributes.Attack liveAttack(class_1309 wielder) {
        if (wielder instanceof EntityPlayer_BetterCombat holder) {
            AttackHand hand = holder.getCurrentAttack();
            return hand == null ? null : hand.attack();
        }
        return null;
    }

    /**
     * The swung attack when it is the same as the live one, else the live attack.
     */
    private static WeaponAttributes.Attack currentAttack(class_1309 wielder) {
        WeaponAttributes.Attack live = liveAttack(wielder);
        var charged = ChargeMirror.swungAttack();
        // A charged attack stands only while a live one exists. With no live attack the result is
        // null, even when one was charged.
        if (charged != null && live != null) {
            return SubstitutionScope.sameAttack(charged, live)
                    ? charged : live;
        }
        return live;
    }
}
