/*
 * Turns the affixes bound to a swung style slot into game effects: on-swing payloads when an
 * attack is swung or misses, damage bonuses worked out before a hit resolves, and on-hit payloads
 * after it lands. captureSwungAttack records the swing; onPlayerSwing, or tickPending once the
 * upswing delay has passed, runs applySwing; amplifyBonusFor and executeBonusFor feed the damage
 * calculation; onPlayerHit resolves the landed hit. Per-thread fields carry the swung attack, the
 * slot context, the resolved affixes and the kill flag from one phase to the next, and most phases
 * clear or restore them on the way out. Anything with a delay waits in one of three concurrent
 * sets that tickPending drains by game time. DamageDealer's dealing flag and several re-entrancy
 * flags stop damage dealt here from feeding back into these entry points.
 */
package net.jalvoto.combat_styles.affix;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.ComboState;
import net.bettercombat.api.EntityPlayer_BetterCombat;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_7923;
import net.minecraft.class_8111;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.actor.CombatActors;
import net.jalvoto.combat_styles.api.SwingTiming;
import net.jalvoto.combat_styles.api.event.CombatStylesEvents;
import net.jalvoto.combat_styles.attribute.AttackAttributes;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.custom.CustomScopes;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.damage.CritRolls;
import net.jalvoto.combat_styles.damage.DamageBonus;
import net.jalvoto.combat_styles.damage.DamageDealer;
import net.jalvoto.combat_styles.damage.DamageHurt;
import net.jalvoto.combat_styles.damage.DamageSpec;
import net.jalvoto.combat_styles.damage.ScaledNumbers;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.entity.RaiseDead;
import net.jalvoto.combat_styles.entity.SummonSpawner;
import net.jalvoto.combat_styles.equipment.BurstSequence;
import net.jalvoto.combat_styles.equipment.ClientSwing;
import net.jalvoto.combat_styles.equipment.CombatState;
import net.jalvoto.combat_styles.equipment.ComboControl;
import net.jalvoto.combat_styles.equipment.EquipmentAttributes;
import net.jalvoto.combat_styles.equipment.EquipmentContext;
import net.jalvoto.combat_styles.equipment.EquipmentDefinition;
import net.jalvoto.combat_styles.equipment.EquipmentEffect;
import net.jalvoto.combat_styles.equipment.EquipmentRegistry;
import net.jalvoto.combat_styles.equipment.EquipmentRuntime;
import net.jalvoto.combat_styles.equipment.MissTracker;
import net.jalvoto.combat_styles.equipment.OwnerScope;
import net.jalvoto.combat_styles.equipment.PendingExtraHit;
import net.jalvoto.combat_styles.equipment.PendingGrants;
import net.jalvoto.combat_styles.equipment.SequenceSlots;
import net.jalvoto.combat_styles.equipment.StyleSubstitution;
import net.jalvoto.combat_styles.equipment.SubstitutionMatch;
import net.jalvoto.combat_styles.equipment.SubstitutionScope;
import net.jalvoto.combat_styles.equipment.SwingHaste;
import net.jalvoto.combat_styles.equipment.TriggeredEffect;
import net.jalvoto.combat_styles.equipment.WornEquipment;
import net.jalvoto.combat_styles.network.NetworkManager;
import net.jalvoto.combat_styles.network.SwingHastePayload;
import net.jalvoto.combat_styles.platform.WeaponRegistryAccess;
import net.jalvoto.combat_styles.style.AttackAttribute;
import net.jalvoto.combat_styles.style.AttackDrag;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.AttackOverrides;
import net.jalvoto.combat_styles.style.DeclaredClaims;
import net.jalvoto.combat_styles.style.HitboxClaims;
import net.jalvoto.combat_styles.style.HitboxSet;
import net.jalvoto.combat_styles.style.InnateAffixes;
import net.jalvoto.combat_styles.style.SequenceService;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRegistry;
import net.jalvoto.combat_styles.style.StyleSequence;
import net.jalvoto.combat_styles.style.SwingHolder;
import net.jalvoto.combat_styles.style.SwingWindow;

/**
 * Resolves the affixes of the swung style slot and applies them: on-swing
 * effects when the attack is swung, on-hit effects when it lands.
 */
public final class CombatEffectDealer {

	// Re-entrancy guard: on-hit echoes replay effect application, and nothing
	// may recursively schedule further echoes.
	private static final ThreadLocal<Boolean> ECHOING = ThreadLocal.withInitial(() -> false);

	// Set when the hit the player is dealing was converted to elemental
	// damage. Read once via consumeConverted().
	private static final ThreadLocal<Boolean> CONVERTED = ThreadLocal.withInitial(() -> false);

	/**
	 * Scoped by {@link #onPlayerHit}: the fraction of the hit that is
	 * physical. Null outside that scope.
	 */
	private static final ThreadLocal<Float> HIT_PHYSICAL_SHARE = new ThreadLocal<>();

	// Re-entrancy guard for the pending extra-hit affix lookup.
	private static final ThreadLocal<Boolean> RESOLVING_EXTRA = ThreadLocal.withInitial(() -> false);

	/**
	 * Upper bound, in ticks, on how long on-swing effects wait for the windup. upswingTicks
	 * applies it after scaling by the configured fraction, so even a very slow weapon delays its
	 * effects by at most 4 ticks.
	 */
	private static final double MAX_SWING_DELAY = 4.0;
	/**
	 * upswingTicks divides this by the attribute value it reads to get ticks per swing. A value of
	 * 2.0 gives 10 ticks, and a value of 0.5 gives 40 ticks.
	 */
	private static final double TICKS_PER_SECOND = 20.0;

	/**
	 * Never instantiated; every member is static.
	 */
	private CombatEffectDealer() {
	}

	/**
	 * Runs the on-swing effects of the swung style slot. Respects the
	 * weapon's upswing so affix effects land with the swing animation.
	 */
	public static void onPlayerSwing(class_1309 player, int rawCombo) {
		// Skips the swing while DamageDealer is dealing, so damage this class deals cannot start
		// another swing pass. It also skips a null player and any level whose method_8608 check is
		// true.
		if (DamageDealer.isDealing() || player == null || player.method_37908().method_8608()) return;
		// The push is balanced by the pop in the finally below. This covers the early return that
		// queues a delayed swing.
		SwingHolder.push(player);
		try {
		// The adjusted combo drives the miss schedule, the upswing lookup and the applied swing.
		// markUsed still receives the raw value the caller sent.
		int comboCount = ComboControl.adjust(player, rawCombo);
		if (CombatDebug.enabled(player)) {
			CombatDebug.phase(player, "swing", "idle " + CombatState.idleAtSwing(player) + "t before this swing");
		}
		ComboControl.markUsed(player, rawCombo);
		CombatState.recordSwing(player);
		MissTracker.schedule(player, comboCount);

		// Upswing delay: the effects wait for the weapon's windup.
		int delay = upswingTicks(player, comboCount);
		// A positive delay queues the swing instead of applying it. For example, a delay of 3 at
		// game time 100 makes it due at 103. ClientSwing.consume for a queued swing runs later, in
		// tickPending's finally.
		if (delay > 0) {
			PENDING.add(new PendingSwing(player,
					comboCount, player.method_37908().method_8510() + delay));
			return;
		}
		// No windup to wait for: effects apply now and the client declaration is consumed straight
		// after.
		applySwing(player, comboCount);
		ClientSwing.consume(player);
		} finally {
			SwingHolder.pop();
		}
	}

	/**
	 * True while a swing from this player is still waiting out its upswing.
	 */
	public static boolean swingInProgress(class_1309 player) {
		if (player == null) return false;
		// Compares by identity against every queued swing. An entry leaves PENDING only when
		// tickPending finds it due, so this stays true for the whole upswing window.
		for (PendingSwing pending : PENDING) {
			if (pending.player() == player) return true;
		}
		return false;
	}

	/** The weapon's upswing window for this combo, in ticks. */
	private static int upswingTicks(class_1309 player, int comboCount) {
		// Worked example: an attribute value of 2.0 gives 10 ticks per swing; an upswing of 0.5
		// makes the windup 5; a configured fraction of 0.5 gives 2.5, which Math.round turns into
		// 3, below the cap of 4. Both the upswing and the fraction are clamped to 0..1 first.
		class_1799 upswingWeapon = swingingWeapon(player, comboCount);
		WeaponAttributes attrs = WeaponRegistry.getAttributes(upswingWeapon);
		// Without Better Combat attributes or with an empty attack list there is no windup to
		// honour, so the swing applies at once.
		if (attrs == null || attrs.attacks() == null || attrs.attacks().length == 0) return 0;
		WeaponAttributes.Attack attack = attrs.attacks()[SequenceSlots.liveSlot(player, upswingWeapon, comboCount, attrs.attacks().length)];
		if (attack == null) return 0;
		double speed = player.method_45325(class_5134.field_23723);
		// A zero or negative value would divide by zero or give a negative windup, so the swing
		// gets no delay.
		if (speed <= 0.0) return 0;
		double windup = (TICKS_PER_SECOND / speed) * Math.clamp(attack.upswing(), 0.0, 1.0);
		double fraction = Math.clamp(CombatStylesConfig.get().swingEffectDelay(), 0.0, 1.0);
		// Capped at MAX_SWING_DELAY ticks, however slow the weapon is.
		return (int) Math.round(Math.min(windup * fraction, MAX_SWING_DELAY));
	}

	/** Ticks an affix block waits before it applies. */
	private static int delayTicksOf(AffixEffects.OnHit onHit) {
		// A null block and a negative delay both count as "apply now". For example, delayTicks -5
		// yields 0.
		return onHit == null ? 0 : Math.max(0, onHit.delayTicks());
	}

	/** Runs delayed mechanic groups, upswing-delayed swings and delayed affixes that are due. */
	public static void tickPending(long gameTime) {
		// Drains the three pending sets in a fixed order: delayed mechanic groups, then
		// upswing-delayed swings, then delayed affixes, and finally slash waves. Streak expiry
		// runs first, so a swing applied below sees only current streaks.
		HitStreaks.expire(gameTime);
		// Every due entry is removed whether or not it ran. An entry whose player is gone, no
		// longer alive, or in a level whose method_8608 check is true is dropped without running.
		PENDING_GROUPS.removeIf(pending -> {
			if (gameTime < pending.dueAt()) return false;
			class_1309 player = pending.player();
			if (player != null && player.method_5805() && !player.method_37908().method_8608()) {
				// Delayed groups run inside a dealing scope. Damage they cause therefore does not
				// re-enter the swing and hit entry points that return early while isDealing is
				// true.
				DamageDealer.beginDealing();
				try {
					pending.action().run();
				} catch (Throwable throwable) {
					CombatStyles.LOGGER.error("Failed to apply delayed mechanic group", throwable);
				} finally {
					DamageDealer.endDealing();
				}
			}
			return true;
		});
		PENDING.removeIf(pending -> {
			if (gameTime < pending.dueAt()) return false;
			class_1309 player = pending.player();
			if (player != null && player.method_5805() && !player.method_37908().method_8608()) {
				// Mirrors onPlayerSwing's immediate path: SwingHolder wraps applySwing, and the
				// client declaration is consumed afterwards even if applySwing throws.
				SwingHolder.push(player);
				try {
					applySwing(player, pending.comboCount());
				} finally {
					SwingHolder.pop();
					ClientSwing.consume(player);
				}
			}
			return true;
		});
		PENDING_EFFECTS.removeIf(pending -> {
			if (gameTime < pending.dueAt()) return false;
			class_1309 player = pending.player();
			if (player != null && player.method_5805() && !player.method_37908().method_8608()) {
				DamageDealer.beginDealing();
				// Restores the attack and slot context captured when the effect was queued.
				// Condition checks and attackOf then judge the original swing rather than whatever
				// the player is doing now.
				SWING_ATTACK.set(pending.attack());
				SWING_CONTEXT.set(pending.context());
				try {
					// A null target routes the payload through applyUntargeted, as an immediate
					// on-swing effect would.
					apply(player, null, pending.affix(), pending.effects(), pending.damage(), pending.resolved());
				} catch (Throwable throwable) {
					CombatStyles.LOGGER.error("Failed to apply delayed affix {}", pending.affix().serializedId(),
							throwable);
				} finally {
					DamageDealer.endDealing();
					// Clears every per-thread swing value and ends slash-wave collection. The next
					// entry, or the next real swing, starts from a clean state.
					SWING_ATTACK.remove();
					SWING_CONTEXT.remove();
					SWING_AFFIXES.remove();
					AffixSlashWaves.endSwing();
				}
			}
			return true;
		});
		AffixSlashWaves.tick(gameTime);
	}

	/**
	 * Concurrent key sets, so entries can be added while another pass iterates. Because entries
	 * are records, two entries with equal components count as one; a second PendingSwing for the
	 * same player, combo and due tick is not added.
	 */
	private static final Set<PendingSwing> PENDING = ConcurrentHashMap.newKeySet();
	/**
	 * Holds mechanic groups that deferred() pushed back by their own delay, as runnables already
	 * bound to player and target.
	 */
	private static final Set<PendingGroup> PENDING_GROUPS = ConcurrentHashMap.newKeySet();
	/**
	 * Holds on-swing affix blocks whose delayTicks is positive, together with the attack and
	 * context they were resolved under.
	 */
	private static final Set<PendingEffect> PENDING_EFFECTS = ConcurrentHashMap.newKeySet();

	// The attack the swing being applied resolved to.
	private static final ThreadLocal<WeaponAttributes.Attack> SWING_ATTACK = new ThreadLocal<>();

	// The slot context of the swing being applied; slot conditions read it.
	private static final ThreadLocal<SwingContext> SWING_CONTEXT = new ThreadLocal<>();

	/**
	 * dueAt is an absolute game time, compared directly against tickPending's argument.
	 */
	private record PendingSwing(class_1309 player, int comboCount, long dueAt) {
	}

	/**
	 * attack and context are snapshots taken when the effect is queued. tickPending puts them back
	 * into SWING_ATTACK and SWING_CONTEXT before applying.
	 */
	private record PendingEffect(class_1309 player, StyleAffix affix,
			AffixEffects.OnHit effects, float damage, ResolvedAffixes resolved, long dueAt,
			WeaponAttributes.Attack attack, SwingContext context) {
	}

	// A mechanic group waiting out its delay. The runnable is already bound
	// to its player and target, so the pending set stays free of mechanic types.
	private record PendingGroup(class_1309 player, long dueAt, Runnable action) {
	}

	/**
	 * swingId ties the resolved affixes to one swing. affixesForCurrentAttack only falls back to
	 * them while CombatState.currentSwingId still returns the same id.
	 */
	private record SwingAffixes(long swingId, ResolvedAffixes resolved) {
	}

	// The affixes the last swing resolved, so the hit phase can fall back to
	// them when the landed attack matches no slot.
	private static final ThreadLocal<SwingAffixes> SWING_AFFIXES = new ThreadLocal<>();

