package net.jalvoto.combat_styles.damage;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1676;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_8110;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.actor.CombatActors;
import net.jalvoto.combat_styles.platform.SpellPowerAccess;

/** Deals damage described by a {@link DamageSpec}, and tracks per-thread hit state. */
public final class DamageDealer {

	/** Skips any damage below this. */
	public static final float MINIMUM_DAMAGE = 0.01F;

	/**
	 * Starts false so isDealing never unboxes null.
	 */
	private static final ThreadLocal<Boolean> DEALING = ThreadLocal.withInitial(() -> Boolean.FALSE);

	/**
	 * Single-use override of the dealt amount; see lastDealtDamage.
	 */
	private static final ThreadLocal<Float> DEALT_DAMAGE = new ThreadLocal<>();

	/** The swing's recorded base damage, consumed by {@link #baseDamage}. */
	private static final ThreadLocal<Float> BASE_DAMAGE = new ThreadLocal<>();

	/** Whether the last hit connected. */
	private static final ThreadLocal<Boolean> CONNECTED = new ThreadLocal<>();

	private DamageDealer() {
	}

	/** True while a styled attack's own hit dealer is running. */
	public static boolean isDealing() {
		return DEALING.get();
	}

	/** Opens the dealing window; {@link #endDealing()} must run in a finally. */
	public static void beginDealing() {
		// Not counted: a nested begin and end pair closes the window for the outer one too.
		DEALING.set(Boolean.TRUE);
	}

	public static void endDealing() {
		DEALING.set(Boolean.FALSE);
	}

	/** Records the swing's base damage for {@link #baseDamage}. */
	public static void recordBaseDamage(float amount) {
		BASE_DAMAGE.set(amount);
	}

	/** The recorded base, falling back when nothing recorded one; consumes the value. */
	public static float baseDamage(float fallback) {
		Float recorded = BASE_DAMAGE.get();
		// Cleared on read so one swing's base never carries into the next. Zero or less counts as
		// unset.
		BASE_DAMAGE.remove();
		return recorded != null && recorded > 0 ? recorded : fallback;
	}

	/** Records the amount the styled dealer actually dealt, for {@link #lastDealtDamage}. */
	public static void recordDealtDamage(float amount) {
		DEALT_DAMAGE.set(amount);
	}

	/**
	 * Consumes an override recorded by {@link #recordDealtDamage} on this thread,
	 * falling back to {@code fallback} when none was set. The override is single-use:
	 * cleared after first read so it never leaks into later, unrelated hits.
	 */
	public static float lastDealtDamage(float fallback) {
		Float recorded = DEALT_DAMAGE.get();
		// Single-use: clear on any read, then honor only a positive amount.
		DEALT_DAMAGE.remove();
		return (recorded != null && recorded > 0) ? recorded : fallback;
	}

	/** Records whether the last hit connected. */
	public static void recordConnected(boolean connected) {
		CONNECTED.set(connected);
	}

	/** The last hit's connect result, cleared after first read so it can't leak between hits. */
	public static boolean consumeConnected() {
		Boolean recorded = CONNECTED.get();
		CONNECTED.remove();
		// Nothing recorded reads as not connected.
		return Boolean.TRUE.equals(recorded);
	}

