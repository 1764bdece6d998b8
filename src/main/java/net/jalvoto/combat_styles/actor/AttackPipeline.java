package net.jalvoto.combat_styles.actor;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_5134;
import net.minecraft.class_8111;
import net.jalvoto.combat_styles.affix.CombatEffectDealer;
import net.jalvoto.combat_styles.affix.ProjectileUpkeep;
import net.jalvoto.combat_styles.affix.SwingTotals;
import net.jalvoto.combat_styles.attribute.AttackAttributes;
import net.jalvoto.combat_styles.attribute.MeleeKnockback;
import net.jalvoto.combat_styles.custom.CustomScopes;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.damage.CritRolls;
import net.jalvoto.combat_styles.damage.DamageDealer;
import net.jalvoto.combat_styles.equipment.EquipmentActivation;
import net.jalvoto.combat_styles.equipment.ProjectileHitEvent;
import net.jalvoto.combat_styles.equipment.ProjectileOrigins;
import net.jalvoto.combat_styles.style.SwingHolder;

import org.jetbrains.annotations.Nullable;

/**
 * Routes the swings, melee hits and ranged hits of non-player attackers
 * through the combat pipeline, with the attacker installed as the swinging
 * actor for the duration.
 */
public final class AttackPipeline {

    private static final float NO_DAMAGE = 0f;
    /**
     * Multiplied by the cooldown in nextCombo. A 12.5-tick cooldown gives a 25-tick gap before the
     * combo restarts.
     */
    private static final float COMBO_RESET_SWINGS = 2f;
    private static final int FIRST_SWING = 0;

    /** The attacker whose melee hit is in progress on this thread, if any. */
    private static final ThreadLocal<class_1309> MELEE = new ThreadLocal<>();
    /** The entity whose swing pipeline is already in progress on this thread. */
    private static final ThreadLocal<class_1309> SWINGING = new ThreadLocal<>();
    /** Per-attacker melee running combo index + last-swing tick. */
    private static final Map<class_1309, Combo> COMBOS = new WeakHashMap<>();

    /**
     * next is the index the following swing receives. lastSwing is the world tick of the latest
     * swing.
     */
    private record Combo(int next, long lastSwing) {}

    private AttackPipeline() {}

    /**
     * Runs {@code action} with the attacker installed as the swinging actor, so
     * every {@link SwingHolder}-resolved lookup inside resolves against that
     * actor.
     */
    public static <T> T asActor(class_1309 actor, Supplier<T> action) {
        // Restoring in finally keeps the outer actor in place even when the action throws or
        // nests.
        var previous = SwingHolder.swap(actor);
        try {
            return action.get();
        } finally {
            SwingHolder.restore(previous);
        }
    }

    /**
     * Runs {@code action} inside the swing frame of a non-player attacker:
     * tracks the actor, installs the identity holder, arms the swing charges,
     * fires the affix swing and scopes the attack attributes around the attack.
     */
    public static void swing(class_1309 attacker, int combo, Runnable action) {
        // The true exists only because swingFor takes a boolean supplier. The result is discarded.
        swingFor(attacker, combo, () -> {
            action.run();
            return true;
        });
    }

    /**
     * The affix half of the mob swing, run with the living actor installed in
     * {@link SwingHolder} for the call.
     */
    public static void affixSwing(class_1309 attacker, int combo) {
        // Players and client-side entities skip the affix swing entirely.
        if (!eligible(attacker)) return;
        var previous = SwingHolder.swap(attacker);
        try {
            CombatEffectDealer.onPlayerSwing(attacker, combo);
        } finally {
            SwingHolder.restore(previous);
        }
    }

    /**
     * Wraps a non-player melee attack: tracks the attacker, installs it as the
     * per-hit ({@link SwingHolder}) and thread-current ({@link #MELEE}) identity
     * for the duration of {@code hit}, and opens the attack attribute scope and
     * the per-swing accounting around it. A nested call for the attacker that is
     * already thread-current runs {@code hit} bare.
     *
     * @return the result of {@code hit}
     */
    public static boolean meleeHit(class_1309 attacker, class_1297 victim, BooleanSupplier hit) {
        // An ineligible attacker, or a nested call for the attacker already in MELEE, runs hit
        // bare. This keeps the scope and the accounting from opening twice for one hit.
        if (!eligible(attacker) || MELEE.get() == attacker) return hit.getAsBoolean();
        ActorMemory.track(attacker);
        // Captured before MELEE.set so an enclosing melee by a different attacker is put back
        // afterwards.
        var outer = MELEE.get();
        var previous = SwingHolder.swap(attacker);
        MELEE.set(attacker);
        List<AttackAttributes.Applied> applied = AttackAttributes.openScope(attacker);
        try {
            // Clear leftover strike handoffs from any earlier attack.
            CombatEffectDealer.consumeConverted();
            MeleeKnockback.begin(attacker);
            beginMelee(attacker, victim);
            try {
                boolean result = hit.getAsBoolean();
                // Runs only when hit returns normally. If hit throws, the cleanup still runs but
                // no landed damage is recorded.
                finishMelee(attacker, victim);
                return result;
            } finally {
                endMelee(attacker);
                MeleeKnockback.end();
            }
        } finally {
            // Unwinds in reverse order of setup: attribute scope, then MELEE, then the holder.
            AttackAttributes.closeScope(attacker, applied);
            restoreMelee(outer);
            SwingHolder.restore(previous);
        }
    }

