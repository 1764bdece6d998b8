/*
 * Turns affix summon effects into live entities, spawns profile companions on a ring round the
 * player, and runs timed despawns. applySummons handles each declared effect in turn: it resolves
 * a raise into the victim's own type, picks the entity type and profile, rolls the chance, and
 * works out the damage. It then either reuses a nearby summon through retargetExisting or spawns a
 * batch. Each new entity is placed, configured or given damage data, prepared, equipped, added to
 * the level and counted under the per-type cap, and it may be queued in DESPAWNING with an
 * absolute expiry tick. That shared queue is emptied only by tickDespawns, which has to be called
 * with the current game time.
 */
package net.jalvoto.combat_styles.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5134;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.affix.EffectChance;
import net.jalvoto.combat_styles.affix.ProjectileSpawn;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;
import net.jalvoto.combat_styles.custom.CustomScopes;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.damage.DamageSpec;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.equipment.SummonProfile;
import net.jalvoto.combat_styles.equipment.SummonProfiles;
import net.jalvoto.combat_styles.platform.SpellPowerAccess;

import org.joml.Vector3f;

public final class SummonSpawner {
    /**
     * Hard ceiling on one batch whatever the effect asks for: a declared count of 40 spawns 16.
     */
    private static final int MAX_SUMMONS_PER_EFFECT = 16;
    private static final double SPAWN_MIN_RADIUS = 1.0;
    /**
     * Radians of random extra turn, from 0 up to 0.6, added to each evenly spaced batch angle so a
     * ring of summons does not look perfectly regular.
     */
    private static final double ANGLE_JITTER = 0.6;
    /// How far out an existing summon is searched for reuse.
    private static final double REUSE_SEARCH_RADIUS = 24.0;
    /// How far from the player a companion arrives.
    private static final double COMPANION_RADIUS = 2.0;
    /**
     * Used both for the random base angle of a batch and for dividing the circle into equal slots.
     */
    private static final double FULL_TURN = Math.PI * 2;
    private static final String DEBUG_KEY = "summon";

    /**
     * announce keeps the low 24 bits of the owner's UUID hash and splits them into three 8-bit
     * channels, each divided by 255; for example 0x80FF00 gives roughly (0.50, 1.0, 0.0).
     */
    private static final int RGB_MASK = 0xFFFFFF;
    private static final int RED_SHIFT = 16;
    private static final int GREEN_SHIFT = 8;
    private static final int CHANNEL = 0xFF;
    private static final float CHANNEL_MAX = 255f;
    /**
     * Size, count and speed of the particle burst that announce plays at every new summon and
     * companion.
     */
    private static final float PARTICLE_SCALE = 1.2f;
    private static final int PARTICLE_COUNT = 16;
    private static final double PARTICLE_SPEED = 0.02;
    /**
     * Used to take the mid-height of an entity and half its width and height as the particle
     * spread.
     */
    private static final double HALF = 0.5;

    /**
     * Translation key for the custom name, filled with the player's display name and the entity
     * type's name.
     */
    private static final String KEY_SUMMON_NAME = "entity.combat_styles.summon_name";
    private static final String COMMON_NAMESPACE = "c";
    private static final String BOSSES_TAG = "bosses";

    /// Entity types tagged {@code c:bosses} are never raised.
    private static final class_6862<class_1299<?>> BOSSES = class_6862.method_40092(
        class_7924.field_41266, class_2960.method_60655(COMMON_NAMESPACE, BOSSES_TAG));

    /**
     * Types listed here can never be raised, even when they lack the bosses tag; raisable checks
     * both.
     */
    private static final Set<class_1299<?>> NEVER_RAISED = Set.of(
        class_1299.field_6097, class_1299.field_6116, class_1299.field_6119,
        class_1299.field_38095, class_1299.field_6086);

    /**
     * Pairs an entity with the absolute game tick at or after which tickDespawns acts on it.
     */
    private record Despawn(class_1297 entity, long expiresAt) {
    }

    /**
     * Filled by spawnBatch and tickDespawns and emptied only by tickDespawns; removeIf on a
     * copy-on-write list rebuilds the list once instead of shifting entries for each removal.
     */
    private static final List<Despawn> DESPAWNING = new CopyOnWriteArrayList<>();

    private SummonSpawner() {
    }

