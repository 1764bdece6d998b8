package net.jalvoto.combat_styles.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.equipment.AbilityGrant;
import net.jalvoto.combat_styles.equipment.AbilityUse;
import net.jalvoto.combat_styles.equipment.SummonProfile;
import net.jalvoto.combat_styles.equipment.SummonProfiles;

/**
 * Next-cast planning shared by ability-holding summons: read the recast
 * interval, pick a runnable ability from the profile and granted pools,
 * resolve the aim, and book the picked entry on the caster.
 *
 * <p>Everything about "who is casting" is read through {@link AbilityHost};
 * whether an ability can actually run is the caller's answer through the
 * {@code runnable} predicate.
 */
public final class AbilityCadence {

    /** Label the summon-cast debug lines are reported under. */
    public static final String SUMMON_CAST = "summon cast";

    /**
     * The plan: {@code ability} plus the {@code target} its aim resolved,
     * or null when the aim needs none.
     */
    public record Recast(String ability, class_1309 target) {
    }

    private AbilityCadence() {
    }

    /**
     * The registry id of the entity's type as a string, or {@code ""} for a
     * null entity or an unregistered type.
     */
    public static String entityIdOf(class_1297 body) {
        if (body == null) return "";
        class_2960 type = class_7923.field_41177.method_10221(body.method_5864());
        // An empty string rather than null, so callers can concatenate and compare it without null
        // checks.
        return type == null ? "" : type.toString();
    }

    /**
     * The profile a host wears — its caster's selected key resolved for its
     * owner and body type — or null for a grant-only host.
     */
    public static SummonProfile.Resolved profileOf(AbilityHost host) {
        // A grant-only host ignores any profile key its caster carries.
        if (host.grantOnly()) return null;
        AbilityCaster caster = host.caster();
        return SummonProfiles.resolvedFor(
                host.owner(), caster == null ? null : caster.profileKey(), entityIdOf(host.body()));
    }

    /**
     * Plans and books the host's next cast, or null when nothing may run now.
     * Equivalent to {@link #next(AbilityHost, Predicate)} with every ability
     * runnable.
     */
    public static Recast next(AbilityHost host) {
        return next(host, ability -> true);
    }

    /**
     * Plans and books the host's next cast, or null when nothing may run now
     * — no caster, no owner, caster busy, no pool, the recast not yet due,
     * no candidate ready, or no target for a foe-aimed cast. A candidate must
     * be registered, pass {@code runnable}, be usable by the body's type and
     * be off its cooldown.
     *
     * <p>Once the recast is due it is rescheduled before picking, so a failed
     * pick still waits a full interval. Only the winner is booked onto the
     * caster.
     */
    public static Recast next(AbilityHost host, Predicate<String> runnable) {
        AbilityCaster caster = host.caster();
        class_1657 owner = host.owner();
        // A busy caster leaves the recast timer untouched, so a due cast simply waits until the
        // current one ends.
        if (caster == null || owner == null || caster.acting()) return null;

        SummonProfile.Resolved resolved = profileOf(host);
        List<AbilityGrant> grants = host.grants();
        // neither a profile nor any grant to cast from
        if (resolved == null && grants.isEmpty()) return null;
        // A result of 0 makes recastDue disarm the timer, so a host with no positive interval
        // anywhere never casts.
        int recast = recastOf(resolved, grants);
        long now = host.body().method_37908().method_8510();
        // The first call only arms the timer. For example, interval 40 at tick 100 becomes due
        // from tick 140.
        if (!caster.recastDue(now, recast)) return null;
        // Rescheduling before the pick means a failed pick at tick 140 still waits until tick 180.
        caster.scheduleRecast(now, recast);

        String entity = entityIdOf(host.body());
        // the pool spans the profile's abilities and every grant's actives
        List<AbilityUse> entries = new ArrayList<>(resolved == null ? List.of() : resolved.abilityUses());
        for (AbilityGrant g : grants) entries.addAll(g.actives());
        List<String> casts = entries.stream().map(AbilityUse::ability).toList();
        // The registry check runs first, so unregistered ids never reach the caller's runnable
        // predicate.
        int index = pickOf(resolved, grants).pickIndex(casts, caster.slot(), caster.nextStep(),
                host.body().method_37908().method_8409(), ability -> AbilityRegistry.has(ability)
                        && runnable.test(ability) && AbilityRegistry.usableBy(ability, entity)
                        && caster.ready(ability, now));
        if (index == AbilityPick.NONE_PICKED) {
            CombatDebug.skipped(owner, SUMMON_CAST, entity + " has no ready ability in " + casts);
            return null;
        }
        AbilityUse chosen = entries.get(index);
        String ability = chosen.ability();

        SummonAim aim = aimOf(resolved, grants);
        // A null lock is acceptable only when the aim does not target foes.
        class_1309 lock = aim.resolve(owner, host.body(), host.target());
        // a foe-aimed cast with nothing to aim at ends the attempt
        if (lock == null && aim.targetsFoes()) {
            CombatDebug.skipped(owner, SUMMON_CAST, entity + " " + ability + " found no target for aim " + aim.method_15434());
            return null;
        }
        CombatDebug.fired(owner, SUMMON_CAST, entity + " " + ability + " at "
                + (lock == null ? "nothing" : entityIdOf(lock)));
        // bind the picked entry's tuning to the ability and its swapped id;
        // without a profile there is no swap, so the ability itself stands in
        caster.useEntry(chosen.tuning(), ability, resolved == null ? ability : resolved.swap(ability));
        // target is null when the aim needed none.
        return new Recast(ability, lock);
    }

    /**
     * The recast interval in force: the profile's when positive, else the
     * first grant's positive one, else the profile's value (0 without a
     * profile).
     */
    private static int recastOf(SummonProfile.Resolved resolved, List<AbilityGrant> grants) {
        // Example: profile 0 with grants [0, 60, 30] gives 60. With no profile and no positive
        // grant, the result is 0.
        int own = resolved == null ? 0 : resolved.recastTicks();
        if (own > 0) return own;
        for (AbilityGrant g : grants) {
            int t = g.cadence().recastTicks().orElse(0);
            if (t > 0) return t;
        }
        return own;
    }

    /** The pick in force: profile → first grant overriding → in_order. */
    private static AbilityPick pickOf(SummonProfile.Resolved resolved, List<AbilityGrant> grants) {
        // Unlike the recast interval, a present profile always decides the pick, even when grants
        // override it.
        if (resolved != null) return resolved.abilityPick();
        for (AbilityGrant g : grants) {
            if (g.cadence().abilityPick().isPresent()) return g.cadence().abilityPick().get();
        }
        return AbilityPick.IN_ORDER;
    }

    /** The aim in force: profile → first grant overriding → hit_target. */
    private static SummonAim aimOf(SummonProfile.Resolved resolved, List<AbilityGrant> grants) {
        // As with the pick, a present profile always decides the aim.
        if (resolved != null) return resolved.aim();
        for (AbilityGrant g : grants) {
            if (g.cadence().aim().isPresent()) return g.cadence().aim().get();
        }
        return SummonAim.HIT_TARGET;
    }
}
