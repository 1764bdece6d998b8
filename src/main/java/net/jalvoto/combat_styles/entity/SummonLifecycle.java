package net.jalvoto.combat_styles.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1799;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;
import net.jalvoto.combat_styles.equipment.EquipmentActivation;
import net.jalvoto.combat_styles.equipment.SummonEvent;

/** The engine side of summon lifetimes: claiming fresh spawns, firing summon equipment activations and passives on spawn, death, kill and hurt, caching fallen gear, and dismissing summons. */
public final class SummonLifecycle {
	private SummonLifecycle() {}

	/**
	 * Binds a freshly spawned entity to the player behind its summoning creator. The spell engine
	 * and the registered claim hooks both always get a look; if neither claims it, it inherits the
	 * creator's summon damage and spec.
	 *
	 * @see SummonOwner#summoningCreatorOf
	 * @see SpellEngineCompat#reownSpellSummon
	 * @see SummonHooks#claim
	 */
	public static void freshlySpawned(class_1297 entity) {
		// An entity already tagged as a summon returns here, so a second call does nothing more.
		if (entity == null || entity.method_37908().method_8608() || SummonOwner.isSummon(entity)) return;
		// Runs before the creator lookup, so it also applies to entities with no summoning
		// creator.
		SummonStrike.linkCast(entity);
		class_1297 creator = SummonOwner.summoningCreatorOf(entity);
		if (creator == null) return;
		class_1657 owner = SummonOwner.ownerPlayer(creator);
		if (owner == null) return;
		// Stamped before the claim checks, so they see the entity already tagged and bound to the
		// owner.
		SummonOwner.stamp(entity, owner);
		// A single | so both the spell engine and the claim hooks run, even when the first one
		// claims it.
		if (SpellEngineCompat.reownSpellSummon(entity, owner) | SummonHooks.claim(entity, owner)) return;
		// Inheritance needs both ends to carry SummonData. Otherwise the spawn keeps its own
		// config.
		if (creator instanceof SummonData from && entity instanceof SummonData into) {
			into.combat_styles$setSummonDamage(from.combat_styles$summonDamage());
			into.combat_styles$setSummonSpec(from.combat_styles$summonSpec());
			// Re-apply goals now that it carries the inherited config.
			into.combat_styles$applySummonGoals();
		}
	}

	/** Fire a summon's {@code spawn} equipment activations. */
	public static void spawned(class_1657 owner, class_1297 summon) {
		fire(owner, new SummonEvent(SummonEvent.Kind.SPAWN, summon, null));
	}

	/** A summon died: fire its owner's {@code death} activations. Otherwise cache a fallen mob's gear and credit the kill to a summon or hosted pet. */
	public static void died(class_1309 dying, class_1282 source) {
		if (dying == null || dying.method_37908().method_8608()) return;
		if (SummonOwner.isSummon(dying)) {
			class_1657 owner = SummonOwner.ownerPlayer(dying);
			// Null when the source is null or its attacker is not living.
			class_1309 killer = source != null && source.method_5529() instanceof class_1309 attacker ? attacker : null;
			fire(owner, new SummonEvent(SummonEvent.Kind.DEATH, dying, killer));
			// A summon's death ends here: no gear capture and no kill credit.
			return;
		}
		// Capture what a fallen mob carried, then walk the source to see who made the kill.
		if (dying instanceof class_1308) {
			// Keyed by UUID, so a later death of the same entity overwrites it. gearOf serves it
			// only in the same tick.
			FALLEN_GEAR.put(dying.method_5667(), new FallenGear(dying.method_37908().method_8510(), SummonEquipment.snapshotOf(dying)));
		}
		// Summon credit wins. A hosted pet is only checked when no summon made the kill.
		class_1297 killer = summonKillerOf(source);
		if (killer != null) {
			fire(SummonOwner.ownerPlayer(killer), new SummonEvent(SummonEvent.Kind.KILL, killer, dying));
			AbilityHosts.react(killer, PassiveTrigger.KILL, dying);
			return;
		}
		class_1297 pet = hostedPetBehind(source);
		if (pet != null) {
			AbilityHosts.react(pet, PassiveTrigger.KILL, dying);
		}
	}