    /**
     * Entries stay while gameTime is below their expiry, so one call per game tick is enough and a
     * skipped tick only delays them.
     */
    public static void tickDespawns(long gameTime) {
        // Re-queued entries are collected here and appended after removeIf, so an entity that
        // starts a finale swaps its entry for one that expires later; at tick 1000 with a 40-tick
        // finale the new entry expires at 1040.
        List<Despawn> delayed = new ArrayList<>();
        DESPAWNING.removeIf(despawn -> {
            if (gameTime < despawn.expiresAt()) {
                return false;
            }
            class_1297 entity = despawn.entity();
            // An entity that no longer passes method_5805 is only dropped from the queue and from
            // ability hosts; nothing else is done to it.
            if (!entity.method_5805()) {
                AbilityHosts.forget(entity);
                return true;
            }
            // When beginDespawn returns true the entry stays until the summon reports fading, and
            // is rechecked on every later tick; when it returns false the generic finale path
            // below runs instead.
            if (entity instanceof ConfigurableSummon summon) {
                // The summon handles its own despawn when it can; the entry stays
                // until it is fading.
                if (summon.beginDespawn()) {
                    return summon.fading();
                }
            }
            // A positive finale length defers removal by that many ticks, and the entity is
            // checked again when that time is up.
            int finale = AbilityHosts.beginFinale(entity);
            if (finale > 0) {
                // Check again once the finale has played out.
                delayed.add(new Despawn(entity, gameTime + finale));
                return true;
            }
            // No finale: the host record is forgotten before method_31472 is called on the entity,
            // and the entry leaves the queue.
            AbilityHosts.forget(entity);
            entity.method_31472();
            return true;
        });
        DESPAWNING.addAll(delayed);
    }

    /**
     * Uses no raise rules, which the overload below swaps for RaiseRules.DEFAULT.
     */
    public static void applySummons(class_3218 level, class_1657 player, class_1309 target,
                                     List<AffixEffects.Summon> summons, float dealtDamage) {
        applySummons(level, player, target, summons, dealtDamage, null);
    }

    public static void applySummons(class_3218 level, class_1657 player, class_1309 target,
                                     List<AffixEffects.Summon> summons, float dealtDamage,
                                     RaiseRules raise) {
        // Each declared effect is handled on its own; a continue skips only that effect and never
        // stops the rest.
        for (AffixEffects.Summon declared : summons) {
            // declared keeps the original effect, while summon may carry the victim's entity id
            // for a raise; null means this victim cannot be raised.
            AffixEffects.Summon summon = resolveVictim(declared, target);
            if (summon == null) {
                continue;
            }
            // An id that does not parse or is not registered is logged and skipped rather than
            // failing the whole hit.
            class_1299<?> type = typeOf(summon.entity());
            if (type == null) {
                CombatStyles.LOGGER.warn("Unknown summon entity {}", summon.entity());
                continue;
            }
            // A raise never takes a replacement profile; other summons may be
            // swapped for the player's own replacement.
            SummonProfile replacing = declared.raisesVictim()
                ? null : SummonProfiles.replacementFor(player, summon.entity());
            // A replacement profile whose entity id does not resolve still supplies the profile,
            // but the declared type is kept.
            if (replacing != null) {
                // The replacement profile's entity takes the place of the declared one.
                class_1299<?> replaced = typeOf(replacing.entity().orElse(""));
                if (replaced != null) {
                    type = replaced;
                }
            }
            RaiseRules raised = raise == null ? RaiseRules.DEFAULT : raise;
            // Profile order: a replacement first, then the raise rules' profile for a raise,
            // otherwise the inherited profile for the entity id.
            SummonProfile profile = replacing != null
                ? replacing
                : declared.raisesVictim()
                    ? raised.profile().profileFor(player, summon.entity(), raised.profiles())
                    : profileFor(player, summon.entity());
            // The chance roll happens only after the type is resolved, so unknown types are logged
            // even when the roll would fail.
            if (!EffectChance.rolls(player, summon.chance())) {
                continue;
            }
            // The effect's own damage spec wins over the profile's; with neither, the spec is null
            // and summonDamage falls back to the damage ratio.
            DamageSpec spec = summon.damageSpec().or(() ->
                profile == null ? Optional.<DamageSpec>empty() : profile.damageSpec()).orElse(null);
            float summonDamage = summonDamage(player, summon, spec, dealtDamage,
                profile == null ? null : profile.damageScaling().orElse(null));
            // Report summons that resolved to no damage while debugging.
            if (summonDamage <= 0 && CombatDebug.enabled(player)) {
                CombatDebug.skipped(player, DEBUG_KEY,
                    summon.entity() + " resolved 0 damage (hit dealt " + dealtDamage + ")");
            }

            // Reusing an existing summon stands in for spawning, so no new entity appears for this
            // effect.
            if (retargetExisting(level, player, target, summon, summonDamage)) {
                continue;
            }
            spawnBatch(level, player, target, declared, summon, type, profile, spec, summonDamage);
        }
    }

