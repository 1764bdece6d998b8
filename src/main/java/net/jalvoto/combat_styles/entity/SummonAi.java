package net.jalvoto.combat_styles.entity;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.jalvoto.combat_styles.affix.AffixTargets;
import net.jalvoto.combat_styles.config.SummonTuning;

/**
 * Who a summon counts as an ally, and who it will hunt.
 */
public final class SummonAi {
    private SummonAi() {}

    /**
     * Whether {@code entity} is a summon that answers to {@code owner}.
     */
    public static boolean ownedBy(class_1297 entity, UUID owner) {
        // A null owner never matches. The entity must be a SummonData to count.
        return owner != null && entity instanceof SummonData data && owner.equals(data.combat_styles$summonOwner());
    }

    /**
     * Whether {@code candidate} is someone {@code summon} must never hurt or turn on:
     * its owner, or anything else with the same owner.
     */
    public static boolean friendlyTo(class_1297 summon, class_1297 candidate) {
        UUID owner = SummonOwner.ownerOf(summon);
        // A summon with no owner treats nobody as friendly.
        if (owner == null || candidate == null) {
            return false;
        }
        // Matches the owner itself, or any other entity with the same owner, such as sibling
        // summons.
        return owner.equals(candidate.method_5667()) || owner.equals(SummonOwner.ownerOf(candidate));
    }

    /**
     * Whether {@code summon} may turn on {@code candidate}.
     * True only for something the owner could {@link AffixTargets hit},
     * not an ally, and within the configured hunt range.
     */
    public static boolean huntable(class_1297 summon, class_1309 candidate) {
        // Null, dead candidates and the summon itself are never huntable.
        if (candidate == null || !candidate.method_5805() || candidate == summon) {
            return false;
        }
        class_1657 owner = SummonOwner.ownerPlayer(summon);
        // A summon without an owning player hunts nothing.
        if (owner == null || friendlyTo(summon, candidate) || !AffixTargets.canHit(owner, candidate)) {
            return false;
        }
        double range = SummonTuning.get().huntRange;
        // Compared squared: a range of 16 allows a squared distance up to 256.
        return candidate.method_5858(summon) <= range * range;
    }
}
