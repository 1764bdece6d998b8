package net.jalvoto.combat_styles.affix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.api.event.CombatStylesEvents;
import net.jalvoto.combat_styles.custom.CustomScopes;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.damage.DamageDealer;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.equipment.ComboControl;
import net.jalvoto.combat_styles.equipment.EffectStacking;
import net.jalvoto.combat_styles.equipment.EffectWindows;
import net.jalvoto.combat_styles.equipment.EquipmentContext;
import net.jalvoto.combat_styles.equipment.EquipmentRegistry;
import net.jalvoto.combat_styles.equipment.EquipmentRuntime;
import net.jalvoto.combat_styles.equipment.EventKind;
import net.jalvoto.combat_styles.equipment.PendingGrants;
import net.jalvoto.combat_styles.equipment.StyleSubstitution;
import net.jalvoto.combat_styles.equipment.TriggeredEffect;
import net.jalvoto.combat_styles.network.NetworkManager;

/** Worn gear effects — the equipment slice of affix resolution. */
public final class EquipmentResolver {
	private EquipmentResolver() {}

	/** {@link #applyEquipment(class_1309, int, float, ResolvedAffixes, boolean, class_1309, boolean, boolean)} outside the miss phase. */
	static void applyEquipment(
		class_1309 player, int comboSlot, float baseDamage,
		ResolvedAffixes resolved, boolean isMelee,
		class_1309 target, boolean killed
	) {
		applyEquipment(player, comboSlot, baseDamage, resolved, isMelee,
			target, killed, false);
	}

	/** A per-attack hit held back until the swing that owns its attack has finished. */
	private record DeferredHit(
		class_1309 player, EquipmentRuntime.Match match,
		EquipmentContext context, class_1309 target, float baseDamage,
		ResolvedAffixes resolved, int slot
	) {}

	/**
	 * Deferred hits are kept per player UUID until releaseDeferredHits or forget removes the whole
	 * list. Each hit keeps the context, target and damage of the pass that deferred it.
	 */
	private static final Map<UUID, List<DeferredHit>> DEFERRED_HITS = new ConcurrentHashMap<>();

	/**
	 * Runs the worn gear for one pass of a swing: the swing pass (neither hit nor miss), the
	 * hit pass, or the miss pass. Per-attack reminders only fire on a hit pass while an attack
	 * is open, and only if their swing procced.
	 */
	static void applyEquipment(
		class_1309 player, int comboSlot, float baseDamage,
		ResolvedAffixes resolved, boolean isMelee,
		class_1309 target, boolean killed, boolean isMiss
	) {
		if (EquipmentRegistry.isEmpty()) return;

		if (isMiss) CombatDebug.phase(player, "miss", "checking worn items");

		// The swing pass is the one that is neither melee nor miss. The hit pass also needs an
		// open attack, so a melee pass outside an attack fires no per-attack followups.
		boolean openingPass = !isMelee && !isMiss;
		boolean hitPass = isMelee && !isMiss && EquipmentRuntime.attackOpen(player);

		EquipmentContext context = CombatEffectDealer.equipmentContext(player, comboSlot, killed)
			.withTarget(target)
			.onHitPass(isMelee, isMelee ? baseDamage : 0.0F);

		// Swing windows are opened before the matches run, so gear matched on this same pass
		// already sees them.
		if (openingPass) EquipmentRuntime.openSwingWindows(player, context);

		for (EquipmentRuntime.Match match : EquipmentRuntime.activeFor(player, context, isMiss, isMelee, hitPass)) {
			// The last argument is true only here. Followups pass false, so they never claim a
			// cooldown window a second time.
			boolean fired = dispatchEquipment(player, match, context, isMelee, target, baseDamage, resolved, comboSlot, isMiss, true);

			// A swing-pass proc is remembered so the attack's hit pass can follow up on it.
			if (fired && openingPass && EquipmentRuntime.procsPerAttack(match)) {
				EquipmentRuntime.recordAttackProc(player, match);
			}
		}

		// Per-attack followups belong only to the hit pass. Swing and miss passes end here.
		if (!hitPass) return;

		for (EquipmentRuntime.Match match : EquipmentRuntime.perAttackFor(player, context)) {
			// While the swing is still in progress, the hit waits for releaseDeferredHits.
			if (CombatEffectDealer.swingInProgress(player)) {
				// Repeated hits during one swing add to the same list, and each hit is judged
				// later on its own.
				DEFERRED_HITS.computeIfAbsent(player.method_5667(), id -> new ArrayList<>()).add(
					new DeferredHit(player, match, context, target, baseDamage, resolved, comboSlot));
				continue;
			}

			if (EquipmentRuntime.procdThisAttack(player, match)) {
				dispatchEquipment(player, match, context, true, target, baseDamage, resolved, comboSlot, false, false);
			} else {
				CombatDebug.skipped(player, match.id(), "its swing did not proc this attack");
			}
		}
	}

