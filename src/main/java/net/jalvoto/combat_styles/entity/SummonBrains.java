package net.jalvoto.combat_styles.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3218;
import net.minecraft.class_3902;
import net.minecraft.class_4095;
import net.minecraft.class_4140;
import net.minecraft.class_4141;
import net.minecraft.class_4142;
import net.minecraft.class_7253;
import net.minecraft.class_7260;

/** Brain-memory handling for summons; each memory is touched only if the brain registers it. */
public final class SummonBrains {

    /** How long the {@code dig} cooldown is held each time it is refreshed. */
    private static final long DIG_HOLD_TICKS = 1200L;

    /**
     * Caps how many queued suspects one call to calm clears, so a long queue is worked down over
     * several calls.
     */
    private static final int MAX_CALMED_PER_TICK = 4;

    private SummonBrains() {}

    /**
     * True only when the brain registers the memory; every caller skips a memory this rejects.
     */
    private static boolean registered(class_1308 mob, class_4140<?> memory) {
        return mob.method_18868().method_18876(memory, class_4141.field_18458);
    }

    /**
     * A mob counts as brain-driven when its brain registers the attack-target memory.
     */
    public static boolean targetsByBrain(class_1308 mob) {
        return registered(mob, class_4140.field_22355);
    }

    /**
     * Sets {@code target} as the mob's goal target and, for brain-driven mobs, as the
     * attack-target memory too. A null target clears the memory.
     */
    public static void setTarget(class_1308 mob, class_1309 target) {
        // The goal target is set for every mob, so goal-based mobs get the target too.
        mob.method_5980(target);
        if (!targetsByBrain(mob)) return;
        class_4095<?> brain = mob.method_18868();
        if (target == null) {
            brain.method_18875(class_4140.field_22355);
        } else {
            brain.method_18878(class_4140.field_22355, target);
            // Only a non-null target can rile a warden, and only one that is not already angry.
            rile(mob, target);
        }
    }

    /** The brain's current attack target, if it is one the summon may hunt. */
    public static Optional<class_1309> chosenTarget(class_1308 mob) {
        if (!targetsByBrain(mob)) return Optional.empty();
        // A remembered target that is no longer huntable reads as empty, but the memory stays set;
        // forgetForbiddenTargets clears it.
        return mob.method_18868().method_18904(class_4140.field_22355).filter(target -> SummonAi.huntable(mob, target));
    }

    /** Makes a warden angry at {@code target} unless it is already angry at someone. */
    private static void rile(class_1308 mob, class_1309 target) {
        // Existing anger is left alone, so a warden keeps its current grudge.
        if (mob instanceof class_7260 warden && !warden.method_42214().method_43691()) {
            warden.method_42212(target, class_7253.field_38122.method_42170(), false);
        }
    }

    /**
     * Clears a warden's anger at suspects the summon must not hunt, a bounded number
     * of times per call.
     */
    private static void calm(class_1308 mob) {
        if (mob instanceof class_7260 warden) {
            for (int i = 0; i < MAX_CALMED_PER_TICK; i++) {
                Optional<class_1309> queued = warden.method_42215();
                // Stops at the first huntable suspect, so suspects queued behind it are not
                // checked this call.
                if (queued.isEmpty() || SummonAi.huntable(mob, queued.get())) return;
                warden.method_42211(queued.get());
            }
        }
    }

    /** Holds the {@code dig} cooldown so the mob does not dig away. */
    public static void holdDigging(class_1308 mob) {
        if (registered(mob, class_4140.field_38103)) {
            // The cooldown is re-set to a fixed DIG_HOLD_TICKS on each call, so it never lapses
            // while this runs more often than that.
            mob.method_18868().method_24525(class_4140.field_38103, class_3902.field_17274, DIG_HOLD_TICKS);
        }
    }

    /**
     * Walks toward {@code destination}: through the walk-target memory when the brain
     * has one, otherwise through the navigator.
     */
    public static void walkTo(class_1308 mob, class_1297 destination, double speed, int closeEnough) {
        if (registered(mob, class_4140.field_18445)) {
            mob.method_18868().method_18878(class_4140.field_18445, new class_4142(destination, (float) speed, closeEnough));
            return;
        }
        // Mobs without a walk-target memory fall back to the navigator, which ignores closeEnough.
        mob.method_5942().method_6335(destination, speed);
    }

    /** Stops a mover: walk-target memory cleared, navigation stopped. */
    public static void stopWalking(class_1308 mob) {
        if (registered(mob, class_4140.field_18445)) mob.method_18868().method_18875(class_4140.field_18445);
        // Navigation stops on both paths, since a brain-driven mob may also have a path running.
        mob.method_5942().method_6340();
    }

    /**
     * Holds digging, calms forbidden anger, and drops attack targets and grudges the
     * summon must not pursue.
     */
    public static void forgetForbiddenTargets(class_1308 mob) {
        // Goal-based mobs are left untouched here.
        if (!targetsByBrain(mob)) return;
        holdDigging(mob);
        calm(mob);

        class_4095<?> brain = mob.method_18868();
        Optional<class_1309> target = brain.method_18904(class_4140.field_22355);
        if (target.isPresent() && !SummonAi.huntable(mob, target.get())) {
            brain.method_18875(class_4140.field_22355);
        } else {
            // A target that stays huntable is riled again on each call, so a warden keeps its
            // anger at it.
            target.ifPresent(chased -> rile(mob, chased));
        }

        if (!registered(mob, class_4140.field_22333)) return;
        Optional<UUID> angry = brain.method_18904(class_4140.field_22333);
        if (angry.isEmpty()) return;
        class_1657 owner = SummonOwner.ownerPlayer(mob);
        // The world lookup is skipped when there is no owner, because the grudge is dropped
        // anyway.
        class_1297 grudge = owner == null ? null : findLiving(mob, angry.get());
        // The grudge is dropped with no owner, when it is against the owner, or when it is against
        // a living entity the summon may not hunt; a grudge whose entity is not found stays.
        if (owner == null || angry.get().equals(owner.method_5667())
                || grudge instanceof class_1309 living && !SummonAi.huntable(mob, living)) {
            brain.method_18875(class_4140.field_22333);
        }
    }

    /** Player lookup first; other entities are looked up in the server world. */
    private static class_1297 findLiving(class_1308 mob, UUID id) {
        class_1657 player = mob.method_37908().method_18470(id);
        if (player != null) return player;
        // Other entities are found only in a server world; anywhere else this is null.
        return mob.method_37908() instanceof class_3218 server ? server.method_14190(id) : null;
    }
}
