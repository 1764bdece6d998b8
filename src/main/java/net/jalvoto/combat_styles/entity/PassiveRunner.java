package net.jalvoto.combat_styles.entity;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.jalvoto.combat_styles.config.AbilityConfig;
import net.jalvoto.combat_styles.equipment.AbilityGrant;
import net.jalvoto.combat_styles.equipment.AbilityTuning;
import net.jalvoto.combat_styles.equipment.SummonPassive;
import net.jalvoto.combat_styles.equipment.SummonProfile;

/**
 * Runs a host's passives: abilities fired by a trigger (hit/hurt/kill) that run beside whatever the host is doing.
 * Each run has its own <b>{@link AbilityCaster}</b> timeline.
 */
final class PassiveRunner {

    /** <b>Rendered:</b> the ready tick of a passive that has never fired. */
    private static final long READY = 0L;
    /** <b>Rendered:</b> the shortest run, in ticks. */
    private static final int MIN_DURATION = 1;
    /** <b>Rendered:</b> the slot used when the host has no caster. */
    private static final int NO_SLOT = 0;

    /**
     * The base for substrate
     */
    private final AbilityHost base;
    /**
     * The runs in flight
     */
    private final List<Run> runs = new ArrayList<>();
    /**
     * <b>Per list index</b>, the tick each passive is next ready
     */
    private final Map<Integer, Long> readyAt = new HashMap<>();
    /**
     * Per ability cool-downs <b>(shared by every passive that runs the same ability)</b>
     */
    private final AbilityCaster cooldowns = new AbilityCaster();

    /**
     * Constructs a runner over the ability's host
     *
     * @param base the host (summon or minion) whose passives these are
     */
    PassiveRunner(AbilityHost base) {
        this.base = base;
    }

    /**
     * whether there is a passive running
     *
     * @return true if nothing is playing
     */
    boolean idle() {
        return runs.isEmpty();
    }

    /**
     * does the attendant wield any passive
     *
     * @return true if there is at least one passive
     */
    boolean hasPassives() {
        return !passivesOf().isEmpty();
    }

    /**
     * Starts every passive that answers the trigger, is usable by the host, is off cooldown and passes its odds
     *
     * @param on    the trigger just raised
     * @param other the victim (may be null)
     */
    void react(PassiveTrigger on, class_1309 other) {
        class_1297 body = base.body();
        // Without a body or an owner nothing starts and no cool-down is armed.
        if (body == null || base.owner() == null) return;
        List<SummonPassive> passives = passivesOf();
        long now = body.method_37908().method_8510();
        String entityId = AbilityCadence.entityIdOf(body);
        // The index i is the readyAt key, so the per-index cool-downs follow list position:
        // profile passives first, then grants in order.
        for (int i = 0; i < passives.size(); i++) {
            SummonPassive passive = passives.get(i);
            float odds = passive.odds();
            if (passive.trigger() != on) continue;
            if (!AbilityRegistry.passive(passive.ability())) continue;
            if (!AbilityRegistry.usableBy(passive.ability(), entityId)) continue;
            // A passive with no entry is ready at once, because READY is tick 0.
            if (now < readyAt.getOrDefault(i, READY)) continue;
            // This cool-down is kept per ability, so it also blocks other passives that run the
            // same ability.
            if (!cooldowns.ready(passive.ability(), now)) continue;
            // The roll happens only when odds is below 1. With odds 0.25, a draw of 0.25 or more
            // skips the passive.
            if (odds < PassiveAbility.ALWAYS && body.method_37908().method_8409().method_43057() >= odds) continue;
            // start arms the shared ability cool-down before the loop moves on. So when the tuned
            // cool-down is positive, a later passive with the same ability stays blocked for this
            // trigger.
            start(i, passive, on, other, now);
        }
    }

