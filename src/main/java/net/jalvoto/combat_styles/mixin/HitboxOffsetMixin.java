/*
 * Runs after Better Combat's findAttackTargetResult returns and reshapes its result. It first
 * drops the player's own summons, then takes the behaviour from an active extra attack or from the
 * weapon's shaping, and stops early when the behaviour has no offset, placement or shapes and the
 * corridor is not world-aligned. Otherwise it moves the box through HitboxGeometry and writes it
 * back into the result. It then gathers candidates over a widened search and keeps those that
 * touch either the moved box or one of the set's shapes. Shape matches are recorded through
 * HitboxClaims and, on the client, declared to PendingClaims; previews skip both.
 */
package net.jalvoto.combat_styles.mixin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.client.collision.OrientedBoundingBox;
import net.bettercombat.client.collision.TargetFinder;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.client.PendingClaims;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.entity.SummonOwner;
import net.jalvoto.combat_styles.style.AttackBehaviour;
import net.jalvoto.combat_styles.style.AttackPlacement;
import net.jalvoto.combat_styles.style.AttackShaping;
import net.jalvoto.combat_styles.style.ExtraAttackScope;
import net.jalvoto.combat_styles.style.HitboxClaims;
import net.jalvoto.combat_styles.style.HitboxGeometry;
import net.jalvoto.combat_styles.style.HitboxOffset;
import net.jalvoto.combat_styles.style.HitboxSet;
import net.jalvoto.combat_styles.style.SlashAnchor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Moves the attack box found by Better Combat according to the attack's
 * style, then rebuilds the target list from the moved box (or its shapes),
 * leaving out the player's own summons.
 */
@Mixin(value = TargetFinder.class, remap = false)
public class HitboxOffsetMixin {

    /**
     * Used with Locale.ROOT, so each logged distance has one decimal and a dot separator whatever
     * the default locale is.
     */
    @Unique
    private static final String DISTANCE_FORMAT = "%.1f";

    /**
     * Places every shape relative to the moved box. Each candidate takes the shape it touches: the
     * first one in list order or, when the set uses priority, the highest-priority one. A
     * candidate is appended to matched only if a claim for it can be recorded, or during a
     * preview.
     */
    @Unique
    private static void combat_styles$matchBoxes(class_1657 player, OrientedBoundingBox base, HitboxSet boxes,
            List<class_1297> candidates, List<class_1297> matched) {
        // Debug output is suppressed while PendingClaims is previewing.
        var debug = CombatStylesConfig.get().debugLogging() && !PendingClaims.previewing();
        // Index i here matches index i in boxes.shapes(), so the shape's position in the set is
        // what gets passed on as hitBox.
        var placed = new ArrayList<OrientedBoundingBox>(boxes.shapes().size());
        for (var shape : boxes.shapes()) {
            var obb = HitboxGeometry.shaped(base, player, shape);
            placed.add(obb);
            if (debug) {
                CombatStyles.LOGGER.info("[BOX] shape at {} size {}x{}x{} delay={} (base at {}, {} candidate(s))",
                        obb.center, shape.clampedWidth(), shape.clampedHeight(), shape.clampedDepth(),
                        shape.clampedDelay(), base.center, candidates.size());
            }
        }
        for (var candidate : candidates) {
            HitboxSet.Shape hit = null;
            int hitBox = -1;
            for (int i = 0; i < placed.size(); i++) {
                // With priority on, take shapes at indexes 0 and 2 with priorities 1 and 3 that
                // both touch the candidate: index 2 wins. On equal priorities the strict
                // comparison keeps the earlier index.
                if (!placed.get(i).intersects(candidate.method_5829())) continue;
                var shape = boxes.shapes().get(i);
                if (boxes.usesPriority()) {
                    if (hit == null || shape.priority() > hit.priority()) {
                        hit = shape;
                        hitBox = i;
                    }
                    continue;
                }
                // Without priority, the first touching shape in list order wins and the search
                // stops.
                hit = shape;
                hitBox = i;
                break;
            }
            if (hit == null) continue;
            // A preview matches the candidate but records and declares nothing.
            if (PendingClaims.previewing()) {
                matched.add(candidate);
                continue;
            }
            // A false result from HitboxClaims.record leaves the candidate out of the matches.
            if (!HitboxClaims.record(player, candidate, hit, hitBox)) continue;
            matched.add(candidate);
            // Only on the client side is the claim also declared to PendingClaims, with the entity
            // id, shape index and priority.
            if (player.method_37908().method_8608()) {
                PendingClaims.declare(candidate.method_5628(), hitBox, hit.priority());
            }
        }
    }

    /**
     * Builds a zero-size box at the centre of the moved box and grows it by reach on every axis.
     * For example, a reach of 3 gives a 6-block cube. It returns entities in that cube other than
     * the player that pass the hittable-and-alive filter.
     */
    @Unique
    private static List<class_1297> combat_styles$aroundBox(class_1657 player, OrientedBoundingBox box,
            double reach) {
        var searchArea = new class_238(box.center, box.center).method_1014(reach);
        return player.method_37908().method_8333(player, searchArea,
                entity -> entity.method_5863() && entity.method_5805());
    }

