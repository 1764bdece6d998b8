package net.jalvoto.combat_styles.style;

import java.util.Optional;

import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.client.collision.OrientedBoundingBox;
import net.bettercombat.client.collision.WeaponHitBoxes;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * The maths behind a hitbox: where it stands, how large it is, and how it is turned.
 *
 * <p>Everything here is stateless: it takes a view and authored values, and returns a box.</p>
 */
public final class HitboxGeometry {
    /** How far below the eyes the hitbox origin sits, as a fraction of the player's scaled height. */
    private static final double TRACING_DROP = 0.15;
    /** Attack angles above this spin around the player instead of cutting one way. */
    private static final double SPIN_ANGLE = 180.0;
    /** How far the entity search around the cursor ray is widened on every side. */
    private static final double CURSOR_SWEEP = 1.0;

    /** The direction a hitbox is measured in: where the player is looking. */
    public record View(float yaw, float pitch) {
        public static View of(class_1309 player) {
            return new View(player.method_36454(), player.method_36455());
        }
    }

    private HitboxGeometry() {
    }

    /** Whether this swing spins around the player rather than cutting one way. */
    public static boolean spins(WeaponAttributes.Attack attack) {
        // An angle of exactly 180 still cuts one way; only wider angles spin.
        return attack.angle() > SPIN_ANGLE;
    }

    /** The un-turned hitbox a swing starts from, before any per-slot reorienting. */
    public static OrientedBoundingBox base(class_1309 player, WeaponAttributes.Attack attack, double range) {
        return base(player, View.of(player), attack, range);
    }

    /** {@link #base}, measured against an explicit view rather than the player's own. */
    public static OrientedBoundingBox base(class_1309 player, View view, WeaponAttributes.Attack attack, double range) {
        // The origin is the eye position lowered by height times 0.15 times the scale factor. At
        // height 1.8 and a factor of 1, that is 0.27 below the eyes.
        class_243 origin = player.method_33571().method_1023(
                0.0,
                player.method_17682() * TRACING_DROP * player.method_17825(),
                0.0
        );
        boolean spin = spins(attack);
        class_243 size = WeaponHitBoxes.createHitbox(attack.hitbox(), range, spin);
        OrientedBoundingBox box = new OrientedBoundingBox(origin, size, view.pitch(), view.yaw());
        // A swing starts at the player and extends out; a spin sweeps around, so it is left centred.
        if (!spin) {
            // Moving the centre forward by half the depth puts the near face at the origin. For
            // example, a depth of 3 centres the box 1.5 ahead.
            box = box.offsetAlongAxisZ(size.field_1350 / 2);
        }
        return box.updateVertex();
    }

    /** Where a swing's hitbox goes this tick: its offset, its aim, and what it follows. */
    public static OrientedBoundingBox moved(OrientedBoundingBox base, class_1309 player, AttackBehaviour behaviour,
                                            boolean spin, SlashAnchor anchor, class_1297 cursorTarget) {
        return moved(base, player, View.of(player), behaviour, spin, anchor, cursorTarget);
    }

    /** {@link #moved}, measured against an explicit view. */
    public static OrientedBoundingBox moved(OrientedBoundingBox base, class_1309 player, View view,
                                            AttackBehaviour behaviour, boolean spin,
                                            SlashAnchor anchor, class_1297 cursorTarget) {
        // Offsets are clamped before use, so authored values beyond LIMIT or ANGLE_LIMIT act as
        // the limit.
        HitboxOffset offset = behaviour.offsetOrNone().clamped();
        AttackPlacement placement = behaviour.placementOrNone();
        // Degrees to radians (pi / 180).
        float yaw = view.yaw() * 0.017453292F;

        // Forward and right trace the player's facing so the hitbox follows a turning body.
        double sinYaw = Math.sin(yaw);
        double cosYaw = Math.cos(yaw);
        // At yaw 0, forward maps to +Z and right to -X. At yaw 90, forward maps to -X and right to
        // -Z. Up is never rotated.
        class_243 shiftBy = new class_243(
                (offset.forward() * -sinYaw) + (offset.right() * -cosYaw),
                offset.up(),
                (offset.forward() * cosYaw) + (offset.right() * -sinYaw)
        );

        // Only an offset that rotates rebuilds the box; otherwise the base is copied as is.
        OrientedBoundingBox moved = offset.reorients() ? reoriented(base, view, offset, spin) : base.copy();

        // Placement decides first where the box stands, and the offset then carries it from there.
        if (placement.followsCursor()) {
            // The cursor point is computed from this call's view, not from the player's current
            // look.
            moved.center = cursorPoint(player, view, placement);
        } else if (anchor.tracksTarget() && cursorTarget != null) {
            // Centre on the target's mid-height.
            moved.center = cursorTarget.method_19538().method_1031(0.0, cursorTarget.method_17682() / 2.0, 0.0);
        } else if (anchor.worldAligned()) {
            moved.center = player.method_33571();
        }
        return moved.offset(shiftBy).updateVertex();
    }

    /** The box drawn for one declared shape, placed relative to the swing's box. */
    public static OrientedBoundingBox shaped(OrientedBoundingBox base, class_1309 player, HitboxSet.Shape shape) {
        return shaped(base, View.of(player), shape);
    }

