package net.jalvoto.combat_styles.equipment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_6025;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.affix.AffixImpacts;
import net.jalvoto.combat_styles.affix.CombatEffectDealer;
import net.jalvoto.combat_styles.affix.EquipmentAffix;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.custom.CustomScopes;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.network.NetworkManager;

/**
 * Fires <code>{@link EquipmentTrigger}.activation</code> effects from the
 * context that described what happened — the shot, the block, the use, the
 * cast, the summon, the projectile hit.
 */
public final class EquipmentActivation {

	/** How far up the owner chain to look for a player. */
	private static final int OWNER_DEPTH = 4;

	/**
	 * Labels of the reactions currently being dispatched.
	 *
	 * <p>Guards against an effect recursing into a dispatch of the same kind.
	 */
	private static final Set<String> FIRING = new HashSet<>();

	/**
	 * The projectile a {@link #shot} concerns, for reactions that inspect it,
	 * for the dispatch's duration only.
	 */
	private static final ThreadLocal<class_1297> CURRENT_SHOT = new ThreadLocal<>();

	/** The use a {@link #used} concerns, for effects that operate on it. */
	private static final ThreadLocal<UseEvent> CURRENT_USE = new ThreadLocal<>();

	private EquipmentActivation() {
	}

	/**
	 * A projectile left a player.
	 *
	 * @param shooter   the player
	 * @param shot      the projectile
	 * @param viaSummon whether the shot came through a summon
	 */
	public static void shot(class_1309 shooter, class_1297 shot, boolean viaSummon) {
		// Projectile copies this mod creates itself are not shots.
		if (shot == null || ProjectileCopies.isCopy(shot)) return;
		// A null shooter falls back to class_1799.field_8037 instead of reading a held stack.
		class_1799 weapon = shooter == null ? class_1799.field_8037 : shooter.method_6047();
		ShotEvent shotEvent = new ShotEvent(shot, weapon, viaSummon);
		// Set for this dispatch only, and removed in finally even when a reaction throws. Outside
		// a shot, currentShot() returns null.
		CURRENT_SHOT.set(shot);
		try {
			react(shooter, EquipmentContext.shotBy(shooter, shotEvent),
					trigger -> trigger.activation().reactsToShoot(), "shot");
		} finally {
			CURRENT_SHOT.remove();
		}
	}

	/** The projectile being dispatched by {@linkplain #shot a shot}, if any. */
	public static class_1297 currentShot() {
		return CURRENT_SHOT.get();
	}

	/** A player blocked with a shield. */
	public static void blocked(class_1309 player, BlockEvent event) {
		if (event == null) return;
		react(player, EquipmentContext.blockedBy(player, event),
				trigger -> trigger.activation().reactsToBlock(), "shield block");
	}

	/** A player <i>used</i> an item — not merely held it. */
	public static void used(class_1309 player, UseEvent event) {
		if (event == null) return;
		CURRENT_USE.set(event);
		try {
			react(player, EquipmentContext.usedBy(player, event),
					trigger -> trigger.activation().usesItem(), "use");
		} finally {
			// A use does not outlive its one dispatch.
			CURRENT_USE.remove();
		}
	}

	/** The use a {@linkplain #used dispatch concerns}, if any. */
	public static UseEvent currentUse() {
		return CURRENT_USE.get();
	}

	/** A player cast a spell. */
	public static void cast(class_1309 player, SpellCastEvent cast) {
		if (cast == null) return;
		react(player, EquipmentContext.castBy(player, cast),
				trigger -> trigger.activation().reactsToCast(), "spell cast");
	}

	/** A summon event of the given kind happened. */
	public static void summoned(class_1309 player, SummonEvent summon) {
		if (summon == null) return;
		react(player, EquipmentContext.summonedBy(player, summon),
				trigger -> trigger.activation().summon().hears(summon.kind()),
				"summon " + summon.kind().name().toLowerCase(Locale.ROOT));
	}

	/** A player's projectile hit something. */
	public static void projectileHit(class_1309 player, ProjectileHitEvent hit) {
		if (hit == null) return;
		react(player, EquipmentContext.projectileHitBy(player, hit),
				trigger -> trigger.activation().reactsToProjectileHit(), "projectile hit");
	}

