package net.jalvoto.combat_styles.style;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.client.collision.OrientedBoundingBox;
import net.bettercombat.logic.PlayerAttackHelper;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.equipment.CombatState;
import net.jalvoto.combat_styles.equipment.PendingExtraHit;
import net.jalvoto.combat_styles.network.HitboxClaimPayload;

/**
 * The server's side of declared hit box claims: checks each {@link HitboxClaimPayload}
 * against the box set the server itself derives for the swung attack or the pending
 * extra hit, and passes each claim whose box meets its target to
 * {@link HitboxClaims#applyDeclared}.
 */
public final class DeclaredClaims {

    /** How far, in blocks, the target's bounding box is grown before a claimed box must meet it. */
    private static final double CLAIM_SLACK = 1.0;

    /**
     * The widest yaw or pitch gap, in degrees, between the client's reported view and
     * the server's for the client's view to be used; beyond it the server's view is used.
     */
    private static final float MAX_VIEW_DRIFT = 45.0f;

    /** The box set a claim is checked against, with the base box and view its shapes are placed from. */
    private record Source(HitboxSet boxes, OrientedBoundingBox base, HitboxGeometry.View view) {}

    /** Main-hand claims held until the hit scan has run, by player; a newer one replaces an older one. */
    private static final Map<UUID, HitboxClaimPayload> DEFERRED = new ConcurrentHashMap<>();

    private DeclaredClaims() {
    }

    /** Applies a payload now, or defers a main-hand one (extra index -1) until after the hit scan. */
    public static void accept(class_3222 player, HitboxClaimPayload payload) {
        // Main-hand claims are checked only after the hit scan, and a player keeps at most one
        // waiting claim.
        if (payload.extraIndex() == -1) {
            DEFERRED.put(player.method_5667(), payload);
            return;
        }
        apply(player, payload);
    }

    /** Applies the player's deferred payload, if any. */
    public static void applyDeferred(class_1309 player) {
        if (player instanceof class_3222 served) {
            // Removing the entry consumes it, so a deferred payload is applied at most once.
            HitboxClaimPayload payload = DEFERRED.remove(served.method_5667());
            if (payload != null) {
                apply(served, payload);
            }
        }
    }

    /** Drops a leaver's pending payload. */
    public static void forget(UUID playerId) {
        // Without this, a payload sent just before leaving would stay in the map under that
        // player.
        DEFERRED.remove(playerId);
    }

    private static void apply(class_3222 player, HitboxClaimPayload payload) {
        List<Integer> ids = payload.entityIds();
        List<Integer> indices = payload.boxIndices();
        // Entity ids and box indices pair by position, so lists of unequal length drop the whole
        // payload.
        if (ids.size() != indices.size()) {
            return; // a malformed pairing carries no meaning
        }

        Source source = sourceFor(player, payload);
        if (source == null || source.boxes().isEmpty()) {
            return;
        }
        HitboxSet boxes = source.boxes();

        for (int i = 0; i < ids.size(); i++) {
            // Ids are resolved only in the player's own world.
            class_1297 target = player.method_37908().method_8469(ids.get(i));
            int declared = indices.get(i);
            // An unresolved or failing target, or an index outside the server's set, skips just
            // that pair and not the rest.
            if (target == null || !target.method_5805() || declared < 0 || declared >= boxes.shapes().size()) {
                continue;
            }
            // The claimed box, shaped from the server's own base and view, must meet
            // the target's slightly grown bounding box.
            OrientedBoundingBox claimed = HitboxGeometry.shaped(source.base(), source.view(),
                    boxes.shapes().get(declared));
            if (!claimed.intersects(target.method_5829().method_1014(CLAIM_SLACK))) {
                if (CombatDebug.enabled(player)) {
                    CombatDebug.note(player, "claim — rejected box " + declared + " on "
                            + target.method_5477().getString()
                            + " (box at " + claimed.center + ", target at " + target.method_19538()
                            + ", view " + source.view().yaw() + "/" + source.view().pitch()
                            + ", client " + payload.yaw() + "/" + payload.pitch() + ")");
                }
                continue; // the box doesn't reach the target
            }
            // Each passing pair is applied on its own, so one payload can land on several targets.
            HitboxClaims.applyDeclared(player, target, boxes, declared);
        }
    }