    /// Spawns up to {@link #MAX_SUMMONS_PER_EFFECT} entities for one summon effect.
    private static void spawnBatch(class_3218 level, class_1657 player, class_1309 target,
                                   AffixEffects.Summon declared, AffixEffects.Summon summon,
                                   class_1299<?> type, SummonProfile profile,
                                   DamageSpec spec, float summonDamage) {
        // The registry id of the final type keys both SummonCaps.makeRoom and SummonCaps.track.
        String source = idOf(type);
        int wanted = Math.min(summon.count(), MAX_SUMMONS_PER_EFFECT);
        // A lone summon gets spread 0 and a fully random angle; a count of 3 gets spread 3, that
        // is slots a third of a turn apart.
        int spread = wanted > 1 ? wanted : 0;
        // One random base angle per batch, so the slots turn together around the player.
        double baseAngle = level.field_9229.method_43058() * FULL_TURN;

        for (int i = 0; i < wanted; i++) {
            class_1297 spawned = type.method_5883(level);
            // A type that cannot be created ends the batch at once, since every later try would
            // give the same result.
            if (spawned == null) {
                break;
            }
            ConfigurableSummon configurable = spawned instanceof ConfigurableSummon summoned ? summoned : null;
            // The summon type may refuse further spawns.
            if (configurable != null && !configurable.canSpawn(player, i)) {
                break;
            }
            // Make room under the per-type cap before this one joins.
            summon.maxActive().ifPresent(max -> SummonCaps.makeRoom(player, source, max));
            // A raise copies the victim's body and takes its position and rotation, so place and
            // the effect's radius or spawn placement are not used.
            if (declared.raisesVictim() && target != null) {
                RaisedBody.copy(target, spawned, summon.keepGear());
                // Raise it where it fell.
                spawned.method_5808(target.method_23317(), target.method_23318(), target.method_23321(),
                    target.method_36454(), target.method_36455());
            } else {
                place(level, player, spawned, configurable, summon, target, i, spread, baseAngle);
            }
            // Damage data reaches a plain entity only when neither the effect nor the profile says
            // the entity keeps its own damage.
            if (configurable != null) {
                configurable.onSpawned(player, i);
                configurable.bindProfile(SummonProfiles.keyOf(player, profile), i);
                configure(player, target, configurable, summon, profile, summonDamage, i);
            } else if (spawned instanceof SummonData data && (!summon.ownDamage() && (profile == null || !profile.ownDamage()))) {
                data.combat_styles$setSummonDamage(summonDamage);
                data.combat_styles$setSummonSpec(spec);
            }
            // Only plain living entities whose profile asks for it are tracked as ability hosts;
            // configurable summons are left out.
            if (configurable == null && spawned instanceof class_1309 hosted && AbilityHosts.wants(profile)) {
                AbilityHosts.track(player, hosted, SummonProfiles.keyOf(player, profile), i, summonDamage);
            }
            // Owner stamping, goal setup and naming all happen before the entity is added to the
            // level.
            prepare(player, spawned, configurable);
            if (spawned instanceof class_1309 living) {
                // A raised body keeps its own gear when asked to; otherwise the
                // declared equipment applies.
                if (declared.raisesVictim() && summon.keepGear() && target != null) {
                    SummonEquipment.applyStacks(living, SummonLifecycle.gearOf(target));
                } else {
                    summon.equipment().applyTo(living);
                }
                // Attributes apply after the equipment for every living summon, raised or not.
                summon.attributes().applyTo(living);
            }
            if (spawned instanceof SummonData data) {
                data.combat_styles$setSpectral(summon.spectral());
            }
            // Only a class_1308 receives the effect's target, and only when SummonAi.huntable
            // allows it.
            if (spawned instanceof class_1308 mob && (summon.inheritTarget() && target != null && SummonAi.huntable(mob, target))) {
                mob.method_5980(target);
            }
            // Cap tracking follows once the entity has been added to the level.
            level.method_8649(spawned);
            SummonCaps.track(player, source, spawned);
            announce(level, player, spawned);
            int lifespan = lifespanFor(summon, profile);
            // A lifespan of zero or less means no timed despawn, and a configurable summon can opt
            // out with despawnsWithLifespan.
            if (lifespan > 0 && (configurable == null || configurable.despawnsWithLifespan())) {
                DESPAWNING.add(new Despawn(spawned, level.method_8510() + lifespan));
            }
            // Lifecycle listeners run before the custom hooks for the effect and then for its
            // profile.
            SummonLifecycle.spawned(player, spawned);
            // Custom hooks for the summon effect and its profile.
            Customs.spawned(CustomScopes.SUMMON, declared, player, player, spawned);
            Customs.spawned(CustomScopes.SUMMON_PROFILE, profile, player, player, spawned);
        }
    }

