// Stand-in for Better Combat's TargetFinder; not that mod's code.
package net.bettercombat.client.collision;

import java.util.ArrayList;
import java.util.List;
import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;

/** Finds the entities an attack's box touches. */
public final class TargetFinder {
    /** How far below the eyes the box starts, as a share of the player's height. */
    private static final double EYE_DROP = 0.15;
    private static final double SPIN_ANGLE = 180;

    private TargetFinder() {}

    public static final class TargetResult {
        public List<class_1297> entities;
        public OrientedBoundingBox obb;

        public TargetResult(List<class_1297> entities, OrientedBoundingBox obb) {
            this.entities = entities;
            this.obb = obb;
        }
    }

    public static List<class_1297> findAttackTargets(class_1657 player, class_1297 cursorTarget,
                                                      WeaponAttributes.Attack attack, double attackRange) {
        return findAttackTargetResult(player, cursorTarget, attack, attackRange).entities;
    }

    public static TargetResult findAttackTargetResult(class_1657 player, class_1297 cursorTarget,
                                                      WeaponAttributes.Attack attack, double attackRange) {
        class_243 eyes = player.method_33571();
        class_243 origin = new class_243(eyes.field_1352, eyes.field_1351 - player.method_17682() * EYE_DROP, eyes.field_1350);
        boolean spin = attack.angle() > SPIN_ANGLE;
        class_243 size = WeaponHitBoxes.createHitbox(attack.hitbox(), attackRange, spin);
        OrientedBoundingBox obb = new OrientedBoundingBox(origin, size, player.method_36455(), player.method_36454());
        if (!spin) obb.offsetAlongAxisZ(size.field_1350 / 2);
        obb.updateVertex();
        List<class_1297> hit = new ArrayList<>();
        for (class_1297 candidate : getInitialTargets(player, cursorTarget, attackRange)) {
            // This stub keeps every candidate the box touches, plus the aimed one, and never
            // checks the attack's angle; Better Combat also drops targets that lie outside the
            // attack's angle.
            if (candidate == cursorTarget || obb.intersects(candidate.method_5829())) hit.add(candidate);
        }
        return new TargetResult(hit, obb);
    }

    /** Living, hittable entities within reach of the player, the aimed one first. */
    public static List<class_1297> getInitialTargets(class_1657 player, class_1297 cursorTarget, double attackRange) {
        List<class_1297> found = new ArrayList<>(player.method_37908().method_8333(player,
                player.method_5829().method_1014(attackRange), entity -> entity.method_5863() && entity.method_5805()));
        if (cursorTarget != null && found.remove(cursorTarget)) found.addFirst(cursorTarget);
        return found;
    }
}
