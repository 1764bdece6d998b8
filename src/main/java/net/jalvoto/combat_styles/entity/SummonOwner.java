package net.jalvoto.combat_styles.entity;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1321;
import net.minecraft.class_1324;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_4760;
import net.minecraft.class_5134;
import net.minecraft.class_5418;
import net.minecraft.class_6025;
import net.minecraft.class_8046;

/**
 * Owner relationship logic for summoned entities: the summon tag stamp, reinforcement
 * suppression, the creator resolver, "is this entity a summon", owner resolution, the
 * owner-player query, and the friendly-fire check.
 */
public final class SummonOwner {
	private SummonOwner() {}

	// =================================================================================
	//  Engine-stamped summons
	// =================================================================================

	/** Command tag stamped on engine summons so they can be told apart from other entities. */
	public static final String SUMMON_TAG = "combat_styles_summon";

	/** Base value that switches off reinforcement spawns. */
	private static final double NO_REINFORCEMENTS = 0.0;


	/**
	 * Whether {@code entity} carries the engine summon tag. For "owned by this player", use
	 * {@link #ownedBy}, which reads the owner rather than the tag.
	 */
	public static boolean isSummon(class_1297 entity) {
		// Null is never a summon, so callers can pass a source entity that may be absent.
		return entity != null && entity.method_5752().contains(SUMMON_TAG);
	}

	/**
	 * Tag {@code summon} as an engine summon, bind it to {@code owner}, and settle it when it is a
	 * mob. Safe to call redundantly.
	 */
	public static void stamp(class_1297 summon, class_1657 owner) {
		if (summon == null || owner == null) return;
		summon.method_5780(SUMMON_TAG);
		// Bind the owner unless one is already bound; a tameable also takes the owner directly.
		if (summon instanceof SummonData data && data.combat_styles$summonOwner() == null) {
			data.combat_styles$setSummonOwner(owner);
		}
		if (summon instanceof class_1321 tameable) {
			tameable.method_6170(owner);
		}
		// Only mobs are settled. Other entities just get the tag and owner.
		if (summon instanceof class_1308 mob) settle(mob);
	}

	/** Settle a freshly stamped summon mob and switch off its reinforcement spawns. */
	private static void settle(class_1308 mob) {
		mob.method_5971();
		SummonBrains.holdDigging(mob);
		mob.method_5952(false);
		class_1324 reinforcements = mob.method_5996(class_5134.field_23727);
		// Null when the mob lacks this attribute, and then there is nothing to switch off.
		if (reinforcements != null) reinforcements.method_6192(NO_REINFORCEMENTS);
		if (mob instanceof class_1642 zombie) zombie.method_7201(false);
		if (mob instanceof class_5418 piglin) piglin.method_30240(true);
		if (mob instanceof class_4760 hoglin) hoglin.method_26948(true);
	}

	/**
	 * The summon that created the mob {@code copy}, found through its tracked owner or, failing
	 * that, its owner UUID; or {@code null} when that creator is not a summon.
	 */
	public static class_1297 summoningCreatorOf(class_1297 copy) {
		// Only mobs can have a summoning creator.
		if (!(copy instanceof class_1308)) return null;
		class_1297 creator = null;
		if (copy instanceof class_8046 traceable) {
			creator = traceable.method_24921();
		}
		if (creator == null && copy instanceof class_6025 ownable
				&& ownable.method_6139() != null
				&& copy.method_37908() instanceof class_3218 server) {
			// Fall back to the owner UUID, resolved in this world.
			creator = server.method_14190(ownable.method_6139());
		}
		// An entity naming itself is not its own creator.
		if (creator == null || creator == copy) return null;
		// Only engine summons and configurable summons count as creators.
		if (!isSummon(creator) && !(creator instanceof ConfigurableSummon)) return null;
		return creator;
	}

	// =================================================================================
	//  Responsibility
	//
	//  The one definition of "owned by" that ownership reads and the friendly-fire check go
	//  through, so they can never disagree about whose a mob is.
	// =================================================================================