    /**
     * Passes null through as null. Otherwise it returns a new list without the candidates for
     * which SummonOwner.ownerPair is true, leaving the input list as it was.
     */
    @Unique
    private static List<class_1297> combat_styles$withoutOwnSummons(class_1657 player, List<class_1297> found) {
        if (found == null) return null;
        var kept = new ArrayList<class_1297>(found.size());
        for (var candidate : found) {
            if (!SummonOwner.ownerPair(player, candidate)) kept.add(candidate);
        }
        return kept;
    }

    /**
     * require = 1 makes applying the mixin fail if the target method is not found. The hook runs
     * on both sides, as the side label in the log shows.
     */
    @Inject(method = "findAttackTargetResult", at = @At("RETURN"), require = 1)
    private static void combat_styles$offsetHitbox(class_1657 player, class_1297 target, WeaponAttributes.Attack attack,
            double extraSearchDistance, CallbackInfoReturnable<TargetFinder.TargetResult> cir) {
        var result = cir.getReturnValue();
        // Without a result box there is nothing to move or test against.
        if (result == null || result.obb == null || player == null) return;
        // Summons are filtered before the early return, so they are dropped even when no styling
        // applies.
        result.entities = combat_styles$withoutOwnSummons(player, result.entities);
        var debug = CombatStylesConfig.get().debugLogging() && !PendingClaims.previewing();
        var injected = ExtraAttackScope.active();
        // An active extra-attack behaviour takes precedence over the one resolved for the weapon.
        var behaviour = injected != null ? injected : AttackShaping.behaviourFor(player, attack);
        var offset = behaviour.offsetOrNone().clamped();
        var placement = behaviour.placementOrNone();
        var corridor = ExtraAttackScope.anchor();
        // On this early return, Better Combat's box and the filtered entity list stay as they are.
        if (offset.isEmpty() && placement.isEmpty() && behaviour.boxesOrNone().isEmpty()
                && !corridor.worldAligned()) {
            if (debug) {
                CombatStyles.LOGGER.info("[OFFSET] none for {} (side={})", attack.animation(),
                        player.method_37908().method_8608() ? "client" : "server");
            }
            return;
        }

        var box = HitboxGeometry.moved(result.obb, player, behaviour, HitboxGeometry.spins(attack), corridor,
                target);
        // Replacing result.obb means callers of findAttackTargetResult see the moved box.
        result.obb = box;

        // Outside an extra attack, staggered sets only use the shapes at delay 0.
        var boxes = behaviour.boxesOrNone();
        if (injected == null && boxes.staggered()) boxes = boxes.atDelay(0);
        // The length of the offset vector. For example, forward 3, up 0 and right 4 give 5.
        double shift = Math.sqrt(offset.forward() * offset.forward() + offset.up() * offset.up()
                + offset.right() * offset.right());
        double boxReach = boxes.reach();
        // The offset length and the shape reach count twice. For example, an extra search distance
        // of 1, a shift of 5 and a reach of 2 give 1 + (5 + 2) × 2 = 15.
        var widened = extraSearchDistance + (shift + boxReach) * 2.0;
        // Better Combat's own initial search is kept only when the box does not follow the cursor,
        // has no shapes, no reorienting offset and no world-aligned corridor. Any of these may
        // carry the box away from that search, so the area around the moved box is searched
        // instead.
        var searched = !placement.followsCursor() && boxes.isEmpty() && !offset.reorients()
                && !corridor.worldAligned()
                ? TargetFinder.getInitialTargets(player, target, widened)
                : combat_styles$aroundBox(player, box, widened);

        var hits = new ArrayList<class_1297>();
        // Without shapes, a candidate must intersect the moved box itself.
        if (boxes.isEmpty()) {
            for (var entity : searched) {
                if (box.intersects(entity.method_5829())) hits.add(entity);
            }
        } else {
            combat_styles$matchBoxes(player, box, boxes, searched, hits);
        }
        // The fresh search can bring summons back, so the matches are filtered again.
        result.entities = combat_styles$withoutOwnSummons(player, hits);

        // For each searched candidate, the log line lists its name and its distance from the moved
        // box's centre.
        if (debug) {
            var distances = new StringBuilder();
            for (var entity : searched) {
                distances.append(' ').append(entity.method_5477().getString())
                        .append('@').append(String.format(Locale.ROOT, DISTANCE_FORMAT,
                                entity.method_19538().method_1022(box.center)));
            }
            CombatStyles.LOGGER.info(
                    "[OFFSET] {} fwd={} up={} right={} range={} boxAt={} playerAt={} candidates={} matched={} dists={}",
                    attack.animation(), offset.forward(), offset.up(), offset.right(),
                    extraSearchDistance, box.center, player.method_19538(),
                    searched.size(), hits.size(), distances);
        }
    }
}