	/**
	 * Drops the player's hit streaks and equipment resolver state. Queued swings, effects and
	 * groups are not touched here.
	 */
	public static void forgetHistory(UUID playerId) {
		HitStreaks.forget(playerId);
		EquipmentResolver.forget(playerId);
	}

	/**
	 * Fills in what only live combat state knows — the weapon's category and
	 * the hit streak.
	 */
	private static SwingContext enrich(SwingContext base, class_1309 player, class_1309 target) {
		// A null base context becomes UNKNOWN before it is extended. The weapon category comes
		// from the single-argument swingingWeapon, which follows the live Better Combat attack
		// rather than the combo.
		SwingContext context = base == null ? SwingContext.UNKNOWN : base;
		context = context.withWeaponCategory(SequenceService.categoryOf(swingingWeapon(player)));
		boolean same = HitStreaks.isSameTarget(player, target);
		int streak = target == null ? HitStreaks.streakOf(player) : HitStreaks.streakOf(player, target);
		// Without a target the streak is the player's overall streak; with one it is the streak
		// against that target. Anything zero or below is stored as 0, so a streak of -1 reads as
		// 0.
		return streak <= 0 ? context.withHistory(0, same) : context.withHistory(streak, same);
	}

	/**
	 * Extra damage the current attack's execute affixes add to this hit.
	 */
	public static float executeBonusFor(class_1309 player, class_1309 target, float amount) {
		// Returns 0 without resolving affixes while DamageDealer is dealing, for a missing player
		// or target, and for a non-positive amount.
		if (player == null || target == null || amount <= 0.0f || DamageDealer.isDealing()) return 0.0f;
		ResolvedAffixes resolved = affixesForCurrentAttack(player, swingingWeapon(player));
		if (resolved.isEmpty()) return 0.0f;
		float bonus = 0.0f;
		for (StyleAffix affix : resolved.affixes()) {
			AffixEffects.OnHit onHit = affix.onHit();
			// Instant-kill executes add nothing here. applyPayload handles them after the hit by
			// killing the target outright.
			if (onHit.execute().isEmpty()
					|| onHit.execute().get().instantKill()
					|| !conditionWithReactions(player, target, affix, onHit, amount, swingingWeapon(player))) {
				continue;
			}
			// Affixes on cooldown or unaffordable add nothing.
			if (onHit.cooldown().isPresent()
					&& AffixMechanics.onCooldown(player, affix, onHit.cooldown().get(), swingContext().slotIndex())) continue;
			if (onHit.cost().isPresent()
					&& !AffixMechanics.canAffordCost(player, onHit.cost().get())) continue;
			// Checks the cooldown and cost only, without paying or starting either; applyPayload
			// does that when the affix applies. Bonuses from several affixes add up, so two
			// execute affixes adding 3 each give 6.
			bonus += AffixMechanics.executeBonus(onHit.execute().get(), target, amount);
		}
		return bonus;
	}

	/**
	 * Evaluates an affix's condition inside the owner's scope, with crit
	 * reactions applied while it is read.
	 */
	private static boolean conditionWithReactions(class_1309 player,
			class_1309 target, StyleAffix affix, AffixEffects.OnHit onHit,
			float amount, class_1799 owner) {
		// A one-element array lets the lambda hand the condition's result back out of the scoped
		// run.
		boolean[] met = new boolean[1];
		// The condition is read inside the owner stack's scope. Any crit reaction fired while it
		// is evaluated applies through reactToCrit with no resolved affixes.
		OwnerScope.run(owner, () -> CritRolls.reacting(
			onCrit -> reactToCrit(player, target, affix, onCrit, amount, ResolvedAffixes.EMPTY),
			() -> met[0] = AffixMechanics.conditionMet(onHit.condition(), player, target, swingContext())));
		return met[0];
	}

	/**
	 * How much this hit's affixes and equipment amplify its damage. Runs
	 * before the hit applies, so the bonus goes through armour with the base
	 * damage.
	 */
	public static float amplifyBonusFor(class_1309 player, class_1309 target, float amount) {
		// Same early exits as executeBonusFor: nothing is added while dealing, for a missing
		// player or target, or for a non-positive amount.
		if (player == null || target == null || amount <= 0.0f || DamageDealer.isDealing()) return 0.0f;
		ResolvedAffixes resolved = affixesForCurrentAttack(player, swingingWeapon(player));
		// A copy, so equipment amplifiers can be appended without touching the resolved list.
		List<StyleAffix> amplifiers = new ArrayList<>(resolved.affixes());
		// Keyed by identity, so each equipment-built affix maps to the stack that grants it. Slot
		// affixes are never keys and fall back to the swung weapon at the condition check.
		Map<StyleAffix, class_1799> owners = new IdentityHashMap<>();
		amplifiers.addAll(equipmentAmplifiers(player, target, amount, owners));
		class_1799 swung = swingingWeapon(player);
		// Checked after equipment amplifiers are added, so equipment alone can produce a bonus.
		if (amplifiers.isEmpty()) return 0.0f;
		float bonus = 0.0f;
		for (StyleAffix affix : amplifiers) {
			AffixEffects.OnHit onHit = affix.onHit();
			// Momentum with no damage of its own still amplifies.
			List<AffixEffects.Damage> amplifying = onHit.allDamage().stream()
				.filter(AffixEffects.Damage::amplifies).toList();
			// Only affixes with amplifying damage entries or momentum can add anything before
			// armour.
			if (amplifying.isEmpty() && onHit.momentum().isEmpty()) continue;
			if (!conditionWithReactions(player, target, affix, onHit, amount,
					owners.getOrDefault(affix, swung))) continue;
			// The same gates the apply pass honours.
			if (onHit.cooldown().isPresent()
					&& AffixMechanics.onCooldown(player, affix, onHit.cooldown().get(), swingContext().slotIndex())) continue;
			if (onHit.cost().isPresent()
					&& !AffixMechanics.canAffordCost(player, onHit.cost().get())) continue;
			// Worked example: amount 10, condition multiplier 1, one momentum at 1.2, no preceding
			// scale and damage multiplier 1 give held = 12. An amplifying entry whose ratio
			// resolves to 0.5, with flat 2 and multiplier 1, adds (12 × 0.5 + 2) × 1 = 8.
			float added = 0.0f;
			float growth = 1.0f;
			// Each momentum multiplies the growth, so two at 1.2 give 1.44.
			for (AffixEffects.Momentum momentum : onHit.momentum().stream().toList()) {
				growth *= AffixMechanics.momentumMultiplier(player, momentum);
			}
			float held = amount * onHit.condition().multiplier() * growth
				* precedingScale(onHit.condition()) * (float) affix.damageMultiplier();
			// Momentum alone adds its growth on top of the hit.
			if (amplifying.isEmpty() && growth > 1.0f) {
				added += amount * (growth - 1.0f);
			}
			// A negative flat or a negative multiplier is clamped to 0, so an entry can lower an
			// affix's addition to zero but never below.
			for (AffixEffects.Damage entry : amplifying) {
				added += (held * AffixImpacts.ratioOf(player, entry) + Math.max(0.0f, entry.flat()))
					* Math.max(0.0f, entry.multiplier());
			}
			bonus += added;
			if (added > 0.0f && CombatDebug.enabled(player)) {
				CombatDebug.fired(player, affix.serializedId(), "+" + round(added) + " before armour");
			}
		}
		return bonus;
	}

	/**
	 * The first resolved affix, or null when the attack resolves none.
	 */
	public static StyleAffix affixForCurrentAttack(class_1309 player, class_1799 stack) {
		List<StyleAffix> affixes = affixesForCurrentAttack(player, stack).affixes();
		return affixes.isEmpty() ? null : affixes.getFirst();
	}

	/**
	 * Resolves the affixes of the sequence slot this combo swings, recording
	 * the swing's attack and slot context along the way.
	 */
	public static ResolvedAffixes affixesForCombo(class_1309 player, class_1799 stack, int comboCount) {
		// Returns EMPTY for a missing player or stack and an empty stack, leaving the swing state
		// untouched.
		if (player == null || stack == null || stack.method_7960()) return ResolvedAffixes.EMPTY;
		StyleSequence sequence = SequenceService.sequenceOf(stack, CombatActors.movesetOf(player));
		List<StyleEntry> entries = sequence.entries();
		// An empty sequence still records the weapon's native attack, with the UNKNOWN context
		// rather than null. armSwingAttributes therefore does not take its "not in this sequence"
		// branch.
		if (entries.isEmpty()) {
			if (CombatDebug.enabled(player)) CombatDebug.note(player,
					"sequence — " + sequence.name() + " resolved empty for " + stack.method_7909() + ", no slot context");
			// The weapon's own attack still rides the swing.
			SWING_ATTACK.set(nativeAttack(player, stack, comboCount));
			SWING_CONTEXT.set(SwingContext.UNKNOWN);
			return ResolvedAffixes.EMPTY;
		}
		// The slot comes from the live slots and the sequence's own combo position, before any
		// correction by the recorded attack.
		int[] live = SequenceSlots.liveSlots(player, stack, comboCount, entries.size());
		int index = SequenceSlots.liveSlotOf(
				live, SequenceSlots.sequenceComboOf(player, comboCount), entries.size());
		// When a swung attack has been recorded and the planned slot's page does not match it, the
		// slot holding that attack wins. If no slot holds it, the context is removed, and callers
		// read that null context as "swung attack is not in this sequence".
		WeaponAttributes.Attack swung = CombatState.swungAttack(player);
		if (swung != null) {
			StylePage chosen = pageOf(entries.get(index));
			if (chosen == null || !matches(chosen.attack(), swung)) {
				int found = SequenceSlots.indexOfAttack(entries, swung);
				if (found < 0) {
					if (CombatDebug.enabled(player)) CombatDebug.note(player,
							"sequence — swung " + swung.animation() + " is not in this sequence, resolving no affixes");
					SWING_ATTACK.set(null);
					SWING_CONTEXT.remove();
					return ResolvedAffixes.EMPTY;
				}
				index = found;
			}
		}
		StyleEntry entry = entries.get(index);
		StylePage page = pageOf(entry);
		// A style missing from StyleRegistry leaves the swing with no attack.
		SWING_ATTACK.set(page == null ? null : page.attack());
		SWING_CONTEXT.set(SwingContext.of(entries, index, live));
		// Affixes are resolved against the page, restricted to it, then run through equipment
		// grants and tuning.
		ResolvedAffixes resolved = withEquipmentTuning(player, entry.resolveAffixes(page).restrictedTo(page), entry, index, entries.size());
		// Stored so the hit phase can fall back to these affixes when the landed attack matches no
		// slot during the same swing.
		SWING_AFFIXES.set(new SwingAffixes(CombatState.currentSwingId(player), resolved));
		return resolved;
	}

	/**
	 * Whether this attack moves the player: its override's motion or any of
	 * the slot's affixes grants drag.
	 */
	public static boolean swingMoves(class_1309 player, class_1799 stack, int comboCount) {
		// A missing or empty stack never moves the player.
		if (player == null || stack == null || stack.method_7960()) return false;
		// Sneaking suppresses every motion when configured to.
		if (player.method_5715() && CombatStylesConfig.get().sneakSuppressesMotion()) return false;
		// SwingHolder only wraps the sequence lookup here.
		SwingHolder.push(player);
		StyleSequence sequence;
		try {
			sequence = SequenceService.sequenceOf(stack, CombatActors.movesetOf(player));
		} finally {
			SwingHolder.pop();
		}
		List<StyleEntry> entries = sequence.entries();
		if (entries.isEmpty()) return false;
		int index = SequenceSlots.liveSlot(player, stack, comboCount, entries.size());
		// Override motion is checked first. After that, motion in either the on-swing or the
		// on-hit mechanics of any resolved affix counts. The slot here is the live slot, not
		// corrected by the recorded swung attack.
		AttackOverride override = attackOverrideFor(player, comboCount);
		if (override != null && grantsDrag(override.behaviourOrDefault().motionOrNone())) return true;
		StyleEntry entry = entries.get(index);
		ResolvedAffixes resolved = withEquipmentTuning(player, entry.resolveAffixes(pageOf(entry)).restrictedTo(pageOf(entry)), entry, index, entries.size());
		for (StyleAffix affix : resolved.affixes()) {
			if (grantsDrag(affix.onSwing().mechanics().motion())
					|| grantsDrag(affix.onHit().mechanics().motion())) return true;
		}
		return false;
	}

	/**
	 * Delegates to AttackDrag so every motion check uses the same rule.
	 */
	private static boolean grantsDrag(AffixEffects.Motion motion) {
		return AttackDrag.grantsDrag(motion);
	}

	/**
	 * A style missing from StyleRegistry gives null. A registered style with an entry override
	 * gets that override applied to its page.
	 */
	private static StylePage pageOf(StyleEntry entry) {
		StylePage page = StyleRegistry.get(entry.styleId());
		return page != null && !entry.attackOverride().isEmpty()
				? AttackOverrides.applyTo(page, entry.attackOverride().get()) : page;
	}

