package net.jalvoto.combat_styles.affix;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.api.fx.ParticlePlacement;
import net.bettercombat.logic.PlayerAttackHelper;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_5134;
import net.jalvoto.combat_styles.api.AttackInfo;
import net.jalvoto.combat_styles.api.AttackQuery;
import net.jalvoto.combat_styles.api.event.CombatStylesEvents;
import net.jalvoto.combat_styles.damage.DamageSpec;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.entity.ModEntities;
import net.jalvoto.combat_styles.entity.SlashWaveEntity;
import net.jalvoto.combat_styles.entity.WaveShape;
import net.jalvoto.combat_styles.platform.WeaponRegistryAccess;

/**
 * Fires slash waves for an affix, holding back each further wave of the same swing by a few ticks
 * so successive waves stagger rather than launching all at once.
 */
final class AffixSlashWaves {

    /**
     * Only static members; never instantiated.
     */
    private AffixSlashWaves() {
    }

    /** Resets the wave count for the swing, so the next swing starts unstaggered. */
    static void endSwing() {
        // The count is per thread, so this clears only the calling thread's swing.
        WAVES_THIS_SWING.remove();
    }

    /**
     * Launches the pending waves whose moment has come; waves whose owner is gone are dropped.
     */
    static void tick(long gameTime) {
        // A wave is dropped from the queue the first tick it is due, whether or not it is
        // released.
        PENDING_WAVES.removeIf(pending -> {
            // Not yet due: the wave stays queued for a later tick.
            if (gameTime < pending.dueAt()) {
                return false;
            }
            class_1309 owner = pending.caster();
            // A dead or missing caster, or one outside a server level, loses its wave silently.
            if (owner != null && owner.method_5805()) {
                class_1937 world = owner.method_37908();
                if (world instanceof class_3218 level) {
                    // Released with the attack captured at queue time, not the caster's attack at
                    // release.
                    releaseSlashWave(level, owner, pending.affix(), pending.wave(), pending.spent(),
                            pending.resolved(), pending.attack());
                }
            }
            return true;
        });
    }

    /**
     * A wave held back to be released at a later tick, carrying the attack it was swung with.
     */
    private record PendingWave(class_1309 caster, StyleAffix affix, AffixEffects.SlashWave wave, float spent, ResolvedAffixes resolved, long dueAt, WeaponAttributes.Attack attack) {
    }

    /**
     * Waves queued and not yet released, ticked from the server tick.
     */
    private static final Set<PendingWave> PENDING_WAVES = ConcurrentHashMap.newKeySet();
    /**
     * Waves fired this swing, so successive ones stagger; reset when the swing ends.
     */
    private static final ThreadLocal<Integer> WAVES_THIS_SWING = new ThreadLocal<>();

    /**
     * The damage a wave carries, resolved from its damage spec and its share of the strike's damage.
     */
    private static float waveDamage(class_1309 caster, AffixEffects.SlashWave wave, float spent) {
        // A negative ratio counts as zero share of the strike's damage.
        return DamageSpec.resolve(wave.damageSpec(), caster, spent, Math.max(0f, wave.ratio()));
    }

    /**
     * Ticks a wave lives: as many as it takes to fly its range, counted through its speed curve when
     * the curve is not flat, and never fewer than two.
     */
    private static int waveLife(AffixEffects.SlashWave wave) {
        // The speed floor of 0.1 keeps the division below finite. For example, range 12 at speed
        // 0.5 gives 24 ticks.
        float base = Math.max(0.1f, wave.speed());
        AffixEffects.WaveSpeed curve = wave.speedCurve().orElse(null);
        if (curve == null || curve.isFlat()) {
            // Range 1 at speed 1 gives 1 tick, raised to the minimum of 2.
            return Math.max(2, (int) (wave.range() / base));
        }
        int ticks = 0;
        // Cap by the ticks the flight could need plus the whole curve, so a curve too slow to end its
        // own stall cannot run forever.
        int cap = (int) (wave.range() / base) + curve.stallTicks() + curve.recoverTicks() + 2;
        // Each tick adds the base speed scaled by the curve at that tick, until the range is
        // covered or the cap is hit.
        for (float travelled = 0f; travelled < wave.range() && ticks < cap; ticks++) {
            travelled += base * curve.multiplierAt(ticks);
        }
        return Math.max(2, ticks);
    }