    /// Spawns one companion of a profile at its slot on a ring around the player.
    public static class_1297 spawnCompanion(class_3218 level, class_1657 player, SummonProfile profile,
                                            SummonProfile.Resolved resolved,
                                            SummonCompanion companion, int slot, int count) {
        // Null comes back when the profile's entity id does not resolve or the entity cannot be
        // created.
        class_1299<?> type = typeOf(profile.entity().orElse(""));
        if (type == null) {
            return null;
        }
        class_1297 spawned = type.method_5883(level);
        if (spawned == null) {
            return null;
        }
        ConfigurableSummon configurable = spawned instanceof ConfigurableSummon summoned
            ? summoned : null;

        // Slots divide the circle evenly: slot 1 of 4 sits a quarter turn round, and a count of 0
        // is treated as 1.
        double angle = FULL_TURN * slot / Math.max(1, count);
        // Some summon types spawn raised above the ground.
        double lift = configurable == null ? 0 : configurable.spawnLift();
        // The companion sits COMPANION_RADIUS out on the ring from the player's x and z, with its
        // y raised by any spawn lift.
        spawned.method_5808(player.method_23317() + Math.cos(angle) * COMPANION_RADIUS,
            player.method_23318() + lift, player.method_23321() + Math.sin(angle) * COMPANION_RADIUS,
            player.method_36454(), 0f);

        DamageSpec spec = profile.damageSpec().orElse(null);
        float damage = companionDamage(player, profile, resolved);
        String profileKey = SummonProfiles.keyOf(player, profile);

        // A null target and a lifespan of 0 are passed, and a companion is never queued in
        // DESPAWNING, so it stays until something else removes it.
        if (configurable != null) {
            // Companions are configured without a target or lifespan.
            configurable.configure(player, null, damage, 0);
            configurable.companionSpawned(player, slot, count);
            configurable.bindProfile(profileKey, slot);
        } else if (spawned instanceof SummonData data && !profile.ownDamage()) {
            data.combat_styles$setSummonDamage(damage);
            data.combat_styles$setSummonSpec(spec);
        }
        // Same ability-host rule as for batch summons, keyed by the companion's slot.
        if (configurable == null && spawned instanceof class_1309 hosted && AbilityHosts.wants(profile)) {
            AbilityHosts.track(player, hosted, profileKey, slot, damage);
        }
        // Companion equipment, attributes and follow flag come from the companion entry rather
        // than from an affix effect.
        prepare(player, spawned, configurable);
        if (spawned instanceof class_1309 living) {
            companion.equipment().applyTo(living);
            companion.attributes().applyTo(living);
        }
        if (spawned instanceof SummonData data) {
            data.combat_styles$setSpectral(companion.spectral());
            data.combat_styles$setFollow(companion.follow());
        }

        // Added to the level only once every setting is in place, then announced and handed to
        // lifecycle listeners and custom hooks.
        level.method_8649(spawned);
        announce(level, player, spawned);
        SummonLifecycle.spawned(player, spawned);
        // Custom hooks for the companion and its profile.
        Customs.spawned(CustomScopes.SUMMON_COMPANION, companion, player, player, spawned);
        Customs.spawned(CustomScopes.SUMMON_PROFILE, profile, player, player, spawned);
        return spawned;
    }

    /// A companion's damage: the profile's spec against the player's attack damage,
    /// or else that attack damage scaled by the resolved profile.
    public static float companionDamage(class_1657 player, SummonProfile profile,
                                        SummonProfile.Resolved resolved) {
        // The player's own attack damage attribute is the base here, not the damage of any hit.
        float attack = (float) player.method_45325(class_5134.field_23721);
        DamageSpec spec = profile.damageSpec().orElse(null);
        // Without a spec, an attack of 8 and a damage scale of 0.5 give 4.
        return spec != null ? spec.amountFor(player, attack) : attack * resolved.damageScale();
    }

