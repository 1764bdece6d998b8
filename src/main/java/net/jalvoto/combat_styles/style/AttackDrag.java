package net.jalvoto.combat_styles.style;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * The swing-time hit drag: whether it is on, how many ticks it lasts, how many targets it may catch,
 * and whether it draws a trail.
 */
public record AttackDrag(boolean enabled, int ticks, int maxTargets, boolean trail) {

    public static final int DEFAULT_TICKS = 10;
    public static final int MAX_TICKS = 100;
    public static final int MAX_AUTHORED_TICKS = 40;
    public static final int DEFAULT_MAX_TARGETS = 8;
    public static final int MAX_TARGETS_LIMIT = 64;
    private static final String MOTION_DASH = "dash";
    private static final String MOTION_BLINK = "blink";

    /**
     * NONE is disabled but keeps the defaults, so its signature is "010x8t".
     */
    public static final AttackDrag NONE = new AttackDrag(false, DEFAULT_TICKS, DEFAULT_MAX_TARGETS, true);
    public static final AttackDrag ENABLED = new AttackDrag(true, DEFAULT_TICKS, DEFAULT_MAX_TARGETS, true);

    public static final Codec<AttackDrag> CODEC = Customs.wrap(
            AttackDrag.class,
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.BOOL.optionalFieldOf("enabled", true).forGetter(AttackDrag::enabled),
                    Codec.INT.optionalFieldOf("ticks", DEFAULT_TICKS).forGetter(AttackDrag::ticks),
                    Codec.INT.optionalFieldOf("max_targets", DEFAULT_MAX_TARGETS).forGetter(AttackDrag::maxTargets),
                    Codec.BOOL.optionalFieldOf("trail", true).forGetter(AttackDrag::trail)
            ).apply(instance, AttackDrag::new)));

    public AttackDrag {
        // Out-of-range values are clamped, not rejected: ticks 0 becomes 1 and 250 becomes 100.
        ticks = Math.clamp(ticks, 1, MAX_TICKS);
        maxTargets = Math.clamp(maxTargets, 1, MAX_TARGETS_LIMIT);
    }

    /**
     * The drag a swing actually runs, or NONE when nothing enables it. A drag-granting motion on the
     * override or on any affix extends the window by the configured bonus.
     */
    public static AttackDrag effective(AttackOverride override, List<StyleAffix> affixes) {
        // Without an override nothing is declared, and only an affix motion can enable the drag.
        AttackDrag declared = override != null ? override.dragOrDefault() : NONE;
        int bonus = 0;
        if (override != null && grantsDrag(override.behaviourOrDefault().motionOrNone()))
            bonus = CombatStylesConfig.get().motionDragWindowBonus();
        // Affixes are only scanned when the override gave no positive bonus. One granting motion
        // is enough, and the bonus is not summed.
        if (bonus <= 0) {
            // affixes must not be null.
            for (StyleAffix affix : affixes)
                if (grantsDrag(affix.onSwing().mechanics().motion())
                        || grantsDrag(affix.onHit().mechanics().motion())) {
                    bonus = CombatStylesConfig.get().motionDragWindowBonus();
                    break;
                }
        }
        // A motion with a positive bonus turns the drag on even when nothing declared it.
        if (!declared.enabled() && bonus <= 0) return NONE;
        AttackDrag base = declared.enabled() ? declared : ENABLED;
        // With no declaration and a bonus of 5, this gives 15 ticks and 8 targets with a trail. A
        // negative configured bonus shortens a declared window; the clamp keeps it at least 1
        // tick.
        return new AttackDrag(true, base.ticks() + bonus, base.maxTargets(), base.trail());
    }

    /** Whether the motion has a kind the config lists as granting the drag window. */
    public static boolean grantsDrag(AffixEffects.Motion motion) {
        // Config entries must be exactly "dash" or "blink"; the match is case-sensitive.
        List<String> granting = CombatStylesConfig.get().dragGrantingMotions();
        return motion.dash().isPresent() && granting.contains(MOTION_DASH)
                || motion.blink().isPresent() && granting.contains(MOTION_BLINK);
    }

    public String signature() {
        // Enabled, 10 ticks, 8 targets and a trail give "110x8t".
        return (enabled ? "1" : "0") + ticks + "x" + maxTargets + (trail ? "t" : "");
    }
}