    /**
     * Routes a server-side mob attack through the pipeline when the mob is in it:
     * inside an open swing it goes straight to {@link #meleeHit}, otherwise it
     * opens a swing with the next combo index first. Anything else just runs
     * {@code hit}.
     */
    public static boolean mobAttack(class_1309 attacker, class_1297 victim, BooleanSupplier hit) {
        // Client-side calls, re-entry for the attacker already in MELEE, and mobs outside the
        // pipeline run hit unchanged.
        if (attacker.method_37908().method_8608()
                || MELEE.get() == attacker
                || !CombatActors.inPipeline(attacker)) {
            return hit.getAsBoolean();
        }
        // Already inside this attacker's swing, so opening another would advance the combo a
        // second time.
        if (SWINGING.get() == attacker) {
            return meleeHit(attacker, victim, hit);
        }
        // The combo advances exactly once per attack that arrives outside a swing.
        return swingFor(attacker, nextCombo(attacker), () -> meleeHit(attacker, victim, hit));
    }

    /**
     * A non-player attacker scored a ranged hit on {@code target}: run the
     * projectile's custom mechanics, then hand the hit to the attacker's
     * equipment.
     */
    public static void rangedHit(class_1309 attacker, class_1309 victim,
                                 class_1676 projectile, class_1282 source, float damage) {
        // Self-hits, players, null attackers and client-side calls are ignored.
        if (attacker == null || attacker instanceof class_1657 || attacker == victim
                || attacker.method_37908().method_8608()) return;
        ActorMemory.track(attacker);
        // Custom projectile mechanics run before the equipment reacts to the hit.
        Object box = ProjectileUpkeep.boxFor(projectile);
        // A null box means the projectile carries no custom mechanics.
        if (box != null) {
            Customs.hit(
                    CustomScopes.PROJECTILE,
                    box, attacker, projectile, victim);
        }
        EquipmentActivation.projectileHit(
                attacker,
                new ProjectileHitEvent(
                        projectile, victim, source, damage,
                        ProjectileOrigins.travelled(projectile),
                        false));
    }

    /**
     * The living shooter of {@code projectile} if it is in the pipeline, else
     * {@code null}.
     */
    @Nullable
    public static class_1309 shooterOf(class_1297 projectile) {
        // Null for a non-projectile, an owner that isn't living, or a shooter outside the
        // pipeline.
        return projectile instanceof class_1676 arrow
                && arrow.method_24921() instanceof class_1309 shooter
                && CombatActors.inPipeline(shooter)
                ? shooter : null;
    }

    /**
     * The living attacker responsible for {@code source} if it is a melee hit,
     * else {@code null}. Resolves a player swing from the damage type and any
     * other living attacker from the melee hit in progress ({@link #MELEE}).
     */
    @Nullable
    public static class_1309 meleeAttacker(class_1282 source) {
        class_1297 attacker = source.method_5529();
        if (attacker instanceof class_1657 player) {
            // A player counts only when the source has this damage type. MELEE plays no part for
            // players.
            return source.method_49708(class_8111.field_42320) ? player : null;
        }
        class_1309 living = MELEE.get();
        // A mob counts only while its own meleeHit is open on this thread and both entities the
        // source reports are that mob.
        return living != null && attacker == living && source.method_5526() == living
                ? living : null;
    }

    /** True for any melee hit from a living attacker. */
    public static boolean isMelee(class_1282 source) {
        return meleeAttacker(source) != null;
    }

    /**
     * Opens the per-swing accounting for a melee hit: resets the connected flag,
     * marks the target alive, opens the swing totals and, on the server, the
     * crit rolls.
     */
    public static void beginMelee(class_1309 attacker, class_1297 target) {
        // Reset before the hit so the connected flag reflects this hit alone.
        DamageDealer.recordConnected(false);
        CombatEffectDealer.markTargetAlive(target);
        SwingTotals.begin(attacker);
        // Crit rolls are server-side only.
        if (!attacker.method_37908().method_8608()) CritRolls.enter();
    }

