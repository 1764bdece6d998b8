/*
 * Draws wireframe outlines of the current attack's extra hits and of the attack's own replacement
 * hitboxes whenever Better Combat's debug collider setting is on. render checks the client state,
 * opens preview scopes on PendingClaims and SequenceSlots, and hands off to draw. draw asks
 * TargetFinder for a collider for each extra hit and outlines either that collider or the shaped
 * boxes built from it. A box turns red when it meets the bounding box of an entity TargetFinder
 * reported. The static drewReplacementBoxes flag carries over from one render to the next
 * muteBaseCollider call, which switches Better Combat's own outline off until unmuteBaseCollider
 * turns it back on.
 */
package net.jalvoto.combat_styles.client;

import java.util.List;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.MinecraftClient_BetterCombat;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.client.BetterCombatClientMod;
import net.bettercombat.client.collision.OrientedBoundingBox;
import net.bettercombat.client.collision.TargetFinder;
import net.bettercombat.logic.PlayerAttackHelper;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_746;
import net.jalvoto.combat_styles.equipment.PendingExtraHit;
import net.jalvoto.combat_styles.equipment.SequenceSlots;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.AttackShaping;
import net.jalvoto.combat_styles.style.ExtraAttack;
import net.jalvoto.combat_styles.style.ExtraAttackScope;
import net.jalvoto.combat_styles.style.HitboxGeometry;
import net.jalvoto.combat_styles.style.HitboxSet;

public final class ExtraHitDebugRenderer {

    private static final float ALPHA = 0.85f;
    private static final float[] HIT_COLOUR = {1f, 0.15f, 0.15f};
    private static final float[] OWN_COLOUR = {0.95f, 0.85f, 0.3f};
    /**
     * Idle colours for extra hits, picked by hit index modulo four, so index 4 reuses the first
     * entry and index 5 the second.
     */
    private static final float[][] COLOURS = {
            {1f, 0.45f, 0.15f},
            {0.35f, 0.75f, 1f},
            {1f, 0.25f, 0.85f},
            {0.55f, 1f, 0.35f}
    };

    /**
     * Set false at the start of every render and true once any shaped box set is drawn, so
     * muteBaseCollider only sees the outcome of the most recent render.
     */
    private static boolean drewReplacementBoxes;

    private ExtraHitDebugRenderer() {}

    // Hides Better Combat's own collider outline while replacement boxes are being drawn.
    public static boolean muteBaseCollider() {
        // unmuteBaseCollider forces the setting on unconditionally, so it should follow only a
        // true return here; otherwise a debug view the user had turned off would be switched on.
        if (!ExtraHitDebugRenderer.drewReplacementBoxes) return false;
        var config = BetterCombatClientMod.config;
        if (config == null || !config.isDebugOBBEnabled) return false;
        config.isDebugOBBEnabled = false;
        return true;
    }

    public static void unmuteBaseCollider() {
        var config = BetterCombatClientMod.config;
        if (config != null) config.isDebugOBBEnabled = true;
    }

    public static void render(class_4587 poses, class_4597.class_4598 buffers,
                              double cameraX, double cameraY, double cameraZ) {
        // Reset before any early return so a frame that draws nothing leaves no stale true behind.
        ExtraHitDebugRenderer.drewReplacementBoxes = false;
        var config = BetterCombatClientMod.config;
        if (config == null || !config.isDebugOBBEnabled) return;
        var client = class_310.method_1551();
        var player = client.field_1724;
        if (player == null || !(client instanceof MinecraftClient_BetterCombat combat)) return;
        // Also needs the entity hitbox debug view on and a non-empty main-hand stack.
        if (!client.method_1561().method_3958() || player.method_6047().method_7960()) return;
        var hand = PlayerAttackHelper.getCurrentAttack(player, combat.getComboCount());
        if (hand == null || hand.attributes() == null) return;
        var attack = hand.attack();

        // Both preview scopes wrap the whole draw and are closed in reverse order in finally, so
        // an exception while drawing cannot leave them open. SequenceSlots gets the combo's
        // current value minus one, e.g. current 2 gives 1, or -1 when the attack has no combo.
        PendingClaims.beginPreview();
        SequenceSlots.beginPreview(hand.combo() == null ? -1 : hand.combo().current() - 1);
        try {
            draw(poses, buffers, player, combat, hand, attack, new class_243(cameraX, cameraY, cameraZ));
        } finally {
            SequenceSlots.endPreview();
            PendingClaims.endPreview();
        }
    }

