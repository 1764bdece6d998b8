package net.jalvoto.combat_styles.affix;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * Where a projectile comes out and which way it goes: an {@code anchor} point, an offset
 * ({@code forward}/{@code up}/{@code right}) in the caster's frame, yaw and pitch adjustments,
 * a spread mode across a volley, how much of the caster's motion a shot inherits, optional
 * aiming at the target, and the {@link ProjectileVelocity} settings.
 */
public record ProjectileSpawn(
        SpawnAnchor anchor, float forward, float up, float right,
        float yaw, float pitch,
        SpreadMode mode, float arc,
        float inheritMotion,
        boolean aimAtTarget,
        ProjectileVelocity velocity) {

    /** Clamp bounds for the offsets, angles and arc. */
    public static final float OFFSET_LIMIT = 16;
    /**
     * Angles are in degrees.
     */
    public static final float ANGLE_LIMIT = 180;
    public static final float ARC_LIMIT = 360;

    /** Fraction of the eye height used for the eye anchor. */
    private static final double EYE_RATIO = 0.8;
    /** Fraction of the body height used for mid-body anchors. */
    private static final double TARGET_RATIO = 0.5;
    /** Hand offset: sideways from the body line and down from the eye anchor. */
    private static final double HAND_SIDE = 0.35;
    /**
     * Blocks below the eye anchor.
     */
    private static final double HAND_DROP = 0.2;

    public static final ProjectileSpawn DEFAULT = new ProjectileSpawn(
            SpawnAnchor.EYES, 0, 0, 0, 0, 0,
            SpreadMode.RANDOM, 0, 0, false, ProjectileVelocity.DEFAULT);

    /**
     * Every field is optional, and a missing field takes the value used by DEFAULT.
     */
    public static final Codec<ProjectileSpawn> CODEC = Customs.wrap(ProjectileSpawn.class, RecordCodecBuilder.<ProjectileSpawn>create(instance ->
            instance.group(
                    SpawnAnchor.CODEC.optionalFieldOf("anchor", SpawnAnchor.EYES).forGetter(ProjectileSpawn::anchor),
                    Codec.FLOAT.optionalFieldOf("forward", 0f).forGetter(ProjectileSpawn::forward),
                    Codec.FLOAT.optionalFieldOf("up", 0f).forGetter(ProjectileSpawn::up),
                    Codec.FLOAT.optionalFieldOf("right", 0f).forGetter(ProjectileSpawn::right),
                    Codec.FLOAT.optionalFieldOf("yaw", 0f).forGetter(ProjectileSpawn::yaw),
                    Codec.FLOAT.optionalFieldOf("pitch", 0f).forGetter(ProjectileSpawn::pitch),
                    SpreadMode.CODEC.optionalFieldOf("mode", SpreadMode.RANDOM).forGetter(ProjectileSpawn::mode),
                    Codec.FLOAT.optionalFieldOf("arc", 0f).forGetter(ProjectileSpawn::arc),
                    Codec.FLOAT.optionalFieldOf("inherit_motion", 0f).forGetter(ProjectileSpawn::inheritMotion),
                    Codec.BOOL.optionalFieldOf("aim_at_target", false).forGetter(ProjectileSpawn::aimAtTarget),
                    ProjectileVelocity.CODEC.optionalFieldOf("velocity", ProjectileVelocity.DEFAULT)
                            .forGetter(ProjectileSpawn::velocity))
                    .apply(instance, ProjectileSpawn::new)));

    /**
     * Decoded and code-built records both pass through here, so nulls become defaults and every
     * number is bounded. For example, forward 20 becomes 16, and inheritMotion is kept in 0 to 1.
     */
    public ProjectileSpawn {
        anchor = anchor == null ? SpawnAnchor.EYES : anchor;
        mode = mode == null ? SpreadMode.RANDOM : mode;
        velocity = velocity == null ? ProjectileVelocity.DEFAULT : velocity;
        forward = Math.clamp(forward, -OFFSET_LIMIT, OFFSET_LIMIT);
        up = Math.clamp(up, -OFFSET_LIMIT, OFFSET_LIMIT);
        right = Math.clamp(right, -OFFSET_LIMIT, OFFSET_LIMIT);
        yaw = Math.clamp(yaw, -ANGLE_LIMIT, ANGLE_LIMIT);
        pitch = Math.clamp(pitch, -ANGLE_LIMIT, ANGLE_LIMIT);
        arc = Math.clamp(arc, -ARC_LIMIT, ARC_LIMIT);
        inheritMotion = Math.clamp(inheritMotion, 0, 1);
    }

    /** Whether every field is at its default. */
    public boolean isEmpty() {
        return anchor == SpawnAnchor.EYES && forward == 0 && up == 0 && right == 0
                && yaw == 0 && pitch == 0 && mode == SpreadMode.RANDOM && arc == 0
                && inheritMotion == 0 && !aimAtTarget && velocity.isEmpty();
    }

    /** Whether any shot can start away from the anchor point. */
    public boolean placesOrigin() {
        // && binds tighter than ||, so arc only moves origins in modes that offset them.
        return anchor != SpawnAnchor.EYES || forward != 0 || up != 0 || right != 0
                || mode.offsetsOrigin() && arc != 0;
    }

    /**
     * Where shot {@code index} of {@code count} starts: the anchor point plus the offset turned
     * by the caster's yaw, spread sideways across {@code arc} in origin-offsetting modes.
     */
    public class_243 originFor(class_1309 player, class_1297 target, int index, int count) {
        class_243 base = anchorPoint(player, target);
        float bodyYaw = player.method_36454();
        // Only yaw turns the offset, so forward stays horizontal whatever the caster's pitch.
        class_243 placed = base.method_1019(local(forward, up, right, bodyYaw));
        if (mode.offsetsOrigin() && count > 1) {
            // Spread the shots evenly from -arc/2 to +arc/2.
            double step = (double) arc / Math.max(1, count - 1);
            double sideways = -arc / 2 + step * index;
            return placed.method_1019(local(0, 0, (float) sideways, bodyYaw));
        }
        return placed;
    }

    /**
     * Which way shot {@code index} of {@code count} goes, given the direction the shot was
     * already aimed along ({@code baseDirection}).
     */
    public class_243 directionFor(
            class_1309 player, class_1297 target, class_243 baseDirection, int index, int count) {
        class_243 aimed = baseDirection;
        // Replaces the base direction with the line from the caster's eyes to the target's
        // mid-height, but only for a living target.
        if (aimAtTarget && target != null && target.method_5805()) {
            aimed = target.method_19538()
                    .method_1031(0, target.method_17682() * 0.5, 0)
                    .method_1020(player.method_33571())
                    .method_1029();
        }

        float spin = yaw;
        float tilt = pitch;
        if (mode.spacesEvenly() && count > 1) {
            // A ring's shots go all the way around, so the last does not share an angle with
            // the first; an even spread fans between its edges.
            double step = (double) arc / (mode == SpreadMode.RING ? count : count - 1);
            double offset = -arc / 2 + step * index;
            if (mode == SpreadMode.RING) {
                // Shots sit at equal angles all around the ring, and arc/2 degrees is its radius.
                // For example, with arc 60 and 3 shots, shot 0 sits at 0, giving tilt 0 and spin
                // 30.
                double around = Math.toRadians(360.0 * index / count);
                tilt += (float) (Math.sin(around) * arc / 2);
                spin += (float) (Math.cos(around) * arc / 2);
            } else {
                spin += (float) offset;
            }
        }

        return rotated(aimed, spin, tilt);
    }

    /** The velocity a shot starts with because the caster is moving. */
    public class_243 carriedMotion(class_1309 player) {
        // Zero inheritance skips reading the caster's velocity. 0.5 passes on half of it.
        return inheritMotion <= 0 ? class_243.field_1353 : player.method_18798().method_1021(inheritMotion);
    }

    private class_243 anchorPoint(class_1309 player, class_1297 target) {
        return switch (anchor) {
            case TARGET -> target != null && target.method_5805()
                    ? target.method_19538().method_1031(0, target.method_17682() * TARGET_RATIO, 0)
                    // No living target: fall back to the caster's eyes.
                    : player.method_33571();
            case FEET -> player.method_19538();
            // Mid-body: half the caster's height above the feet.
            case PLAYER -> player.method_19538().method_1031(0, player.method_17682() * TARGET_RATIO, 0);
            case MAIN_HAND -> handPoint(player, true);
            case OFF_HAND -> handPoint(player, false);
            // EYES and any other anchor.
            default -> player.method_19538().method_1031(0, player.method_5751() * EYE_RATIO, 0);
        };
    }

    /**
     * A point by the named hand, resolved through the caster's main arm: a left-handed
     * player's main hand is their left.
     */
    private class_243 handPoint(class_1309 player, boolean main) {
        // The right hand for a right-handed main hand or a left-handed off hand; the left
        // otherwise.
        boolean rightSide = main != (player.method_6068() == class_1306.field_6182);
        class_243 eye = player.method_19538().method_1031(0,
                player.method_5751() * EYE_RATIO - HAND_DROP, 0);
        return eye.method_1019(local(0, 0, (float) (rightSide ? HAND_SIDE : -HAND_SIDE),
                player.method_36454()));
    }

    /** {@code (forward, up, right)} rotated into world space by the caster's yaw. */
    private static class_243 local(float forward, float up, float right, float yaw) {
        float radians = yaw * 0.017453292F;
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        // At yaw 0, forward maps to +Z and right to -X. At yaw 90, forward maps to -X and right to
        // -Z.
        return new class_243(
                forward * -sin - right * cos,
                up,
                forward * cos - right * sin);
    }

    /** {@code direction} turned by the given yaw and pitch offsets; a turned result is unit length. */
    private static class_243 rotated(class_243 direction, float spin, float tilt) {
        if (spin == 0 && tilt == 0) {
            return direction;
        }
        double length = direction.method_1033();
        // A near-zero direction has no yaw to turn, so it is returned unrotated.
        if (length < 1e-6) {
            return direction;
        }
        class_243 unit = direction.method_1021(1.0 / length);
        // Back to the yaw/pitch vanilla aims projectiles with, adjusted and turned back.
        float currentYaw = (float) -Math.toDegrees(Math.atan2(unit.field_1352, unit.field_1350));
        float currentPitch = (float) -Math.toDegrees(Math.asin(class_3532.method_15350(unit.field_1351, -1, 1)));
        return class_243.method_1030(currentPitch + tilt, currentYaw + spin).method_1029();
    }

    /**
     * A compact key of the placement fields; empty when nothing is declared. {@code velocity}
     * is not part of it.
     */
    public String signature() {
        // A record at its defaults keys as empty. Any other starts with "s", and floats print in
        // Java form, such as "1.0". Records differing only in velocity share a key.
        if (isEmpty()) {
            return "";
        }
        return "s" + anchor.method_15434() + forward + "_" + up + "_" + right
                + "_" + yaw + "_" + pitch + mode.method_15434() + arc
                + (inheritMotion == 0 ? "" : "m" + inheritMotion)
                + (aimAtTarget ? "a" : "");
    }
}