    /**
     * Advances the active runs for a single tic
     *
     * @param level the server world
     */
    void tick(class_3218 level) {
        if (runs.isEmpty()) return;
        // The loop walks a copy because finished runs are removed from runs while it iterates.
        for (Run run : List.copyOf(runs)) {
            if (run.step(level)) runs.remove(run);
        }
    }

    /**
     * Stop all passive runs & their effect, and empties the list
     */
    void stop() {
        // Each caster is stopped before the list is cleared, so no run's effect is left going.
        for (Run run : runs) run.caster.stop();
        runs.clear();
    }

    /**
     * Collects the attendant's trigger-bound passives
     *
     * @return the passives the host wields right now
     */
    private List<SummonPassive> passivesOf() {
        SummonProfile.Resolved resolved = AbilityCadence.profileOf(base);
        // The profile's list is copied into a new list before the grants' passives are appended to
        // it. The resulting order fixes the indices used by readyAt.
        List<SummonPassive> passives = new ArrayList<>(resolved == null ? List.of() : resolved.passives());
        for (AbilityGrant grant : base.grants()) passives.addAll(grant.passives());
        return passives;
    }

    /**
     * Starts a passive: arms its per-index cool-down, binds a run to the host's profile and slot, resolves its
     * tuning, and arms the per-ability cool-down. A run lasts at least one tick.
     *
     * @param index   the passive's list index
     * @param passive the passive to start
     * @param on      the trigger that fired it
     * @param other   the victim (may be null)
     * @param now     the game tick
     */
    private void start(int index, SummonPassive passive, PassiveTrigger on, class_1309 other, long now) {
        // A cool-down of zero or less leaves the old entry, which has already passed, since start
        // only runs once now has reached it.
        if (passive.cooldown() > 0) readyAt.put(index, now + passive.cooldown());
        Run run = new Run(other, on, passive.options().orElse(null));
        AbilityCaster bound = base.caster();
        // A host with no caster binds a null profile key and slot 0.
        run.caster.bind(bound == null ? null : bound.profileKey(), bound == null ? NO_SLOT : bound.slot());
        // This must come before run.tuned, which resolves its tuning through this caster.
        run.caster.useEntry(passive.tuning(), passive.ability());
        AbilityConfig.Entry tuned = run.tuned(passive.ability());
        // A tuned duration of 0 or less still runs for one tick.
        int duration = Math.max(MIN_DURATION, tuned.duration());
        // react has already checked that body is not null, so this call reads a present body.
        run.caster.begin(passive.ability(), duration, tuned.cooldown(), now, base.body().method_19538());
        // The shared cool-down counts from the end of the run: at tick 100, with duration 20 and
        // cool-down 40, the ability is ready again at 160. The per-index cool-down counts from the
        // start instead.
        if (tuned.cooldown() > 0) cooldowns.holdUntil(passive.ability(), now + duration + tuned.cooldown());
        runs.add(run);
    }

    /**
     * One running passive, with its per run living state
     */
    private final class Run implements AbilityHost {

        /**
         * Own timeline, so a passive can overlap the host's own abilities
         */
        private final AbilityCaster caster = new AbilityCaster();
        /**
         * What fired this run, so a passive may lock on by it
         */
        private final PassiveTrigger trigger;
        /**
         * Inline options merged over the tuning, or null
         */
        private final JsonObject options;
        /**
         * The victim or aggressor this run locks on to.
         */
        private class_1309 target;

        /**
         * Constructs the data for a passive run
         *
         * @param target  the victim or aggressor, whichever the passive locks on to
         * @param trigger the event just raised
         * @param options any inline tuning, or <b>null</b> to run on its entry alone
         */
        private Run(class_1309 target, PassiveTrigger trigger, JsonObject options) {
            this.target = target;
            this.trigger = trigger;
            this.options = options;
        }