    private static void announce(class_3218 level, class_1657 owner, class_1297 spawned) {
        // Particle color derived from the owner's UUID.
        int rgb = owner.method_5667().hashCode() & RGB_MASK;
        Vector3f color = new Vector3f(
            ((rgb >> RED_SHIFT) & CHANNEL) / CHANNEL_MAX,
            ((rgb >> GREEN_SHIFT) & CHANNEL) / CHANNEL_MAX,
            (rgb & CHANNEL) / CHANNEL_MAX);
        // The burst is centered at mid-height and spread over half the entity's width and height.
        level.method_14199(new class_2390(color, PARTICLE_SCALE),
            spawned.method_23317(), spawned.method_23318() + spawned.method_17682() * HALF,
            spawned.method_23321(), PARTICLE_COUNT,
            spawned.method_17681() * HALF, spawned.method_17682() * HALF, spawned.method_17681() * HALF,
            PARTICLE_SPEED);
    }

    private static void prepare(class_1657 player, class_1297 spawned, ConfigurableSummon configurable) {
        SummonOwner.stamp(spawned, player);
        // Summon goals are only added to plain summons that nothing else drives.
        boolean selfDriven = SpellEngineCompat.prepareSummon(spawned, player)
            | SummonHooks.claim(spawned, player);
        // Summon goals go only to plain SummonData entities that neither hook claimed.
        if (configurable == null && !selfDriven && spawned instanceof SummonData goals) {
            goals.combat_styles$applySummonGoals();
        }
        if (spawned instanceof class_1308 mob) {
            // Every class_1308 summon is named after its owner and its type.
            mob.method_5665(class_2561.method_43469(KEY_SUMMON_NAME, player.method_5476(),
                mob.method_5864().method_5897()));
            mob.method_5880(false);
        }
    }

    /// The effect a raise turns into for this victim, or null when the victim
    /// cannot be raised. Effects that do not raise pass through unchanged.
    private static AffixEffects.Summon resolveVictim(AffixEffects.Summon summon, class_1309 target) {
        // Effects that do not raise come back unchanged.
        if (!summon.raisesVictim()) {
            return summon;
        }
        // A raise needs a class_1308 victim that is not already a summon and whose type raisable
        // allows.
        if (target == null || !(target instanceof class_1308) || SummonOwner.isSummon(target)
            || !raisable(target.method_5864())) {
            return null;
        }
        // The effect is rewritten to spawn the victim's own type.
        return summon.asEntity(idOf(target.method_5864()));
    }

    public static boolean raisable(class_1299<?> type) {
        // A null type counts as not raisable.
        return type != null && !NEVER_RAISED.contains(type) && !type.method_20210(BOSSES);
    }

    /// The profile for a summon that does not raise its victim.
    private static SummonProfile profileFor(class_1657 player, String entityId) {
        return RaiseProfile.INHERIT.profileFor(player, entityId);
    }

    private static class_1299<?> typeOf(String raw) {
        // An id that does not parse, or is not in the registry, gives null.
        class_2960 id = class_2960.method_12829(raw);
        return id == null ? null : class_7923.field_41177.method_17966(id).orElse(null);
    }

    /// The registry id of a type, or an empty string when it has none.
    private static String idOf(class_1299<?> type) {
        // An unregistered type gives an empty string, which then serves as the cap key.
        class_2960 id = class_7923.field_41177.method_10221(type);
        return id == null ? "" : id.toString();
    }

