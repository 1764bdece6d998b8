/*
 * Moves a slash wave along a fixed velocity, scaled each tick by an optional speed curve, and
 * damages living entities whose boxes reach into a yaw-aligned box around it. Width, roll, yaw,
 * color, lifespan, texture, frames, shape, arc, animation and the curve live in synched tracker
 * fields so the client and server read the same values; damage, affix, owner, pierce flag and hit
 * set are plain server-side fields. Set the velocity before the first tick, because the tick
 * captures it once as the base motion. configure and setAppearance both recompute the entity's
 * size from the new width and shape. The tag writer and reader mirror each other key for key.
 */
package net.jalvoto.combat_styles.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2604;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.affix.AffixTargets;

/** A moving slash wave that damages living entities inside its shape for {@link #lifespan} ticks. */
public class SlashWaveEntity extends class_1297 {
    /**
     * Each synched key is registered against this class and gets its default in method_5693; the
     * getters below read these keys instead of plain fields so a client copy reports the same
     * geometry and look.
     */
    private static final class_2940<Float> WIDTH = class_2945.method_12791(SlashWaveEntity.class, class_2943.field_13320);
    private static final class_2940<Float> ROLL = class_2945.method_12791(SlashWaveEntity.class, class_2943.field_13320);
    private static final class_2940<Float> LOCAL_YAW = class_2945.method_12791(SlashWaveEntity.class, class_2943.field_13320);
    private static final class_2940<Integer> COLOR = class_2945.method_12791(SlashWaveEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> LIFE = class_2945.method_12791(SlashWaveEntity.class, class_2943.field_13327);
    private static final class_2940<String> TEXTURE = class_2945.method_12791(SlashWaveEntity.class, class_2943.field_13326);
    private static final class_2940<Integer> FRAMES = class_2945.method_12791(SlashWaveEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> SHAPE = class_2945.method_12791(SlashWaveEntity.class, class_2943.field_13327);
    private static final class_2940<Float> ARC = class_2945.method_12791(SlashWaveEntity.class, class_2943.field_13320);
    private static final class_2940<Float> CURVE_START = class_2945.method_12791(SlashWaveEntity.class, class_2943.field_13320);
    private static final class_2940<Float> CURVE_TROUGH = class_2945.method_12791(SlashWaveEntity.class, class_2943.field_13320);
    private static final class_2940<Float> CURVE_END = class_2945.method_12791(SlashWaveEntity.class, class_2943.field_13320);
    private static final class_2940<Integer> CURVE_STALL = class_2945.method_12791(SlashWaveEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> CURVE_RECOVER = class_2945.method_12791(SlashWaveEntity.class, class_2943.field_13327);
    private static final class_2940<String> ANIMATION = class_2945.method_12791(SlashWaveEntity.class, class_2943.field_13326);

    private static final String TAG_DAMAGE = "Damage";
    private static final String TAG_LIFE = "Life";
    private static final String TAG_WIDTH = "Width";
    private static final String TAG_ROLL = "Roll";
    private static final String TAG_LOCAL_YAW = "LocalYaw";
    private static final String TAG_COLOR = "Color";
    private static final String TAG_AFFIX = "Affix";
    private static final String TAG_OWNER = "Owner";
    private static final String TAG_TEXTURE = "Texture";
    private static final String TAG_FRAMES = "Frames";
    private static final String TAG_SHAPE = "Shape";
    private static final String TAG_ARC = "Arc";
    private static final String TAG_ANIMATION = "Animation";

    /**
     * Used both as the starting value of life and as the fallback when a saved tag has no Life
     * key.
     */
    private static final int DEFAULT_LIFE = 20;
    private static final int DEFAULT_FRAMES = 10;

    public static final String THRUST_TEXTURE = "combat_styles:thrust_wave";
    public static final int THRUST_FRAMES = 6;

    /**
     * Lower bound on the half-height used in sweep: with width 2 and height ratio 1, maxReach is
     * 0.6, so the half-height becomes max(0.7, 0.6) = 0.7.
     */
    private static final float VERTICAL_THICKNESS = 0.7F;
    private static final float HEIGHT_RATIO = 0.5F;
    private static final float REACH_RATIO = 0.3F;

    /**
     * Each entity is damaged at most once per wave: sweep adds it here before applying damage and
     * skips it on later ticks.
     */
    private final Set<class_1297> alreadyHit = new HashSet<>();

    private float damage;
    /**
     * Server-side expiry count; configure and the tag reader also copy it into the synched LIFE
     * key.
     */
    private int life = DEFAULT_LIFE;
    private String affixId = "";
    private String inheritedType = "";
    private UUID ownerId;
    /**
     * Captured on the first tick; the speed curve scales this stored vector rather than the
     * current velocity, so multipliers do not compound from tick to tick.
     */
    private class_243 baseMotion;
    private boolean pierces = true;

    public SlashWaveEntity(class_1299<? extends SlashWaveEntity> type, class_1937 level) {
        super(type, level);
        this.field_5960 = true;
        this.field_5985 = true;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(WIDTH, 2.0F);
        builder.method_56912(ROLL, 0.0F);
        builder.method_56912(LOCAL_YAW, 0.0F);
        builder.method_56912(COLOR, -1);
        builder.method_56912(LIFE, DEFAULT_LIFE);
        builder.method_56912(TEXTURE, "");
        builder.method_56912(FRAMES, DEFAULT_FRAMES);
        builder.method_56912(SHAPE, WaveShape.HORIZONTAL.ordinal());
        builder.method_56912(ARC, 0.0F);
        builder.method_56912(ANIMATION, "");
        builder.method_56912(CURVE_START, 1.0F);
        builder.method_56912(CURVE_TROUGH, 1.0F);
        builder.method_56912(CURVE_END, 1.0F);
        builder.method_56912(CURVE_STALL, 0);
        builder.method_56912(CURVE_RECOVER, 0);
    }

    /** Whether the wave survives each struck target, or is spent on the first. */
    public void setPierces(boolean pierces) {
        this.pierces = pierces;
    }

    /**
     * Writes lifespan to both the synched LIFE key and the server-side life, then recomputes the
     * size so the hitbox follows the new width.
     */
    public void configure(float damage, float width, float roll, float localYaw, int color, int lifespan, String affixId) {
        this.field_6011.method_12778(LOCAL_YAW, localYaw);
        this.field_6011.method_12778(LIFE, lifespan);
        this.damage = damage;
        this.life = lifespan;
        this.affixId = affixId == null ? "" : affixId;
        this.field_6011.method_12778(WIDTH, width);
        this.field_6011.method_12778(ROLL, roll);
        this.field_6011.method_12778(COLOR, color);
        this.method_18382();
    }

    @Override
    public class_4048 method_18377(class_4050 pose) {
        float width = this.field_6011.method_12789(WIDTH);
        WaveShape shape = shape();
        float length = Math.max(shape.widthRatio(), shape.depthRatio());
        return class_4048.method_18384(width * length, width * shape.heightRatio() * HEIGHT_RATIO);
    }

    /** Fixed on spawn - the wave does not turn to follow its motion vector. */
    public void setFacing(float yaw, float pitch) {
        // The previous yaw and pitch are set to the same values so the first interpolated frame
        // does not swing in from zero.
        this.method_36456(yaw);
        this.method_36457(pitch);
        this.field_5982 = yaw;
        this.field_6004 = pitch;
    }

    public void setOwner(class_1297 owner) {
        this.ownerId = owner == null ? null : owner.method_5667();
    }

    public class_1297 getOwner() {
        // Resolves only on a server level; on the client this returns null even when ownerId is
        // set.
        if (this.ownerId != null && this.method_37908() instanceof class_3218 serverLevel) {
            return serverLevel.method_14190(this.ownerId);
        }
        return null;
    }

    public float waveWidth() {
        return this.field_6011.method_12789(WIDTH);
    }

    public float roll() {
        return this.field_6011.method_12789(ROLL);
    }

    public float localYaw() {
        return this.field_6011.method_12789(LOCAL_YAW);
    }

    public int lifespan() {
        return this.field_6011.method_12789(LIFE);
    }

    public int color() {
        return this.field_6011.method_12789(COLOR);
    }

    public String textureId() {
        return this.field_6011.method_12789(TEXTURE);
    }

    public int frameCount() {
        // Clamped to at least 1 so frame arithmetic never divides by zero, even if the tag reader
        // stored 0.
        return Math.max(1, this.field_6011.method_12789(FRAMES));
    }

    public WaveShape shape() {
        return WaveShape.ordinalOf(this.field_6011.method_12789(SHAPE));
    }

    public float arc() {
        return this.field_6011.method_12789(ARC);
    }

    /** Sets the arc of the wave; negative values are stored as their magnitude. */
    public void setArc(float degrees) {
        this.field_6011.method_12778(ARC, Math.abs(degrees));
    }

    public String animation() {
        return this.field_6011.method_12789(ANIMATION);
    }

    public void setAnimation(String animation) {
        this.field_6011.method_12778(ANIMATION, animation == null ? "" : animation);
    }

    /**
     * Sets the sprite sheet, frame count and shape this wave uses.
     *
     * @param frameCount frames in the sheet; values under 1 keep the default
     */
    public void setAppearance(String textureLocation, int frameCount, WaveShape shape) {
        this.field_6011.method_12778(TEXTURE, textureLocation == null ? "" : textureLocation);
        this.field_6011.method_12778(FRAMES, frameCount > 0 ? frameCount : DEFAULT_FRAMES);
        this.field_6011.method_12778(SHAPE, (shape == null ? WaveShape.HORIZONTAL : shape).ordinal());
        this.method_18382();
    }

    public String affixId() {
        return this.affixId;
    }

    public String inheritedType() {
        return this.inheritedType;
    }

    public void setInheritedType(String inheritedType) {
        this.inheritedType = inheritedType == null ? "" : inheritedType;
    }

    @Override
    public void method_31471(class_2604 packet) {
        // Copies the spawned yaw and pitch into the previous values, for the same reason as
        // setFacing.
        super.method_31471(packet);
        this.field_5982 = this.method_36454();
        this.field_6004 = this.method_36455();
    }

    @Override
    public void method_5773() {
        super.method_5773();
        this.field_5982 = this.method_36454();
        this.field_6004 = this.method_36455();

        // The first tick takes whatever velocity the wave was given; later changes to velocity do
        // not alter its path.
        if (this.baseMotion == null) {
            this.baseMotion = this.method_18798();
        }
        class_243 motion = this.baseMotion.method_1021(this.speedMultiplier());
        // Position is set directly by adding the scaled motion, so the wave does not go through
        // collision-based movement.
        this.method_5814(this.method_23317() + motion.field_1352, this.method_23318() + motion.field_1351, this.method_23321() + motion.field_1350);

        // Clients only move the wave; damage, owner checks and expiry run on the server alone.
        if (this.method_37908().method_8608()) {
            return;
        }
        // A wave with a recorded owner that can no longer be found in this level is removed; a
        // wave with no owner skips this check.
        if (this.ownerId != null && this.getOwner() == null) {
            this.method_31472();
            return;
        }
        sweep();
        // Removal waits until the tick counter exceeds life, so the wave still sweeps on the tick
        // where the counter equals life.
        if (this.field_6012 > this.life) {
            this.method_31472();
        }
    }

    /** The speed factor for this tick, read straight off the synched fields. */
    private float speedMultiplier() {
        // Both durations at zero means a flat curve with multiplier 1. Otherwise the curve is
        // rebuilt from the synched keys every tick, so client and server compute the same speed
        // from the same tick count.
        int stall = this.field_6011.method_12789(CURVE_STALL);
        int recover = this.field_6011.method_12789(CURVE_RECOVER);
        if (stall <= 0 && recover <= 0) {
            return 1.0F;
        }
        return new AffixEffects.WaveSpeed(
                this.field_6011.method_12789(CURVE_START),
                this.field_6011.method_12789(CURVE_TROUGH),
                this.field_6011.method_12789(CURVE_END),
                stall, recover)
                .multiplierAt(this.field_6012);
    }

    /** Installs the speed curve this wave follows; null means flat. */
    public void setSpeedCurve(AffixEffects.WaveSpeed curve) {
        // A null curve is stored as FLAT's values, and all five keys are written so no part of an
        // older curve remains.
        AffixEffects.WaveSpeed c = curve == null ? AffixEffects.WaveSpeed.FLAT : curve;
        this.field_6011.method_12778(CURVE_START, c.start());
        this.field_6011.method_12778(CURVE_TROUGH, c.trough());
        this.field_6011.method_12778(CURVE_END, c.end());
        this.field_6011.method_12778(CURVE_STALL, c.stallTicks());
        this.field_6011.method_12778(CURVE_RECOVER, c.recoverTicks());
    }

    /** Damages every living entity inside the wave's shape that it has not hit yet. */
    private void sweep() {
        WaveShape shape = shape();
        // Reach scales with width: width 2 gives maxReach 0.6, and the shape's width, depth and
        // height ratios then stretch it into the three half-extents.
        float maxReach = waveWidth() * REACH_RATIO;
        float radius = maxReach * shape.widthRatio();
        float halfHeight = Math.max(VERTICAL_THICKNESS * shape.heightRatio(), maxReach * shape.heightRatio());
        float radiusZ = maxReach * shape.depthRatio();
        class_243 motion = this.method_18798();
        // Broad query box: the entity box grown by the larger horizontal radius and the
        // half-height, then stretched along this tick's motion. withinShape does the exact test.
        class_238 broad = this.method_5829().method_1009(Math.max(radius, radiusZ), halfHeight, Math.max(radius, radiusZ))
                .method_1012(motion.field_1352, motion.field_1351, motion.field_1350);
        double yawRadians = Math.toRadians(this.method_36454());
        double sin = Math.sin(yawRadians);
        double cos = Math.cos(yawRadians);
        class_243 center = this.method_19538();
        class_1297 owner = getOwner();

        // Candidates must be living, alive and not the owner; when the owner is living,
        // AffixTargets.canHitFrom must also accept the target.
        for (class_1297 entity : this.method_37908().method_8333(this, broad, e -> e instanceof class_1309 && e.method_5805() && e != owner && (!(owner instanceof class_1309 caster) || AffixTargets.canHitFrom(caster, e)))) {
            if (!withinShape(entity, center, sin, cos, radius, halfHeight, radiusZ)) {
                continue;
            }
            // add returns false for an entity already hit, so repeats within the wave's life are
            // skipped before any damage.
            if (this.alreadyHit.add(entity) && entity instanceof class_1309 living) {
                SlashWaveDamage.apply(this, living, this.damage);
                // A non-piercing wave is spent on its first hit.
                if (!this.pierces) {
                    // The wave is removed and the loop left at once, so later candidates this tick
                    // take no damage.
                    this.method_31472();
                    return;
                }
            }
        }
    }

    /**
     * Whether any part of {@code entity}'s box reaches into the wave's shape,
     * measured in the wave's own horizontal yaw frame.
     */
    private boolean withinShape(class_1297 entity, class_243 center, double sin, double cos, float radius, float halfHeight, float radiusZ) {
        class_238 box = entity.method_5829();
        // Each axis clamps the wave centre into the entity's box, giving the box's nearest point;
        // for a box spanning x 1 to 2 around centre x 0, dx is 1.
        double dx = class_3532.method_15350(center.field_1352, box.field_1323, box.field_1320) - center.field_1352;
        double dy = class_3532.method_15350(center.field_1351, box.field_1322, box.field_1325) - center.field_1351;
        double dz = class_3532.method_15350(center.field_1350, box.field_1321, box.field_1324) - center.field_1350;
        // Yaw 0 looks down +Z (Minecraft: south is +Z, and facing south gives yaw 0).
        double localX = dx * cos + dz * sin;
        // Rotating by yaw puts the offset into the wave's frame: at yaw 90, sin is 1 and cos is 0,
        // so localX becomes dz and localZ becomes -dx.
        double localZ = -dx * sin + dz * cos;
        // The nearest point must lie within all three half-extents, so any overlap between the
        // entity's box and the wave's box counts as a hit.
        return Math.abs(localX) <= radius && Math.abs(dy) <= halfHeight && Math.abs(localZ) <= radiusZ;
    }

    @Override
    protected void method_5652(class_2487 tag) {
        // Width, roll, yaw, color, texture and frames are read through their getters, so frames
        // are saved after the clamp to at least 1.
        tag.method_10548(TAG_DAMAGE, this.damage);
        tag.method_10569(TAG_LIFE, this.life);
        tag.method_10548(TAG_WIDTH, this.waveWidth());
        tag.method_10548(TAG_ROLL, this.roll());
        tag.method_10548(TAG_LOCAL_YAW, this.localYaw());
        tag.method_10569(TAG_COLOR, this.color());
        tag.method_10582(TAG_AFFIX, this.affixId);
        tag.method_10582(TAG_TEXTURE, this.textureId());
        tag.method_10569(TAG_FRAMES, this.frameCount());
        tag.method_10569(TAG_SHAPE, this.field_6011.method_12789(SHAPE));
        tag.method_10548(TAG_ARC, this.field_6011.method_12789(ARC));
        tag.method_10582(TAG_ANIMATION, this.field_6011.method_12789(ANIMATION));
        // The owner key is written only when an owner is set, and the reader treats its absence as
        // no owner.
        if (this.ownerId != null) {
            tag.method_25927(TAG_OWNER, this.ownerId);
        }
    }

    @Override
    protected void method_5749(class_2487 tag) {
        this.damage = tag.method_10583(TAG_DAMAGE);
        // Life and Frames fall back to their defaults when absent; the other keys are read
        // directly.
        this.life = tag.method_10545(TAG_LIFE) ? tag.method_10550(TAG_LIFE) : DEFAULT_LIFE;
        this.field_6011.method_12778(LIFE, this.life);
        this.affixId = tag.method_10558(TAG_AFFIX);
        this.ownerId = tag.method_25928(TAG_OWNER) ? tag.method_25926(TAG_OWNER) : null;
        this.field_6011.method_12778(WIDTH, tag.method_10583(TAG_WIDTH));
        this.field_6011.method_12778(ROLL, tag.method_10583(TAG_ROLL));
        this.field_6011.method_12778(LOCAL_YAW, tag.method_10583(TAG_LOCAL_YAW));
        this.field_6011.method_12778(COLOR, tag.method_10550(TAG_COLOR));
        this.field_6011.method_12778(TEXTURE, tag.method_10558(TAG_TEXTURE));
        this.field_6011.method_12778(FRAMES, tag.method_10545(TAG_FRAMES) ? tag.method_10550(TAG_FRAMES) : DEFAULT_FRAMES);
        this.field_6011.method_12778(SHAPE, tag.method_10550(TAG_SHAPE));
        this.field_6011.method_12778(ARC, tag.method_10583(TAG_ARC));
        this.field_6011.method_12778(ANIMATION, tag.method_10558(TAG_ANIMATION));
    }

    @Override
    public boolean method_5640(double distance) {
        // The wave renders only when the squared distance is under 64 * 64, so it is drawn within
        // 64 blocks.
        return distance < 64.0 * 64.0;
    }

    @Override
    public boolean method_5863() {
        return false;
    }
}