    /** {@link #shaped}, against a view. The one formula that turns a declared shape into a box, for both
     *  the live test and its preview. */
    public static OrientedBoundingBox shaped(OrientedBoundingBox base, View view, HitboxSet.Shape shape) {
        // Shapes are placed from the swing box's centre, so each shape offset is measured from
        // where the swing already stands.
        return shaped(shape, base.center, view.yaw(), view.pitch()).updateVertex();
    }

    /** The box a declared shape occupies at {@code standing}, turned by the body's {@code bodyYaw} /
     *  {@code bodyPitch}. */
    public static OrientedBoundingBox shaped(HitboxSet.Shape shape, class_243 standing, float bodyYaw, float bodyPitch) {
        return new OrientedBoundingBox(
                HitboxSet.centreOf(shape, standing, bodyYaw),
                HitboxSet.sizeOf(shape),
                HitboxSet.pitchOf(shape, bodyPitch),
                HitboxSet.yawOf(shape, bodyYaw)
        );
    }

    /**
     * Rebuilds a base hitbox turned by the offset's yaw and pitch relative to the view, then rolled
     * about its own axes by the offset's roll.
     *
     * <p>Unless {@code centred}, the box is first pulled back along its Z axis to its near face and
     * pushed out again along the rebuilt Z axis, so it still extends forward from the same point.</p>
     */
    public static OrientedBoundingBox reoriented(OrientedBoundingBox base, View view, HitboxOffset offset, boolean centred) {
        float yaw = view.yaw() + offset.yaw();
        float pitch = view.pitch() + offset.pitch();

        // extent holds half-lengths, so doubling it gives the full size the constructor takes.
        class_243 size = base.extent.method_1021(2);
        double reanchorDistance = centred ? 0.0 : base.extent.field_1350;
        // Pulling back by the half depth along the old Z axis lands on the near face centre, the
        // point the turned box must still grow from.
        class_243 anchored = base.center.method_1020(base.axisZ.method_1021(reanchorDistance));

        OrientedBoundingBox rebuilt = new OrientedBoundingBox(anchored, size, pitch, yaw);
        if (reanchorDistance != 0.0) {
            // axisZ is normalised so the push-out is exactly the half depth, whatever its stored
            // length.
            rebuilt.center = anchored.method_1019(rebuilt.axisZ.method_1029().method_1021(reanchorDistance));
        }
        rebuilt = rebuilt.updateVertex();

        // Roll turns the rebuilt X and Y axes about the rebuilt Z axis.
        float roll = offset.roll();
        if (roll != 0.0f) {
            float rollRadians = roll * 0.017453292F;
            double cosRoll = Math.cos(rollRadians);
            double sinRoll = Math.sin(rollRadians);
            // Rotates X and Y about Z. At a roll of 90, the new X is the old Y and the new Y is
            // the old negative X.
            class_243 rolledX = rebuilt.axisX.method_1021(cosRoll).method_1019(rebuilt.axisY.method_1021(sinRoll));
            class_243 rolledY = rebuilt.axisY.method_1021(cosRoll).method_1020(rebuilt.axisX.method_1021(sinRoll));
            rebuilt.axisX = rolledX;
            rebuilt.axisY = rolledY;
            rebuilt = rebuilt.updateVertex();
        }
        return rebuilt;
    }

    /**
     * Where a cursor-following swing stands this tick: along where the player is looking, stopped in
     * front of the first block, or the first entity when {@link AttackPlacement#stopAtEntities()} is set.
     */
    public static class_243 cursorPoint(class_1309 player, View view, AttackPlacement placement) {
        class_243 from = player.method_33571();
        class_243 look = class_243.method_1030(view.pitch(), view.yaw());
        double reach = placement.clampedRange();
        class_243 to = from.method_1019(look.method_1021(reach));

        // With no block or entity in the way, the point sits at the full clamped range.
        double best = reach;
        // The block ray runs from the eyes to full reach with the player as context; only a
        // block-type hit shortens it.
        class_3965 blockHit = player.method_37908().method_17742(
                new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player)
        );
        if (blockHit.method_17783() == class_239.class_240.field_1332) {
            best = blockHit.method_17784().method_1022(from);
        }

        if (placement.stopAtEntities()) {
            // The search box covers the whole ray grown by 1 on every side, so entities beside the
            // ray are tested too.
            class_238 sweep = new class_238(from, to).method_1014(CURSOR_SWEEP);
            for (class_1297 candidate : player.method_37908().method_8333(player, sweep,
                    entity -> entity.method_5863() && entity.method_5805())) {
                // Distance to the entity's pick box, not to its centre.
                Optional<class_243> clip = candidate.method_5829()
                        .method_1014(candidate.method_5871())
                        .method_992(from, to);
                if (clip.isEmpty()) {
                    continue;
                }
                double distance = clip.get().method_1022(from);
                // Keeps the nearest stop among the block and all entities.
                if (distance < best) {
                    best = distance;
                }
            }
        }

        // Backs off by stopMargin but never past the eyes. With best 3.0 and margin 0.5 the point
        // is 2.5 out; with best 0.2 it is 0.
        double stopped = Math.max(0.0, best - placement.stopMargin());
        return from.method_1019(look.method_1021(stopped));
    }
}
