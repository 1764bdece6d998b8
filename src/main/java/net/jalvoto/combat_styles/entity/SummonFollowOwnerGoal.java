/*
 * Keeps a summoned mob near its owner player and gets it back when left far behind. method_6264
 * decides when to start: a live, non-spectating owner, a mob that is not sitting, and a distance
 * of at least the start band; a live target blocks it unless the owner is past teleport range.
 * method_6266 keeps it running until the stop band is reached or a target appears, and teleport
 * range overrides both. Every REPATH_TICKS, method_6268 either re-paths or teleports, and
 * method_6270 clears the owner and halts walking.
 */
package net.jalvoto.combat_styles.entity;

import java.util.EnumSet;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1352;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

/**
 * Follow the owner once out of the configured {@link SummonFollow} band and teleport when left far
 * behind.
 */
public class SummonFollowOwnerGoal extends class_1352 {
    private static final double SPEED = 1.2;
    private static final int ARRIVAL_SLACK = 1;
    private static final int REPATH_TICKS = 10;
    private static final int TELEPORT_TRIES = 10;
    private static final int TELEPORT_SPREAD = 3;
    private static final int TELEPORT_MIN = 2;
    private static final double BLOCK_CENTER = 0.5;

    private final class_1308 mob;
    private class_1657 owner;
    private int repath;

    public SummonFollowOwnerGoal(class_1308 mob) {
        this.mob = mob;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    /**
     * Mobs without SummonData fall back to SummonFollow.DEFAULTS, so the band is never null.
     */
    private SummonFollow follow() {
        return mob instanceof SummonData data ? data.combat_styles$follow() : SummonFollow.DEFAULTS;
    }

    /** Past the teleport distance, regardless of the goal's other gates. */
    private boolean pastTeleport(double distSq) {
        SummonFollow follow = follow();
        // Compares squared distances, so no square root is taken; a teleport distance of 16 gives
        // 256.
        return follow.teleports() && distSq >= follow.teleport() * follow.teleport();
    }

    private boolean sitting() {
        return mob instanceof class_1321 tameable && tameable.method_24345();
    }

    @Override
    public boolean method_6264() {
        class_1657 found = SummonOwner.ownerPlayer(mob);
        if (found == null || found.method_7325() || !found.method_5805() || sitting()) {
            return false;
        }
        double distance = mob.method_5858(found);
        // Ignores a target once the owner is past teleport range, so a fighting summon is not
        // stranded.
        if (fighting() && !pastTeleport(distance)) {
            return false;
        }
        double start = follow().start();
        // Below the start band, for example a start of 6 with the owner 5 blocks away (25 < 36),
        // the goal stays idle.
        if (distance < start * start) {
            return false;
        }
        owner = found;
        return true;
    }

    @Override
    public boolean method_6266() {
        if (owner == null || !owner.method_5805() || sitting()) {
            return false;
        }
        double distance = mob.method_5858(owner);
        // Checked first so that teleport range keeps the goal alive even while fighting or sitting
        // inside the stop band.
        if (pastTeleport(distance)) {
            return true;
        }
        double stop = follow().stop();
        return !fighting() && distance > stop * stop;
    }

    /** A living target keeps the summon from following, unless it is past teleport range. */
    private boolean fighting() {
        class_1309 target = mob.method_5968();
        return target != null && target.method_5805();
    }

    @Override
    public void method_6269() {
        // Zero makes the first tick's pre-decrement reach -1, so pathing happens right away.
        repath = 0;
    }

    @Override
    public void method_6270() {
        owner = null;
        SummonBrains.stopWalking(mob);
    }

    @Override
    public void method_6268() {
        if (owner == null) {
            return;
        }
        // Keep facing the owner while walking over.
        mob.method_5988().method_6226(owner, mob.method_5986(), mob.method_5978());
        // Looking at the owner runs every tick; only pathing is throttled.
        if (--repath > 0) {
            return;
        }
        repath = method_38847(REPATH_TICKS);
        if (pastTeleport(mob.method_5858(owner))) {
            teleportNearOwner();
            return;
        }
        // The arrival radius rounds the stop band up and adds slack, so a stop of 2.5 gives 3 + 1
        // = 4 blocks.
        SummonBrains.walkTo(mob, owner, SPEED, (int) Math.ceil(follow().stop()) + ARRIVAL_SLACK);
    }

    private void teleportNearOwner() {
        // Clearing the target means the summon does not stay in its fight after the jump.
        SummonBrains.setTarget(mob, null); // drop the target before teleporting
        class_2338 origin = owner.method_24515();
        for (int attempt = 0; attempt < TELEPORT_TRIES; attempt++) {
            int x = origin.method_10263() + offset();
            // The y offset is -1, 0 or +1 around the owner's feet.
            int y = origin.method_10264() + mob.method_59922().method_43048(TELEPORT_SPREAD) - 1;
            int z = origin.method_10260() + offset();
            // Rejects spots inside the 3x3 column around the owner. If all ten tries fail, the mob
            // stays where it is, without a target.
            if (Math.abs(x - origin.method_10263()) < TELEPORT_MIN && Math.abs(z - origin.method_10260()) < TELEPORT_MIN) {
                continue; // too close to the owner
            }
            if (canStandAt(new class_2338(x, y, z))) {
                mob.method_5808(x + BLOCK_CENTER, y, z + BLOCK_CENTER,
                        mob.method_36454(), mob.method_36455());
                SummonBrains.stopWalking(mob);
                return;
            }
        }
    }

    private int offset() {
        // Gives a uniform offset from -3 to +3.
        return mob.method_59922().method_43048(2 * TELEPORT_SPREAD + 1) - TELEPORT_SPREAD;
    }

    private boolean canStandAt(class_2338 pos) {
        class_2680 below = mob.method_37908().method_8320(pos.method_10074());
        // The block below must offer a solid top face, and the mob's bounding box, moved to the
        // spot's centre, must not collide.
        if (!below.method_26206(mob.method_37908(), pos.method_10074(), class_2350.field_11036)) return false;
        return mob.method_37908().method_8587(mob,
                mob.method_5829().method_989(pos.method_10263() + BLOCK_CENTER - mob.method_23317(),
                        pos.method_10264() - mob.method_23318(), pos.method_10260() + BLOCK_CENTER - mob.method_23321()));
    }
}