    /**
     * The box set and base a claim resolves against: the swung attack's own boxes for
     * a main-hand claim, or the pending extra hit's boxes at the claimed step, with
     * {@code null} when there is no swung attack or the extra index names no pending hit.
     */
    private static Source sourceFor(class_3222 player, HitboxClaimPayload payload) {
        // The view is settled first, so both the main-hand and the extra-hit paths place their
        // boxes from the same view.
        HitboxGeometry.View view = viewOf(player, payload);
        WeaponAttributes.Attack attack = CombatState.swungAttack(player);
        if (attack == null) {
            return null;
        }
        // A cursor target id of -1 means no cursor target.
        class_1297 cursorTarget = payload.cursorTargetId() == -1
                ? null
                : player.method_37908().method_8469(payload.cursorTargetId());
        // Any negative index resolves as a main-hand claim here, though accept defers only -1.
        if (payload.extraIndex() < 0) {
            // Main-hand claim: a staggered set is checked at its first step.
            AttackBehaviour behaviour = AttackShaping.behaviourFor(player, attack);
            HitboxSet boxes = behaviour.boxesOrNone();
            if (boxes.staggered()) {
                // Main-hand claims always use step 0, whatever delayStep the payload carries.
                boxes = boxes.atDelay(0);
            }
            AttackHand hand = CombatState.swungHand(player);
            // Without a recorded swung hand, the weapon is taken from method_6047.
            class_1799 weapon = hand == null ? player.method_6047() : hand.itemStack();
            return new Source(boxes, baseFor(player, view, attack, behaviour, weapon,
                    SlashAnchor.WEAPON, cursorTarget), view);
        }
        List<ExtraAttack> hits = PendingExtraHit.hitsOf(player, attack);
        // An index past the pending hits names nothing, so the claim is dropped.
        if (payload.extraIndex() >= hits.size()) {
            return null; // the client claimed a hit this swing has none of
        }
        ExtraAttack hit = hits.get(payload.extraIndex());
        // The extra hit's own shape, its boxes taken at the step the client claimed.
        AttackOverride shape = hit.shapeFrom(AttackShaping.overrideFor(player, attack));
        AttackBehaviour behaviour = shape.behaviourOrDefault();
        HitboxSet boxes = behaviour.boxesOrNone();
        if (boxes.staggered()) {
            boxes = boxes.atDelay(payload.delayStep());
            // The behaviour is given the same stepped boxes, so the base is placed for the step
            // being checked.
            behaviour = behaviour.withBoxes(boxes);
        }
        WeaponAttributes.Attack shaped = PendingExtraHit.shapedAttack(attack, shape);
        return new Source(boxes, baseFor(player, view, shaped, behaviour,
                player.method_6047(), hit.anchor(), cursorTarget), view);
    }

    /** The client's view when near enough the server's own to honour, else the server's alone. */
    private static HitboxGeometry.View viewOf(class_3222 player, HitboxClaimPayload payload) {
        HitboxGeometry.View server = HitboxGeometry.View.of(player);
        boolean plausible =
                Math.abs(class_3532.method_15393(payload.yaw() - server.yaw())) <= MAX_VIEW_DRIFT
                        && Math.abs(payload.pitch() - server.pitch()) <= MAX_VIEW_DRIFT;
        // This is all or nothing: both gaps must be within 45 degrees, or the server's view is
        // used for both.
        return plausible ? new HitboxGeometry.View(payload.yaw(), payload.pitch()) : server;
    }

    /** The swing's base box, moved by its behaviour, spin and anchor. */
    private static OrientedBoundingBox baseFor(class_3222 player, HitboxGeometry.View view,
            WeaponAttributes.Attack attack, AttackBehaviour behaviour, class_1799 weapon,
            SlashAnchor anchor, class_1297 cursorTarget) {
        // For example, an item range of 3.0 with a range multiplier of 1.5 gives boxes reaching
        // 4.5 blocks.
        double range = PlayerAttackHelper.getRangeForItem(player, weapon)
                * attack.rangeMultiplier();
        OrientedBoundingBox base = HitboxGeometry.base(player, view, attack, range);
        return HitboxGeometry.moved(base, player, view, behaviour,
                HitboxGeometry.spins(attack), anchor, cursorTarget);
    }
}
