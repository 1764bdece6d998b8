package net.jalvoto.combat_styles.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_5134;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.config.AbilityConfig;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.equipment.AbilityGrant;
import net.jalvoto.combat_styles.equipment.AbilityTuning;
import net.jalvoto.combat_styles.equipment.SummonProfile;

/**
 * The entry point for abilities on bodies that are not configurable summons —
 * proper mobs with a declared profile, or mobs an owner's grants reach — plus
 * the grant-driven passives of routine-less summons.
 *
 * <p>Also holds the guard that keeps world events fired by an ability from
 * triggering abilities inside it; such events are queued and replayed once
 * the guard lifts.
 */
public final class AbilityHosts {
    /** What {@link #beginFinale} returns when no finale starts. */
    private static final int NO_FINALE = 0;

    /** The damage of a hosted mob without an attack-damage attribute. */
    private static final float NO_DAMAGE = 0f;

    /** Every hosted mob, by the mob's id. */
    private static final Map<UUID, MobHost> HOSTS = new ConcurrentHashMap<>();

    /**
     * Grant-driven passives on summons — keyed by summon id so the runner's
     * per-key cooldowns outlive a tick.
     */
    private static final Map<UUID, SummonPassives> SUMMON_PASSIVES = new ConcurrentHashMap<>();

    /** True while an ability is running — see {@link #guarded}. */
    private static final ThreadLocal<Boolean> RUNNING = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /** Events fired while an ability runs, waiting for it to end. */
    private static final ThreadLocal<List<Deferred>> DEFERRED = ThreadLocal.withInitial(ArrayList::new);

    /** A nested world event, held until the ability that caused it finishes. */
    private record Deferred(class_1297 summon, PassiveTrigger on, class_1309 other) {}

    /** One summon's own grant-driven passives, with the player they answer for. */
    private record SummonPassives(ConfigurableSummon summon, class_1657 owner, PassiveRunner runner) {
        private class_1297 body() {
            return (class_1297) summon;
        }
    }

    private AbilityHosts() {}

    /**
     * Whether a summon of this profile should have a routine at all. True when
     * the profile or any of its variants declares a move, a recast cadence,
     * passives, or a finale.
     */
    public static boolean wants(SummonProfile profile) {
        // An absent or non-positive recast cadence does not count. A single variant that declares
        // anything is enough, even when the base profile is empty.
        return profile != null && (!profile.abilities().isEmpty()
                || profile.cadence().recastTicks().orElse(0) > 0
                || !profile.cadence().passives().isEmpty()
                || profile.finale().isPresent()
                || profile.variants().stream().anyMatch(variant -> !variant.abilities().isEmpty()
                        || variant.cadence().recastTicks().orElse(0) > 0
                        || !variant.cadence().passives().isEmpty()
                        || variant.finale().isPresent()));
    }

    /**
     * Host a routine on a proper mob with a declared profile. Configurable
     * summons are never hosted here.
     *
     * @param profileKey the resolved profile key the caster is bound to
     * @param slot       the slot the caster is bound to alongside the key
     * @param damage     the strength a {@code ratio} in its moves is a share of
     */
    public static void track(
            class_1657 owner,
            class_1309 mob,
            String profileKey,
            int slot,
            float damage) {
        // Configurable summons are never keyed in HOSTS. react relies on this to send their
        // passives to SUMMON_PASSIVES instead.
        if (owner == null || mob == null || mob instanceof ConfigurableSummon) {
            return;
        }

        // Not grant-only, so expired() never drops this host; only death, removal, forget or clear
        // ends it.
        MobHost host = new MobHost(mob, owner.method_5667(), damage, false);
        // Bound before it is put, so the map never holds an unbound host.
        host.caster.bind(profileKey, slot);
        // A second track on the same mob replaces the host, which discards its caster state,
        // cooldowns and picked target.
        HOSTS.put(mob.method_5667(), host);
    }

    /**
     * Host an owner's grants on a mob they reach — a grant-only host, which
     * dissolves once it has nothing left to do.
     *
     * <p>Idempotent: an already hosted mob is left as it is. Called by
     * {@link AbilityGrants} every discovery pulse.
     */
    public static void hostGranted(class_1657 owner, class_1309 mob) {
        if (owner == null || mob == null || mob instanceof ConfigurableSummon) {
            return;
        }

        // Keeps any existing host, including one made by track. A pulse therefore never demotes a
        // declared routine to grant-only and never resets cooldowns.
        HOSTS.computeIfAbsent(mob.method_5667(), missing -> new MobHost(
                mob,
                owner.method_5667(),
                grantDamageOf(mob),
                true));
    }