    private static void draw(class_4587 poses, class_4597.class_4598 buffers,
                             class_746 player, MinecraftClient_BetterCombat combat,
                             AttackHand hand, WeaponAttributes.Attack attack, class_243 camera) {

        List<ExtraAttack> hits = PendingExtraHit.hitsOf(player, attack);

        // Reach is the item's range times the attack's multiplier, e.g. 3.0 × 1.5 = 4.5, and this
        // one value serves every extra hit and the own boxes.
        double range = PlayerAttackHelper.getRangeForItem(player, hand.itemStack()) * attack.rangeMultiplier();
        AttackOverride parent = AttackShaping.overrideFor(player, attack);

        // Every outline goes into this single lines buffer, and edge writes its vertices in pairs.
        class_4588 lines = buffers.getBuffer(class_1921.method_23594());

        for (int index = 0; index < hits.size(); index++) {
            // Each extra hit's shape is derived from the parent override, and its collider is
            // searched with that shape's behaviour pushed as scope.
            AttackOverride shape = hits.get(index).shapeFrom(parent);
            TargetFinder.TargetResult result = resultFor(player, combat, attack, shape, range);
            // A hit with no collider is skipped but still uses up its colour index.
            if (result == null || result.obb == null) continue;
            List<class_1297> struck = result.entities == null ? List.of() : result.entities;
            float[] idle = COLOURS[index % COLOURS.length];
            HitboxSet boxes = shape.behaviourOrDefault().boxesOrNone();
            // Without shaped boxes the raw collider is drawn, red if any entity was reported; this
            // path leaves drewReplacementBoxes unchanged, so Better Combat's own outline stays
            // visible.
            if (boxes.isEmpty()) {
                // Copied before being moved relative to the camera so result.obb stays in world
                // space.
                OrientedBoundingBox band = result.obb.copy().offset(camera.method_22882()).updateVertex();
                outline(poses, lines, band, struck.isEmpty() ? idle : HIT_COLOUR);
                continue;
            }
            ExtraHitDebugRenderer.drewReplacementBoxes = true;
            for (HitboxSet.Shape box : boxes.shapes()) {
                outlineShape(poses, lines, player, result.obb, box, struck, idle, camera);
            }
        }

        HitboxSet own = AttackShaping.behaviourFor(player, attack).boxesOrNone();
        // A staggered set is shown as it stands at delay 0.
        if (own.staggered()) own = own.atDelay(0);
        if (own.isEmpty()) return;
        // The attack's own boxes use a collider found without any pushed scope.
        TargetFinder.TargetResult base = TargetFinder.findAttackTargetResult(
                player, combat.getCursorTarget(), attack, range);
        if (base == null || base.obb == null) return;
        ExtraHitDebugRenderer.drewReplacementBoxes = true;
        List<class_1297> struck = base.entities == null ? List.of() : base.entities;
        for (HitboxSet.Shape box : own.shapes()) {
            outlineShape(poses, lines, player, base.obb, box, struck, OWN_COLOUR, camera);
        }
    }

    private static void outlineShape(class_4587 poses, class_4588 lines, class_746 player,
                                     OrientedBoundingBox base, HitboxSet.Shape shape,
                                     List<class_1297> struck, float[] idle, class_243 camera) {
        // Hit testing runs in world space, before the camera offset, against each reported
        // entity's bounding box; the first overlap decides.
        OrientedBoundingBox box = HitboxGeometry.shaped(base, player, shape);
        boolean hit = false;
        for (class_1297 target : struck) {
            if (box.intersects(target.method_5829())) {
                hit = true;
                break;
            }
        }
        OrientedBoundingBox band = box.copy().offset(camera.method_22882()).updateVertex();
        outline(poses, lines, band, hit ? HIT_COLOUR : idle);
    }

    private static TargetFinder.TargetResult resultFor(class_746 player, MinecraftClient_BetterCombat combat,
                                                       WeaponAttributes.Attack attack, AttackOverride shape,
                                                       double range) {
        // pop runs in finally so a throwing search leaves no behaviour pushed for later searches.
        ExtraAttackScope.push(shape.behaviourOrDefault());
        try {
            return TargetFinder.findAttackTargetResult(player, combat.getCursorTarget(), attack, range);
        } finally {
            ExtraAttackScope.pop();
        }
    }

    /**
     * Vertices 1–4 and 5–8 each form a closed loop, and the last four edges join vertex n to n+4,
     * giving the twelve edges of a box.
     */
    private static void outline(class_4587 poses, class_4588 lines, OrientedBoundingBox box, float[] colour) {
        edge(poses, lines, box.vertex1, box.vertex2, colour);
        edge(poses, lines, box.vertex2, box.vertex3, colour);
        edge(poses, lines, box.vertex3, box.vertex4, colour);
        edge(poses, lines, box.vertex4, box.vertex1, colour);

        edge(poses, lines, box.vertex5, box.vertex6, colour);
        edge(poses, lines, box.vertex6, box.vertex7, colour);
        edge(poses, lines, box.vertex7, box.vertex8, colour);
        edge(poses, lines, box.vertex8, box.vertex5, colour);

        edge(poses, lines, box.vertex1, box.vertex5, colour);
        edge(poses, lines, box.vertex2, box.vertex6, colour);
        edge(poses, lines, box.vertex3, box.vertex7, colour);
        edge(poses, lines, box.vertex4, box.vertex8, colour);
    }

    private static void edge(class_4587 poses, class_4588 lines, class_243 from, class_243 to, float[] c) {
        // A null vertex at either end skips the edge.
        if (from == null || to == null) return;
        // The lines render type takes a normal per vertex; both ends get the same unit direction
        // from start to end, e.g. (0,0,0) to (2,0,0) gives (1,0,0).
        class_243 normal = to.method_1020(from).method_1029();
        lines.method_56824(poses.method_23760(), (float) from.field_1352, (float) from.field_1351, (float) from.field_1350)
                .method_22915(c[0], c[1], c[2], ExtraHitDebugRenderer.ALPHA)
                .method_60831(poses.method_23760(), (float) normal.field_1352, (float) normal.field_1351, (float) normal.field_1350);
        lines.method_56824(poses.method_23760(), (float) to.field_1352, (float) to.field_1351, (float) to.field_1350)
                .method_22915(c[0], c[1], c[2], ExtraHitDebugRenderer.ALPHA)
                .method_60831(poses.method_23760(), (float) normal.field_1352, (float) normal.field_1351, (float) normal.field_1350);
    }
}