	/** The UUID of {@code entity}'s owner: its configurable-summon owner, its bound summon owner, or its tameable owner; or {@code null}. */
	public static UUID ownerOf(class_1297 entity) {
		if (entity == null) return null;
		// Configurable owner first, then the SummonData owner, then the tameable owner. A null at
		// one level falls through to the next.
		if (entity instanceof ConfigurableSummon configurable) {
			UUID owned = configurable.summonOwner();
			if (owned != null) return owned;
		}
		if (entity instanceof SummonData data) {
			UUID bound = data.combat_styles$summonOwner();
			if (bound != null) return bound;
		}
		return entity instanceof class_6025 ownable ? ownable.method_6139() : null;
	}

	/** The {@link #ownerOf owner}, resolved to a player in the entity's world; or {@code null}. */
	public static class_1657 ownerPlayer(class_1297 entity) {
		class_1937 level = entity == null ? null : entity.method_37908();
		UUID id = ownerOf(entity);
		// Null when the owner is not a player in this same world.
		return level == null || id == null ? null : level.method_18470(id);
	}

	/** Whether {@code player} is {@code entity}'s {@link #ownerOf owner}. */
	public static boolean ownedBy(class_1297 entity, class_1657 player) {
		// False for a null or ownerless entity, since equals(null) is false.
		return player != null && player.method_5667().equals(ownerOf(entity));
	}

	/**
	 * The owner bound to {@code entity} as a configurable or data-bound summon, without
	 * {@link #ownerOf}'s tameable fallback.
	 */
	public static UUID boundOwner(class_1297 entity) {
		if (entity instanceof ConfigurableSummon configurable && configurable.summonOwner() != null) {
			return configurable.summonOwner();
		}
		return entity instanceof SummonData data ? data.combat_styles$summonOwner() : null;
	}

	/** Whether either entity is bound to the other as its owner. */
	public static boolean ownerPair(class_1297 a, class_1297 b) {
		if (a == null || b == null) return false;
		UUID ownerA = boundOwner(a);
		// Tameable owners are not considered, only configurable or data-bound ones.
		if (ownerA != null && ownerA.equals(b.method_5667())) return true;
		UUID ownerB = boundOwner(b);
		return ownerB != null && ownerB.equals(a.method_5667());
	}

	/** How many tracked-owner hops a responsibility read walks at most. */
	private static final int MAX_OWNER_DEPTH = 4;

	/**
	 * The summon answerable for {@code source}: a summon reached directly, or through fewer than
	 * {@link #MAX_OWNER_DEPTH} tracked-owner hops; or {@code null}.
	 */
	public static class_1297 responsibleSummon(class_1297 source) {
		class_1297 current = source;
		// With a depth of 4, the source and up to three owners up the chain are checked. A summon
		// four hops away is not found.
		for (int hops = 0; current != null && hops < MAX_OWNER_DEPTH; hops++) {
			if (isSummon(current) || current instanceof ConfigurableSummon) {
				return current;
			}
			if (!(current instanceof class_8046 traceable)) return null;
			class_1297 next = traceable.method_24921();
			// A self-owner ends the walk at once. Longer cycles are cut off by the hop limit.
			if (next == current) return null;
			current = next;
		}
		return null;
	}

	/**
	 * Whether damage attributed to {@code source} must spare {@code victim}: the victim is the
	 * responsible summon's owner, or is owned by the same player.
	 */
	public static boolean friendly(class_1297 source, class_1297 victim) {
		if (victim == null) return false;
		class_1297 summon = responsibleSummon(source);
		UUID owner = summon == null ? null : ownerOf(summon);
		// No owner, or the summon hitting itself: not friendly.
		if (owner == null || summon == victim) return false;
		// Spared when the victim is the owner itself or shares that owner.
		return owner.equals(victim.method_5667()) || owner.equals(ownerOf(victim));
	}

}
