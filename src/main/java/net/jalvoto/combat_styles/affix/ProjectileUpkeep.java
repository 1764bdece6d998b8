package net.jalvoto.combat_styles.affix;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;
import net.jalvoto.combat_styles.custom.CustomScopes;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.damage.DamageSpec;
import net.jalvoto.combat_styles.entity.SummonAi;
import net.jalvoto.combat_styles.equipment.UseScope;

/**
 * Watches launched projectiles after their spawn for the effects that must keep acting
 * while they fly or once they land.
 *
 * <p>When a tracked projectile reaches a configured age, or has landed while it is meant
 * to be removed on landing, this class removes it.
 *
 * <p>State lives here as a side map keyed by entity id rather than on the entity.
 * Nothing is tracked unless it has ongoing work: a lifetime, removal on landing, damage
 * of its own, steering in flight, i-frame punching, or a hook box.
 */
public final class ProjectileUpkeep {

	/**
	 * Holds only static state and helpers, so it is never instantiated.
	 */
	private ProjectileUpkeep() {}

	/** One watched projectile and what it still has to do. */
	private record Tracked(
		class_1297 entity,
		int expiresAtAge,
		boolean removeOnLanding,
		DamageSpec spec,
		class_1309 owner,
		ProjectileVelocity velocity,
		boolean ignoresIframes,
		// The player strength at launch, kept so a variant re-launched from this
		// projectile keeps its scaling.
		float triggering,
		// The bolt's own carried damage; -1 marks a bolt carrying nothing.
		float carried,
		// A bolt fired by a summon rather than a player.
		boolean viaSummon,
		// The projectile effect whose hooks ride this projectile, if any.
		Object box
	) {}

	/**
	 * The owner and damage of a shot Spell Engine fired. Its tag is held by a weak
	 * reference, so a shot that is gone does not keep its entry alive.
	 */
	public record SpellShotSpec(class_1309 owner, DamageSpec spec, boolean ignoresIframes) {
		/** True when the spec retypes the damage it deals. */
		public boolean retypes() {
			// A shot without a spec never retypes.
			return spec != null && spec.retypes();
		}
	}

	private record SpellShotTag(WeakReference<Object> tag, SpellShotSpec shot) {}

	/**
	 * Entries are purged only when watchSpellShot runs, so entries whose tag is gone can stay
	 * until the next registration.
	 */
	private static final List<SpellShotTag> SPELL_SHOTS = new ArrayList<>();

	/** The casts in progress, innermost on top. */
	private static final Deque<SpellShotSpec> CASTING = new ArrayDeque<>();

	/**
	 * Calls must pair with endCast; a nested cast sits on top until its own endCast pops it.
	 */
	public static void beginCast(class_1309 owner, DamageSpec spec, boolean ignoresIframes) {
		CASTING.push(new SpellShotSpec(owner, spec, ignoresIframes));
	}

	public static void endCast() {
		// poll rather than pop, so an unpaired endCast on an empty stack does nothing instead of
		// throwing.
		CASTING.poll();
	}

	/**
	 * The cast in progress, but only when the source's attacker is the one casting it.
	 */
	public static SpellShotSpec castingShotFor(class_1282 source) {
		var cast = CASTING.peek();
		if (cast == null || source == null) return null;
		// The attacker is compared by identity, so only the very entity that began the innermost
		// cast matches.
		return source.method_5529() == cast.owner() ? cast : null;
	}

	/** Registers a shot's tag with its owner, after purging tags that are gone. */
	public static void watchSpellShot(Object tag, class_1309 owner,
			DamageSpec spec, boolean ignoresIframes) {
		// The purge runs before the null checks, so even a rejected registration clears tags that
		// are gone.
		SPELL_SHOTS.removeIf(entry -> entry.tag().get() == null);
		if (tag == null || owner == null) return;
		SPELL_SHOTS.add(new SpellShotTag(new WeakReference<>(tag),
				new SpellShotSpec(owner, spec, ignoresIframes)));
	}