    /**
     * Quicken the casters on a player's whole team at once — their live
     * summons and any living hosted mob following them — by {@code ratio}.
     *
     * @return how many casters this touched; zero for no owner or a ratio
     *         of zero or less.
     */
    public static int quicken(class_1657 owner, float ratio) {
        if (owner == null || ratio <= 0f) {
            return 0;
        }

        long now = owner.method_37908().method_8510();
        int quickened = 0;

        // Summons with no caster are skipped and are not counted.
        for (ConfigurableSummon summon : SummonRoster.of(owner)) {
            AbilityCaster caster = summon.caster();

            if (caster != null) {
                caster.quicken(now, ratio);
                quickened++;
            }
        }

        for (MobHost host : HOSTS.values()) {
            // Dead hosts that have not yet been pruned by tick are neither quickened nor counted.
            if (owner.method_5667().equals(host.ownerId) && host.alive()) {
                host.caster.quicken(now, ratio);
                quickened++;
            }
        }

        return quickened;
    }

    /** Whether this entity is hosted here. */
    public static boolean hosts(class_1297 entity) {
        return entity != null && HOSTS.containsKey(entity.method_5667());
    }

    /**
     * Run an action with the guard up: world events it fires meanwhile wait
     * instead of running inside it, so an ability's own doing cannot trigger
     * an ability.
     *
     * <p>Reentrant: the state from before entry is restored afterwards.
     */
    public static void guarded(Runnable action) {
        // The outer state is saved so a nested call does not lower the guard when it returns while
        // the outer action is still running.
        boolean outer = RUNNING.get();
        RUNNING.set(true);

        try {
            action.run();
        } finally {
            // Restored in finally, so an action that throws cannot leave the guard up and every
            // later event on this thread queued.
            RUNNING.set(outer);
        }
    }

    /**
     * Drop dead or expired hosts, then drive every hosted cadence and every
     * summon's passives, replaying deferred events after each.
     */
    public static void tick(long gameTime) {
        // Pruned before running, so a dropped host is not ticked this round. expired() can only
        // drop grant-only hosts.
        HOSTS.values().removeIf(candidate -> !candidate.alive() || candidate.expired());

        for (MobHost host : HOSTS.values()) {
            try {
                host.tick();
            } catch (Throwable throwable) {
                // One mob's routine must not be able to break another's, or
                // everyone's. Stop this host and let the rest keep casting.
                CombatStyles.LOGGER.error("Summon ability on {} failed", AbilityCadence.entityIdOf(host.mob), throwable);
                // Both are stopped, but the host stays in HOSTS and is only pruned once alive() or
                // expired() says so.
                host.caster.stop();
                host.passives.stop();
            }

            // Replayed after each host rather than once at the end, so events one host fired are
            // answered before the next host ticks.
            replayDeferred();
        }

        // Grant-driven passives on summons: drop the dead and removed ones,
        // and those with nothing running and nothing left to run.
        SUMMON_PASSIVES.values().removeIf(passives -> !passives.body().method_5805()
                || passives.body().method_31481()
                || passives.runner().idle() && !passives.runner().hasPassives());

        for (SummonPassives entry : SUMMON_PASSIVES.values()) {
            // Only server levels run passives. Entries elsewhere are skipped but stay in the map.
            if (!(entry.body().method_37908() instanceof class_3218 level)) {
                continue;
            }

            try {
                entry.runner().tick(level);
            } catch (Throwable throwable) {
                CombatStyles.LOGGER.error("Summon passive on {} failed",
                        AbilityCadence.entityIdOf(entry.body()),
                        throwable);
                entry.runner().stop();
            }

            replayDeferred();
        }
    }

    /**
     * Run any world events that arrived while the guard was up. Each runs on
     * its own through {@link #react}.
     */
    private static void replayDeferred() {
        // The queue is per thread, so events queued on one thread are only replayed by that
        // thread.
        List<Deferred> waiting = DEFERRED.get();

        if (waiting.isEmpty()) {
            return;
        }

        // Copied and cleared first. Events that a replayed reaction queues go into the emptied
        // list and wait for the next replay, so this list is never modified while it is walked.
        List<Deferred> replaying = List.copyOf(waiting);
        waiting.clear();

        for (Deferred deferred : replaying) {
            react(deferred.summon(), deferred.on(), deferred.other());
        }
    }