	/**
	 * The affixes bound to the attack actually landing, found by matching
	 * each slot's attack against the swung attack.
	 */
	public static ResolvedAffixes affixesForCurrentAttack(class_1309 player, class_1799 stack) {
		// Lookup order: a pending extra hit's own affixes, then the slot captured in SWING_CONTEXT
		// if it still matches, then the first entry whose attack matches, then the affixes this
		// swing resolved, else EMPTY.
		if (player == null || stack == null || stack.method_7960()) return ResolvedAffixes.EMPTY;
		// A pending extra hit carries its own affixes. The guard keeps the
		// lookup from re-entering itself.
		if (!RESOLVING_EXTRA.get()) {
			// The flag is set before PendingExtraHit is consulted. Any nested call made during
			// that lookup skips this branch and resolves normally.
			RESOLVING_EXTRA.set(true);
			try {
				WeaponAttributes.Attack extraSwing = CombatState.swungAttack(player);
				List<String> extraOwn = PendingExtraHit.affixesFor(player, extraSwing);
				if (!extraOwn.isEmpty()) {
					return ResolvedAffixes.of(extraOwn,
							PendingExtraHit.tuningFor(player, extraSwing));
				}
			} finally {
				RESOLVING_EXTRA.set(false);
			}
		}
		StyleSequence sequence = SequenceService.sequenceOf(stack, CombatActors.movesetOf(player));
		if (sequence.isEmpty()) return ResolvedAffixes.EMPTY;
		// The recorded swung attack is preferred; the live Better Combat attack is the fallback.
		WeaponAttributes.Attack current = CombatState.swungAttack(player);
		if (current == null) current = currentAttack(player);
		if (current == null) return ResolvedAffixes.EMPTY;

		List<StyleEntry> entries = sequence.entries();
		if (CombatDebug.enabled(player)) {
			StringBuilder ids = new StringBuilder();
			for (StyleEntry listed : entries) ids.append(ids.isEmpty() ? "" : ", ").append(listed.styleId());
			if (CombatDebug.enabled(player))
				CombatDebug.note(player, "sequence — " + sequence.name() + " size " + entries.size()
					+ " [" + ids + "] vs swung " + current.animation());
		}
		// Prefer the slot captured at swing time when it still matches.
		SwingContext context = SWING_CONTEXT.get();
		// The captured slot must still be in range and its page must match the current attack. If
		// not, the context is dropped so later lookups in this swing do not reuse it.
		if (context != null && context.isKnown() && context.slotIndex() < entries.size()) {
			StyleEntry exact = entries.get(context.slotIndex());
			StylePage page = pageOf(exact);
			if (page != null && matches(page.attack(), current)) {
				return withEquipmentTuning(player, exact.resolveAffixes(page).restrictedTo(page), exact, context.slotIndex(), entries.size());
			}
			SWING_CONTEXT.remove();
		}
		// Scans from slot 0 and stops at the first match. When two entries carry the same attack,
		// the earlier one wins.
		for (int i = 0; i < entries.size(); i++) {
			StyleEntry entry = entries.get(i);
			StylePage page = pageOf(entry);
			if (page != null && matches(page.attack(), current)) {
				// The rebuilt context uses the full live-slot list, not one tied to a combo count.
				SWING_CONTEXT.set(SwingContext.of(entries, i,
						SequenceSlots.liveSlotsFor(player, stack, entries.size())));
				return withEquipmentTuning(player, entry.resolveAffixes(page).restrictedTo(page), entry, i, entries.size());
			}
		}
		// No slot matches the swung attack: answer with the affixes this
		// swing resolved, if they belong to the current swing.
		SwingAffixes swung = SWING_AFFIXES.get();
		// The fallback is used only while the swing id still matches. Affixes left over from an
		// earlier swing resolve to EMPTY instead.
		if (swung != null && swung.swingId() == CombatState.currentSwingId(player)) {
			return swung.resolved();
		}
		return ResolvedAffixes.EMPTY;
	}

	/**
	 * Records the swung attack on the server: advances swing counters, adjusts
	 * the combo and captures the swung entry, hand and slot.
	 */
	public static void captureSwungAttack(class_1309 player, int rawCombo) {
		// Returns at once for a null player or a level whose method_8608 check is true.
		if (player == null || player.method_37908().method_8608()) return;
		EquipmentRuntime.advanceSwing(player);
		EquipmentRuntime.anchorSubstitution(player, rawCombo);
		if (player instanceof class_3222 swinger) {
			NetworkManager.syncCooldowns(swinger, "");
		}
		// Kill tracking is per swing.
		KILLS_THIS_SWING.get().clear();
		HitStreaks.beginSwing(player);
		SwingWindow.beginSwing(player);
		ComboControl.recordSwing(player, rawCombo);
		// recordSwing sees the raw combo; everything after uses the adjusted one. For example, if
		// adjust turns a raw 3 into 2, debug output shows "ADJUSTED by -1".
		int combo = ComboControl.adjust(player, rawCombo);
		if (CombatDebug.enabled(player)) CombatDebug.note(player,
				"combo — client sent " + rawCombo + ", using " + combo
				+ (combo == rawCombo ? "" : " ADJUSTED by " + (combo - rawCombo)));
		// The entry, then the hand, then the slot are recorded. The hand must come before the
		// slot: swungSlotOf calls swingingWeapon, which on this path prefers the captured hand
		// while its item is still held.
		CombatState.recordSwungEntry(player, entryFor(player, combo));
		BurstSequence.advance(player);
		AttackHand substituted = CombatActors.currentAttack(player, combo);
		CombatState.recordSwungHand(player, resolveSwing(player, combo, substituted));
		CombatState.recordSwungSlot(player, swungSlotOf(player, combo));
		DeclaredClaims.applyDeferred(player);
		// Runs after the hand is recorded, because haste reads the swung attack's hitbox.
		applyPendingHaste(player, combo);
		EquipmentAttributes.sync(player);
	}

	/**
	 * Converges the server's swing with the animation the client declared
	 * (see {@link ClientSwing}).
	 */
	private static AttackHand resolveSwing(class_1309 player, int comboCount, AttackHand substituted) {
		// Four outcomes: no declaration keeps the server's attack; a declaration matching it keeps
		// it; a declaration matching the unsubstituted attack switches to that; anything else
		// keeps the server's attack.
		String declared = ClientSwing.animationOf(player);
		String server = substituted != null && substituted.attack() != null
				? substituted.attack().animation() : "-";
		// No declaration: keep the server's attack.
		if (!ClientSwing.hasDeclaration(player)) {
			if (CombatDebug.enabled(player)) CombatDebug.note(player,
					"resolve — combo " + comboCount + " no declaration, using server " + server);
			return substituted;
		}
		// The client played the attack the server resolved.
		if (substituted != null && ClientSwing.matchesDeclared(player, substituted.attack())) {
			if (CombatDebug.enabled(player)) CombatDebug.note(player,
					"resolve — combo " + comboCount + " AGREE #" + ClientSwing.serialOf(player) + " " + server);
			return substituted;
		}
		// The client played the unsubstituted attack: follow it.
		AttackHand base = SubstitutionScope.queuedAttack(player, comboCount);
		String baseName = base != null && base.attack() != null ? base.attack().animation() : "-";
		if (base != null && ClientSwing.matchesDeclared(player, base.attack())) {
			if (CombatDebug.enabled(player)) CombatDebug.note(player,
					"resolve — combo " + comboCount + " DISAGREE #" + ClientSwing.serialOf(player)
					+ " client " + declared + " server " + server + " -> using unsubstituted " + baseName);
			return base;
		}
		// Nothing matches: keep the server's attack.
		if (CombatDebug.enabled(player)) CombatDebug.note(player,
				"resolve — combo " + comboCount + " UNMATCHED #" + ClientSwing.serialOf(player)
				+ " client " + declared + " server " + server + " base " + baseName + " -> keeping server");
		return substituted;
	}

	/**
	 * Closes the previous swing's haste window, opens this one and spends an
	 * armed haste on it, then applies the attack's timing.
	 */
	private static void applyPendingHaste(class_1309 player, int comboCount) {
		// The hitbox name is null when the attack or its hitbox is missing. That null is passed on
		// to SwingHaste.consume.
		WeaponAttributes.Attack attack = CombatState.swungAttack(player);
		String hitbox = attack == null || attack.hitbox() == null ? null : attack.hitbox().name();
		// The previous swing's window is closed with the current swing index before the new window
		// opens.
		SwingHaste.endSwing(player, SwingHaste.swingIndex(player));
		SwingHaste.beginSwing(player);
		if (SwingHaste.armed(player)) {
			SwingHaste.consume(player, hitbox);
		}
		applyAttackTiming(player, comboCount);
	}

	// ---- Substitution seam ----

	/**
	 * Starts a burst of the weapon's own sequence entries borrowed by a
	 * substitution's slots.
	 */
	public static void beginBurst(class_1309 player, StyleSubstitution substitution) {
		// Returns without effect when the substitution borrows no slots or the item has no
		// sequence of its own.
		if (player == null || substitution == null || substitution.borrowSlots().isEmpty()) return;
		class_1799 weapon = swingingWeapon(player);
		// The item's own sequence, read without the substitution applied.
		List<StyleEntry> base = SubstitutionScope.withoutSubstitution(() ->
				SequenceService.sequenceOf(weapon, CombatActors.movesetOf(player)).entries());
		if (base.isEmpty()) return;
		List<StyleEntry> borrowed = new ArrayList<>();
		for (int slot : substitution.borrowSlots()) {
			// Resolved indices outside the base sequence are skipped. The rest are borrowed in the
			// order the substitution lists them.
			int index = StyleSubstitution.resolveSlot(slot, base.size());
			if (index >= 0 && index < base.size()) {
				borrowed.add(base.get(index));
			}
		}
		if (borrowed.isEmpty()) return;
		BurstSequence.begin(player, borrowed, substitution.lingerTicks(), 0);
	}

	// ---- Upswing timing shaping ----

	/**
	 * Client-side timing for a swing: clears the player's own haste and
	 * logs the cooldown scale its override and the previous one grant.
	 */
	public static void applyLocalAttackTiming(class_1309 player, int rawCombo) {
		// Apart from clearing the player's own haste, this only computes a multiplier and writes
		// it to the debug log. For example, an own scale of 0.8 and an inherited 0.5 log
		// granted=0.4.
		SwingHaste.clearSelf(player);
		int combo = SequenceSlots.sequenceComboOf(player, rawCombo);
		class_1799 weapon = swingingWeapon(player, rawCombo);
		StyleSequence sequence = SequenceService.sequenceOf(weapon, CombatActors.movesetOf(player));
		int slots = sequence.entries().size();
		if (slots <= 0) return;
		// The first sequence slot has no previous override, so it inherits 1.0.
		AttackOverride previous = combo <= 0 ? null : plannedAttackOverrideFor(player, rawCombo - 1);
		float inherited = previous == null ? 1.0f
				: previous.hastensNext().map(haste -> (float) haste.amount()).orElse(1.0f);
		AttackOverride override = plannedAttackOverrideFor(player, rawCombo);
		float own = override == null ? 1.0f
				: override.cooldownScale().map(scale -> (float) scale.amount()).orElse(1.0f);
		float multiplier = own * inherited;
		if (CombatStylesConfig.get().debugLogging()) {
			CombatStyles.LOGGER.info("[LOCAL-TIMING] rawCombo={} seqCombo={} own={} inherited={} granted={}",
					rawCombo, combo, own, inherited, multiplier);
		}
	}

	/**
	 * Runs the shaped override's motion now. The upcoming timing scale goes to SwingHaste for the
	 * swings that follow.
	 */
	private static void applyAttackTiming(class_1309 player, int comboCount) {
		AttackOverride extra = extraShaped(player, comboCount);
		applyAttackMotion(player, extra);
		// Upcoming, not current: the scale applies to the swings that follow.
		SwingHaste.setSequenceScale(player, SwingScales.upcomingTimingScaleFor(player, comboCount));
	}

	// Whether the attack being swung declares its own motion; affix motion
	// on the swing is skipped while it does.
	private static final ThreadLocal<Boolean> ATTACK_MOTION = ThreadLocal.withInitial(() -> false);

	/**
	 * Reads the flag applyAttackMotion set for this thread. The player argument plays no part.
	 */
	private static boolean attackDeclaresMotion(class_1309 player) {
		return Boolean.TRUE.equals(ATTACK_MOTION.get());
	}

	// The extra-hit damage ratio of a swing that is not scaled.
	private static final double NEUTRAL_RATIO = 1.0;

	/**
	 * Runs an override's declared motion outside the swing pipeline.
	 */
	public static void runExtraMotion(class_1309 player, AttackOverride override) {
		// Returns without effect for a missing player or override and for an override without
		// motion.
		if (player == null || override == null) return;
		AffixEffects.Motion motion = override.behaviourOrDefault().motionOrNone();
		if (motion.isEmpty()) return;
		runGroup(player, null, 0.0f, motion);
	}

	/**
	 * A null override counts as no motion.
	 */
	private static void applyAttackMotion(class_1309 player, AttackOverride extra) {
		AffixEffects.Motion motion = extra == null
				? AffixEffects.Motion.NONE : extra.behaviourOrDefault().motionOrNone();
		// The flag is set before the early return. A swing without motion therefore clears the
		// flag left by the previous swing.
		ATTACK_MOTION.set(!motion.isEmpty());
		if (motion.isEmpty()) return;
		runGroup(player, null, 0.0f, motion);
	}

	// ---- Swing application ----
	public static void latchSwingCharges(class_1309 player, int rawCombo) {
		// Same guard as onPlayerSwing. Charges are latched against the adjusted combo.
		if (DamageDealer.isDealing() || player == null || player.method_37908().method_8608()) return;
		EquipmentRuntime.latchCharges(player, ComboControl.adjust(player, rawCombo));
	}

	/**
	 * Arms attack attributes for the adjusted combo, with the same guard as onPlayerSwing.
	 */
	public static void armSwing(class_1309 player, int rawCombo) {
		if (DamageDealer.isDealing() || player == null || player.method_37908().method_8608()) return;
		armSwingAttributes(player, ComboControl.adjust(player, rawCombo));
	}

	/**
	 * Behaves exactly like armSwing.
	 */
	public static void armSweepAttributes(class_1309 player, int rawCombo) {
		if (DamageDealer.isDealing() || player == null || player.method_37908().method_8608()) return;
		armSwingAttributes(player, ComboControl.adjust(player, rawCombo));
	}

	/**
	 * Which substituting sets this swing actually used; the rest get their
	 * charges back.
	 */
	private static Set<String> spentSubstitutions(class_1309 player, int comboCount) {
		// Returns an empty set when no substitution is active, when no swung attack is recorded,
		// or when the client declared a different attack. In each case dropUnusedCharges in
		// applySwing gets no spent set.
		class_1799 weapon = swingingWeapon(player, comboCount);
		List<EquipmentDefinition> substituting = EquipmentRuntime.allSubstituting(player, weapon);
		if (substituting.isEmpty()) return Set.of();
		WeaponAttributes.Attack swung = CombatState.swungAttack(player);
		if (swung == null) {
			CombatDebug.note(player, "charge attribution — no swung attack recorded, spending none");
			return Set.of();
		}
		// The client played something else: nothing was spent.
		if (ClientSwing.hasDeclaration(player) && !ClientSwing.matchesDeclared(player, swung)) {
			if (CombatDebug.enabled(player)) CombatDebug.note(player,
					"charge attribution — client played " + ClientSwing.animationOf(player) + ", not "
					+ swung.animation() + "; spending none");
			return Set.of();
		}
		Set<String> spent = new LinkedHashSet<>();
		for (EquipmentDefinition definition : substituting) {
			// A set whose sequence is running under a hold is always counted as spent, whatever
			// attack was swung.
			if (EquipmentRuntime.holdDriven(player, definition.id())) {
				if (CombatDebug.enabled(player)) CombatDebug.note(player,
						"charge attribution — " + definition.id() + " sequence running, the hold decides");
				spent.add(definition.id());
				continue;
			}
			// Any other set is spent only if it provides the swung attack; otherwise its charge is
			// refunded.
			boolean mine = SubstitutionMatch.provides(definition, swung);
			if (CombatDebug.enabled(player)) CombatDebug.note(player,
					"charge attribution — " + definition.id() + " vs swung " + swung.animation() + "/"
					+ swung.hitbox() + " => " + (mine ? "spend" : "refund"));
			if (mine) spent.add(definition.id());
		}
		return spent;
	}

