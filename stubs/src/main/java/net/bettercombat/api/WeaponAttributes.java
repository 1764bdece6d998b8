// Stand-in for Better Combat's WeaponAttributes; not that mod's code.
package net.bettercombat.api;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import net.bettercombat.api.fx.ParticlePlacement;
import net.bettercombat.api.fx.TrailAppearance;

/** The attack data of one weapon, as read from a weapon_attributes JSON file with Gson. */
public final class WeaponAttributes {
    @SerializedName("attack_range") private double attackRange;
    @SerializedName("range_bonus") private double rangeBonus;
    private String pose;
    @SerializedName("off_hand_pose") private String offHandPose;
    @SerializedName("two_handed") private Boolean two_handed;
    private String category;
    private Attack[] attacks;
    @SerializedName("trail_appearance") private TrailAppearance trailAppearance;

    private WeaponAttributes() {}

    public WeaponAttributes(double attackRange, double rangeBonus, String pose, String offHandPose, Boolean two_handed,
                            String category, Attack[] attacks, TrailAppearance trailAppearance) {
        this.attackRange = attackRange;
        this.rangeBonus = rangeBonus;
        this.pose = pose;
        this.offHandPose = offHandPose;
        this.two_handed = two_handed;
        this.category = category;
        this.attacks = attacks;
        this.trailAppearance = trailAppearance;
    }

    public double attackRange() { return attackRange; }
    public double rangeBonus() { return rangeBonus; }
    public String pose() { return pose; }
    public String offHandPose() { return offHandPose; }
    public Boolean two_handed() { return two_handed; }
    public boolean isTwoHanded() { return two_handed != null && two_handed; }
    public String category() { return category; }
    public Attack[] attacks() { return attacks; }
    public TrailAppearance trailAppearance() { return trailAppearance; }

    public enum Condition {
        NOT_DUAL_WIELDING, DUAL_WIELDING_ANY, DUAL_WIELDING_SAME, DUAL_WIELDING_SAME_CATEGORY, NO_OFFHAND_ITEM,
        OFF_HAND_SHIELD, MAIN_HAND_ONLY, OFF_HAND_ONLY, MOUNTED, NOT_MOUNTED
    }

    public enum HitBoxShape { FORWARD_BOX, VERTICAL_PLANE, HORIZONTAL_PLANE }

    public static final class Attack {
        private Condition[] conditions;
        private HitBoxShape hitbox;
        @SerializedName("damage_multiplier") private double damageMultiplier = 1;
        @SerializedName("movement_speed_multiplier") private float movementSpeedMultiplier = 1;
        @SerializedName("range_multiplier") private float rangeMultiplier = 1;
        private double angle;
        private double upswing;
        private String animation;
        @SerializedName("swing_sound") private Sound swingSound;
        @SerializedName("impact_sound") private Sound impactSound;
        @SerializedName("trail_particles") private List<ParticlePlacement> trailParticles;

        private Attack() {}

        public Attack(Condition[] conditions, HitBoxShape hitbox, double damageMultiplier, float movementSpeedMultiplier,
                      float rangeMultiplier, double angle, double upswing, String animation, Sound swingSound,
                      Sound impactSound, List<ParticlePlacement> trailParticles) {
            this.conditions = conditions;
            this.hitbox = hitbox;
            this.damageMultiplier = damageMultiplier;
            this.movementSpeedMultiplier = movementSpeedMultiplier;
            this.rangeMultiplier = rangeMultiplier;
            this.angle = angle;
            this.upswing = upswing;
            this.animation = animation;
            this.swingSound = swingSound;
            this.impactSound = impactSound;
            this.trailParticles = trailParticles;
        }

        public Condition[] conditions() { return conditions; }
        public HitBoxShape hitbox() { return hitbox; }
        public double damageMultiplier() { return damageMultiplier; }
        public float movementSpeedMultiplier() { return movementSpeedMultiplier; }
        public float rangeMultiplier() { return rangeMultiplier; }
        public double angle() { return angle; }
        public double upswing() { return upswing; }
        public String animation() { return animation; }
        public Sound swingSound() { return swingSound; }
        public Sound impactSound() { return impactSound; }
        public List<ParticlePlacement> trailParticles() { return trailParticles; }
    }

    public static final class Sound {
        private String id;
        private float volume = 1;
        private float pitch = 1;
        private float randomness = 0.1F;

        private Sound() {}

        public Sound(String id) { this.id = id; }

        public String id() { return id; }
        public float volume() { return volume; }
        public float pitch() { return pitch; }
        public float randomness() { return randomness; }
    }
}