	/**
	 * Resolves which watched spell shot fired {@code projectile} through its shot tag.
	 * Null when no watched shot matches.
	 */
	public static SpellShotSpec spellShotFor(class_1297 projectile) {
		// Skips the compat lookup entirely while no shot is watched.
		if (SPELL_SHOTS.isEmpty()) return null;
		Object tag = SpellEngineCompat.shotTagOf(projectile);
		if (tag == null) return null;
		for (SpellShotTag entry : SPELL_SHOTS) {
			// Tags match by identity, not equals; the first matching entry wins.
			if (entry.tag().get() == tag) return entry.shot();
		}
		return null;
	}

	/** A tracked projectile's own damage spec, or null when it carries none. */
	public static DamageSpec specFor(class_1297 projectile) {
		if (projectile == null) return null;
		// Tracked entries are keyed by method_5667 of the entity, so any lookup must use the same
		// key.
		Tracked tracked = TRACKED.get(projectile.method_5667());
		return tracked == null ? null : tracked.spec();
	}

	/** The owner a tracked projectile was launched by, or null when it is not tracked. */
	public static class_1309 ownerFor(class_1297 projectile) {
		if (projectile == null) return null;
		Tracked tracked = TRACKED.get(projectile.method_5667());
		return tracked == null ? null : tracked.owner();
	}

	/**
	 * True when the projectile punches through i-frames, either as a tracked projectile
	 * or as a watched spell shot.
	 */
	public static boolean ignoresIframes(class_1297 projectile) {
		if (projectile == null) return false;
		Tracked tracked = TRACKED.get(projectile.method_5667());
		// A tracked entry decides on its own; the spell shot lookup is only a fallback for
		// untracked projectiles.
		if (tracked != null) return tracked.ignoresIframes();
		SpellShotSpec shot = spellShotFor(projectile);
		return shot != null && shot.ignoresIframes();
	}

	/**
	 * @return the player strength the launching attack triggered with — zero for a bolt
	 *         not tracked.
	 */
	public static float triggeringFor(class_1297 projectile) {
		Tracked tracked = projectile == null ? null : TRACKED.get(projectile.method_5667());
		return tracked == null ? 0 : tracked.triggering();
	}

	/** The bolt's own damage to keep carrying, or -1 to carry nothing. */
	public static float carriedFor(class_1297 projectile) {
		Tracked tracked = projectile == null ? null : TRACKED.get(projectile.method_5667());
		return tracked == null ? NO_CARRIED : tracked.carried();
	}

	/** Sentinel: nothing to carry. */
	public static final float NO_CARRIED = -1;

	/** True when a summon fired this bolt. */
	public static boolean launchedBySummon(class_1297 projectile) {
		Tracked tracked = projectile == null ? null : TRACKED.get(projectile.method_5667());
		return tracked != null && tracked.viaSummon();
	}

	/** The hook box riding this projectile, if any. */
	public static Object boxFor(class_1297 projectile) {
		Tracked tracked = projectile == null ? null : TRACKED.get(projectile.method_5667());
		return tracked == null ? null : tracked.box();
	}

	/**
	 * True for a bolt that deals its own damage, through a damage spec or carried damage.
	 */
	public static boolean dealsOwnDamage(class_1297 projectile) {
		Tracked tracked = projectile == null ? null : TRACKED.get(projectile.method_5667());
		// Carried damage of zero counts as none, the same as the -1 sentinel.
		return tracked != null && (tracked.spec() != null || tracked.carried() > 0);
	}

