package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.bettercombat.Platform;
import net.bettercombat.api.AttackHand;
import net.bettercombat.api.EntityPlayer_BetterCombat;
import net.bettercombat.api.MinecraftClient_BetterCombat;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.api.fx.ParticlePlacement;
import net.bettercombat.api.fx.TrailAppearance;
import net.bettercombat.client.collision.TargetFinder;
import net.bettercombat.client.particle.SlashParticleUtil;
import net.bettercombat.logic.PlayerAttackHelper;
import net.bettercombat.network.Packets;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.affix.CombatEffectDealer;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.equipment.PendingExtraHit;
import net.jalvoto.combat_styles.equipment.SwingDash;
import net.jalvoto.combat_styles.equipment.SwingDrag;
import net.jalvoto.combat_styles.style.AttackDrag;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.ExtraAttack;
import net.jalvoto.combat_styles.style.ExtraAttackScope;
import net.jalvoto.combat_styles.style.HitboxOffset;
import net.jalvoto.combat_styles.style.HitboxSet;
import net.jalvoto.combat_styles.style.SlashPlacement;

/**
 * Fires {@link ExtraAttack} rows as their own targeted claims.
 * <p>
 * With a zero delay the hit fires immediately. With a delay, it is queued and
 * fired from {@link #tick} once the delay elapses. It finds targets through
 * {@link TargetFinder} and sends a {@link Packets.C2S_AttackRequest}.
 */
public final class ExtraAttackScheduler {

    /**
     * dueAt is in world game time. hitIndex is the row's position in the hits list, and step is
     * the stage delay, 0 for an unstaged row.
     */
    private record Pending(class_742 player, int comboCount, ExtraAttack hit, AttackOverride shape, WeaponAttributes.Attack attack,
                           int hitIndex, int step, long dueAt) {}

    /**
     * This queue is shared by every player and has no locking, so schedule, tick and clear must
     * all run on one thread.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    private ExtraAttackScheduler() {}

    /**
     * Queues the hits for a just-played attack. A hit with staged boxes expands
     * to one shot per stage, each delayed by its stage step on top of the row's
     * delay (the row's delay is clamped to 60 ticks).
     */
    public static void schedule(final class_742 player, final int comboCount, final WeaponAttributes.Attack attack,
            final AttackOverride parent, final List<ExtraAttack> hits) {
        if (player == null || hits == null || hits.isEmpty()) {
            return;
        }
        final long now = player.method_37908().method_8510();
        final class_310 client = class_310.method_1551();
        for (int index = 0; index < hits.size(); index++) {
            final ExtraAttack hit = hits.get(index);
            final AttackOverride shape = hit.shapeFrom(parent);
            // The row delay is capped at 60 ticks before a stage step is added. A row of 80 with
            // step 5 is due 65 ticks later.
            final int base = Math.min(hit.delayTicks(), ExtraAttack.MAX_DELAY);
            final HitboxSet boxes = shape.behaviourOrDefault().boxesOrNone();
            if (!boxes.staggered()) {
                queue(client, new Pending(player, comboCount, hit, shape, attack, index, 0, now + base), base);
                continue;
            }
            for (int step : boxes.delaySteps()) {
                // Each stage gets a copy of the shape holding only the boxes for that delay.
                final AttackOverride staged = shape.withBehaviour(shape.behaviourOrDefault()
                        .withBoxes(boxes.atDelay(step)));
                queue(client, new Pending(player, comboCount, hit, staged, attack, index, step,
                        now + base + step), base + step);
            }
        }
    }

    private static void queue(final class_310 client, final Pending pending, final int delay) {
        // A total delay of zero or less fires at once instead of waiting for the next tick, so
        // negative delays act like zero.
        if (delay <= 0) {
            fire(client, pending);
        } else {
            PENDING.add(pending);
        }
    }

    /** Fires queued hits once they are due. */
    public static void tick(final class_310 client, final long gameTime) {
        if (PENDING.isEmpty()) {
            return;
        }
        // Removing through the iterator lets expired and due entries leave the queue in one pass,
        // each before it fires.
        final Iterator<Pending> iterator = PENDING.iterator();
        while (iterator.hasNext()) {
            final Pending pending = iterator.next();
            // A departed player drops their queued follow-ups rather than cast
            // from a dead actor.
            if (!pending.player().method_5805() || pending.player().method_31481()) {
                iterator.remove();
                continue;
            }
            // Entries that are not yet due stay queued. Each entry is checked on every tick, so
            // list order does not matter.
            if (gameTime < pending.dueAt()) {
                continue;
            }
            iterator.remove();
            fire(client, pending);
        }
    }

