package net.jalvoto.combat_styles.affix;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_2396;
import net.minecraft.class_2400;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.jalvoto.combat_styles.actor.CombatActors;
import net.jalvoto.combat_styles.damage.DamageDealer;
import net.jalvoto.combat_styles.damage.DamageHurt;
import net.jalvoto.combat_styles.damage.DamageSpec;
import net.jalvoto.combat_styles.platform.SpellPowerAccess;

/**
 * Applies a hit's effects: the typed {@code onHit.damage} payload, the secondary effects (ignite,
 * knockback, freeze, status), and the AoE splash, plus the shared particle/status utilities the
 * on-hit triggers reuse.
 */
public final class AffixImpacts {

    private AffixImpacts() {}

    /** Amounts below this are not dealt. */
    static final float MINIMUM_DAMAGE = 0.01F;
    /** Without a splash, secondary effects reach targets within this many blocks. */
    private static final double UNTARGETED_EFFECT_RADIUS = 3.0;

    /** Ticks in one second, for converting fire seconds to fire ticks. */
    static final int SECOND_IN_TICKS = 20;

    /** The source declared by the splash's own DamageSpec, if any. */
    private static Optional<class_1282> splashSourceFor(class_1309 player, AffixEffects.Splash splash) {
        if (splash == null) {
            return Optional.empty();
        }
        return splash.damageSpec().flatMap(spec -> DamageDealer.specSourceFor(player, spec));
    }

    /**
     * When the scaling picks the strongest of several sources and a Spell Power school wins,
     * retypes the damage to that school; otherwise the damage is returned unchanged.
     */
    private static AffixEffects.Damage attunedTo(class_1309 player, AffixEffects.Damage d,
            AffixEffects.Scaling scaling) {
        // Attunement needs at least two sources to choose between. A single source, or a summed
        // scaling, keeps the declared type.
        if (!scaling.strongest() || scaling.sources().size() < 2) {
            return d;
        }
        String winner = SpellPowerAccess.strongestOf(player, scaling.sources());
        if (winner == null || !winner.startsWith("spell_power:")) {
            return d;
        }
        // Strips the "spell_power:" prefix and its colon, so "spell_power:fire" gives "fire".
        String school = winner.substring("spell_power".length() + 1);
        // When the payload already names the winning school, the same instance is returned.
        if (d.school().filter(school::equals).isPresent()) {
            return d;
        }
        return new AffixEffects.Damage(d.mode(), d.damageType(), java.util.Optional.of(school),
                d.ratio(), d.flat(), d.ignoresArmour(), d.scaling(), d.multiplier());
    }

    /**
     * The multiplier a damage payload applies to the base: its {@code ratio}, adjusted by the
     * scaling block when present. Shared by {@link #dealDamage} and {@link #convertedShare}.
     */
    static float ratioOf(class_1309 player, AffixEffects.Damage d) {
        // A negative ratio counts as zero.
        float ratio = Math.max(0f, d.ratio());
        if (d.scaling().isEmpty()) {
            return ratio;
        }
        AffixEffects.Scaling scaling = d.scaling().get();
        return scaling.apply(ratio, SpellPowerAccess.valueOf(player, scaling.sources(), scaling.strongest()));
    }

    /**
     * The fraction of a hit a converter converts away: the sum of its converting rows'
     * effective ratios, capped at 1. Zero for null.
     */
    static float convertedShare(class_1309 player, StyleAffix converter) {
        if (converter == null) {
            return 0f;
        }
        float share = 0f;
        for (AffixEffects.Damage hit : converter.onHit().allDamage()) {
            if (hit.converts()) {
                share += ratioOf(player, hit);
            }
        }
        // The cap keeps a converter from taking more than the whole hit. For example, rows of 0.6
        // and 0.7 convert 1.0, not 1.3.
        return Math.min(1f, share);
    }

    static void dealPhysical(class_1309 player, class_1309 target, float amount) {
        if (amount < MINIMUM_DAMAGE) {
            return;
        }
        DamageHurt.bypassingIFrames(target, CombatActors.meleeSource(player), amount);
    }