    /**
     * The reach of a wave: the swung weapon's attack range combined with the caster's interaction
     * range, less a small drop, falling back to a default when that leaves nothing.
     */
    private static float swingReachOf(class_1309 caster, WeaponAttributes.Attack attack) {
        WeaponAttributes weapon = WeaponRegistryAccess
                .rawAttributesFor(CombatEffectDealer.swingingWeapon(caster));
        double entityRange = caster.method_45325(class_5134.field_47759);
        // Without weapon attributes the caster's own attribute value is the whole reach.
        double handed = weapon == null ? entityRange : PlayerAttackHelper.combineAttackRange(weapon, entityRange);
        float reach = (float) handed - TRAIL_RANGE_DROP;
        // Handed 3.0 gives 2.75. Handed 0.2 gives -0.05, which falls back to 3.0.
        return reach <= 0f ? DEFAULT_REACH : reach;
    }

    /**
     * Queues one wave of the current swing, or fires it at once when it has no delay. The caster's
     * chance is rolled only at release.
     */
    static void queue(class_3218 level, class_1309 caster, StyleAffix affix, AffixEffects.SlashWave wave, float spent, ResolvedAffixes resolved) {
        // The first wave of a swing is index 0; every call advances the count, even for waves that
        // later fail their roll.
        int index = WAVES_THIS_SWING.get() == null ? 0 : WAVES_THIS_SWING.get();
        WAVES_THIS_SWING.set(index + 1);
        // An explicit delay wins. Otherwise the stagger gives 0, 3 and 6 ticks for the first three
        // waves.
        int delay = wave.delayTicks() > 0 ? wave.delayTicks() : index * WAVE_STAGGER_TICKS;
        if (delay <= 0) {
            releaseSlashWave(level, caster, affix, wave, spent, resolved);
            return;
        }
        // Due at the current game time plus the delay.
        PENDING_WAVES.add(new PendingWave(caster, affix, wave, spent, resolved,
                level.method_8510() + delay, CombatEffectDealer.attackOf(caster)));
    }

    private static void releaseSlashWave(class_3218 level, class_1309 caster, StyleAffix affix, AffixEffects.SlashWave wave, float spent, ResolvedAffixes resolved) {
        // With no captured attack, the caster's attack at this moment is used.
        releaseSlashWave(level, caster, affix, wave, spent, resolved, CombatEffectDealer.attackOf(caster));
    }

    private static void releaseSlashWave(class_3218 level, class_1309 caster, StyleAffix affix, AffixEffects.SlashWave wave, float spent, ResolvedAffixes resolved, WeaponAttributes.Attack swungAttack) {
        // The chance is rolled at release, so a queued wave can still come to nothing.
        if (!EffectChance.rolls(caster, wave.chance())) {
            return;
        }
        SlashWaveEntity entity = ModEntities.SLASH_WAVE.get().method_5883(level);
        // A failed entity creation spawns nothing.
        if (entity == null) {
            return;
        }
        // A wave that follows the swing takes its offsets and pitch from the swung animation's trail
        // placement; otherwise it flies straight from the eye.
        String animation = swungAttack == null ? animationOf(caster) : swungAttack.animation();
        ParticlePlacement follow = wave.followsSwing() ? TrailPlacements.get(animation) : null;

        float yaw = caster.method_36454();
        float pitch = caster.method_36455();
        // The sideways axis is level: pitch 0, turned 90 degrees from the facing.
        class_243 right = class_243.method_1030(0f, yaw + 90f).method_1029();
        class_243 look = class_243.method_1030(pitch, yaw).method_1029();

        // A left-handed caster mirrors the sideways offset.
        float hand = caster.method_6068() == class_1306.field_6182 ? -1f : 1f;

        double x = caster.method_23317();
        double y = caster.method_23320() - EYE_DROP;
        double z = caster.method_23321();
        if (follow != null) {
            y += follow.y_addition();
        }
        class_243 origin = new class_243(x, y, z);
        // The trail's z offset runs along the look direction and its x offset runs sideways,
        // mirrored for the left hand.
        if (follow != null) {
            origin = origin
                    .method_1019(look.method_1021(follow.z_addition()))
                    .method_1019(right.method_1021(follow.x_addition() * hand));
        }
        // The forward offset applies whether or not the wave follows the swing.
        origin = origin.method_1019(look.method_1021(FORWARD_OFFSET));

        entity.method_5814(origin.field_1352, origin.field_1351, origin.field_1350);
        entity.setOwner(caster);
        entity.setFacing(yaw, pitch + (follow == null ? 0f : follow.pitch_addition()));
        // The velocity is the look direction times the wave's speed.
        entity.method_18799(look.method_1021(wave.speed()));
        entity.setSpeedCurve(wave.speedCurve().orElse(null));
        int colour;
        var own = wave.colour();
        if (own.isPresent()) {
            colour = own.get().argb();
        } else if (wave.inherit()) {
            // An inheriting wave takes its affix's own trail colour, else the blend of the resolved trails.
            var blended = affix.trail().or(resolved::blendedTrail);
            colour = blended.map(StyleAffix.TrailColor::argb).orElse(DEFAULT_WAVE_COLOUR);
        } else {
            colour = DEFAULT_WAVE_COLOUR;
        }
        WeaponAttributes.Attack swung = swungAttack;
        AttackInfo info = AttackQuery.of(swung);
        // Known attack info decides thrusting; otherwise the animation name decides.
        boolean stab = info.isKnown() ? info.isThrust() : TrailPlacements.isStab(animation);
        // The wave's scale is floored at 0.1, so the reach never shrinks to zero or flips sign.
        entity.configure(waveDamage(caster, wave, spent),
                swingReachOf(caster, swung) * Math.max(0.1f, wave.scale()),
                rollFor(swungAttack, caster, wave.followsSwing()),
                follow == null ? 0f : follow.local_yaw(), colour, waveLife(wave),
                affix.serializedId());
        // The wave's own texture wins. A thrust without one takes the thrust texture, else the
        // texture is null.
        String texture = wave.texture().orElse(stab ? "combat_styles:thrust_wave" : null);
        // A thrust without its own texture always plays 6 frames.
        int frames = wave.texture().isPresent() ? wave.frames() : (stab ? 6 : wave.frames());
        if (CombatDebug.enabled(caster)) {
            CombatDebug.note(caster,
                    "wave from " + (swung == null ? "no attack" : swung.animation())
                    + ", hitbox " + (swung == null || swung.hitbox() == null ? "none" : swung.hitbox().name())
                    + ", thrusting " + stab + ", shape " + info.shape()
                    + ", affix " + affix.serializedId()
                    + ", colour " + String.format("%08X", colour)
                    + ", blend " + resolved.blendedTrail().map(t -> String.format("%08X", t.argb())).orElse("none")
                    + ", own " + affix.trail().map(t -> String.format("%08X", t.argb())).orElse("none"));
        }
        entity.setAppearance(texture, frames, WaveShape.forShape(info.shape()));
        entity.setArc(swung == null ? 0f : (float) swung.angle());
        entity.setAnimation(animation);
        entity.setPierces(wave.pierces());
        // An inheriting wave with no damage type or school of its own takes the school of the affix's
        // elemental partner.
        if (wave.inherit() && wave.damageType().isEmpty() && wave.school().isEmpty()) {
            resolved.elementalPartner(affix)
                    .flatMap(AffixEffects.Damage::school)
                    .ifPresent(entity::setInheritedType);
        }
        // Listeners are asked only when observed, and may refuse the wave. It is then fully
        // configured but never spawned.
        if (CombatStylesEvents.waveObserved()
                && !CombatStylesEvents.wave(caster, affix,
                waveDamage(caster, wave, spent), texture, frames, stab)) {
            return;
        }
        // Spawned last, after every setting and the listener check.
        level.method_8649(entity);
    }

