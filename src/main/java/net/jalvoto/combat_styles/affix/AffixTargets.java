package net.jalvoto.combat_styles.affix;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.jalvoto.combat_styles.actor.CombatActors;
import net.jalvoto.combat_styles.entity.SummonOwner;

/**
 * Decides whether an affix may harm an entity: never the owner itself or a player's own summons;
 * player owners defer to the combat actors' hit rule, other owners spare their allies.
 */
public final class AffixTargets {

    private AffixTargets() {
    }

    /**
     * Whether harm may pass from an owner, player or not, to the target.
     */
    public static boolean canHitFrom(class_1309 owner, class_1297 target) {
        // Null on either side, or the owner as its own target, never takes harm.
        if (owner == null || target == null || target == owner) {
            return false;
        }
        // Player owners take the player check.
        if (owner instanceof class_1657 player) {
            return canHit(player, target);
        }
        if (target instanceof class_1309 living) {
            // Non-player owners harm only living targets, and never those their ally check
            // accepts.
            return !owner.method_5722(living);
        }
        return false;
    }

    /**
     * Whether harm may pass from a player to the target; the player's own summons are spared.
     */
    public static boolean canHit(class_1309 wielder, class_1297 target) {
        if (wielder == null || target == null || target == wielder) {
            return false;
        }
        // The wielder's UUID is compared against the summon's owner, so a target with no owner
        // passes this check.
        if (wielder.method_5667().equals(SummonOwner.ownerOf(target))) {
            return false;
        }
        return CombatActors.hitAllowed(wielder, target);
    }
}