    private static void place(class_3218 level, class_1657 player, class_1297 spawned,
                              ConfigurableSummon configurable, AffixEffects.Summon summon,
                              class_1309 target, int index, int spread, double baseAngle) {
        // The summon's own formation angle wins; otherwise summons spread evenly
        // around the player with some jitter.
        double angle = configurable == null ? Double.NaN : configurable.formationAngle(index, spread);
        // NaN means the summon has no formation of its own.
        if (Double.isNaN(angle)) {
            // Evenly spaced example: spread 4 and base 1.0 put index 2 at 1.0 + π plus up to 0.6
            // of jitter.
            angle = spread == 0
                ? level.field_9229.method_43058() * FULL_TURN
                : baseAngle + FULL_TURN / spread * index
                    + level.field_9229.method_43058() * ANGLE_JITTER;
        }
        double lift = configurable == null ? 0 : configurable.spawnLift();
        // An explicit spawn placement wins over the ring, and is given a spread of at least 1.
        ProjectileSpawn placement = summon.spawn().orElse(null);
        if (placement != null) {
            class_243 origin = placement.originFor(player, target, index, Math.max(1, spread));
            spawned.method_5814(origin.field_1352, origin.field_1351 + lift, origin.field_1350);
            return;
        }
        // The square root spreads spawns evenly over the ring's area instead of crowding them near
        // the player; radius 5 with a roll of 0.25 gives 1 + 0.5 × 4 = 3, and any radius under 1
        // always gives 1.
        double distance = SPAWN_MIN_RADIUS
            + Math.sqrt(level.field_9229.method_43058()) * Math.max(0.0, summon.radius() - SPAWN_MIN_RADIUS);
        spawned.method_5814(player.method_23317() + Math.cos(angle) * distance,
            player.method_23318() + lift,
            player.method_23321() + Math.sin(angle) * distance);
    }

    private static int lifespanFor(AffixEffects.Summon summon, SummonProfile profile) {
        // The profile's lifespan overrides the effect's, which is used when the profile is absent
        // or sets none.
        return profile == null ? summon.lifespanTicks()
            : profile.lifespan().orElse(summon.lifespanTicks());
    }

    private static void configure(class_1657 player, class_1309 target, ConfigurableSummon configurable,
                                  AffixEffects.Summon summon, SummonProfile profile,
                                  float summonDamage, int index) {
        // The summon scales the computed damage by its own factor before being configured with it.
        float damage = summonDamage * configurable.damageScale(player);
        configurable.configure(player, target, damage, lifespanFor(summon, profile));
        // The summon picks its starting ability once it is configured.
        String ability = configurable.abilityFor(player, profile, summon.ability().orElse(null), index);
        // Give the new summon its first order.
        SummonOrders.commandOne(player, configurable, target, ability, 0f, null);
    }

    /// When the effect names an ability, reuses an owned, reusable summon nearby
    /// instead of spawning a new one, and orders all summons to use that ability
    /// on the target.
    private static boolean retargetExisting(class_3218 level, class_1657 player, class_1309 target,
                                            AffixEffects.Summon summon, float damage) {
        // Reuse happens only for effects that name an ability.
        if (summon.ability().isEmpty()) {
            return false;
        }
        class_238 box = player.method_5829().method_1014(REUSE_SEARCH_RADIUS);
        // The first reusable, owned, not-removed summon found is the one reconfigured, with the
        // effect's lifespan rather than the profile's.
        for (class_1297 entity : level.method_8333(player, box, candidate -> candidate instanceof ConfigurableSummon)) {
            ConfigurableSummon existing = (ConfigurableSummon) entity;
            if (!existing.reusable() || entity.method_31481() || !SummonOwner.ownedBy(entity, player)) {
                continue;
            }
            existing.configure(player, target, damage, summon.lifespanTicks());
            String ability = summon.ability().orElse(null);
            if (ability != null) {
                // The order goes to every summon of the player, not only the one just
                // reconfigured.
                SummonOrders.commandAll(player, target, ability, damage);
            }
            return true;
        }
        return false;
    }

    /// A spec resolves against the dealt damage. Without one, the summon deals its
    /// damage ratio of the dealt damage, optionally scaled by spell power.
    private static float summonDamage(class_1657 player, AffixEffects.Summon summon,
                                      DamageSpec spec, float dealtDamage,
                                      AffixEffects.Scaling override) {
        // With a spec, the result comes from the spec against the dealt damage, and the ratio is
        // ignored.
        if (spec != null) {
            return spec.amountFor(player, dealtDamage);
        }
        // No ratio, or a hit that dealt nothing, gives 0, which applySummons reports while
        // debugging.
        if (summon.damageRatio() <= 0 || dealtDamage <= 0) {
            return 0;
        }
        float ratio = summon.damageRatio();
        // The profile's scaling reshapes the ratio using the player's spell power from its listed
        // sources.
        if (override != null) {
            ratio = override.apply(ratio,
                SpellPowerAccess.valueOf(player, override.sources(), override.strongest()));
        }
        // A hit of 10 with a ratio of 0.3 gives the summon 3 damage.
        return dealtDamage * ratio;
    }
}