    /**
     * Closes a melee hit: fans out the swing's deferred hits, then, if the hit
     * connected, records the landed damage and fires the hit on the main target
     * unless it was converted or already fanned out.
     */
    public static void finishMelee(class_1309 attacker, class_1297 victim) {
        // Reading consumes the flag, so it applies to one hit only.
        boolean converted = CombatEffectDealer.consumeConverted();
        // Physical damage dealt inside the bracket.
        float main = DamageDealer.lastDealtDamage(NO_DAMAGE);
        List<SwingTotals.DeferredHit> deferred = SwingTotals.takeDeferred();
        Set<class_1309> fannedOut = new HashSet<>();
        // Each deferred hit fires with its own damage plus the extras that landed on its target.
        for (var hit : deferred) {
            fannedOut.add(hit.target());
            // A deferred hit with 6 physical and 2 extras on its target fires with 8.
            float effective = hit.physical() + SwingTotals.extrasOn(hit.target());
            CombatEffectDealer.onPlayerHit(attacker, hit.target(), effective, hit.converted(), hit.physical());
        }
        // For a non-living victim the deferred hits still fire, but nothing is recorded as landed.
        if (!(victim instanceof class_1309 livingVictim)) return;
        // Only a connected hit goes on.
        if (!DamageDealer.consumeConnected()) return;
        // Falls back to the attack damage attribute when nothing was recorded.
        float amount = main > 0f ? main : (float) attacker.method_45325(class_5134.field_23721);
        CombatEffectDealer.recordLanded(attacker, amount);
        // Skips a main target that a deferred hit already fired on, so it isn't hit twice.
        if (!converted && !fannedOut.contains(livingVictim)) {
            CombatEffectDealer.onPlayerHit(attacker, livingVictim, amount, false, main);
        }
    }

    /** Closes the swing totals and, on the server, the crit rolls. */
    public static void endMelee(class_1309 attacker) {
        SwingTotals.end();
        if (!attacker.method_37908().method_8608()) CritRolls.exit();
    }

    /**
     * Captures and arms the swing's charges, fires the affix swing, then runs the
     * attack inside an attacker-scoped attribute scope. A nested call for the
     * attacker already swinging on this thread runs {@code attack} bare.
     */
    private static boolean swingFor(class_1309 attacker, int combo, BooleanSupplier attack) {
        // An ineligible or re-entrant call runs the attack with no combo effects.
        if (!eligible(attacker) || SWINGING.get() == attacker) return attack.getAsBoolean();
        ActorMemory.track(attacker);
        var outer = SWINGING.get();
        var previous = SwingHolder.swap(attacker);
        SWINGING.set(attacker);
        try {
            // These steps and the affix swing all run before the attack attribute scope opens.
            CombatEffectDealer.captureSwungAttack(attacker, combo);
            CombatEffectDealer.latchSwingCharges(attacker, combo);
            CombatEffectDealer.armSwing(attacker, combo);
            affixSwing(attacker, combo);
            var applied = AttackAttributes.openScope(attacker);
            try {
                return attack.getAsBoolean();
            } finally {
                AttackAttributes.closeScope(attacker, applied);
            }
        } finally {
            // remove, not set(null), when this was the outermost swing.
            if (outer == null) SWINGING.remove();
            else SWINGING.set(outer);
            SwingHolder.restore(previous);
        }
    }

    /** The attacker's next combo index; restarts after two cooldowns without a swing. */
    private static int nextCombo(class_1309 attacker) {
        long tick = attacker.method_37908().method_8510();
        float threshold = CombatActors.attackCooldownTicks(attacker) * COMBO_RESET_SWINGS;
        synchronized (COMBOS) {
            Combo combo = COMBOS.get(attacker);
            // The gap must strictly exceed the threshold. With a 40-tick threshold, a swing 40
            // ticks later continues the combo and 41 ticks later restarts at 0.
            int next = combo == null || tick - combo.lastSwing() > threshold
                    ? FIRST_SWING
                    : combo.next();
            // The counter only grows. floorMod in currentAttack turns any value, even an
            // overflowed one, into a valid index.
            COMBOS.put(attacker, new Combo(next + 1, tick));
            return next;
        }
    }

    /** A non-player attacker on the server side. */
    private static boolean eligible(@Nullable class_1309 attacker) {
        return attacker != null && !(attacker instanceof class_1657) && !attacker.method_37908().method_8608();
    }

    private static void restoreMelee(@Nullable class_1309 outer) {
        if (outer == null) MELEE.remove();
        else MELEE.set(outer);
    }
}