    /**
     * Deals one typed {@code onHit.damage} hit: the hit's ratio of the dealt damage plus its flat
     * component, scaled by its {@code multiplier}. Returns the damage actually dealt, or zero
     * when nothing was dealt.
     */
    static float dealDamage(class_1309 player, class_1309 target, AffixEffects.Damage d, float dealtDamage) {
        float ratio = ratioOf(player, d);
        if (d.scaling().isPresent()) {
            d = attunedTo(player, d, d.scaling().get());
        }
        // Example: dealt 10, ratio 0.5, flat 2, multiplier 1.5 gives (5 + 2) × 1.5 = 10.5. A
        // negative flat or multiplier counts as zero, so a zero multiplier deals nothing.
        float scaled = dealtDamage * ratio + Math.max(0f, d.flat());
        scaled *= Math.max(0f, d.multiplier());
        if (scaled < MINIMUM_DAMAGE) {
            return 0f;
        }
        // A hit whose type cannot be resolved is skipped rather than dealt as melee damage.
        class_1282 source = sourceFor(player, d);
        if (source == null) {
            return 0f;
        }
        DamageHurt.bypassingIFrames(target, source, scaled);
        return scaled;
    }

    /**
     * Applies the splash damage and the secondary effects (ignite, freeze, status effects,
     * knockback) to every valid entity around the player. Without a splash, only the secondary
     * effects apply, within {@link #UNTARGETED_EFFECT_RADIUS}.
     */
    static void applyAreaEffects(class_1309 player, StyleAffix affix, AffixEffects.OnHit onHit, float base) {
        AffixEffects.Splash splash = onHit.splash().orElse(null);
        boolean secondary = onHit.ignite().isPresent() || onHit.knockback().isPresent() || onHit.freezeTicks() > 0f
                || !onHit.statusEffects().isEmpty();
        if (splash == null && !secondary) {
            return;
        }
        // With a splash, its own radius replaces the default, even for the secondary effects.
        double radius = splash == null ? UNTARGETED_EFFECT_RADIUS : splash.radius();
        boolean hitsAttacker = splash != null && splash.hitsAttacker();
        class_238 box = player.method_5829().method_1014(radius);
        List<class_1309> nearby = player.method_37908().method_8390(
                class_1309.class, box,
                target -> target.method_5805() && (hitsAttacker ? target != player : AffixTargets.canHit(player, target)));
        if (nearby.isEmpty()) {
            return;
        }
        // Without a splash the amount is zero, so the loop applies only the secondary effects.
        float scaled = splash == null ? 0f : DamageSpec.resolve(splash.damageSpec(), player, base, splash.ratio());
        // Precedence is the splash spec's source, then the primary typed payload's source, then
        // melee. A payload whose source resolves to null also ends at melee, because Optional.map
        // turns null into empty.
        class_1282 source = splashSourceFor(player, splash)
                .or(() -> typedDamageOf(onHit).map(hit -> sourceFor(player, hit)))
                .orElseGet(() -> CombatActors.meleeSource(player));
        for (class_1309 target : nearby) {
            if (source != null && scaled >= MINIMUM_DAMAGE) {
                DamageDealer.dealSpec(player, target,
                        splash == null ? null : splash.damageSpec().orElse(null), scaled, source);
            }
            onHit.ignite().ifPresent(ignite -> {
                if (EffectChance.rolls(player, ignite.chance())) {
                    // Keeps whichever fire lasts longer. For example, 3 seconds is 60 ticks and
                    // does not shorten a fire with 100 ticks left.
                    target.method_20803(Math.max(target.method_20802(), ignite.seconds() * SECOND_IN_TICKS));
                }
            });
            if (onHit.freezeTicks() > 0f) {
                // Freeze is never shortened, and the float tick count is truncated to an int.
                target.method_32317((int) Math.max(target.method_32312(), onHit.freezeTicks()));
            }
            for (AffixEffects.StatusEffect status : onHit.statusEffects()) {
                // Each status effect rolls its chance separately for every target.
                if (!EffectChance.rolls(player, status.chance())) {
                    continue;
                }
                mobEffect(status.effect()).ifPresent(
                        holder -> target.method_37222(new class_1293(holder, status.duration(), status.amplifier()), player));
            }
            onHit.knockback().ifPresent(knockback -> {
                class_243 direction = target.method_19538().method_1020(player.method_19538()).method_1029();
                if (knockback.pull()) {
                    direction = direction.method_22882();
                }
                // The vertical push is a fixed 0.1 whatever the strength. Only the horizontal
                // parts scale.
                target.method_5762(direction.field_1352 * knockback.strength(), 0.1,
                        direction.field_1350 * knockback.strength());
                target.field_6037 = true;
            });
        }
    }