	public static void armSwingAttributes(class_1309 attacker, class_1799 weapon, int comboCount) {
		if (attacker == null || weapon == null || weapon.method_7960()) return;
		// Players take the private overload, which resolves the weapon itself through
		// swingingWeapon and ignores the passed stack.
		if (attacker instanceof class_1657 player) {
			armSwingAttributes(player, comboCount);
			return;
		}
		// Non-player attackers arm straight from the slot's declared override.
		SwingHolder.push(attacker);
		try {
			// An override without attributes disarms, clearing any attributes left from an earlier
			// swing.
			AttackOverride override = overrideForStack(attacker, weapon, comboCount);
			if (override == null || override.attributes().isEmpty()) {
				AttackAttributes.disarm(attacker);
				return;
			}
			AttackAttributes.arm(attacker, override);
		} finally {
			SwingHolder.pop();
		}
	}

	/** The override for a non-player attacker's slot: the entry's own,
	 * overridden by the item's override for that slot. */
	private static AttackOverride overrideForStack(class_1309 attacker, class_1799 stack, int comboCount) {
		// The slot comes from slotFor rather than the live-slot logic players use.
		StyleSequence sequence = SequenceService.sequenceOf(stack, CombatActors.movesetOf(attacker));
		List<StyleEntry> entries = sequence.entries();
		if (entries.isEmpty()) return null;
		int slot = SequenceSlots.slotFor(comboCount, entries.size());
		StyleEntry entry = entries.get(slot);
		AttackOverride declared = entry.attackOverride().orElse(null);
		// Item overrides are keyed by the slot number as a string, so slot 2 looks up "2".
		AttackOverride fromItem = SequenceService.attackOverridesOf(stack).get(String.valueOf(slot));
		if (declared == null) return fromItem;
		// When both exist, the item's override is layered over the entry's through overriddenBy.
		return fromItem == null ? declared : declared.overriddenBy(fromItem);
	}

	private static void armSwingAttributes(class_1309 player, int comboCount) {
		SwingHolder.push(player);
		try {
			ResolvedAffixes resolved = affixesForCombo(player, swingingWeapon(player, comboCount), comboCount);
			// A null context is left by affixesForCombo only when the recorded swung attack is not
			// in the sequence.
			if (SWING_CONTEXT.get() == null) {
				if (CombatDebug.enabled(player)) CombatDebug.note(player,
						"swingattr — combo " + comboCount + " DISARM (swung attack is not in this sequence)");
				AttackAttributes.disarm(player, PendingExtraHit.index());
				return;
			}
			AttackOverride shaped = extraShaped(player, comboCount);
			// On-swing attribute bonuses from the affixes merge under the shaped override's own
			// attributes.
			AttackOverride override = mergeSwingAttributes(shaped, resolved);
			double ratio = extraRatio(player, comboCount, shaped);
			// && binds tighter than ||. The swing disarms when the override is null, or when it
			// has no attributes and the ratio is exactly 1.0. An empty override with ratio 0.8
			// still arms.
			if (override == null || override.attributes().isEmpty() && ratio == NEUTRAL_RATIO) {
				if (CombatDebug.enabled(player)) CombatDebug.note(player,
						"swingattr — combo " + comboCount + " DISARM (override "
						+ (override == null ? "null" : "empty attrs") + ", ratio " + ratio + ")");
				AttackAttributes.disarm(player, PendingExtraHit.index());
				return;
			}
			if (CombatDebug.enabled(player)) CombatDebug.note(player,
					"swingattr — combo " + comboCount + " ARM " + override.attributes().keySet() + " ratio " + ratio);
			AttackAttributes.arm(player, override, ratio, PendingExtraHit.index());
		} finally {
			SwingHolder.pop();
		}
	}

	/** The pending extra hit's damage ratio against the swung attack, or
	 * {@code 1.0} when no extra hit is shaped. */
	private static double extraRatio(class_1309 player, int comboCount, AttackOverride shaped) {
		// Returning NEUTRAL_RATIO lets the exact comparison in armSwingAttributes treat "no extra
		// hit" as neutral.
		if (PendingExtraHit.index() < 0 || shaped == null) return NEUTRAL_RATIO;
		AttackHand hand = CombatActors.currentAttack(player, comboCount);
		return hand == null ? NEUTRAL_RATIO : PendingExtraHit.ratioOf(shaped, hand.attack());
	}

	public static AttackOverride shapedOverrideFor(class_1309 player, int comboCount) {
		return extraShaped(player, comboCount);
	}

	/** A pending extra hit's shaped override, falling back to the slot's override. */
	private static AttackOverride extraShaped(class_1309 player, int comboCount) {
		// The slot's override is the fallback whenever no extra hit is pending, no hand is found,
		// or shaping yields null.
		AttackOverride override = attackOverrideFor(player, comboCount);
		int index = PendingExtraHit.index();
		boolean debug = CombatStylesConfig.get().debugLogging();
		if (index < 0) {
			if (debug) CombatStyles.LOGGER.info("[EXTRA] no index (combo={})", comboCount);
			return override;
		}
		AttackHand hand = CombatActors.currentAttack(player, comboCount);
		if (hand == null) {
			if (debug) CombatStyles.LOGGER.info("[EXTRA] index={} but no hand (combo={})", index, comboCount);
			return override;
		}
		// Shaping sees the current attack and the slot's override.
		AttackOverride shaped = PendingExtraHit.shapeFor(player, hand.attack(), override);
		if (debug) CombatStyles.LOGGER.info("[EXTRA] index={} hits={} shaped={} attrs={}",
				index, PendingExtraHit.hitsOf(player, hand.attack()).size(), shaped != null,
				shaped == null ? 0 : shaped.attributes().size());
		return shaped == null ? override : shaped;
	}

	/**
	 * EquipmentRuntime's attack-proc window opens before anything is read. The outer finally
	 * closes it along with the charge, deferred-hit and cycle bookkeeping on every exit.
	 */
	private static void applySwing(class_1309 player, int comboCount) {
		// Opened before any read and balanced in the finally below, even for
		// an attack with no affixes.
		EquipmentRuntime.beginAttackProcs(player);
		try {
		// Spent substitutions are worked out before resolution. Unused charges are dropped only
		// after the swing's affixes have been resolved.
		Set<String> spent = spentSubstitutions(player, comboCount);
		ResolvedAffixes resolved = affixesForCombo(player, swingingWeapon(player, comboCount), comboCount);
		EquipmentRuntime.dropUnusedCharges(player, spent);
		AttackOverride swingOverride = mergeSwingAttributes(attackOverrideFor(player, comboCount), resolved);
		boolean hasSwingAttributes = swingOverride != null && !swingOverride.attributes().isEmpty();
		// Nothing to apply: no affixes, no equipment and no swing attributes.
		if (resolved.isEmpty() && EquipmentRegistry.isEmpty() && !hasSwingAttributes) {
			SWING_ATTACK.remove();
			SWING_CONTEXT.remove();
			SWING_AFFIXES.remove();
			return;
		}
		// Enriched without a target, so the overall hit streak is used.
		SWING_CONTEXT.set(enrich(SWING_CONTEXT.get(), player, null));
		WeaponAttributes.Attack swung = SWING_ATTACK.get();
		// The base is the attribute read here times the attack's damage multiplier. For example, 6
		// × 1.5 gives 9. Without a resolved attack the multiplier is 1.
		float base = (float) player.method_45325(class_5134.field_23721)
				* (swung == null ? 1.0f : (float) swung.damageMultiplier());
		if (CombatDebug.enabled(player)) CombatDebug.note(player,
				"damage — combo " + comboCount + " attack " + (swung == null ? "-" : swung.animation()) + " mult "
				+ (swung == null ? 1.0 : swung.damageMultiplier()) + " base " + String.format("%.2f", base)
				+ " declared " + ClientSwing.animationOf(player));
		// A listener returning false cancels the whole swing. The per-thread state is cleared, as
		// on the empty path.
		if (CombatStylesEvents.swingObserved() && !CombatStylesEvents.swing(player,
				swingingWeapon(player, comboCount), comboCount,
				swung, resolved, SWING_CONTEXT.get(), base)) {
			SWING_ATTACK.remove();
			SWING_CONTEXT.remove();
			SWING_AFFIXES.remove();
			return;
		}
		DamageDealer.beginDealing();
		try {
		// Affixes without an on-swing block are skipped, and miss-only ones are left to
		// applyMissEquipment. A failure in one affix is logged and the loop continues.
		for (StyleAffix affix : resolved.affixes()) {
			if (affix.onSwing().isEmpty()) continue;
			// Miss reactions wait for the miss phase.
			if (affix.onSwing().condition().onMiss().orElse(false)) continue;
			try {
				// A delayed block captures the current attack and context. tickPending later
				// applies it once, with no echo.
				int delay = delayTicksOf(affix.onSwing());
				if (delay > 0) {
					PENDING_EFFECTS.add(new PendingEffect(player, affix, affix.onSwing(), base, resolved,
							player.method_37908().method_8510() + delay,
							attackOf(player), swingContext()));
				} else {
					apply(player, null, affix, affix.onSwing(), base, resolved);
					// Only the immediate path schedules echoes, using the first echo a worn
					// equipment effect grants on the swing pass.
					scheduleEcho(player, null, affix, affix.onSwing(), base, resolved,
							wornEcho(player, null, false, 0f));
				}
			} catch (Throwable throwable) {
				CombatStyles.LOGGER.error("Failed to apply swing affix {}", affix.serializedId(), throwable);
			}
		}
		// The equipment swing pass runs after every affix, inside the same dealing scope.
		EquipmentResolver.applyEquipment(player, comboCount, base, resolved, false, null, false);
		} finally {
			// Dealing ends before slash waves are flushed. Only the attack is removed here; the
			// slot context stays for the hit phase.
			DamageDealer.endDealing();
			AffixSlashWaves.endSwing();
			SWING_ATTACK.remove();
		}
		} finally {
			EquipmentRuntime.releaseCharges(player);
			EquipmentResolver.releaseDeferredHits(player);
			EquipmentRuntime.endCycleOnLastSlot(player);
		}
	}

	/** Applies the swing's miss reactions and the equipment's miss pass. */
	public static void applyMissEquipment(class_1309 player, int comboCount) {
		// Unlike applySwing, the base here is the bare attribute with no attack multiplier.
		float base = (float) player.method_45325(class_5134.field_23721);
		// A miss disarms the attack attributes before anything else runs.
		AttackAttributes.disarm(player);
		ResolvedAffixes resolved = affixesForCombo(player, swingingWeapon(player, comboCount), comboCount);
		// A listener returning false cancels the miss pass.
		if (CombatStylesEvents.missObserved()
				&& !CombatStylesEvents.miss(player, swingingWeapon(player, comboCount), comboCount, swingContext())) {
			return;
		}
		DamageDealer.beginDealing();
		try {
			for (StyleAffix affix : resolved.affixes()) {
				// Only blocks whose condition marks them as on-miss run here, the ones applySwing
				// skipped.
				if (affix.onSwing().isEmpty() || !affix.onSwing().condition().onMiss().orElse(false)) continue;
				try {
					apply(player, null, affix, affix.onSwing(), base, resolved);
				} catch (Throwable throwable) {
					CombatStyles.LOGGER.error("Failed to apply miss affix {}", affix.serializedId(), throwable);
				}
			}
			// The equipment pass gets no affixes and the extra true argument, which distinguishes
			// it from the swing pass in applySwing.
			EquipmentResolver.applyEquipment(player, comboCount, base, ResolvedAffixes.EMPTY, false, null, false, true);
		} finally {
			DamageDealer.endDealing();
			AffixSlashWaves.endSwing();
		}
	}

	// Whether the hit being resolved killed its target; read by the
	// equipment context.
	private static final ThreadLocal<Boolean> KILLED = ThreadLocal.withInitial(() -> false);
	// Entity ids killed this swing, so each kill counts once. Cleared when a
	// swing is captured.
	private static final ThreadLocal<Set<Integer>> KILLS_THIS_SWING =
			ThreadLocal.withInitial(LinkedHashSet::new);

	/**
	 * Applies equipment grants and tuning to a trail's affixes.
	 */
	public static ResolvedAffixes affixesForTrail(class_1309 player,
			ResolvedAffixes resolved, StyleEntry entry, int slotIndex, int size) {
		// Public entry to withEquipmentTuning for trail affixes.
		return withEquipmentTuning(player, resolved, entry, slotIndex, size);
	}

	/**
	 * Returns null for dual-wielded strikes. Otherwise it uses the recorded swung hand, then the
	 * live Better Combat attack.
	 */
	private static ComboState usableCombo(class_1309 player) {
		// Dual-wielded strikes carry no usable combo.
		if (CombatActors.dualWielding(player)) return null;
		AttackHand hand = CombatState.swungHand(player);
		if (hand == null && player instanceof EntityPlayer_BetterCombat ebc) {
			hand = ebc.getCurrentAttack();
		}
		return hand == null ? null : hand.combo();
	}

