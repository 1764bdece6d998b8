package net.jalvoto.combat_styles.affix;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;
import net.jalvoto.combat_styles.entity.ConfigurableSummon;

/**
 * Steers a projectile that Spell Engine spawns to where the {@link ProjectileSpawn} says, or launches it
 * from an external origin entity. Pending entries are matched to a shot by its tag.
 */
public final class SpellShotPlacement {

    private SpellShotPlacement() {}

    /** Below this speed a shot is treated as stationary and its direction left untouched. */
    private static final double MIN_SPEED = 1.0e-6;

    /**
     * index and count place this shot among count shots. A matched entry is never removed on a
     * match. It stays until its tag is collected, so later shots with the same tag are steered by
     * the same entry.
     */
    private record Pending(WeakReference<Object> tag, class_1309 player, class_1309 target,
                           ProjectileSpawn spawn, int index, int count, class_1297 origin) {}

    /**
     * Shots awaiting placement, matched by tag identity. Tags are weakly referenced, so an entry whose tag
     * was collected is swept on the next {@link #expect} or {@link #expectFrom}.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    /**
     * Arm {@code spawn} for the shot tagged {@code context}, which launches {@code index} of
     * {@code count} (0 of 1 for single).
     */
    public static void expect(Object context, class_1309 player, class_1309 target, ProjectileSpawn spawn, int index, int count) {
        // The sweep runs before the argument checks, so even a rejected call prunes collected
        // entries.
        PENDING.removeIf(p -> p.tag().get() == null);
        // An empty spawn arms nothing, and the shot keeps Spell Engine's own placement.
        if (context == null || player == null || spawn == null || spawn.isEmpty()) return;
        PENDING.add(new Pending(new WeakReference<>(context),
                player, target, spawn, index, count, null));
    }

    /**
     * Arm an external origin for the shot tagged {@code context}: the shot is moved to {@code origin} and
     * launched from there.
     */
    public static void expectFrom(Object context, class_1309 player, class_1309 target, class_1297 origin) {
        PENDING.removeIf(p -> p.tag().get() == null);
        if (context == null || player == null || origin == null) return;
        PENDING.add(new Pending(new WeakReference<>(context),
                player, target, ProjectileSpawn.DEFAULT, 0, 1, origin));
    }

    /** Steer a shot Spell Engine just placed. No-op while nothing is pending. */
    public static void place(class_1297 shot) {
        // This cheap check runs before the tag lookup, so shots go untouched while nothing is
        // armed.
        if (PENDING.isEmpty() || shot == null || shot.method_37908().method_8608()) return;
        Object context = SpellEngineCompat.shotTagOf(shot);
        if (context == null) return;
        // The first pending entry with this tag claims the shot.
        for (Pending pending : PENDING) {
            // Tags are compared by identity, not equals, so only the exact tag object passed to
            // expect matches.
            if (pending.tag().get() != context) continue;
            apply(shot, pending);
            return;   // matched whether or not the steering applied (a degenerate vector is not a mismatch)
        }
    }

    private static void apply(class_1297 shot, Pending pending) {
        // The shot keeps the speed Spell Engine gave it; its direction (and possibly origin) is replaced.
        class_243 velocity = shot.method_18798();
        double speed = velocity.method_1033();
        if (speed < MIN_SPEED) return;   // zero-velocity shot: direction is a divide by zero

        // An external origin launches the shot from that entity instead.
        if (pending.origin() != null) {
            launchFrom(shot, pending, speed);
            return;
        }

        ProjectileSpawn spawn = pending.spawn();
        // Only a spawn that places an origin moves the shot; otherwise it keeps Spell Engine's position.
        if (spawn.placesOrigin()) {
            class_243 origin = spawn.originFor(pending.player(), pending.target(), pending.index(), pending.count());
            shot.method_5814(origin.field_1352, origin.field_1351, origin.field_1350);
            shot.field_6014 = origin.field_1352; shot.field_6036 = origin.field_1351; shot.field_5969 = origin.field_1350;
        }
        // The direction hook receives the current unit direction, which is the velocity divided by
        // its speed. For example, (0, 0, 3) with speed 3 gives (0, 0, 1).
        class_243 direction = spawn.directionFor(pending.player(), pending.target(), velocity.method_1021(1.0 / speed), pending.index(), pending.count());
        // Inherit the shooter's motion on top, so a shot fired while moving adds to rather than replaces it
        // — the direction stays the spell's own.
        shot.method_18799(direction.method_1021(speed).method_1019(spawn.carriedMotion(pending.player())));
        SpellEngineCompat.faceAlong(shot, direction);
    }

    /**
     * Launch a pending external-origin shot from its origin entity: from its ability origin when it is a
     * summon, its eyes otherwise, aimed at the live target or, without one, along the origin's facing.
     * Speed is the shot's own.
     */
    private static void launchFrom(class_1297 shot, Pending pending, double speed) {
        class_1297 origin = pending.origin();
        // Summons launch from their ability origin, other entities from their eyes.
        class_243 from = origin instanceof ConfigurableSummon seated ? seated.abilityOrigin() : origin.method_33571();
        // Track a live target when there is one; the origin's facing is the fallback.
        class_1309 locked = pending.target();
        class_243 aim = locked != null && locked.method_5805()
                ? locked.method_5829().method_1005().method_1020(from)
                : origin.method_5720();
        // A near-zero aim, such as a target centred on the launch point, leaves the shot exactly
        // as Spell Engine placed it.
        if (aim.method_1027() < MIN_SPEED) return;
        class_243 direction = aim.method_1029();

        shot.method_5814(from.field_1352, from.field_1351, from.field_1350);
        shot.field_6014 = from.field_1352; shot.field_6036 = from.field_1351; shot.field_5969 = from.field_1350;
        // Unlike apply, no shooter motion is added here, so the shot leaves at exactly its own
        // speed.
        shot.method_18799(direction.method_1021(speed));
        SpellEngineCompat.faceAlong(shot, direction);
    }
}