	/**
	 * Deals {@code amount} to {@code target} split across {@code spec}'s shares,
	 * each via a damage source for its damage type, bypassing invulnerability frames.
	 * Portions below {@link #MINIMUM_DAMAGE} are skipped.
	 *
	 * @param fallback          the source used without a caster, for a spec without
	 *                          shares when no typed source resolves, and for shares
	 *                          whose typed source is missing
	 */
	public static void dealSpec(class_1309 caster, class_1309 target, DamageSpec spec, float amount, class_1282 fallback) {
		// The minimum is checked on the whole amount here, then again on each share.
		if (target == null || amount < MINIMUM_DAMAGE) {
			return;
		}
		if (caster == null) {
			// Without a caster only the fallback source can deal the hit.
			if (fallback != null) {
				DamageHurt.bypassingIFrames(target, fallback, amount);
			}
			return;
		}

		// Each portion is amount times its normalised share.
		List<DamageSpec.Share> shares = spec == null ? List.of() : spec.normalisedShares();
		if (shares.isEmpty()) {
			// No spec uses the fallback. A spec without shares uses its own type or school, else
			// the fallback. A null source deals nothing.
			class_1282 source = spec == null ? fallback : specSourceFor(caster, spec, fallback).orElse(fallback);
			if (source != null) {
				DamageHurt.bypassingIFrames(target, source, amount);
			}
			return;
		}

		for (DamageSpec.Share share : shares) {
			// Example: 10 with shares 0.7 and 0.3 deals 7 and 3. At 0.02 the 0.3 share is 0.006
			// and is skipped.
			float portion = amount * share.share();
			if (portion < MINIMUM_DAMAGE) {
				continue;
			}
			class_1282 source = typedSource(caster, share.damageType(), fallback);
			DamageHurt.bypassingIFrames(target, source != null ? source : fallback, portion);
		}
	}

	/** Damage source for {@code spec}: its explicit damage type, else its school's damage type. */
	public static Optional<class_1282> specSourceFor(class_1309 caster, DamageSpec spec) {
		return specSourceFor(caster, spec, null);
	}

	/** As {@link #specSourceFor(class_1309, DamageSpec)}, keeping the fallback's projectile
	 * as the direct entity. */
	public static Optional<class_1282> specSourceFor(class_1309 caster, DamageSpec spec, class_1282 fallback) {
		// An explicit damage type wins over the school. With neither, the result is empty.
		class_2960 typeId = spec.damageType()
				.map(class_2960::method_12829)
				.orElseGet(() -> spec.school().map(SpellPowerAccess::damageTypeOf).orElse(null));
		return Optional.ofNullable(typeId == null ? null : typedSource(caster, typeId, fallback));
	}

	/**
	 * Builds a damage source for an optional {@code damage_type} id, or the
	 * caster's melee source when none is declared.
	 */
	public static class_1282 typedSource(class_1309 caster, String declared) {
		return typedSource(caster, declared, null);
	}

	/** As {@link #typedSource(class_1309, String)} but falling back to
	 * {@code fallback} instead of the melee source when it is set. */
	public static class_1282 typedSource(class_1309 caster, String declared, class_1282 fallback) {
		return typedSource(caster,
				declared == null || declared.isEmpty() ? null : class_2960.method_12829(declared), fallback);
	}

	/** As {@link #typedSource(class_1309, String)}, for an already-parsed id. An id
	 * that names no registered damage type logs a warning and falls back. */
	public static class_1282 typedSource(class_1309 caster, class_2960 typeId) {
		return typedSource(caster, typeId, null);
	}

	public static class_1282 typedSource(class_1309 caster, class_2960 typeId, class_1282 fallback) {
		if (typeId == null) {
			// No type: the fallback if given, else the caster's melee source.
			return fallback != null ? fallback : CombatActors.meleeSource(caster);
		}
		class_5321<class_8110> key = class_5321.method_29179(class_7924.field_42534, typeId);
		// Looked up in the registry of the caster's world.
		class_6880.class_6883<class_8110> holder = caster.method_37908().method_30349()
				.method_30530(class_7924.field_42534).method_40264(key).orElse(null);
		if (holder == null) {
			// Logs on every call with this id, not once.
			CombatStyles.LOGGER.warn("Affix damage type {} does not exist", typeId);
			return fallback != null ? fallback : CombatActors.meleeSource(caster);
		}
		// Keep the fallback's projectile as the direct entity; otherwise the caster.
		class_1297 direct = fallback != null && fallback.method_5526() instanceof class_1676 projectile
				? projectile : caster;
		// The caster is the causing entity of every source built here.
		return new class_1282(holder, direct, caster);
	}
}