	/**
	 * Builds the affix list from innate affixes, pending grants and worn equipment grants, removes
	 * what equipment removes, then applies merged tuning.
	 */
	private static ResolvedAffixes withEquipmentTuning(class_1309 player, ResolvedAffixes resolved,
			StyleEntry entry, int slotIndex, int size) {
		// No equipment in play: the swing's own affixes pass through untouched.
		if (EquipmentRegistry.isEmpty()) return resolved;
		Map<String, AffixTuning> tuning = null;
		List<String> granted = null;
		List<String> removed = null;
		// The slot's position among the live slots, else the player's
		// current combo position.
		int usableIndex = slotIndex;
		int usableSize = size;
		if (usableSize > 0) {
			int[] live = SequenceSlots.liveSlotsFor(player, swingingWeapon(player), usableSize);
			int position = SequenceSlots.positionIn(live, slotIndex);
			if (position >= 0) { usableIndex = position; usableSize = live.length; }
		}
		// Only when no size is known does the player's combo fill in. Its current value counts
		// from 1, so current 2 of total 4 becomes index 1 of 4.
		if (usableSize <= 0) {
			ComboState usable = usableCombo(player);
			if (usable != null && usable.total() > 0) {
				usableIndex = usable.current() - 1;
				usableSize = usable.total();
			}
		}
		// Without an entry there is no context. Every trigger then passes for tuning, but no
		// grants are applied.
		EquipmentContext context = entry == null ? null : new EquipmentContext(
				player, entry, attackOf(player), usableIndex, usableSize,
				EquipmentRuntime.swingCount(player), Boolean.TRUE.equals(KILLED.get()),
				false);
		// The weapon's innate affix, unless a substitution is engaged.
		String innate = EquipmentRuntime.substituting(player) == null
				? InnateAffixes.affixFor(swingingWeapon(player), slotIndex) : null;
		// The innate affix is added only if the resolved list does not already hold it.
		if (innate != null) {
			// The grant list starts as the resolved affix ids and grows from there.
			granted = new ArrayList<>(resolved.affixes().stream().map(StyleAffix::serializedId).toList());
			if (!granted.contains(innate)) granted.add(innate);
		}
		// Grants pending from earlier swings.
		for (String affix : PendingGrants.peek(player)) {
			// Pending grants are only read here. resolvePlayerHit consumes them after the hit.
			if (granted == null) granted = new ArrayList<>(resolved.affixes().stream().map(StyleAffix::serializedId).toList());
			if (!granted.contains(affix)) granted.add(affix);
		}
		// Each worn item's effects are checked in turn. An effect must pass both its trigger and
		// EquipmentRuntime's rewrite check to tune or grant.
		for (WornEquipment equipped : WornEquipment.of(player)) {
			EquipmentDefinition definition = equipped.definition();
			for (Map.Entry<String, TriggeredEffect> named : definition.effects().entrySet()) {
				TriggeredEffect triggered = named.getValue();
				EquipmentEffect effect = triggered.effect();
				boolean passes = (context == null
						|| triggered.trigger().matches(context, triggered.cooldown()))
						&& EquipmentRuntime.rewriteAllowed(
								player, new EquipmentRuntime.Match(
										definition, triggered, named.getKey(), equipped.copy()));
				if (passes && !effect.tuneAffixes().isEmpty()) {
					if (tuning == null) tuning = new LinkedHashMap<>();
					for (Map.Entry<String, AffixTuning> match : effect.tuneAffixes().entrySet()) {
						// merge calls b.mergedUnder(a), where a is the tuning already stored for
						// the key and b is the one being added.
						tuning.merge(match.getKey(), match.getValue(), (a, b) -> b.mergedUnder(a));
					}
				}
				if (!passes && CombatDebug.enabled(player) && CombatDebug.enabled(player)) CombatDebug.note(player,
						definition.id() + " tuning skipped: " + triggered.trigger().explain(context));
				// Grants need a real context. Failing grants are only reported when the trigger
				// says they are worth reporting.
				if (context == null || effect.grantAffixes().isEmpty()) continue;
				if (!passes) {
					if (triggered.trigger().worthReporting(context) && CombatDebug.enabled(player)) {
						CombatDebug.note(player, definition.id() + " not granted: "
								+ triggered.trigger().explain(context));
					}
					continue;
				}
				if (granted == null) granted = new ArrayList<>(resolved.affixes().stream().map(StyleAffix::serializedId).toList());
				for (String affix : effect.grantAffixes()) {
					// Removal markers are collected and applied after every grant. A removal
					// therefore beats a grant of the same affix from any item, whatever the order.
					if (AffixGrants.isRemoval(affix)) {
						if (removed == null) removed = new ArrayList<>();
						removed.add(AffixGrants.affixOf(affix));
					} else if (!granted.contains(affix)) {
						granted.add(affix);
					}
				}
			}
		}

		if (removed != null) {
			if (granted == null) granted = new ArrayList<>(resolved.affixes().stream().map(StyleAffix::serializedId).toList());
			// removeAll drops every occurrence of each removed id.
			granted.removeAll(removed);
		}

		// The entry's own tuning, merged under the equipment's per key.
		Map<String, AffixTuning> ownTuning = entry == null
				? Map.of() : entry.affixTuning();
		if (!ownTuning.isEmpty()) {
			if (tuning == null) tuning = new LinkedHashMap<>();
			for (Map.Entry<String, AffixTuning> own : ownTuning.entrySet()) {
				// In this lambda the first argument is the equipment tuning already stored and the
				// second is the entry's own. The entry's tuning is merged under the equipment's.
				tuning.merge(own.getKey(), own.getValue(),
						(equipmentTuning, playerTuning) -> playerTuning.mergedUnder(equipmentTuning));
			}
		}

		// Ids are passed through StyleEntry.sorted before the list is rebuilt, so the final order
		// does not follow grant order.
		ResolvedAffixes result = granted == null ? resolved
				: ResolvedAffixes.of(StyleEntry.sorted(granted));
		// Tuning is applied only when the result holds affixes and some tuning exists.
		return result.isEmpty() || tuning == null ? result : result.tunedBy(tuning);
	}

	/** Damage scale for a slot condition that grows with the preceding styles. */
	private static float precedingScale(AffixEffects.Condition condition) {
		// Returns 1 unless the slot requirement sets a positive perPreceding. The count of
		// preceding style ids comes from the current context, and 0 is used without one.
		AffixEffects.Requires requires = condition.slot().requires();
		if (requires.perPreceding() <= 0.0f) return 1.0f;
		SwingContext context = SWING_CONTEXT.get();
		int preceding = context == null ? 0 : context.precedingStyleIds().size();
		return requires.scaleFor(preceding);
	}

	/**
	 * Merges the on-swing attack attributes of the resolved affixes into the
	 * override; the override's own attributes win per key.
	 */
	private static AttackOverride mergeSwingAttributes(AttackOverride override, ResolvedAffixes resolved) {
		// Bonuses of zero and miss-only blocks are skipped. For one key, the first bonus sets the
		// value; a later stacking bonus with the same operation adds to it; any other later bonus
		// is ignored. For example, +2 and +2 stacking ADD give +4.
		if (resolved.isEmpty()) return override;
		Map<String, AttackAttribute> merged = new LinkedHashMap<>();
		for (StyleAffix affix : resolved.affixes()) {
			if (affix.onSwing().condition().onMiss().orElse(false)) continue;
			for (AffixEffects.AttackAttributeBonus bonus : affix.onSwing().attackAttributes()) {
				if (bonus.amount() == 0.0) continue;
				class_1322.class_1323 operation = AffixMechanics.operationOf(bonus.operation());
				String key = bonus.attribute();
				AttackAttribute existing = merged.get(key);
				if (existing == null) {
					merged.put(key, new AttackAttribute(bonus.amount(), operation));
					continue;
				}
				if (bonus.stacks() && existing.operation() == operation) {
					merged.put(key, new AttackAttribute(existing.amount() + bonus.amount(), operation));
				}
			}
		}
		if (merged.isEmpty()) return override;
		AttackOverride base = override == null ? AttackOverride.EMPTY : override;
		Map<String, AttackAttribute> combined = new LinkedHashMap<>(merged);
		// putAll runs after the merged bonuses, so the override's own attributes win for any key
		// both define.
		combined.putAll(base.attributes());
		return base.withAttributes(combined);
	}

	public static AttackOverride attackOverrideFor(class_1309 player, int comboCount) {
		// Follows the recorded swung attack when it differs from the planned slot.
		return attackOverrideFor(player, comboCount, true);
	}

	/** The override the combo plans, without following the swung attack. */
	public static AttackOverride plannedAttackOverrideFor(class_1309 player, int comboCount) {
		// Used for timing planned ahead of the swing, where the recorded attack is not yet
		// relevant.
		return attackOverrideFor(player, comboCount, false);
	}

	/**
	 * Precedence, lowest to highest: the style's registered override, the entry's override, the
	 * item's override for its own slot. Each layer goes over the one before through overriddenBy.
	 */
	private static AttackOverride attackOverrideFor(class_1309 player, int comboCount, boolean followSwung) {
		class_1799 weapon = swingingWeapon(player, comboCount);
		SwingHolder.push(player);
		StyleSequence sequence;
		try {
			sequence = SequenceService.sequenceOf(weapon, CombatActors.movesetOf(player));
		} finally {
			SwingHolder.pop();
		}
		List<StyleEntry> entries = sequence.entries();
		// Substituted sequences are recognised by this exact name. When one is empty, no override
		// applies.
		boolean substituted = "combat_styles:substituted".equals(sequence.name());
		if (entries.isEmpty()) {
			if (substituted) return null;
			// Without a sequence, the item's override is keyed by the native attack slot.
			int nativeSlot = SequenceSlots.liveSlot(player, weapon, comboCount, nativeAttackCount(weapon));
			return SequenceService.attackOverridesOf(weapon).get(String.valueOf(nativeSlot));
		}
		int slot = SequenceSlots.liveSlot(player, weapon, comboCount, entries.size());
		// The recorded attack is consulted only when followSwung is set and the level's
		// method_8608 check is false. If no slot holds it, the planned slot stays.
		WeaponAttributes.Attack swungAttack = followSwung && !player.method_37908().method_8608()
				? CombatState.swungAttack(player) : null;
		if (swungAttack != null) {
			StylePage at = pageOf(entries.get(slot));
			if (at == null || !matches(at.attack(), swungAttack)) {
				int found = SequenceSlots.indexOfAttack(entries, swungAttack);
				if (found >= 0) slot = found;
			}
		}
		StyleEntry entry = entries.get(slot);
		AttackOverride direct = entry.attackOverride().orElse(null);
		// A substituted sequence maps back to the item's own slot.
		int itemSlot;
		if (substituted) {
			SwingHolder.push(player);
			try {
				// The substituted slot is mapped back to the item's own numbering. A negative
				// result means no item override applies.
				itemSlot = SequenceService.originalSlotFor(weapon, CombatActors.movesetOf(player), slot);
			} finally {
				SwingHolder.pop();
			}
		} else {
			itemSlot = slot;
		}
		AttackOverride fromItem = itemSlot < 0 ? null
				: SequenceService.attackOverridesOf(weapon).get(String.valueOf(itemSlot));
		AttackOverride merged = direct == null ? fromItem : fromItem == null ? direct : direct.overriddenBy(fromItem);
		StylePage page = StyleRegistry.get(entry.styleId());
		AttackOverride fromStyle = page == null ? null : AttackOverrides.get(page.styleId());
		if (fromStyle == null) return merged;
		return merged == null ? fromStyle : fromStyle.overriddenBy(merged);
	}

	/**
	 * Without a sequence, the native attack count serves as the slot count for live-slot lookups.
	 */
	static EquipmentContext equipmentContext(class_1309 player, int comboCount, boolean killed) {
		class_1799 weapon = swingingWeapon(player, comboCount);
		StyleSequence sequence = SequenceService.sequenceOf(weapon, CombatActors.movesetOf(player));
		List<StyleEntry> entries = sequence.entries();
		int size = entries.isEmpty() ? nativeAttackCount(weapon) : entries.size();
		int[] live = SequenceSlots.liveSlots(player, weapon, comboCount, size);
		int slot = SequenceSlots.liveSlotOf(live, SequenceSlots.sequenceComboOf(player, comboCount), size);
		return equipmentContextAt(player, entries, slot, live, size, killed);
	}

	/**
	 * The recorded swung entry, when present, wins over the entry at the computed slot. Index and
	 * size are the live position when the slot is live, else the raw slot and size.
	 */
	private static EquipmentContext equipmentContextAt(class_1309 player, List<StyleEntry> entries, int slot,
			int[] live, int size, boolean killed) {
		StyleEntry entry = !entries.isEmpty() && slot >= 0 && slot < entries.size() ? entries.get(slot) : null;
		int position = SequenceSlots.positionIn(live, slot);
		StyleEntry swung = CombatState.swungEntry(player);
		return new EquipmentContext(player, swung == null ? entry : swung, attackOf(player),
				position < 0 ? slot : position, position < 0 ? size : live.length, EquipmentRuntime.swingCount(player),
				killed);
	}

	/**
	 * The live slot for this combo is the fallback when SequenceSlots.slotOf cannot place the
	 * recorded attack.
	 */
	private static int swungSlotOf(class_1309 player, int comboCount) {
		List<StyleEntry> entries = SequenceService.sequenceOf(swingingWeapon(player, comboCount), player.method_5667())
				.entries();
		int bySlot = SequenceSlots.liveSlot(player, swingingWeapon(player, comboCount), comboCount, entries.size());
		return SequenceSlots.slotOf(entries, CombatState.swungAttack(player), bySlot);
	}

	/**
	 * An in-range slot declared by the client wins. Otherwise the live slot for the combo is used.
	 * An empty sequence gives null.
	 */
	private static StyleEntry entryFor(class_1309 player, int comboCount) {
		class_1799 weapon = swingingWeapon(player, comboCount);
		List<StyleEntry> entries = SequenceService.sequenceOf(weapon, CombatActors.movesetOf(player)).entries();
		if (entries.isEmpty()) return null;
		// The slot the client declared, when it is in range.
		int declared = ClientSwing.declaredSlot(player);
		if (declared >= 0 && declared < entries.size()) return entries.get(declared);
		return entries.get(SequenceSlots.liveSlot(player, weapon, comboCount, entries.size()));
	}

	/**
	 * Reads the raw attributes through WeaponRegistryAccess, not WeaponRegistry, and picks the
	 * live slot among them.
	 */
	private static WeaponAttributes.Attack nativeAttack(class_1309 player, class_1799 stack, int comboCount) {
		WeaponAttributes attributes = WeaponRegistryAccess.rawAttributesFor(stack);
		if (attributes == null || attributes.attacks() == null || attributes.attacks().length == 0) return null;
		WeaponAttributes.Attack[] attacks = attributes.attacks();
		return attacks[SequenceSlots.liveSlot(player, stack, comboCount, attacks.length)];
	}

	/**
	 * Returns 0 when the stack has no attributes or no attack list.
	 */
	private static int nativeAttackCount(class_1799 stack) {
		WeaponAttributes attributes = WeaponRegistryAccess.rawAttributesFor(stack);
		if (attributes == null || attributes.attacks() == null) return 0;
		return attributes.attacks().length;
	}

	/**
	 * Only positive damage counts as a landed hit.
	 */
	public static void recordLanded(class_1309 player, float dealtDamage) {
		if (player == null || player.method_37908().method_8608() || dealtDamage <= 0.0f) return;
		CombatState.recordHit(player);
	}

	// Id of the target that was alive right before the current hit.
	private static final ThreadLocal<Integer> ALIVE_TARGET = new ThreadLocal<>();
	/**
	 * Skip reason logged whenever a custom hook refuses an affix.
	 */
	private static final String CUSTOM_REJECTED = "custom hook rejected";

	/**
	 * Must be called before the hit lands. A target that is not a class_1309, or that fails any of
	 * the three checks, clears the mark, so the kill check afterwards finds nothing to compare
	 * against.
	 */
	public static void markTargetAlive(class_1297 target) {
		if (target instanceof class_1309 living
				&& (living.method_5805() && !living.method_31481() && living.method_6032() > 0.0f)) {
			ALIVE_TARGET.set(living.method_5628());
		} else {
			ALIVE_TARGET.remove();
		}
	}

	/**
	 * True only for the entity whose id was marked before the hit. A hit on any other target never
	 * reads as "was alive".
	 */
	private static boolean wasAliveBeforeHit(class_1309 living) {
		Integer id = ALIVE_TARGET.get();
		return id != null && living != null && id == living.method_5628();
	}

	/**
	 * Asks whether the current attack's affixes, or failing that a worn equipment effect, would
	 * convert this hit.
	 */
	public static boolean convertsHit(class_1309 player, class_1309 target, float amount) {
		return converterFor(player, target, amount, affixesForCurrentAttack(player, swingingWeapon(player))).isPresent();
	}

	/**
	 * Read-and-reset, so the flag set by resolvePlayerHit is seen by exactly one reader.
	 */
	public static boolean consumeConverted() {
		boolean converted = CONVERTED.get();
		CONVERTED.set(false);
		return converted;
	}