	/** Something took damage: a summon or host victim reacts with {@code hurt}, and a hosted pet behind the source with {@code hit}. */
	public static void hurt(class_1309 victim, class_1282 source) {
		if (victim == null || victim.method_37908().method_8608()) return;
		class_1309 attacker = source != null && source.method_5529() instanceof class_1309 living ? living : null;
		// Only a summon or a host reacts to being hurt.
		if (SummonOwner.isSummon(victim) || AbilityHosts.hosts(victim)) {
			AbilityHosts.react(victim, PassiveTrigger.HURT, attacker);
		}
		// A hosted pet behind the damage gets a hit on whatever it struck.
		class_1297 pet = hostedPetBehind(source);
		// A pet never gets a hit on itself.
		if (pet != null && pet != victim) AbilityHosts.react(pet, PassiveTrigger.HIT, victim);
	}

	/**
	 * The hosted, non-summon entity (if any) behind a damage source: its direct entity, its
	 * attacker, or the owner of a direct projectile.
	 */
	private static class_1297 hostedPetBehind(class_1282 source) {
		if (source == null) return null;
		class_1297 direct = source.method_5526();
		class_1297 shooter = direct instanceof class_1676 projectile ? projectile.method_24921() : null;
		// Checked in order: direct entity, then attacker, then the projectile's owner. The first
		// hosted non-summon wins.
		for (class_1297 candidate : new class_1297[] { direct, source.method_5529(), shooter }) {
			if (candidate != null && !SummonOwner.isSummon(candidate) && AbilityHosts.hosts(candidate)) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * What a kill is credited to: a summon striking right now wins, then a summon that is the
	 * source's direct entity, then one that is its attacker.
	 */
	private static class_1297 summonKillerOf(class_1282 source) {
		class_1297 striking = SummonStrike.striking();
		// isSummon accepts null, so no summon striking right now simply falls through.
		if (SummonOwner.isSummon(striking)) return striking;
		if (source == null) return null;
		if (SummonOwner.isSummon(source.method_5526())) return source.method_5526();
		return SummonOwner.isSummon(source.method_5529()) ? source.method_5529() : null;
	}

	/**
	 * Short-lived stash of a dying mob's equipment, written when {@link #died} fires and stamped
	 * with the death tick, so {@link #tick} forgets it once that tick has passed.
	 */
	private record FallenGear(long tick, Map<class_1304, class_1799> stacks) {}

	private static final Map<UUID, FallenGear> FALLEN_GEAR = new ConcurrentHashMap<>();

	/** A mob's gear: the capture from its death this tick if there is one, its live {@link SummonEquipment} snapshot otherwise. */
	public static Map<class_1304, class_1799> gearOf(class_1309 victim) {
		FallenGear captured = FALLEN_GEAR.get(victim.method_5667());
		// The tick must match exactly, so a stale capture gives way to the live snapshot even
		// before tick() removes it.
		if (captured != null && captured.tick() == victim.method_37908().method_8510()) {
			return captured.stacks();
		}
		return SummonEquipment.snapshotOf(victim);
	}

	/** Forget fallen gear captured before {@code gameTime}. */
	public static void tick(long gameTime) {
		// Entries from gameTime itself survive: at 100, a capture from 99 is dropped and one from
		// 100 is kept.
		FALLEN_GEAR.values().removeIf(g -> g.tick() < gameTime);
	}

	/** Fire the owner's summon activations for {@code event}, logging rather than propagating any failure. */
	private static void fire(class_1657 owner, SummonEvent event) {
		if (owner == null) return;
		try {
			EquipmentActivation.summoned(owner, event);
		} catch (Throwable t) {
			CombatStyles.LOGGER.error("Failed to fire summon {} event", event.kind(), t);
		}
	}

	// =================================================================================
	//  Retiring a summon
	// =================================================================================

	/** Despawn a summon quietly: through its own dismiss when it is configurable, otherwise discarded. */
	public static void dismiss(class_1297 summon) {
		if (summon == null || summon.method_31481()) return;
		if (summon instanceof ConfigurableSummon configurable) {
			configurable.dismiss();
		} else {
			summon.method_31472();
		}
	}

	/**
	 * Discard every summon whose {@link SummonOwner#ownerOf owner} is {@code owner}, across all
	 * worlds, and return the count. Keyed on the owner UUID, so it works while the owner is offline.
	 * Collects first, then discards to avoid mutating the entity list mid-iteration.
	 */
	public static int clearOwned(MinecraftServer server, UUID owner) {
		if (server == null || owner == null) return 0;
		List<class_1297> owned = new ArrayList<>();
		for (class_3218 world : server.method_3738()) {
			for (class_1297 entity : world.method_27909()) {
				// Only tagged summons count. An untagged pet of the same owner is left alone.
				if (SummonOwner.isSummon(entity) && owner.equals(SummonOwner.ownerOf(entity))) {
					owned.add(entity);
				}
			}
		}
		for (class_1297 entity : owned) entity.method_31472();
		return owned.size();
	}

}