    /**
     * Let this body's passives react to a world event, reading who it answers
     * to at the moment of the event. Ignored on the client.
     */
    public static void react(
            class_1297 summon,
            PassiveTrigger on,
            class_1309 other) {
        // A null other is passed through; only the body and the trigger are required.
        if (summon == null || on == null || summon.method_37908().method_8608()) {
            return;
        }

        // Queue it rather than drop it — replayed once the guard lifts.
        if (RUNNING.get()) {
            DEFERRED.get().add(new Deferred(summon, on, other));
            return;
        }

        // A hosted mob's passives are run by its own host, never by a second,
        // summon-keyed runner: both answering the same event would roll twice.
        MobHost host = HOSTS.get(summon.method_5667());

        if (host != null) {
            // A host with no owner online drops the event, but still returns, so the event never
            // reaches a second, summon-keyed runner.
            if (host.owner() != null) {
                host.passives.react(on, other);
            }

            return;
        }

        if (!(summon instanceof ConfigurableSummon configurable)) {
            return;
        }

        PassiveRunner runner = summonRunner(configurable);

        if (runner != null) {
            runner.react(on, other);
        }
    }

    /**
     * The runner answering a summon's passives — {@code null} when the summon
     * has no owner online or nothing worth keeping a runner for.
     */
    private static PassiveRunner summonRunner(ConfigurableSummon summon) {
        class_1297 body = (class_1297) summon;
        class_1657 owner = SummonOwner.ownerPlayer(body);

        if (owner == null) {
            return null;
        }

        SummonPassives known = SUMMON_PASSIVES.get(body.method_5667());

        // Matched by instance: any other player object for the same owner builds a fresh runner,
        // which resets that runner's cooldowns.
        if (known != null && known.owner() == owner) {
            return known.runner();
        }

        PassiveRunner runner = new PassiveRunner(AbilityHost.of(summon, owner));

        // A runner with no passives is not stored. The next event builds and checks a new one, so
        // passives granted later are picked up.
        if (!runner.hasPassives()) {
            return null;
        }

        // Replaces any entry kept for an earlier owner instance.
        SUMMON_PASSIVES.put(body.method_5667(), new SummonPassives(summon, owner, runner));
        return runner;
    }

    /**
     * Force the finale on a hosted mob right now, once.
     *
     * @return the finale's duration, or {@link #NO_FINALE} when the entity is
     *         not hosted, its finale is spent, or none is declared or
     *         registered.
     */
    public static int beginFinale(class_1297 entity) {
        MobHost host = entity == null ? null : HOSTS.get(entity.method_5667());

        if (host == null || host.caster.finaleSpent()) {
            return NO_FINALE;
        }

        // Spent before the lookup, so a missing finale still uses it up.
        host.caster.spendFinale();

        SummonProfile.Resolved resolved = AbilityCadence.profileOf(host);
        String finale = resolved == null ? null : resolved.finale();

        // begin always returns at least 1, so a finale that actually starts can never read as
        // NO_FINALE.
        return finale == null || !AbilityRegistry.has(finale) ? NO_FINALE : host.begin(finale);
    }

    /** Drop an entity's host and summon passives. */
    public static void forget(class_1297 entity) {
        if (entity != null) {
            HOSTS.remove(entity.method_5667());
            SUMMON_PASSIVES.remove(entity.method_5667());
        }
    }

    /** Drop every host and every summon's passives. */
    public static void clear() {
        HOSTS.clear();
        SUMMON_PASSIVES.clear();
    }

    /** The mob's attack damage, when it carries that attribute. */
    private static float grantDamageOf(class_1309 mob) {
        // A mob without the attribute has a base of NO_DAMAGE, so any ratio read from it comes to
        // zero.
        return mob.method_6127().method_45331(class_5134.field_23721)
                ? (float) mob.method_45325(class_5134.field_23721)
                : NO_DAMAGE;
    }

    /**
     * One hosted mob: its owner, its damage, its cadence and passives, and
     * the target a cast picked for it.
     */
    private static final class MobHost implements AbilityHost {
        private final class_1309 mob;
        private final UUID ownerId;
        private final float damage;

        /**
         * True for a mob hosted only because an owner's grants reach it — it
         * runs no declared routine, so it dissolves once it has nothing left
         * to do.
         */
        private final boolean grantOnly;

        private final AbilityCaster caster = new AbilityCaster();
        private final PassiveRunner passives = new PassiveRunner(this);

        /** The enemy last picked for a cast. */
        private class_1309 target;

        private MobHost(class_1309 mob, UUID ownerId, float damage, boolean grantOnly) {
            this.mob = mob;
            this.ownerId = ownerId;
            this.damage = damage;
            this.grantOnly = grantOnly;
        }

        private boolean alive() {
            return mob.method_5805() && !mob.method_31481();
        }