	/**
	 * The player a projectile answers to, or {@code null}: the projectile's owner,
	 * or the owner of that owner, up to {@link #OWNER_DEPTH} levels.
	 */
	public static class_1657 ownerOf(class_1297 projectile) {
		if (projectile instanceof class_1676 arrow) {
			class_1297 shooter = arrow.method_24921();
			// The chain starts at arrow.method_24921() and moves to method_35057() only through
			// class_6025. At most OWNER_DEPTH (4) entities are checked before giving up with null.
			for (int i = 0; shooter != null && i < OWNER_DEPTH; i++, shooter = shooter instanceof class_6025 owned
					? owned.method_35057() : null) {
				if (shooter instanceof class_1657 player) return player;
			}
			return null;
		}
		return null;
	}

	private static void react(class_1309 player, EquipmentContext context, Predicate<EquipmentTrigger> wanted, String label) {
		// Nothing is dispatched when method_8608() is true.
		if (player == null || player.method_37908().method_8608()) return;
		if (EquipmentRegistry.isEmpty()) return;
		if (EquipmentProviders.isEmpty()) return;
		// A nested dispatch with the same label is dropped, not queued. The label is added before
		// try so that finally always clears it.
		if (FIRING.contains(label)) return;
		FIRING.add(label);
		try {
			EventKind kind = EventKind.activationOf(context);
			// A match is heard when its trigger wants this event or its effect maps the kind.
			List<EquipmentRuntime.Match> heard = new ArrayList<>();
			for (EquipmentRuntime.Match match : EquipmentRuntime.matching(player, context)) {
				// A match can be heard only because its effect maps this kind, even when its
				// trigger does not want the event.
				if (match.hears(wanted) || match.effect().events().has(kind)) heard.add(match);
			}
			// See EquipmentRuntime.pickGroups.
			for (EquipmentRuntime.Match match : EquipmentRuntime.pickGroups(player, context, heard)) {
				List<AffixEffects.OnHit> payloads = match.effect().events().get(kind);
				// Arming needs both the effect window and the trigger firing on this context.
				boolean arming = EffectWindows.arms(match) && match.trigger().eventFiring(context);
				// A custom effect on the entry or its effect counts as something to fire.
				boolean hooked = Customs.has(match.entry()) || Customs.has(match.effect());
				// Nothing to arm and nothing to fire.
				if (!arming && payloads.isEmpty() && match.entry().selfEffects().isEmpty() && !hooked) continue;
				try {
					if (arming) {
						// Cooldowns are synced only when arm reports a change.
						if (EffectWindows.arm(player, match)) {
							if (CombatDebug.enabled(player)) CombatDebug.fired(player, match.id(),
									"armed on " + label);
							sync(player, match);
						}
						// Arming is the whole of it when nothing else reacts here.
						if (payloads.isEmpty() && !hooked) continue;
					}
					// Every path that fires goes through claim; a refused claim skips the match
					// quietly.
					if (!EffectWindows.claim(player, match)) continue;
					StyleAffix affix = EquipmentAffix.of(match);
					if (CombatDebug.enabled(player)) CombatDebug.fired(player, match.id(),
							"procced on " + label);
					sync(player, match);
					class_1309 target = context.target();
					class_1799 slot = match.stackOf(player);
					// Damage is fixed here, before fire runs, using the stack's stacking
					// multiplier.
					float damage = context.reactionDamage() * EffectStacking.multiplier(player, match.entry(), slot);
					// Order inside fire: the triggered-effect custom, then the equipment-effect
					// custom, then self effects, then each payload against the target.
					Runnable fire = () -> {
						Customs.apply(CustomScopes.TRIGGERED_EFFECT, match.entry(), player, player, target);
						Customs.apply(CustomScopes.EQUIPMENT_EFFECT, match.effect(), player, player, target);
						AffixImpacts.applySelfEffects(player, match.entry().selfEffects());
						for (AffixEffects.OnHit payload : payloads) {
							CombatEffectDealer.applyHurtReaction(player, target, affix, payload, damage);
						}
					};
					// The actions run only through EffectStacking.fire, never directly.
					EffectStacking.fire(player, match.entry(), slot, match.id(), fire);
				} catch (Throwable t) {
					// A failing reaction must not break the event that caused it.
					CombatStyles.LOGGER.error("Failed to apply {} reaction {}", label, match.id(), t);
				}
			}
		} finally {
			// Cleared in finally so that an error cannot leave this label blocked for later
			// events.
			FIRING.remove(label);
		}
	}

	private static void sync(class_1309 player, EquipmentRuntime.Match match) {
		// Only class_3222 instances are synced; other players are skipped.
		if (player instanceof class_3222 serverPlayer) {
			// Cooldowns are synced under the match's item id.
			NetworkManager.syncCooldowns(serverPlayer, match.itemId());
		}
	}
}