	/** Fires per-attack followups withheld while their swing was still in progress. */
	static void releaseDeferredHits(class_1309 player) {
		// The list is removed before it is walked, so a second release for the same player finds
		// nothing and cannot fire the hits twice.
		List<DeferredHit> waiting = DEFERRED_HITS.remove(player.method_5667());
		if (waiting == null) return;

		// All deferred dispatches share one dealing bracket. The finally block closes it even if a
		// proc check throws.
		DamageDealer.beginDealing();
		try {
			for (DeferredHit hit : waiting) {
				// Only followups whose swing procced this attack are fired.
				if (!EquipmentRuntime.procdThisAttack(player, hit.match())) {
					CombatDebug.skipped(player, hit.match().id(), "its swing did not proc this attack");
					continue;
				}

				// A target no longer present is not passed on.
				class_1309 target = hit.target();
				// A missing target becomes null, so a summon dive, which needs a target, is
				// skipped for this hit.
				dispatchEquipment(player, hit.match(), hit.context(), true,
					CombatEffectDealer.isPresent(target) ? target : null,
					hit.baseDamage(), hit.resolved(), hit.slot(), false, false);
			}
		} finally {
			DamageDealer.endDealing();
		}
	}

	/** Fires one worn reminder, keeping a failure of it from reaching the attack it followed. */
	private static boolean dispatchEquipment(
		class_1309 player, EquipmentRuntime.Match match, EquipmentContext context,
		boolean isMelee, class_1309 target, float baseDamage,
		ResolvedAffixes resolved, int slot, boolean isMiss, boolean drawCooldown
	) {
		// A listener that cancels the event stops the reminder before its payload and cooldown.
		if (CombatStylesEvents.equipmentObserved()
				&& !CombatStylesEvents.equipment(player, match.id(), CombatEffectDealer.swingingWeapon(player, slot), context.slotIndex(), isMiss)) {
			return false;
		}

		try {
			if (!fireEquipment(player, match, context, isMelee, target, baseDamage, resolved, drawCooldown, isMiss)) {
				return false;
			}

			// Gear that inserts a style substitution queues a burst.
			match.effect().substitution()
				.filter(StyleSubstitution::inserts)
				.ifPresent(substitution -> {
					CombatEffectDealer.beginBurst(player, substitution);
					if (CombatDebug.enabled(player)) {
						CombatDebug.fired(player, match.id(), "burst of " + substitution.borrowSlots().size() + " queued");
					}
				});

			// Combo resets hold the slot, but only outside the hit pass.
			int comboReset = match.effect().resetCombo().orElse(0);
			// The hit pass never holds the combo slot, even when the gear sets a reset.
			if (comboReset > 0 && !isMelee) {
				ComboControl.holdSlot(player, comboReset);
			}

			// On a kill heard by this item, its granted affixes are queued (removals are skipped).
			if (context.killed() && match.hears(trigger -> trigger.onKill().orElse(false))) {
				for (String granted : match.effect().grantAffixes()) {
					if (!AffixGrants.isRemoval(granted)) {
						PendingGrants.queue(player, granted, 1);
					}
				}
			}

			// Summons dive at the target that was hit.
			if (isMelee && target != null && player instanceof class_1657 diver) {
				match.effect().summonDive()
					.ifPresent(order -> SummonHitEffects.dive(diver, target, order, baseDamage, match.id()));
			}

			return true;
		} catch (Throwable t) {
			// One reminder's bad data must not silence the ones after it, nor void the attack.
			CombatStyles.LOGGER.error("Failed to apply equipment {}", match.id(), t);
			return false;
		}
	}

	/**
	 * Defaults to claiming the window on a non-miss pass.
	 */
	static boolean fireEquipment(
		class_1309 player, EquipmentRuntime.Match match, EquipmentContext context,
		boolean isMelee, class_1309 target, float baseDamage, ResolvedAffixes resolved
	) {
		return fireEquipment(player, match, context, isMelee, target, baseDamage, resolved, true, false);
	}