    /**
     * Spawns the row's own slash particles on this client. Slashes anchored to
     * the hitbox follow its clamped offset; delayed slashes are scheduled.
     */
    private static void spawnOwnSlashes(final class_742 player, final AttackOverride shape) {
        final List<SlashPlacement> slashes = shape.behaviourOrDefault().slashes();
        if (slashes.isEmpty()) {
            return;
        }
        final AttackHand hand = player instanceof EntityPlayer_BetterCombat holder
                ? holder.getCurrentAttack() : null;
        if (hand == null) {
            return; // no current Better Combat attack for this player
        }
        final float range = (float) PlayerAttackHelper.getRangeForItem(player, player.method_6047());
        final TrailAppearance appearance = SlashParticleUtil.appearanceFor(player, player.method_6047());
        final HitboxOffset offset = shape.behaviourOrDefault().offsetOrNone().clamped();
        for (SlashPlacement slash : slashes) {
            if (!slash.mode().spawnsParticle()) {
                continue;
            }
            final ParticlePlacement placement = slash.toBetterCombat(SlashPlacement.FALLBACK,
                    slash.anchor().followsHitbox() ? offset : HitboxOffset.NONE);
            if (slash.delayTicks() > 0) {
                SlashScheduler.schedule(
                        player, false, range, placement, appearance, slash.delayTicks());
            } else {
                SlashParticleUtil.spawnParticles(player, false, range, List.of(placement), appearance);
            }
        }
    }

    /**
     * Finds the row's targets, plays its own visuals and motion, and sends the
     * attack request for the hit.
     */
    private static void fire(final class_310 client, final Pending pending) {
        final class_742 player = pending.player();
        final WeaponAttributes.Attack shaped = shapedAttack(pending);
        // Without a shaped attack the hit is dropped: no visuals, motion or packet.
        if (shaped == null) {
            return;
        }
        // The range is the held item's range scaled by the row's own multiplier.
        final double range = PlayerAttackHelper.getRangeForItem(player, player.method_6047()) * shaped.rangeMultiplier();
        // Target with the follow-up's own behaviour, not the base attack's.
        ExtraAttackScope.push(pending.shape().behaviourOrDefault(), pending.hit().anchor());
        final List<class_1297> targets;
        try {
            targets = TargetFinder.findAttackTargets(player, cursorTarget(client), shaped, range);
        } finally {
            ExtraAttackScope.pop();
        }
        final AttackOverride shape = pending.shape();
        // Own-screen visuals for the follow-up: slash and per-hit scale dash.
        spawnOwnSlashes(player, shape);
        SwingDash.armExtra(player, pending.comboCount(), pending.hitIndex(), AttackDrag.effective(shape, List.of()),
                !shape.behaviourOrDefault().motionOrNone().isEmpty(), targets);
        // Run the row's motion even on a miss.
        CombatEffectDealer.runExtraMotion(player, shape);
        // A miss clears pending claims and sends no request. Motion has already run by this point.
        if (targets.isEmpty()) {
            PendingClaims.clear();
            if (CombatStylesConfig.get().debugLogging()) {
                CombatStyles.LOGGER.info("[EXTRA] hit {} found no targets (delay={})",
                        pending.hitIndex(), pending.hit().delayTicks());
            }
            return;
        }
        // Claims are flushed before the request, tagged with the hit index and stage step.
        PendingClaims.flush(player, pending.hitIndex(), pending.step(), PendingClaims.idOf(cursorTarget(client)));
        // The combo field carries SwingDrag.encodeExtra of combo count and hit index rather than
        // the plain combo count.
        final Packets.C2S_AttackRequest packet = new Packets.C2S_AttackRequest(
                SwingDrag.encodeExtra(pending.comboCount(), pending.hitIndex()), player.method_5715(),
                player.method_31548().field_7545,
                cursorTarget(client), targets);
        Platform.networkC2S_Send(packet);
        // Local attacks on the targets run at full strength.
        SwingDash.atFullStrength(player, () -> {
            for (class_1297 target : targets) {
                player.method_7324(target);
            }
        });
    }

    /** The held base attack with the row's shape applied. */
    private static WeaponAttributes.Attack shapedAttack(final Pending pending) {
        return PendingExtraHit.shapedAttack(pending.attack(), pending.shape());
    }

    private static class_1297 cursorTarget(final class_310 client) {
        return client instanceof MinecraftClient_BetterCombat bc ? bc.getCursorTarget() : null;
    }

    /** Drops any queued follow-ups. */
    public static void clear() {
        // Queued shots hold player references. Clearing discards them without firing any.
        PENDING.clear();
    }
}
