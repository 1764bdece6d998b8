package net.jalvoto.combat_styles.entity;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3542;
import net.minecraft.class_3966;
import net.jalvoto.combat_styles.affix.AffixTargets;
import net.jalvoto.combat_styles.config.SummonTuning;

/**
 * How a summon finds whom to strike.
 */
public enum SummonAim implements class_3542 {
    /// What the wielder struck, if it is still usable; otherwise the last thing the wielder attacked.
    HIT_TARGET,
    /// Whatever the player is looking at in range.
    LOOK,
    /// The nearest foe in range.
    NEAREST,
    /// The weakest foe in range.
    LOWEST_HEALTH,
    /// The last thing to hurt the wielder.
    ATTACKER,
    /// The wielder themselves.
    OWNER;

    public static final Codec<SummonAim> CODEC = class_3542.method_28140(SummonAim::values);

    @Override
    public String method_15434() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Finds who to strike. {@code hit} is whatever the wielder struck; without an
     * owner it is returned unchanged.
     */
    public class_1309 resolve(class_1657 owner, class_1297 from, class_1309 hit) {
        // Without an owner, hit is returned with no check at all, even if dead or far away.
        if (owner == null) {
            return hit;
        }
        // A negative configured range is treated as 0, so only candidates at the origin pass.
        double range = Math.max(0.0, SummonTuning.get().aimRange);
        // Range is measured from origin, which is the owner when from is null.
        class_1297 origin = from == null ? owner : from;
        return switch (this) {
            // The fallback goes through the same usable check, so it can also yield null.
            case HIT_TARGET -> usable(owner, origin, hit, range) ? hit : usableOrNull(owner, origin, owner.method_6052(), range);
            // LOOK measures from the owner's eyes, not from origin.
            case LOOK -> looked(owner, range);
            case NEAREST -> nearest(owner, origin, range, false);
            case LOWEST_HEALTH -> nearest(owner, origin, range, true);
            case ATTACKER -> usableOrNull(owner, origin, owner.method_6065(), range);
            case OWNER -> owner;
        };
    }

    /// Whether this aim picks foes rather than the wielder; true for everything but OWNER.
    public boolean targetsFoes() {
        return this != OWNER;
    }

    private static class_1309 usableOrNull(class_1657 owner, class_1297 origin, class_1309 candidate, double range) {
        return usable(owner, origin, candidate, range) ? candidate : null;
    }

    /**
     * Whether a minion of {@code owner} at {@code origin} may strike {@code candidate}:
     * alive, not removed, in range, and hittable by the owner.
     */
    private static boolean usable(class_1657 owner, class_1297 origin, class_1309 candidate, double range) {
        // Removed entities are rejected even when the alive check still passes.
        return candidate != null
                && candidate.method_5805()
                && !candidate.method_31481()
                && candidate.method_5858(origin) <= range * range
                && AffixTargets.canHit(owner, candidate);
    }

    private static class_1309 looked(class_1657 owner, double range) {
        class_243 eye = owner.method_33571();
        class_243 end = eye.method_1019(owner.method_5720().method_1021(range));
        // The search box is the owner's box stretched along the look vector by range, then grown
        // by 1 block on every side.
        class_238 area = owner.method_5829().method_18804(owner.method_5720().method_1021(range)).method_1014(1.0);
        class_3966 hit = class_1675.method_18075(owner, eye, end, area,
                candidate -> candidate instanceof class_1309 living && AffixTargets.canHit(owner, living),
                range * range);
        return hit != null && hit.method_17782() instanceof class_1309 living ? living : null;
    }

    private static class_1309 nearest(class_1657 owner, class_1297 origin, double range, boolean weakest) {
        class_1309 best = null;
        // A lower score wins. On a tie the first candidate found is kept.
        double score = Double.MAX_VALUE;
        // The box query is a cube. usable then applies the spherical range.
        for (class_1309 candidate : origin.method_37908().method_18467(class_1309.class, origin.method_5829().method_1014(range))) {
            if (!usable(owner, origin, candidate, range)) {
                continue;
            }
            // Weakest compares current health; otherwise squared distance from origin.
            double value = weakest ? candidate.method_6032() : candidate.method_5858(origin);
            if (value < score) {
                score = value;
                best = candidate;
            }
        }
        return best;
    }
}