	/**
	 * An affix conversion source wins. Equipment is only consulted when no affix converts.
	 */
	private static Optional<StyleAffix> converterFor(class_1309 player, class_1309 target, float amount,
			ResolvedAffixes resolved) {
		return resolved.conversionSource().or(() -> equipmentConverter(player, target, amount));
	}

	private static Optional<StyleAffix> equipmentConverter(class_1309 player, class_1309 target, float amount) {
		// No equipment converter is looked for during an echo, or when nothing is registered. The
		// first matching effect with a converting damage entry wins.
		if (EquipmentRegistry.isEmpty() || ECHOING.get()) return Optional.empty();
		for (EquipmentRuntime.Match match : EquipmentRuntime.previewFor(player,
				previewContext(player, target, true, amount), true)) {
			boolean converts = match.effect().onHit()
					.map(onHit -> onHit.allDamage().stream().anyMatch(AffixEffects.Damage::converts)).orElse(false);
			if (converts) return Optional.of(EquipmentAffix.of(match));
		}
		return Optional.empty();
	}

	public static void onPlayerHit(class_1309 player, class_1297 target, float dealtDamage) {
		onPlayerHit(player, target, dealtDamage, false);
	}

	public static void onPlayerHit(class_1309 player, class_1297 target, float dealtDamage, boolean converted) {
		// Without a separate figure, the whole hit counts as physical.
		onPlayerHit(player, target, dealtDamage, converted, dealtDamage);
	}

	public static void onPlayerHit(class_1309 player, class_1297 target, float dealtDamage, boolean converted,
			float physicalDamage) {
		// The physical share is clamped to 0..1: 4 physical out of 10 dealt gives 0.4. Zero dealt
		// gives 1. The previous value is restored afterwards, so a nested hit does not leak its
		// share outward.
		Float previous = HIT_PHYSICAL_SHARE.get();
		HIT_PHYSICAL_SHARE.set(dealtDamage > 0.0f ? Math.max(0.0f, Math.min(1.0f, physicalDamage / dealtDamage)) : 1.0f);
		try {
			// The hit is resolved inside CritRolls.firing.
			CritRolls.firing(() -> resolvePlayerHit(player, target, dealtDamage, converted, physicalDamage));
		} finally {
			if (previous == null) {
				HIT_PHYSICAL_SHARE.remove();
			} else {
				HIT_PHYSICAL_SHARE.set(previous);
			}
		}
	}

	private static float physicalShare() {
		Float share = HIT_PHYSICAL_SHARE.get();
		return share == null ? 1.0f : share;
	}

	private static void resolvePlayerHit(class_1309 player, class_1297 target, float dealtDamage, boolean converted,
			float physicalDamage) {
		// Ignores hits dealt while DamageDealer is dealing, hits on targets that are not
		// class_1309, and hits of zero or less.
		if (DamageDealer.isDealing() || !(target instanceof class_1309 living)) return;
		if (player == null || player.method_37908().method_8608() || dealtDamage <= 0.0f) return;
		// The converted flag is set before any later exit, so consumeConverted reports it even
		// when no affixes apply.
		if (converted) CONVERTED.set(true);
		SwingHolder.push(player);
		// Armed attack attributes are dropped once the hit lands, before affixes are resolved.
		AttackAttributes.disarm(player);
		ResolvedAffixes resolved = affixesForCurrentAttack(player, swingingWeapon(player));
		// The context is enriched before HitStreaks.record, so it holds the streak as it stood
		// before this hit.
		SWING_CONTEXT.set(enrich(SWING_CONTEXT.get(), player, living));
		HitStreaks.record(player, living);
		CombatState.recordHit(player);
		HitboxSet.Shape claimedShape = HitboxClaims.shapeFor(player, living);
		List<String> boxAffixes = claimedShape == null ? List.of() : claimedShape.affixes();
		if (resolved.isEmpty() && EquipmentRegistry.isEmpty() && boxAffixes.isEmpty()) return;
		// A claimed hitbox or an extra hit may bring its own affixes.
		List<String> ownAffixes = PendingExtraHit.affixesFor(player, CombatState.swungAttack(player));
		// A claimed hitbox's affixes win, then a pending extra hit's own affixes. An extra hit
		// that does not inherit affixes applies none, dealing only the physical part of a
		// converted hit.
		if (!boxAffixes.isEmpty()) {
			resolved = ResolvedAffixes.of(boxAffixes, claimedShape.tuning());
			CombatDebug.phase(player, "hit", "hitbox uses its own " + boxAffixes.size() + " affix(es)");
		} else if (!ownAffixes.isEmpty()) {
			resolved = ResolvedAffixes.of(ownAffixes,
					PendingExtraHit.tuningFor(player, CombatState.swungAttack(player)));
			CombatDebug.phase(player, "hit", "extra hit uses its own " + ownAffixes.size() + " affix(es)");
		} else if (!PendingExtraHit.inheritsAffixes(player, CombatState.swungAttack(player))) {
			CombatDebug.phase(player, "hit", "extra hit does not inherit affixes");
			if (converted) {
				DamageDealer.beginDealing();
				try {
					AffixImpacts.dealPhysical(player, living, physicalDamage);
				} finally {
					DamageDealer.endDealing();
				}
			}
			return;
		}
		// Read before any affix deals damage, so the kill check below compares against the target
		// as it was before this hit.
		boolean aliveBeforeHit = wasAliveBeforeHit(living);
		DamageDealer.beginDealing();
		try {
			if (CombatDebug.enabled(player)) {
				SwingContext at = SWING_CONTEXT.get();
				WeaponAttributes.Attack landed = CombatState.swungAttack(player);
				CombatDebug.phase(player, "hit",
						"slot " + (at == null ? "?" : CombatDebug.slot(at.slotIndex(), at.slotCount())) + ", "
						+ (landed == null ? "unknown attack" : landed.animation()) + ", " + dealtDamage
						+ " damage, " + names(resolved));
			}
			StyleAffix converter = converterFor(player, living, dealtDamage, resolved).orElse(null);
			if (converted) {
				// Only the unconverted part stays physical: 10 physical with a converted share of
				// 0.6 deals 4. A null converter is still passed to convertedShare.
				float physical = physicalDamage * (1.0f - AffixImpacts.convertedShare(player, converter));
				AffixImpacts.dealPhysical(player, living, physical);
				if (CombatDebug.enabled(player)) {
					CombatDebug.note(player,
							"converted by " + (converter == null ? "nothing" : converter.serializedId()) + ", "
							+ round(physical) + " stays physical");
				}
			}
			for (StyleAffix affix : resolved.affixes()) {
				if (affix.onHit().isEmpty()) {
					CombatDebug.skipped(player, affix.serializedId(), "no on_hit block");
					continue;
				}
				// Numbers in the on-hit block are resolved for this player before use.
				AffixEffects.OnHit effects = ScaledNumbers.resolved(affix.onHit(), player);
				// Only the converting affix deals damage of its own.
				if (converter != null && affix != converter) {
					effects = withoutDamage(effects);
					if (effects.isEmpty()) continue;
				}
				// A listener returning false skips just this affix; the other affixes still apply.
				if (CombatStylesEvents.hitObserved() && !CombatStylesEvents.hit(player, living,
						swingingWeapon(player), affix, resolved, SWING_CONTEXT.get(), dealtDamage)) {
					continue;
				}
				try {
					apply(player, living, affix, effects, dealtDamage, resolved);
					scheduleEcho(player, living, affix, effects, dealtDamage, resolved,
							wornEcho(player, living, true, dealtDamage));
				} catch (Throwable throwable) {
					CombatStyles.LOGGER.error("Failed to apply affix {}", affix.serializedId(), throwable);
				}
			}
			SwingContext context = SWING_CONTEXT.get();
			int slotIndex = context == null ? 0 : context.slotIndex();
			// A kill needs the target marked alive before the hit and no longer alive or healthy
			// after it.
			boolean killed = aliveBeforeHit
					&& (!living.method_5805() || living.method_31481() || living.method_6032() <= 0.0f);
			// add returns false for an id already recorded this swing, so the same target cannot
			// count as a kill twice.
			if (killed && !KILLS_THIS_SWING.get().add(living.method_5628())) killed = false;
			if (killed) CombatDebug.phase(player, "kill", living.method_5864().method_35050());
			KILLED.set(killed);
			if (killed && CombatStylesEvents.killObserved()) {
				CombatStylesEvents.kill(player, living, swingingWeapon(player), resolved, slotIndex);
			}
			// Pending grants are consumed only on a landed hit, after the affixes that may have
			// used them.
			PendingGrants.consume(player);
			// The equipment hit pass sees the slot index, the dealt damage and the kill result.
			EquipmentResolver.applyEquipment(player, slotIndex, dealtDamage, resolved, true, living, killed);
		} finally {
			DamageDealer.endDealing();
			AffixSlashWaves.endSwing();
			// KILLED is cleared so a later swing pass never sees this hit's kill.
			KILLED.remove();
		}
	}

	/**
	 * Two decimals for debug text: 3.14159 becomes "3.14".
	 */
	private static String round(double value) {
		return String.valueOf(Math.round(value * 100.0) / 100.0);
	}

	/**
	 * Rebuilds the block with the leading Optional and list emptied and every other component
	 * passed through. The result and the original both go to Customs.copy.
	 */
	private static AffixEffects.OnHit withoutDamage(AffixEffects.OnHit onHit) {
		return Customs.copy(onHit,
				new AffixEffects.OnHit(Optional.empty(), List.of(), onHit.statusEffects(), onHit.ignite(),
				onHit.lifesteal(), onHit.knockback(), onHit.splash(), onHit.selfEffects(), onHit.sound(),
				onHit.particles(), onHit.projectiles(), onHit.castSpells(), onHit.slashWave(), onHit.mechanics(),
				onHit.freezeTicks(), onHit.delayTicks(), onHit.echo()));
	}

	/**
	 * Returns if the group is empty or delayed. Sneaking with motion suppression configured
	 * cancels motion entirely.
	 */
	private static void runGroup(class_1309 player, class_1309 target, float total, AffixEffects.Motion motion) {
		if (deferred(player, motion, group -> runGroup(player, target, total, group))) return;
		if (player != null && player.method_5715() && CombatStylesConfig.get().sneakSuppressesMotion()) {
			CombatDebug.skipped(player, "motion", "sneaking");
			return;
		}
		motion.dash().ifPresent(dash -> {
			boolean connected = AffixMechanics.applyDash(player, dash, target);
			if (connected && isPresent(target)) {
				// A dash that connects with a living target can add bypassing damage. A total of
				// 20 with ratio 0.25 adds 5. Amounts below MINIMUM_DAMAGE are dropped.
				if (dash.onConnectRatio() > 0.0f) {
					float bonus = total * dash.onConnectRatio();
					if (bonus >= DamageDealer.MINIMUM_DAMAGE) {
						DamageHurt.bypassingIFrames(target, CombatActors.meleeSource(player), bonus);
					}
				}
				if (dash.onConnectKnockback() > 0.0f) {
					// Connect knockback pushes horizontally away from the player, with a fixed
					// vertical component of 0.35.
					class_243 away = target.method_19538().method_1020(player.method_19538()).method_1029();
					target.method_5762(away.field_1352 * dash.onConnectKnockback(), 0.35,
							away.field_1350 * dash.onConnectKnockback());
					target.field_6037 = true;
				}
			}
		});
		// A blink aims at the target only while it is present; otherwise it gets null.
		motion.blink().ifPresent(blink -> AffixMechanics.applyBlink(player, isPresent(target) ? target : null, blink));
	}

	/**
	 * Non-null and passing method_5805.
	 */
	static boolean isPresent(class_1309 target) {
		return target != null && target.method_5805();
	}

	/**
	 * Heal scales with the total; shield does not receive it.
	 */
	private static void runGroup(class_1309 player, class_1309 target, float total, AffixEffects.Sustain sustain) {
		if (deferred(player, sustain, group -> runGroup(player, target, total, group))) return;
		sustain.heal().ifPresent(heal -> AffixMechanics.applyHeal(player, heal, total));
		sustain.shield().ifPresent(shield -> AffixMechanics.applyShield(player, shield));
	}

	/**
	 * Disarm needs a present target. Vault falls back to the player itself when there is no
	 * target.
	 */
	private static void runGroup(class_1309 player, class_1309 target, float total, AffixEffects.Control control,
			StyleAffix affix) {
		if (deferred(player, control, group -> runGroup(player, target, total, group, affix))) return;
		if (isPresent(target)) {
			control.disarm().ifPresent(disarm -> AffixMechanics.applyDisarm(player, target, disarm));
		}
		control.vault()
				.ifPresent(vault -> AffixMechanics.applyVault(player, isPresent(target) ? target : player, vault));
		control.hasten().ifPresent(hasten -> {
			// A failed chance roll skips the whole hasten.
			if (!EffectChance.rolls(player, hasten.chance())) return;
			WeaponAttributes.Attack swung = CombatState.swungAttack(player);
			String hitbox = swung != null && swung.hitbox() != null ? swung.hitbox().name() : null;
			// The current swing is only rescaled for class_1657 players, and only when the scale
			// differs from 1.
			if (hasten.thisSwing() != 1.0f && player instanceof class_1657 swinger) {
				SwingTiming.INSTANCE.scaleThisSwing(swinger, hasten.thisSwing());
			}
			// The haste is granted locally and, for class_3222 players, also sent to their client
			// with the same ratio, swings and hitbox.
			SwingHaste.grant(player, hasten.ratio(), hasten.swings(), hitbox);
			if (player instanceof class_3222 serverPlayer) {
				NetworkManager.sendSwingHaste(serverPlayer,
						SwingHastePayload.of(hasten.ratio(), hasten.swings(), hitbox));
			}
			if (CombatDebug.enabled(player)) {
				CombatDebug.fired(player, affix == null ? "hasten" : affix.serializedId(),
						"next " + (hitbox == null ? "attack" : hitbox) + " runs at "
						+ Math.round(hasten.ratio() * 100.0f) + "% cooldown");
			}
		});
	}

	/**
	 * Checks for a cleave before deferral, so an offense group without one is never queued.
	 */
	private static void runGroup(class_1309 player, class_1309 target, float total, AffixEffects.Offense offense,
			class_1282 source) {
		if (offense.cleave().isEmpty()) return;
		if (deferred(player, offense, group -> runGroup(player, target, total, group, source))) return;
		if (isPresent(target)) {
			offense.cleave().ifPresent(cleave -> AffixMechanics.applyCleave(player, target, total, cleave, source));
		}
	}

	private static void runGroup(class_1309 player, AffixEffects.Spawn spawn, class_1309 target) {
		runGroup(player, spawn, target, 0.0f);
	}