	static boolean fireEquipment(
		class_1309 player, EquipmentRuntime.Match match, EquipmentContext context,
		boolean isMelee, class_1309 target, float baseDamage,
		ResolvedAffixes resolved, boolean claim, boolean isMiss
	) {
		// A reminder can carry a direct on_hit/on_swing payload and per-event payloads
		// selected by the swing's event flags.
		TriggeredEffect trigger = match.entry();
		AffixEffects.OnHit direct = isMelee
			? match.effect().onHit().orElse(null)
			: match.effect().onSwing().orElse(null);
		// On a miss the direct payload needs the onMiss flag, and on a summon hit it needs the
		// onSummonHit flag. Both checks apply when both conditions hold.
		boolean directHeard = (!isMiss || match.hears(t -> t.onMiss().orElse(false)))
			&& (!context.summonHit() || match.hears(t -> t.onSummonHit().orElse(false)));
		java.util.List<AffixEffects.OnHit> event = match.effect().events()
			.getAll(EventKind.meleeOf(context, isMelee, isMiss));
		// Only a claiming call can be a trigger swing. Without claim the window is never armed
		// here.
		boolean onTrigger = claim && trigger.cooldown().windowed() && EffectWindows.arms(match)
			&& match.trigger().eventFiring(context);
		// On a trigger swing the direct payload is withheld. That swing only arms the window.
		AffixEffects.OnHit effect = directHeard && !onTrigger ? direct : null;

		// Self effects either follow the pass they are bound to, or ride along with event payloads.
		boolean selfFires = !trigger.selfEffects().isEmpty() && (trigger.selfEffectsInPasses()
			? trigger.selfEffectsOnHit() == isMelee
			: !event.isEmpty());

		if (claim && trigger.cooldown().windowed()) {
			// A trigger swing arms the window rather than firing the direct payload.
			if (onTrigger) {
				if (EffectWindows.arm(player, match)) {
					if (CombatDebug.enabled(player)) {
						CombatDebug.fired(player, match.id(), "armed on " + match.trigger().describe());
					}
					syncCooldowns(player, match);
				}
				// A swing whose only business was arming has no effect to claim for.
				if (event.isEmpty()) return false;
			}
			// With armsOnSwing, the swing pass claims the window and the hit pass only checks that
			// it is still armed.
			boolean passed = trigger.armsOnSwing()
				? (isMelee ? EffectWindows.armed(player, match) : EffectWindows.claimSwing(player, match))
				: EffectWindows.claim(player, match);
			if (!passed) {
				CombatDebug.skipped(player, match.id(), "window not armed");
				return false;
			}
			syncCooldowns(player, match);
		}

		// Nothing to deliver.
		if (effect == null && event.isEmpty() && !selfFires
			&& !Customs.has(trigger) && !Customs.has(match.effect())) return true;

		StyleAffix source = EquipmentAffix.of(match);
		if (CombatDebug.enabled(player)) {
			CombatDebug.fired(player, match.id(), "procced on " + match.trigger().describe() + " — "
				+ (effect == null ? (event.isEmpty() ? "self effects" : event.size() + " event payload(s)")
				: CombatEffectDealer.payloadOf(match.effect(), effect)));
		}
		syncCooldowns(player, match);

		class_1799 stack = match.stackOf(player);
		// The payload damage is scaled by stacking, for example a base of 6 with a multiplier of
		// 1.5 gives 9.
		float damage = baseDamage * EffectStacking.multiplier(player, trigger, stack);

		Runnable deliver = () -> {
			// Registered customs hear the reminder whether or not it carries an effect of its own.
			Customs.apply(CustomScopes.TRIGGERED_EFFECT, trigger, player, player, target);
			Customs.apply(CustomScopes.EQUIPMENT_EFFECT, match.effect(), player, player, target);
			if (selfFires) AffixImpacts.applySelfEffects(player, trigger.selfEffects());
			// The direct payload first, then one per event it heard.
			java.util.List<AffixEffects.OnHit> payloads = new java.util.ArrayList<>(event.size() + 1);
			if (effect != null) payloads.add(effect);
			payloads.addAll(event);

			for (AffixEffects.OnHit payload : payloads) {
				// The payload fires now; a non-empty one also schedules its echo.
				CombatEffectDealer.apply(player, target, source, payload, damage, resolved);
				if (!payload.isEmpty()) {
					CombatEffectDealer.scheduleEcho(player, target, source, payload, damage, resolved, payload.echo().orElse(null));
				}
			}
		};

		// Effect stacking decides how the delivery is fired for this item.
		EffectStacking.fire(player, trigger, stack, match.id(), deliver);
		return true;
	}

	private static void syncCooldowns(class_1309 player, EquipmentRuntime.Match match) {
		// Only server players receive a cooldown sync.
		if (player instanceof class_3222 serverPlayer) {
			NetworkManager.syncCooldowns(serverPlayer, match.itemId());
		}
	}

	/** Drops the deferred hits kept for a player. */
	static void forget(UUID playerId) {
		DEFERRED_HITS.remove(playerId);
	}
}