        /**
         * The grant-only host that ran out: nothing mid-cast, no passive
         * running, and no grant reaching it any more.
         */
        private boolean expired() {
            // Only grant-only hosts expire. A cast in progress or a running passive keeps the host
            // even after its grants are gone.
            return grantOnly && !caster.acting() && passives.idle() && grants().isEmpty();
        }

        private void tick() {
            // Off the server, or with no owner online, there is nothing to run.
            if (!(mob.method_37908() instanceof class_3218 level) || owner() == null) {
                return;
            }

            // Passives tick first and run on every tick, including ticks where a cast is in
            // progress.
            passives.tick(level);

            if (caster.acting()) {
                run(level);
                return;
            }

            // Only ids registered as ActiveAbility may be recast; anything else is never started
            // through begin.
            AbilityCadence.Recast recast = AbilityCadence.next(
                    this,
                    id -> AbilityRegistry.get(id) instanceof ActiveAbility);

            if (recast != null) {
                // Set before begin so the first run sees this target. target() still prefers the
                // mob's own living method_5968 result over it.
                retarget(recast.target());
                begin(recast.ability());
            }

        }

        private int begin(String ability) {
            AbilityConfig.Entry tuned = tuned(ability);
            // A configured duration of zero or less becomes one tick, so the cast runs at least
            // once; a duration of 0 yields 1.
            int duration = Math.max(1, tuned.duration());

            // The cooldown is read from the same tuning as the duration, so both come from the
            // profile when one resolves.
            caster.begin(ability, duration, tuned.cooldown(), mob.method_37908().method_8510(), mob.method_19538());

            return duration;
        }

        private void run(class_3218 level) {
            String ability = caster.current();
            SummonAbility behaviour = AbilityRegistry.get(ability);

            if (behaviour != null) {
                AbilityConfig.Entry tuned = tuned(ability);
                // Recomputed on every tick of the cast, so a change in the owner shows up
                // mid-cast.
                float amount = tuned.damageFrom(owner(), damage);

                // One note, at the start, that a cast is actually running and
                // at the strength it runs with.
                if (caster.elapsed() == 0) {
                    CombatDebug.note(owner(),
                            "summon cast — " + ability + " runs with damage " + amount);
                }

                // Guarded, so events the ability fires are queued and replayed by tick only after
                // this host's turn.
                AbilityHosts.guarded(() -> behaviour.run(level, this, caster.elapsed(), amount, tuned));
            }

            // Null included: a cast that names an ability which is not
            // registered ends here.
            if (behaviour == null || caster.advance()) {
                caster.stop();
            }
        }

        /**
         * The tuning a cast runs with: the resolved profile's, or the caster's
         * reading of the config entry when there is no profile.
         */
        private AbilityConfig.Entry tuned(String ability) {
            SummonProfile.Resolved resolved = AbilityCadence.profileOf(this);

            return resolved == null
                    ? caster.tuned(ability, AbilityConfig.get(ability))
                    : resolved.tuningFor(ability, caster);
        }

        /** The owner's enabled grants that reach this mob. */
        @Override
        public List<AbilityGrant> grants() {
            return AbilityGrants.grantsFor(owner(), mob);
        }

        @Override
        public boolean grantOnly() {
            return grantOnly;
        }

        @Override
        public class_1297 body() {
            return mob;
        }

        /** Pin the mob at {@code point} for a channelled cast, stopped in place. */
        @Override
        public void holdAt(class_243 point) {
            mob.method_5859(point.field_1352, point.field_1351, point.field_1350);
            mob.method_18799(class_243.field_1353);
            mob.method_38785();
        }

        @Override
        public class_1657 owner() {
            // Looked up from the stored id on every call, so the host never holds on to a player
            // object.
            return mob.method_37908().method_18470(ownerId);
        }

        @Override
        public class_1309 target() {
            // The mob's own living method_5968 result wins over the target a recast picked.
            if (mob instanceof class_1308 hunter) {
                class_1309 quarry = hunter.method_5968();

                if (quarry != null && quarry.method_5805()) {
                    return quarry;
                }
            }

            // The picked target is returned only while it passes method_5805; otherwise the answer
            // is null.
            return target != null && target.method_5805() ? target : null;
        }

        @Override
        public void retarget(class_1309 next) {
            target = next;
        }

        @Override
        public float baseDamage() {
            return damage;
        }

        /** There is no order here, so there is no order tuning. */
        @Override
        public AbilityTuning orderTuning() {
            return null;
        }

        @Override
        public AbilityCaster caster() {
            return caster;
        }
    }
}