	private static void runGroup(class_1309 player, AffixEffects.Spawn spawn, class_1309 target, float dealtDamage) {
		// Spawns only in class_3218 levels.
		if (!(player.method_37908() instanceof class_3218 level)) return;
		if (deferred(player, spawn, group -> runGroup(player, group, target, dealtDamage))) return;
		// Summons and raised dead need a class_1657 owner. Commands run for any attacker.
		if (player instanceof class_1657 owner) {
			SummonSpawner.applySummons(level, owner, target, spawn.summons(), dealtDamage);
			spawn.raiseDead().ifPresent(rules -> RaiseDead.raise(level, owner, target, rules));
		}
		AffixMechanics.runCommands(level, player, spawn.commands());
	}

	/**
	 * Orders only run in class_3218 levels, after any delay.
	 */
	private static void runGroup(class_1309 player, AffixEffects.Order order, class_1309 target, float dealtDamage) {
		if (!(player.method_37908() instanceof class_3218 level)) return;
		if (deferred(player, order, group -> runGroup(player, group, target, dealtDamage))) return;
		AffixMechanics.applyOrder(level, player, target, order, dealtDamage);
	}

	private static String names(ResolvedAffixes resolved) {
		if (resolved.affixes().isEmpty()) return "no affixes";
		List<String> found = new ArrayList<>();
		for (StyleAffix affix : resolved.affixes()) {
			// Strips the namespace prefix, so names read short in debug output.
			found.add(affix.serializedId().replace("combat_styles:", ""));
		}
		return String.join(", ", found);
	}

	/** A short description of what an equipment effect's hook carries, for debug output. */
	static String payloadOf(EquipmentEffect effect, AffixEffects.OnHit hook) {
		List<String> parts = new ArrayList<>();
		hook.allDamage()
				.forEach(damage -> parts.add(damage.amplifies() ? "amplify " + Math.round(damage.ratio() * 100.0f) + "%"
				: "damage " + Math.round(damage.ratio() * 100.0f) + "%"));
		if (!hook.statusEffects().isEmpty()) parts.add(hook.statusEffects().size() + " status effect(s)");
		if (!hook.attributes().isEmpty()) parts.add(hook.attributes().size() + " attribute(s)");
		hook.mechanics().sustain().heal().ifPresent(heal -> parts.add("heal"));
		hook.mechanics().sustain().shield().ifPresent(shield -> parts.add("shield"));
		hook.ignite().ifPresent(ignite -> parts.add("ignite"));
		hook.lifesteal().ifPresent(steal -> parts.add("lifesteal"));
		hook.splash().ifPresent(splash -> parts.add("splash"));
		hook.chain().ifPresent(chain -> parts.add("chain"));
		hook.cleave().ifPresent(cleave -> parts.add("cleave"));
		if (!hook.mechanics().order().ability().isEmpty()) parts.add("orders summons");
		if (!effect.grantAffixes().isEmpty()) parts.add("grants " + effect.grantAffixes().size() + " affix(es)");
		return parts.isEmpty() ? "no payload" : String.join(", ", parts);
	}

	/** The first echo a worn equipment effect grants this pass, or null. */
	private static AffixEffects.Echo wornEcho(class_1309 player, class_1309 target, boolean onHit, float dealt) {
		if (EquipmentRegistry.isEmpty() || ECHOING.get()) return null;
		for (EquipmentRuntime.Match match : EquipmentRuntime.previewFor(player,
				previewContext(player, target, onHit, dealt), onHit)) {
			AffixEffects.Echo echo = match.effect().onHit().flatMap(AffixEffects.OnHit::echo)
					.or(match.effect()::echo).orElse(null);
			if (echo != null && echo.times() > 0) return echo;
		}
		return null;
	}

	/**
	 * Disabled during echoes. Only effects whose on-hit block amplifies or carries momentum are
	 * wrapped, each recorded with its stack in owners.
	 */
	private static List<StyleAffix> equipmentAmplifiers(class_1309 player, class_1309 target, float amount,
			Map<StyleAffix, class_1799> owners) {
		if (EquipmentRegistry.isEmpty() || ECHOING.get()) return List.of();
		List<StyleAffix> found = new ArrayList<>();
		for (EquipmentRuntime.Match match : EquipmentRuntime.previewFor(player,
				previewContext(player, target, true, amount), true)) {
			AffixEffects.OnHit onHit = match.effect().onHit().orElse(null);
			if (onHit == null) continue;
			boolean amplifies = onHit.allDamage().stream().anyMatch(AffixEffects.Damage::amplifies);
			if (!amplifies && onHit.momentum().isEmpty()) continue;
			StyleAffix amplifier = EquipmentAffix.of(match);
			owners.put(amplifier, match.stackOf(player));
			found.add(amplifier);
		}
		return found;
	}

	/**
	 * Uses the captured slot index, or 0 without a context. The on-hit pass carries the dealt
	 * damage; the swing pass carries 0.
	 */
	private static EquipmentContext previewContext(class_1309 player, class_1309 target, boolean onHit, float dealt) {
		SwingContext context = SWING_CONTEXT.get();
		class_1799 weapon = swingingWeapon(player);
		List<StyleEntry> entries = SequenceService.sequenceOf(weapon, CombatActors.movesetOf(player)).entries();
		int size = entries.isEmpty() ? nativeAttackCount(weapon) : entries.size();
		return equipmentContextAt(player, entries, context == null ? 0 : context.slotIndex(),
				SequenceSlots.liveSlotsFor(player, weapon, size), size, false).withTarget(target)
				.onHitPass(onHit, onHit ? dealt : 0.0f);
	}

	/**
	 * Schedules an affix's echoes, each replaying it with the swing's attack
	 * and context restored.
	 */
	static void scheduleEcho(class_1309 player, class_1309 target, StyleAffix affix, AffixEffects.OnHit effects,
			float base, ResolvedAffixes resolved, AffixEffects.Echo echo) {
		// No echo without at least one repeat. The gap is at least 1 tick, and repeat n runs at
		// gap × n ticks, so 3 repeats with delay 0 run 1, 2 and 3 ticks later.
		if (echo == null || echo.times() <= 0) return;
		int gap = Math.max(1, echo.delayTicks());
		// The live Better Combat attack is captured in preference to the swing's recorded one.
		WeaponAttributes.Attack origin = currentAttack(player);
		if (origin == null) origin = SWING_ATTACK.get();
		SwingContext context = SWING_CONTEXT.get();
		WeaponAttributes.Attack captured = origin;
		for (int repeat = 1; repeat <= echo.times(); repeat++) {
			// The amount is the same for every repeat. With no damage spec, a base of 10 and ratio
			// 0.5 give 5.
			float scaled = echo.damageSpec().isPresent()
					? echo.damageSpec().get().amountFor(player, base) : base * echo.ratio();
			// The gap is at least 1, so schedule always queues and never runs the echo inline.
			schedule(player, gap * repeat, () -> {
				WeaponAttributes.Attack previous = SWING_ATTACK.get();
				SwingContext previousContext = SWING_CONTEXT.get();
				if (captured != null) SWING_ATTACK.set(captured);
				if (context != null) SWING_CONTEXT.set(context);
				// While ECHOING is set, cooldowns and target limits are skipped, amplifying damage
				// is dealt directly, and no further echoes, equipment conversions or amplifiers
				// are looked up. The previous attack and context are restored afterwards.
				ECHOING.set(true);
				try {
					apply(player, isPresent(target) ? target : null, affix, effects, scaled, resolved);
				} finally {
					ECHOING.set(false);
					if (previous == null) {
						SWING_ATTACK.remove();
					} else {
						SWING_ATTACK.set(previous);
					}
					if (previousContext == null) {
						SWING_CONTEXT.remove();
					} else {
						SWING_CONTEXT.set(previousContext);
					}
				}
			});
		}
	}

	/** True when the group should not run now: it is empty, or it was scheduled for later. */
	private static <T extends AffixEffects.Delayed<T>> boolean deferred(class_1309 player, T group, Consumer<T> action) {
		// An empty group counts as deferred, so callers skip it. A delayed group is requeued
		// without its delay, so it runs exactly once.
		if (group.isEmpty()) return true;
		return schedule(player, group.delayTicks(), () -> action.accept(group.withoutDelay()));
	}

	/**
	 * Returns false for a delay of zero or less, telling the caller to run now. Otherwise the
	 * action is wrapped by OwnerScope.bound and CritRolls.bound and queued for tickPending.
	 */
	private static boolean schedule(class_1309 player, int delayTicks, Runnable action) {
		if (delayTicks <= 0) return false;
		PENDING_GROUPS.add(new PendingGroup(player, player.method_37908().method_8510() + delayTicks,
				OwnerScope.bound(CritRolls.bound(action))));
		return true;
	}

	public static void applyHurtReaction(class_1309 player, class_1309 attacker, StyleAffix affix,
			AffixEffects.OnHit onHit, float amount) {
		// Reactions to being hurt carry no resolved affixes, so the attack bonus scope is empty.
		apply(player, attacker, affix, onHit, amount, ResolvedAffixes.EMPTY);
	}

	// The affixes whose damage bonuses apply to damage dealt in scope.
	private static final ThreadLocal<ResolvedAffixes> ATTACK_AFFIXES = new ThreadLocal<>();

	/**
	 * A null argument becomes EMPTY. That still counts as a scope and blocks the fallback lookup
	 * in attackBonuses. The previous scope is restored afterwards.
	 */
	public static void withAttackAffixes(ResolvedAffixes resolved, Runnable action) {
		ResolvedAffixes previous = ATTACK_AFFIXES.get();
		ATTACK_AFFIXES.set(resolved == null ? ResolvedAffixes.EMPTY : resolved);
		try {
			action.run();
		} finally {
			if (previous == null) {
				ATTACK_AFFIXES.remove();
			} else {
				ATTACK_AFFIXES.set(previous);
			}
		}
	}

	/**
	 * Outside any scope, it falls back to the current attack's affixes only when the source
	 * matches the class_8111.field_42320 key and its method_5529 entity is the player. The bonuses
	 * of all affixes are concatenated.
	 */
	public static List<DamageBonus> attackBonuses(class_1309 player, class_1282 source) {
		ResolvedAffixes resolved = ATTACK_AFFIXES.get();
		if (resolved == null && source.method_49708(class_8111.field_42320) && source.method_5529() == player) {
			resolved = affixesForCurrentAttack(player, swingingWeapon(player));
		}
		if (resolved == null || resolved.isEmpty()) return List.of();
		List<DamageBonus> bonuses = new ArrayList<>();
		for (StyleAffix affix : resolved.affixes()) {
			bonuses.addAll(affix.damageBonus());
		}
		return bonuses;
	}

	/**
	 * The payload resolves scaled numbers, opens the attack-affix scope and applies, with crit
	 * reactions routed back through reactToCrit.
	 */
	static void apply(class_1309 player, class_1309 target, StyleAffix affix, AffixEffects.OnHit onHit,
			float dealtDamage, ResolvedAffixes resolved) {
		Runnable payload = () -> CritRolls.reacting(onCrit -> reactToCrit(player, target, affix, onCrit, dealtDamage,
				resolved), () -> {
			AffixEffects.OnHit live = ScaledNumbers.resolved(onHit, player);
			withAttackAffixes(resolved, () -> applyPayload(player, target, affix, live, dealtDamage, resolved));
		});
		// Outside an owner scope, the swinging weapon owns the payload.
		if (OwnerScope.current() == null) {
			OwnerScope.run(swingingWeapon(player), payload);
		} else {
			payload.run();
		}
	}

	private static void reactToCrit(class_1309 player, class_1309 target, StyleAffix affix, AffixEffects.OnHit onCrit,
			float dealtDamage, ResolvedAffixes resolved) {
		// Opens a dealing scope only if none is open, so the nested reaction never closes the
		// caller's scope early.
		boolean dealing = DamageDealer.isDealing();
		if (!dealing) DamageDealer.beginDealing();
		try {
			apply(player, isPresent(target) ? target : null, affix, onCrit, dealtDamage, resolved);
		} finally {
			if (!dealing) DamageDealer.endDealing();
		}
	}