    /** How far in front of the eye, along the look direction, the wave starts. */
    private static final double FORWARD_OFFSET = 0.8;

    /** How far below the eye the wave starts. */
    private static final double EYE_DROP = 0.44;

    /** The colour a wave takes when neither it nor its affix names one: opaque white. */
    private static final int DEFAULT_WAVE_COLOUR = 0xFFFFFFFF;

    /** Each further wave of a swing is held back this many ticks more than the one before. */
    private static final int WAVE_STAGGER_TICKS = 3;

    /** How far short of the swing's reach a wave's reach is set. */
    private static final float TRAIL_RANGE_DROP = 0.25f;

    /** The reach used when the swing's reach comes out non-positive. */
    private static final float DEFAULT_REACH = 3.0f;

    /**
     * The roll for a vertical-plane hitbox and for a forward box; other hitboxes roll nothing.
     */
    private static final float VERTICAL_ROLL = 90f;
    private static final float DIAGONAL_ROLL = 45f;

    private static String animationOf(class_1309 caster) {
        WeaponAttributes.Attack attack = CombatEffectDealer.swingAttackOf(caster);
        return attack == null ? null : attack.animation();
    }

    /**
     * No roll unless the wave follows the swing. A trail placement's roll wins over the hitbox's
     * roll, and no attack means no roll.
     */
    private static float rollFor(WeaponAttributes.Attack swung, class_1309 caster, boolean follows) {
        if (!follows) {
            return 0f;
        }
        WeaponAttributes.Attack attack = swung == null ? CombatEffectDealer.swingAttackOf(caster) : swung;
        if (attack == null) {
            return 0f;
        }
        var placed = TrailPlacements.get(attack.animation());
        if (placed != null) {
            return placed.roll_set();
        }
        if (attack.hitbox() == null) {
            return 0f;
        }
        return switch (attack.hitbox()) {
            case VERTICAL_PLANE -> VERTICAL_ROLL;
            case FORWARD_BOX -> DIAGONAL_ROLL;
            default -> 0f;
        };
    }
}