	/**
	 * Records a launched projectile if anything about it needs watching.
	 *
	 * @param projectile the projectile entity.
	 * @param triggering the player strength the launching attack triggered with, carried
	 *                   forward to variants re-launched from this projectile.
	 */
	public static void track(class_1309 owner, class_1297 projectile,
			AffixEffects.Projectile spec, float triggering, float carried, boolean viaSummon) {
		// spec is read before the projectile null check below, so it must never be null.
		var damageSpec = spec.damageSpec().orElse(null);
		// A neutral damage spec counts as none and is stored as null.
		boolean dealsDamage = damageSpec != null && !damageSpec.isNeutral();
		boolean carries = carried > 0;
		ProjectileVelocity velocity = spec.spawn().velocity();
		boolean steers = velocity.steersInFlight();
		// Custom hooks attached to the projectile effect ride the projectile itself.
		boolean hasHooks = Customs.has(spec);
		if (projectile == null || (!spec.hasLifetime() && !spec.removeOnLanding() && !dealsDamage && !carries
				&& !steers && !spec.ignoreIframes() && !hasHooks)) return;
		UseScope.capture(projectile);
		// Age plus lifetime, e.g. launched at age 5 with 40 ticks, it is removed once its age
		// reaches 45. Without a lifetime the expiry is Integer.MAX_VALUE, which the age check in
		// tick never reaches.
		int until = spec.hasLifetime() ? projectile.field_6012 + spec.lifetimeTicks() : NEVER_EXPIRES;
		TRACKED.put(projectile.method_5667(), new Tracked(projectile, until, spec.removeOnLanding(),
				dealsDamage ? damageSpec : null, owner, steers ? velocity : null,
				spec.ignoreIframes(), triggering, carries ? carried : NO_CARRIED, viaSummon,
				hasHooks ? spec : null));
	}

	/**
	 * Registers a copy of a projectile under the original's rule: the same remaining
	 * lifetime, damage, owner, steering, i-frame punching, scaling, summon ownership and
	 * hook box.
	 */
	public static void trackLike(class_1297 from, class_1297 to) {
		// Scope is inherited even when the original is not tracked.
		UseScope.inherit(from, to);
		Tracked original = from == null || to == null ? null : TRACKED.get(from.method_5667());
		if (original == null) return;
		// Carries the ticks left, not the absolute age: an original at age 30 expiring at 45 gives
		// a copy at age 0 an expiry of 15. An overdue original gives zero left, so the copy is
		// removed on the next tick.
		int expiresAt = original.expiresAtAge() == NEVER_EXPIRES ? NEVER_EXPIRES
			: to.field_6012 + Math.max(0, original.expiresAtAge() - from.field_6012);
		// The copy gets no LANDED entry, so its own landing hook can still fire once.
		TRACKED.put(to.method_5667(), new Tracked(to, expiresAt, original.removeOnLanding(),
			original.spec(), original.owner(), original.velocity(), original.ignoresIframes(),
			original.triggering(), original.carried(), original.viaSummon(), original.box()));
	}

	/**
	 * Insertion order, so tick visits projectiles in the order they were tracked.
	 */
	private static final Map<UUID, Tracked> TRACKED = new LinkedHashMap<>();

	/** Projectiles that have already reported landing, so the event fires once. */
	private static final Set<UUID> LANDED = new HashSet<>();

	/**
	 * How old a projectile must be before slow motion alone counts as landed.
	 */
	private static final int SETTLE_TICKS = 2;
	/** Below this squared speed a projectile is considered at rest. */
	private static final double STOPPED_SPEED = 1.0E-4;

	/** How far around a projectile we look for a creature to curve it towards. */
	private static final double HOMING_RADIUS = 12;

	/** The expiry age of a projectile without a lifetime. */
	private static final int NEVER_EXPIRES = Integer.MAX_VALUE;