	private static void applyPayload(class_1309 player, class_1309 target, StyleAffix affix, AffixEffects.OnHit onHit,
			float dealtDamage, ResolvedAffixes resolved) {
		// A missing target sends the block down the untargeted path.
		if (target == null) {
			applyUntargeted(player, affix, onHit, dealtDamage, resolved);
			return;
		}
		// Gate order: condition, custom hooks, cooldown, per-swing target limit, then cost. The
		// cooldown starts only once the cost has been paid.
		if (!AffixMechanics.conditionMet(onHit.condition(), player, target, swingContext())) {
			CombatDebug.skipped(player, affix.serializedId(), "condition not met");
			return;
		}
		if (!Customs.allows(CustomScopes.ON_HIT, onHit, player, player, target)
				|| !Customs.allows(CustomScopes.STYLE_AFFIX, affix, player, player, target)) {
			CombatDebug.skipped(player, affix.serializedId(), CUSTOM_REJECTED);
			return;
		}
		// Read before any damage below, for repeat-on-kill.
		boolean targetWasAlive = wasAliveBeforeHit(target);
		// Echoes neither check nor start cooldowns.
		boolean echoing = Boolean.TRUE.equals(ECHOING.get());
		if (!echoing && onHit.cooldown().isPresent() && AffixMechanics.onCooldown(player, affix,
				onHit.cooldown().get(), swingContext().slotIndex())) {
			CombatDebug.skipped(player, affix.serializedId(), "on cooldown");
			return;
		}
		if (!echoing && AffixMechanics.targetLimitReached(player, affix, onHit.mechanics())) {
			if (CombatDebug.enabled(player)) {
				CombatDebug.skipped(player, affix.serializedId(),
						"already acted on " + onHit.mechanics().maxTargetsPerSwing() + " target(s) this swing");
			}
			return;
		}
		if (onHit.cost().isPresent() && !AffixMechanics.payCost(player, onHit.cost().get())) return;
		if (!echoing) {
			onHit.cooldown()
					.ifPresent(cooldown -> AffixMechanics.startCooldown(player, affix, cooldown,
					swingContext().slotIndex()));
		}
		// refundSlot holds the combo slot.
		if (onHit.condition().refundSlot()) ComboControl.holdSlot(player);
		Customs.apply(CustomScopes.STYLE_AFFIX, affix, player, player, target);
		Customs.apply(CustomScopes.ON_HIT, onHit, player, player, target);
		AffixMechanics.applyAttributes(player, target, affix, onHit.attributes());
		// Worked example: dealt 10, condition multiplier 1.5, preceding scale 1, one momentum at
		// 1.2, damage multiplier 0.5: 10 × 1.5 × 1.2 × 0.5 = 9.
		float scaled = dealtDamage * onHit.condition().multiplier() * precedingScale(onHit.condition());
		for (AffixEffects.Momentum momentum : onHit.momentum().stream().toList()) {
			scaled *= AffixMechanics.currentMomentum(player, momentum);
		}
		scaled *= (float) affix.damageMultiplier();
		float elemental = 0.0f;
		// A converting entry sees only the physical share of the scaled hit: 9 with a share of 0.4
		// gives 3.6. Amplifying entries are skipped, except during echoes.
		for (AffixEffects.Damage entry : onHit.allDamage()) {
			// Amplifying damage was already added before the hit, except on echoes.
			if (entry.amplifies() && !echoing) continue;
			elemental += AffixImpacts.dealDamage(player, target, entry,
					entry.converts() ? scaled * physicalShare() : scaled);
		}
		// Follow-up effects scale with the scaled hit plus any elemental damage just dealt.
		float total = scaled + elemental;
		if (elemental > 0.0f) {
			if (CombatDebug.enabled(player)) {
				CombatDebug.fired(player, affix.serializedId(),
						"extra " + round(elemental) + " damage (hit was " + round(dealtDamage) + ")");
			}
		} else if (onHit.allDamage().stream().noneMatch(AffixEffects.Damage::amplifies)
				&& CombatDebug.enabled(player)) {
			CombatDebug.note(player,
					affix.serializedId().replace("combat_styles:", "") + " ran, no damage of its own");
		}
		// An instant kill fires only on a living target whose execute bonus against the total is
		// positive. Repeat-on-kill holds the slot when this hit killed a target that was alive
		// before it.
		onHit.execute().ifPresent(execute -> {
			if (execute.instantKill() && target.method_5805()
					&& AffixMechanics.executeBonus(execute, target, total) > 0.0f) {
				target.method_5768();
			}
			if (execute.repeatOnKill() && targetWasAlive && !target.method_5805()) {
				ComboControl.holdSlot(player);
			}
		});
		// Each link takes the current amount, which then falls off. 8 with falloff 0.5 deals 8, 4,
		// 2, and stops once the amount drops below MINIMUM_DAMAGE.
		onHit.chain().ifPresent(chain -> {
			float amount = DamageSpec.resolve(chain.damageSpec(), player, total, chain.ratio());
			class_1282 source = AffixImpacts.spreadSourceFor(player, onHit, chain);
			List<class_1309> links = AffixMechanics.chainTargets(player, target, chain);
			int struck = 0;
			for (class_1309 link : links) {
				if (amount < DamageDealer.MINIMUM_DAMAGE) break;
				DamageDealer.dealSpec(player, link, chain.damageSpec().orElse(null), amount, source);
				amount *= chain.falloff();
				struck++;
			}
			if (struck > 0) {
				if (CombatDebug.enabled(player)) {
					CombatDebug.fired(player, affix.serializedId(), "arced to " + struck + " target(s)");
				}
			} else if (CombatDebug.enabled(player)) {
				CombatDebug.skipped(player, affix.serializedId(),
						"chain found nobody within " + chain.range() + " blocks");
			}
		});
		AffixEffects.Mechanics mechanics = onHit.mechanics();
		if (mechanics.motion().dash().isPresent() && CombatDebug.enabled(player)) {
			CombatDebug.note(player, "dash from ON-HIT path (" + affix.serializedId() + ")");
		}
		// Mechanic groups run in a fixed order: motion, sustain, control, then offense. Each may
		// be deferred by its own delay.
		runGroup(player, target, total, mechanics.motion());
		runGroup(player, target, total, mechanics.sustain());
		runGroup(player, target, total, mechanics.control(), affix);
		runGroup(player, target, total, mechanics.offense(),
				mechanics.offense().cleave()
				.map(cleave -> AffixImpacts.spreadSourceFor(player, onHit, cleave)).orElse(null));
		// Ignition never shortens a burn already longer than the new one.
		onHit.ignite().ifPresent(ignite -> {
			if (EffectChance.rolls(player, ignite.chance())) {
				target.method_20803(Math.max(target.method_20802(), ignite.seconds() * AffixImpacts.SECOND_IN_TICKS));
			}
		});
		// Freezing likewise only ever lengthens.
		if (onHit.freezeTicks() > 0.0f) {
			target.method_32317((int) Math.max(target.method_32312(), onHit.freezeTicks()));
		}
		// Each status effect rolls its own chance. Self effects below roll none.
		for (AffixEffects.StatusEffect effect : onHit.statusEffects()) {
			if (!EffectChance.rolls(player, effect.chance())) continue;
			AffixImpacts.mobEffect(effect.effect())
					.ifPresent(holder -> AffixMechanics.applyStatus(target, holder, effect.duration(),
					effect.amplifier(), effect.stacks(), effect.maxAmplifier()));
		}
		for (AffixEffects.SelfEffect effect : onHit.selfEffects()) {
			AffixImpacts.mobEffect(effect.effect())
					.ifPresent(holder -> AffixMechanics.applyStatus(player, holder, effect.duration(),
					effect.amplifier(), effect.stacks(), effect.maxAmplifier()));
		}
		// Healing resolves against the total.
		onHit.lifesteal().ifPresent(lifesteal -> {
			if (EffectChance.rolls(player, lifesteal.chance())) {
				player.method_6025(DamageSpec.resolve(lifesteal.damageSpec(), player, total, lifesteal.ratio()));
			}
		});
		// Knockback points away from the player, or towards it with pull. It uses a fixed vertical
		// component of 0.1.
		onHit.knockback().ifPresent(knockback -> {
			class_243 direction = target.method_19538().method_1020(player.method_19538()).method_1029();
			if (knockback.pull()) direction = direction.method_22882();
			target.method_5762(direction.field_1352 * knockback.strength(), 0.1,
					direction.field_1350 * knockback.strength());
			target.field_6037 = true;
		});
		onHit.splash()
				.ifPresent(splash -> AffixImpacts.applySplash(player, target, affix, splash, total,
				AffixImpacts.spreadSourceFor(player, onHit, splash)));
		onHit.sound().ifPresent(sound -> {
			// An unparsable or unregistered sound id is skipped quietly.
			class_2960 soundId = class_2960.method_12829(sound.id());
			if (soundId == null) return;
			class_3414 event = class_7923.field_41172.method_10223(soundId);
			if (event != null) {
				player.method_37908()
						.method_8396(null, target.method_24515(), event, class_3419.field_15248, sound.volume(),
						sound.pitch());
			}
		});
		// Particles, projectiles, spells, slash waves, spawns and orders need a class_3218 level.
		if (player.method_37908() instanceof class_3218 serverLevel) {
			for (AffixEffects.Particles particles : onHit.particles()) {
				AffixImpacts.spawnParticles(serverLevel, target, particles);
			}
			for (AffixEffects.Projectile projectile : onHit.projectiles()) {
				ProjectileLaunches.spawn(serverLevel, player, target, projectile, total);
			}
			for (CastSpell cast : onHit.castSpells()) {
				SpellCasts.cast(player, target, cast, total);
			}
			onHit.slashWave()
					.ifPresent(wave -> AffixSlashWaves.queue(serverLevel, player, affix, wave, total, resolved));
			runGroup(player, onHit.mechanics().spawn(), target, total);
			runGroup(player, onHit.mechanics().order(), target, total);
		}
	}

	/**
	 * Compared with applyPayload, this path has no target limit, slot refund, damage, chain or
	 * status effects. It adds area effects, and skips affix motion while the attack declares its
	 * own.
	 */
	private static void applyUntargeted(class_1309 player, StyleAffix affix, AffixEffects.OnHit onHit, float base,
			ResolvedAffixes resolved) {
		if (onHit.condition().needsTarget()) {
			CombatDebug.skipped(player, affix.serializedId(), "condition needs a target but this swing hit nothing");
			return;
		}
		if (!AffixMechanics.conditionMet(onHit.condition(), player, null, swingContext())) {
			CombatDebug.skipped(player, affix.serializedId(), "condition not met");
			return;
		}
		if (!Customs.allows(CustomScopes.ON_HIT, onHit, player, player, null)
				|| !Customs.allows(CustomScopes.STYLE_AFFIX, affix, player, player, null)) {
			CombatDebug.skipped(player, affix.serializedId(), CUSTOM_REJECTED);
			return;
		}
		boolean echoing = Boolean.TRUE.equals(ECHOING.get());
		// A cooldown hit here returns without a debug note.
		if (!echoing && onHit.cooldown().isPresent() && AffixMechanics.onCooldown(player, affix,
				onHit.cooldown().get(), swingContext().slotIndex())) {
			return;
		}
		if (onHit.cost().isPresent() && !AffixMechanics.payCost(player, onHit.cost().get())) return;
		if (!echoing) {
			onHit.cooldown()
					.ifPresent(cooldown -> AffixMechanics.startCooldown(player, affix, cooldown,
					swingContext().slotIndex()));
		}
		Customs.apply(CustomScopes.STYLE_AFFIX, affix, player, player, null);
		Customs.apply(CustomScopes.ON_HIT, onHit, player, player, null);
		AffixMechanics.applyAttributes(player, null, affix, onHit.attributes());
		if (onHit.mechanics().motion().dash().isPresent() && CombatDebug.enabled(player)) {
			CombatDebug.note(player, "dash from ON-SWING path (" + affix.serializedId() + ")");
		}
		// An attack with its own motion replaces the affix motion.
		if (!attackDeclaresMotion(player)) {
			runGroup(player, null, base, onHit.mechanics().motion());
		}
		runGroup(player, null, base, onHit.mechanics().sustain());
		runGroup(player, null, base, onHit.mechanics().control(), affix);
		// Self effects are added directly, ignoring the stacking fields applyPayload passes on.
		for (AffixEffects.SelfEffect effect : onHit.selfEffects()) {
			AffixImpacts.mobEffect(effect.effect())
					.ifPresent(holder -> player.method_6092(new class_1293(holder, effect.duration(),
					effect.amplifier())));
		}
		onHit.sound().ifPresent(sound -> {
			class_2960 soundId = class_2960.method_12829(sound.id());
			if (soundId == null) return;
			class_3414 event = class_7923.field_41172.method_10223(soundId);
			if (event != null) {
				player.method_37908()
						.method_8396(null, player.method_24515(), event, class_3419.field_15248, sound.volume(),
						sound.pitch());
			}
		});
		// Area effects use the base damage, since no hit total exists.
		AffixImpacts.applyAreaEffects(player, affix, onHit, base);
		if (player.method_37908() instanceof class_3218 serverLevel) {
			for (AffixEffects.Particles particles : onHit.particles()) {
				AffixImpacts.spawnParticles(serverLevel, player, particles);
			}
			for (AffixEffects.Projectile projectile : onHit.projectiles()) {
				ProjectileLaunches.spawn(serverLevel, player, null, projectile, base);
			}
			for (CastSpell cast : onHit.castSpells()) {
				SpellCasts.cast(player, null, cast, base);
			}
			onHit.slashWave()
					.ifPresent(wave -> AffixSlashWaves.queue(serverLevel, player, affix, wave, base, resolved));
			runGroup(player, onHit.mechanics().spawn(), null);
			runGroup(player, onHit.mechanics().order(), null, 0.0f);
		}
	}

	public static void onSummonHit(class_1657 player, class_1309 target, float dealtDamage) {
		// Delegates to SummonHitEffects.
		SummonHitEffects.onSummonHit(player, target, dealtDamage);
	}

	static WeaponAttributes.Attack swingAttack() {
		// The attack recorded for the swing being applied, possibly null.
		return SWING_ATTACK.get();
	}

	/**
	 * Precedence: the swing's recorded attack, then the captured swung attack, then the live one.
	 */
	static WeaponAttributes.Attack attackOf(class_1309 player) {
		WeaponAttributes.Attack resolved = SWING_ATTACK.get();
		if (resolved != null) return resolved;
		WeaponAttributes.Attack swung = CombatState.swungAttack(player);
		return swung == null ? currentAttack(player) : swung;
	}

	/**
	 * The live attack is preferred, except during an echo, where the captured attack wins when
	 * present.
	 */
	static WeaponAttributes.Attack swingAttackOf(class_1309 player) {
		// An echo replays under the attack it captured.
		if (Boolean.TRUE.equals(ECHOING.get())) {
			WeaponAttributes.Attack captured = SWING_ATTACK.get();
			if (captured != null) return captured;
		}
		WeaponAttributes.Attack attack = currentAttack(player);
		return attack == null ? SWING_ATTACK.get() : attack;
	}

	private static SwingContext swingContext() {
		// Never returns null: a missing context reads as UNKNOWN.
		SwingContext context = SWING_CONTEXT.get();
		return context == null ? SwingContext.UNKNOWN : context;
	}

	// Re-entrancy guard: getCurrentAttack can land here again.
	private static final ThreadLocal<Boolean> RESOLVING_ATTACK = ThreadLocal.withInitial(() -> false);

	/** The player's live Better Combat attack, if any. */
	private static WeaponAttributes.Attack currentAttack(class_1309 player) {
		// Returns null for players that are not Better Combat players, and while a nested call is
		// already resolving.
		if (!(player instanceof EntityPlayer_BetterCombat bc) || RESOLVING_ATTACK.get()) return null;
		RESOLVING_ATTACK.set(true);
		try {
			AttackHand hand = bc.getCurrentAttack();
			return hand == null ? null : hand.attack();
		} finally {
			RESOLVING_ATTACK.set(false);
		}
	}

	/**
	 * The stack this combo swings. On the server the hand captured for the
	 * swing wins while its item is still held; otherwise the hand the combo
	 * swings with.
	 */
	public static class_1799 swingingWeapon(class_1309 player, int comboCount) {
		// On this path the captured hand's stack wins while an item of its type is still in either
		// hand. Otherwise the combo chooses main or off hand.
		if (!player.method_37908().method_8608()) {
			AttackHand swung = CombatState.swungHand(player);
			if (swung != null) {
				class_1799 held = swung.itemStack();
				if (held != null && !held.method_7960() && stillCarried(player, held)) {
					return held;
				}
			}
		}
		return SequenceSlots.swungWithOffHand(player, comboCount)
				? player.method_6079() : player.method_6047();
	}

	/** Is this item (by item type) still in the main or off hand? */
	private static boolean stillCarried(class_1309 player, class_1799 held) {
		// Compares the captured stack with the item type in each hand, so a same-type stack counts
		// as still carried.
		return held.method_31574(player.method_6047().method_7909())
				|| held.method_31574(player.method_6079().method_7909());
	}

	public static class_1799 swingingWeapon(class_1309 player) {
		// A Better Combat attack may carry its own stack.
		if (player instanceof EntityPlayer_BetterCombat bc) {
			AttackHand hand = bc.getCurrentAttack();
			if (hand != null) {
				class_1799 attacking = hand.itemStack();
				if (attacking != null && !attacking.method_7960()) return attacking;
				return hand.isOffHand() ? player.method_6079() : player.method_6047();
			}
		}
		return player.method_6047();
	}

	private static boolean matches(WeaponAttributes.Attack defined, WeaponAttributes.Attack actual) {
		// Every attack comparison here goes through SubstitutionScope.sameAttack.
		return SubstitutionScope.sameAttack(defined, actual);
	}
}