        /**
         * Executes a tic of the runner if conditions allow, then advances the caster
         *
         * @param level the server world
         * @return whether the runner is done and the run is discardable
         */
        private boolean step(class_3218 level) {
            String ability = caster.current();
            SummonAbility behaviour = AbilityRegistry.get(ability);
            class_1657 owner = owner();
            if (behaviour != null && owner != null) {
                AbilityConfig.Entry tuned = tuned(ability);
                // Damage is worked out again each tick from the owner and the host's base damage,
                // so changes during a run take effect at once.
                float amount = tuned.damageFrom(owner, baseDamage());
                AbilityHosts.guarded(() -> behaviour.run(level, this, caster.elapsed(), amount, tuned));
            }
            // An unregistered ability or a missing owner ends the run without advancing; otherwise
            // caster.advance decides.
            boolean done = behaviour == null || owner == null || caster.advance();
            if (done) caster.stop();
            return done;
        }

        /**
         * Resolves the tuning
         *
         * @param ability the ability being run
         * @return entry with the inline options merged over it
         */
        private AbilityConfig.Entry tuned(String ability) {
            SummonProfile.Resolved resolved = AbilityCadence.profileOf(PassiveRunner.this.base);
            // A host with no resolved profile tunes from the global config through this caster;
            // otherwise the profile supplies the tuning.
            AbilityConfig.Entry entry = resolved == null ? caster.tuned(ability, AbilityConfig.get(ability)) :
                    resolved.tuningFor(ability, caster);
            if (options == null) return entry;
            // The options are merged onto entry.copy() rather than onto entry itself.
            AbilityConfig.Entry merged = entry.copy();
            merged.mergeOptions(options);
            return merged;
        }

        /**
         * The host's body
         * @return the body (<b>Entity</b>)
         */
        @Override
        public class_1297 body() {
            return PassiveRunner.this.base.body();
        }

        /**
         * The attendant's owner.
         * @return player
         */
        @Override
        public class_1657 owner() {
            return PassiveRunner.this.base.owner();
        }

        /**
         * The run's target, or the host's target once it has died (a KILL run keeps its dead target).
         * @return living entity
         */
        @Override
        public class_1309 target() {
            // Only a KILL run keeps a dead target, so raise dead still sees its victim. Other runs
            // fall back to the host's current target.
            boolean usable = target != null && (target.method_5805() || trigger == PassiveTrigger.KILL);
            return usable ? target : PassiveRunner.this.base.target();
        }

        @Override
        public void retarget(class_1309 next) {
            // This replaces the run's own target only; the host's target is left alone.
            this.target = next;
        }

        /**
         * The host's base damage
         * @return amount
         */
        @Override
        public float baseDamage() {
            return PassiveRunner.this.base.baseDamage();
        }

        /**
         * A passive takes no order tuning
         * @return null
         */
        @Override
        public AbilityTuning orderTuning() {
            return null;
        }

        /**
         * run's own timeline.
         * @return caster
         */
        @Override
        public AbilityCaster caster() {
            return caster;
        }

        /**
         * The wielders origin.
         * @return position
         */
        @Override
        public class_243 origin() {
            return PassiveRunner.this.base.origin();
        }

        /**
         * Wielders hold position.
         * @param point the point to hold at
         */
        @Override
        public void holdAt(class_243 point) {
            PassiveRunner.this.base.holdAt(point);
        }

        /**
         * draws a beam from the wielder
         * @param end the beams end point
         */
        @Override
        public void showBeam(class_243 end) {
            PassiveRunner.this.base.showBeam(end);
        }

        /**
         * Whether the wielder draws its own beam
         * @return the wielder's answer
         */
        @Override
        public boolean drawsOwnBeam() {
            return PassiveRunner.this.base.drawsOwnBeam();
        }

        /**
         * The wielders grants are run too
         * @return grants
         */
        @Override
        public List<AbilityGrant> grants() {
            return PassiveRunner.this.base.grants();
        }

        /**
         * Whether the wielder runs its grants only
         * @return the wielder's answer
         */
        @Override
        public boolean grantOnly() {
            return PassiveRunner.this.base.grantOnly();
        }
    }
}