	public static void tick() {
		if (TRACKED.isEmpty()) return;
		// Removals are collected and applied after the loop, since removing from TRACKED while
		// iterating its entry set would throw.
		List<UUID> finished = new ArrayList<>();
		for (var entry : TRACKED.entrySet()) {
			Tracked tracked = entry.getValue();
			class_1297 projectile = tracked.entity();
			// A null entity or one reporting method_31481 is dropped without running any hook.
			if (projectile == null || projectile.method_31481()) {
				finished.add(entry.getKey());
				continue;
			}

			// The box's per-tick hook runs from spawn to removal, landed or not; the
			// landing hook fires once.
			if (tracked.box() != null) {
				Customs.ticked(CustomScopes.PROJECTILE, tracked.box(), tracked.owner(), projectile);
				// hasLanded is checked first, so the id enters LANDED only once the projectile has
				// actually landed.
				if (hasLanded(projectile) && LANDED.add(entry.getKey())) {
					Customs.landed(CustomScopes.PROJECTILE, tracked.box(), tracked.owner(), projectile);
				}
			}

			// Steer before the landing check.
			if (tracked.velocity() != null) {
				tracked.velocity().applyTo(projectile, homingTarget(projectile, tracked.owner()));
			}

			// Landing removal is checked before expiry; continue keeps the id from being added to
			// finished twice.
			if (tracked.removeOnLanding() && hasLanded(projectile)) {
				projectile.method_31472();
				finished.add(entry.getKey());
				continue;
			}

			if (projectile.field_6012 >= tracked.expiresAtAge()) {
				projectile.method_31472();
				finished.add(entry.getKey());
			}
		}
		for (UUID id : finished) {
			// Both sets are cleared together so no landed mark outlives its entry.
			LANDED.remove(id);
			TRACKED.remove(id);
		}
	}

	/**
	 * The nearest living creature a tracker would home on, or null with none in range.
	 * Dead entities are never pursued, and the launcher is passed over with everything
	 * it owns.
	 */
	private static class_1297 homingTarget(class_1297 projectile, class_1309 owner) {
		if (projectile == null || projectile.method_37908() == null) return null;
		class_238 area = projectile.method_5829().method_1014(HOMING_RADIUS);
		class_1297 nearest = null;
		double best = Double.MAX_VALUE;
		for (class_1297 candidate : projectile.method_37908().method_8333(
				projectile, area, e -> e instanceof class_1309 living
					&& e.method_5805() && e != owner && homable(owner, living))) {
			// Nearest by method_5858; on a tie the candidate found first is kept.
			double dist = candidate.method_5858(projectile);
			if (dist < best) {
				best = dist;
				nearest = candidate;
			}
		}
		return nearest;
	}

	/** Whether a candidate may be homed on: never the owner or what it owns. */
	private static boolean homable(class_1309 owner, class_1309 candidate) {
		// With no owner, nothing is excluded.
		if (owner == null) return true;
		if (candidate == owner
			|| SummonAi.ownedBy(candidate, owner.method_5667())) return false;
		// Otherwise only what the owner is allowed to hit.
		return AffixTargets.canHit(owner, candidate);
	}

	/** True once a projectile has collided or come to rest. */
	private static boolean hasLanded(class_1297 projectile) {
		// A projectile that is on the ground or collided has landed; one that barely
		// moves counts only after it has had a few ticks to get going.
		if (projectile.method_24828() || projectile.field_5976 || projectile.field_5992) return true;
		// The age must exceed SETTLE_TICKS, so slow motion counts from age 3 on. A squared speed
		// under 1.0E-4 means a speed under 0.01.
		return projectile.field_6012 > SETTLE_TICKS
			&& projectile.method_18798().method_1027() < STOPPED_SPEED;
	}

	/** Forget a projectile, for when it is removed elsewhere. */
	public static void untrack(class_1297 projectile) {
		if (projectile != null) {
			TRACKED.remove(projectile.method_5667());
			// LANDED is cleared too, so the landing hook can fire again if the projectile is
			// tracked anew.
			LANDED.remove(projectile.method_5667());
		}
	}

	public static void clear() {
		TRACKED.clear();
		LANDED.clear();
		// CASTING is not cleared here.
		SPELL_SHOTS.clear();
	}
}