    /**
     * Deals the splash share of a hit to every valid entity around {@code origin}, using the
     * splash's own DamageSpec source when declared, else {@code fallbackSource}.
     */
    static void applySplash(class_1309 player, class_1309 origin, StyleAffix affix, AffixEffects.Splash splash, float total,
            class_1282 fallbackSource) {
        // The amount is resolved before the entity search, so a splash too small to deal skips the
        // search entirely.
        float scaled = DamageSpec.resolve(splash.damageSpec(), player, total, splash.ratio());
        if (scaled < MINIMUM_DAMAGE) {
            return;
        }
        class_238 box = origin.method_5829().method_1014(splash.radius());
        // A splash with an explicit DamageSpec uses its source; one without uses the fallback.
        class_1282 splashSource = splashSourceFor(player, splash).orElse(fallbackSource);
        // With neither a spec source nor a fallback, the splash deals nothing.
        if (splashSource == null) {
            return;
        }
        List<class_1309> nearby = player.method_37908().method_8390(
                class_1309.class, box,
                target -> target != origin && target.method_5805() && (splash.hitsAttacker() ? target != player : AffixTargets.canHit(player, target)));
        for (class_1309 target : nearby) {
            DamageDealer.dealSpec(player, target, splash.damageSpec().orElse(null), scaled, splashSource);
        }
    }

    /** Cosmetic particle burst from an {@code onHit.particles} block. */
    static void spawnParticles(class_3218 level, class_1309 target, AffixEffects.Particles particles) {
        class_2960 id = class_2960.method_12829(particles.type());
        if (id == null) {
            return;
        }
        class_2396<?> type = class_7923.field_41180.method_10223(id);
        // Only particle types that take no options can be spawned here. Any other type is ignored.
        if (type instanceof class_2400 simple) {
            level.method_14199(simple, target.method_23317(), target.method_23323(0.5), target.method_23321(),
                    particles.count(), particles.spread(), particles.spread(), particles.spread(), particles.speed());
        }
    }

    /**
     * Applies status effects to the player through the shared {@link AffixMechanics#applyStatus}
     * limiter. Does nothing for a null player or a null or empty list.
     */
    public static void applySelfEffects(class_1309 player, List<AffixEffects.SelfEffect> effects) {
        if (player == null || effects == null || effects.isEmpty()) {
            return;
        }
        for (AffixEffects.SelfEffect e : effects) {
            mobEffect(e.effect()).ifPresent(
                    effect -> AffixMechanics.applyStatus(player, effect, e.duration(), e.amplifier(), e.stacks(), e.maxAmplifier()));
        }
    }

    /** Resolves a mob-effect id to a registered holder, or empty when the id is invalid or unknown. */
    static Optional<class_6880<class_1291>> mobEffect(String effectId) {
        class_2960 id = class_2960.method_12829(effectId);
        if (id == null) {
            return Optional.empty();
        }
        return class_7923.field_41174
                .method_40264(class_5321.method_29179(class_7924.field_41208, id))
                .map(holder -> holder);
    }

    /** The primary typed payload: the first non-amplifying hit. */
    private static Optional<AffixEffects.Damage> typedDamageOf(AffixEffects.OnHit onHit) {
        // Amplifying hits never supply the source.
        return onHit.allDamage().stream().filter(d -> !d.amplifies()).findFirst();
    }

    /**
     * The damage source for one spread hit: the spread's declared {@code damageType}, else its
     * {@code school}; a non-inheriting spread without either deals melee damage. Otherwise the
     * source of the hit's primary typed payload is reused, falling back to melee.
     */
    static class_1282 spreadSourceFor(class_1309 player, AffixEffects.OnHit onHit, AffixEffects.Typed spread) {
        if (spread != null) {
            String declaredType = spread.damageType().orElse(null);
            // A declared damageType wins over a school. Empty strings count as absent.
            if (declaredType != null && !declaredType.isEmpty()) {
                return DamageDealer.typedSource(player, declaredType);
            }
            String element = spread.school().orElse(null);
            if (element != null && !element.isEmpty()) {
                return DamageDealer.typedSource(player, SpellPowerAccess.damageTypeOf(element));
            }
            // An inheriting spread with neither a type nor a school falls through to the primary
            // payload's source.
            if (!spread.inherit()) {
                return CombatActors.meleeSource(player);
            }
        }
        return typedDamageOf(onHit).map(hit -> sourceFor(player, hit)).orElseGet(() -> CombatActors.meleeSource(player));
    }

    private static class_1282 sourceFor(class_1309 player, AffixEffects.Damage payload) {
        String explicitType = payload.damageType();
        // An unparseable damageType falls back to the school. With neither, a null id goes to
        // typedSource, and dealDamage skips a hit whose source is null.
        class_2960 typeId = explicitType != null && !explicitType.isEmpty()
                ? class_2960.method_12829(explicitType)
                : null;
        if (typeId == null) {
            typeId = payload.school().map(SpellPowerAccess::damageTypeOf).orElse(null);
        }
        return DamageDealer.typedSource(player, typeId);
    }

}
