package net.jalvoto.combat_styles.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.affix.ResolvedAffixes;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.affix.SwingContext;
import net.jalvoto.combat_styles.style.StyleSequence;

/**
 * Observer/cancel hooks for combat. Each dispatch first notifies the living-entity event, then, when the attacker
 * is a player, the player event.
 */
public final class CombatStylesEvents {
	/** Fires for a player swing; listeners may cancel. */
	public static final Event<SwingListener> SWING = new Event<>();

	/** Fires for a player hit; listeners may cancel. */
	public static final Event<HitListener> HIT = new Event<>();

	/** Fires for a player's wave; listeners may cancel it. */
	public static final Event<WaveListener> WAVE = new Event<>();

	/** Fires when a combo sequence changes. */
	public static final Event<SequenceListener> SEQUENCE_CHANGED = new Event<>();

	/** Fires when a player's swing misses; listeners may cancel. */
	public static final Event<MissListener> MISS = new Event<>();

	/** Fires when a player kills a target. */
	public static final Event<KillListener> KILL = new Event<>();

	/** Fires for a player's equipment trigger; listeners may cancel. */
	public static final Event<EquipmentListener> EQUIPMENT = new Event<>();

	/** Fires for any living combatant's swing; listeners may cancel. */
	public static final Event<LivingSwingListener> LIVING_SWING = new Event<>();

	/** Fires for any living combatant's hit; listeners may cancel. */
	public static final Event<LivingHitListener> LIVING_HIT = new Event<>();

	/** Fires for any living combatant's wave; listeners may cancel it. */
	public static final Event<LivingWaveListener> LIVING_WAVE = new Event<>();

	/** Fires when any living combatant's swing misses; listeners may cancel. */
	public static final Event<LivingMissListener> LIVING_MISS = new Event<>();

	/** Fires when any living combatant kills a target. */
	public static final Event<LivingKillListener> LIVING_KILL = new Event<>();

	/** Fires for any living combatant's equipment trigger; listeners may cancel. */
	public static final Event<LivingEquipmentListener> LIVING_EQUIPMENT = new Event<>();

	private CombatStylesEvents() {
	}

	/** True when any swing listener (player or living-entity) is attached. */
	public static boolean swingObserved() {
		// These checks let callers skip building event snapshots when nothing listens.
		return !SWING.isEmpty() || !LIVING_SWING.isEmpty();
	}

	/** True when any hit listener (player or living-entity) is attached. */
	public static boolean hitObserved() {
		return !HIT.isEmpty() || !LIVING_HIT.isEmpty();
	}

	/** True when any wave listener (player or living-entity) is attached. */
	public static boolean waveObserved() {
		return !WAVE.isEmpty() || !LIVING_WAVE.isEmpty();
	}

	/** True when any miss listener (player or living-entity) is attached. */
	public static boolean missObserved() {
		return !MISS.isEmpty() || !LIVING_MISS.isEmpty();
	}

	/** True when any kill listener (player or living-entity) is attached. */
	public static boolean killObserved() {
		return !KILL.isEmpty() || !LIVING_KILL.isEmpty();
	}

	/** True when any equipment-trigger listener (player or living-entity) is attached. */
	public static boolean equipmentObserved() {
		return !EQUIPMENT.isEmpty() || !LIVING_EQUIPMENT.isEmpty();
	}

	/** Dispatches a swing to {@link #LIVING_SWING} and, for players, {@link #SWING}. Returns false if any listener
	 * cancels it. */
	public static boolean swing(class_1309 attacker, class_1799 weapon, int comboCount, WeaponAttributes.Attack attack,
								 ResolvedAffixes affixes, SwingContext context, float baseDamage) {
		var livingEvent = new LivingSwingEvent(attacker, weapon, comboCount, attack, affixes, context, baseDamage);
		// Living listeners run first. If one cancels, the player listeners never see the swing.
		if (!LIVING_SWING.allow(listener -> listener.onSwing(livingEvent))) return false;
		// Non-player attackers, or no player listeners, count as allowed, and the player snapshot
		// is never built.
		if (!(attacker instanceof class_1657 player) || SWING.isEmpty()) return true;
		var event = new SwingEvent(player, weapon, comboCount, attack, affixes, context, baseDamage);
		return SWING.allow(listener -> listener.onSwing(event));
	}

	/** Dispatches a hit to {@link #LIVING_HIT} and, for players, {@link #HIT}. Returns false if any listener
	 * cancels it. */
	public static boolean hit(class_1309 attacker, class_1309 target, class_1799 weapon, StyleAffix affix,
							   ResolvedAffixes affixes, SwingContext context, float dealtDamage) {
		var livingEvent = new LivingHitEvent(attacker, target, weapon, affix, affixes, context, dealtDamage);
		// Same order as swing: a living-hit cancel hides the hit from player listeners.
		if (!LIVING_HIT.allow(listener -> listener.onHit(livingEvent))) return false;
		if (!(attacker instanceof class_1657 player) || HIT.isEmpty()) return true;
		var event = new HitEvent(player, target, weapon, affix, affixes, context, dealtDamage);
		return HIT.allow(listener -> listener.onHit(event));
	}

	/** Dispatches a wave to {@link #LIVING_WAVE} and, for players, {@link #WAVE}. Returns false if any listener
	 * cancels it. */
	public static boolean wave(class_1309 attacker, StyleAffix affix, float damage,
								String texture, int frames, boolean thrusting) {
		var livingEvent = new LivingWaveEvent(attacker, affix, damage, texture, frames, thrusting);
		// Same order as swing: a living-wave cancel hides the wave from player listeners.
		if (!LIVING_WAVE.allow(listener -> listener.onWave(livingEvent))) return false;
		if (!(attacker instanceof class_1657 player) || WAVE.isEmpty()) return true;
		var event = new WaveEvent(player, affix, damage, texture, frames, thrusting);
		return WAVE.allow(listener -> listener.onWave(event));
	}

	/** Dispatches a miss to {@link #LIVING_MISS} and, for players, {@link #MISS}. Returns false if any listener
	 * cancels it. */
	public static boolean miss(class_1309 attacker, class_1799 weapon, int comboCount, SwingContext context) {
		var livingEvent = new LivingMissEvent(attacker, weapon, comboCount, context);
		// Same order as swing: a living-miss cancel hides the miss from player listeners.
		if (!LIVING_MISS.allow(listener -> listener.onMiss(livingEvent))) return false;
		if (!(attacker instanceof class_1657 player) || MISS.isEmpty()) return true;
		var event = new MissEvent(player, weapon, comboCount, context);
		return MISS.allow(listener -> listener.onMiss(event));
	}

	/** Dispatches a kill to {@link #LIVING_KILL} and, for players, {@link #KILL}. */
	public static void kill(class_1309 attacker, class_1309 target, class_1799 weapon, ResolvedAffixes affixes, int comboCount) {
		var livingEvent = new LivingKillEvent(attacker, target, weapon, affixes, comboCount);
		// Kills cannot be cancelled, so every listener in both lists runs.
		LIVING_KILL.forEach(listener -> listener.onKill(livingEvent));
		if (!(attacker instanceof class_1657 player) || KILL.isEmpty()) return;
		var event = new KillEvent(player, target, weapon, affixes, comboCount);
		KILL.forEach(listener -> listener.onKill(event));
	}

	/** Dispatches an equipment trigger to {@link #LIVING_EQUIPMENT} and, for players, {@link #EQUIPMENT}. Returns
	 * false if any listener cancels it. */
	public static boolean equipment(class_1309 attacker, String equipmentId, class_1799 weapon, int slotIndex, boolean missPhase) {
		var livingEvent = new LivingEquipmentEvent(attacker, equipmentId, weapon, slotIndex, missPhase);
		// Same order as swing: a living-equipment cancel hides the trigger from player listeners.
		if (!LIVING_EQUIPMENT.allow(listener -> listener.onEquipmentTrigger(livingEvent))) return false;
		if (!(attacker instanceof class_1657 player) || EQUIPMENT.isEmpty()) return true;
		var event = new EquipmentEvent(player, equipmentId, weapon, slotIndex, missPhase);
		return EQUIPMENT.allow(listener -> listener.onEquipmentTrigger(event));
	}

	/** A typed event hook. Listeners run in registration order; a failing listener is logged and skipped. */
	public static final class Event<T> {
		/**
		 * The copy-on-write list lets a listener register or unregister during dispatch. The
		 * running loop keeps its snapshot, so the change applies from the next dispatch.
		 */
		private final List<T> listeners = new CopyOnWriteArrayList<>();

		/** Adds a listener. @param listener listener; null is ignored. */
		public void register(T listener) {
			// Duplicates are allowed, so one instance registered twice runs twice.
			if (listener != null) listeners.add(listener);
		}

		/** Removes a listener. @param listener exact registered instance. */
		public void unregister(T listener) {
			// Removes only the first matching registration.
			listeners.remove(listener);
		}

		/** Invokes every listener inside an exception boundary and keeps unrelated listeners running. @param action action. */
		public void forEach(Consumer<T> action) {
			for (T listener : listeners) {
				try {
					action.accept(listener);
				} catch (Throwable t) {
					CombatStyles.LOGGER.error("Combat Styles event listener failed", t);
				}
			}
		}

		/** Runs allow/cancel listeners until one denies. A listener that throws is logged and does not deny. @param test
		 * predicate. @return true when no listener denied. */
		public boolean allow(Predicate<T> test) {
			for (T listener : listeners) {
				try {
					// The first denial returns at once, and later listeners are not consulted. A
					// listener that throws counts as allowing.
					if (!test.test(listener)) return false;
				} catch (Throwable t) {
					CombatStyles.LOGGER.error("Combat Styles event listener failed", t);
				}
			}
			return true;
		}

		/** Reports whether any listener is present. @return true when the event has no listeners. */
		public boolean isEmpty() {
			return listeners.isEmpty();
		}
	}

	/** Listener for player swings. Return false to cancel. */
	@FunctionalInterface
	public interface SwingListener {
		boolean onSwing(SwingEvent e);
	}

	/** Listener for player hits. Return false to cancel. */
	@FunctionalInterface
	public interface HitListener {
		boolean onHit(HitEvent e);
	}

	/** Listener for player waves. Return false to cancel. */
	@FunctionalInterface
	public interface WaveListener {
		boolean onWave(WaveEvent e);
	}

	/** Listener for combo sequence changes. */
	@FunctionalInterface
	public interface SequenceListener {
		void onSequenceChanged(class_1799 carrier, StyleSequence previous, StyleSequence current);
	}

	/** Listener for player misses. Return false to cancel. */
	@FunctionalInterface
	public interface MissListener {
		boolean onMiss(MissEvent e);
	}

	/** Listener for player kills. */
	@FunctionalInterface
	public interface KillListener {
		void onKill(KillEvent e);
	}

	/** Listener for player equipment triggers. Return false to cancel. */
	@FunctionalInterface
	public interface EquipmentListener {
		boolean onEquipmentTrigger(EquipmentEvent e);
	}

	/** Listener for any living combatant's swings. Return false to cancel. */
	@FunctionalInterface
	public interface LivingSwingListener {
		boolean onSwing(LivingSwingEvent e);
	}

	/** Listener for any living combatant's hits. Return false to cancel. */
	@FunctionalInterface
	public interface LivingHitListener {
		boolean onHit(LivingHitEvent e);
	}

	/** Listener for any living combatant's waves. Return false to cancel. */
	@FunctionalInterface
	public interface LivingWaveListener {
		boolean onWave(LivingWaveEvent e);
	}

	/** Listener for any living combatant's misses. Return false to cancel. */
	@FunctionalInterface
	public interface LivingMissListener {
		boolean onMiss(LivingMissEvent e);
	}

	/** Listener for any living combatant's kills. */
	@FunctionalInterface
	public interface LivingKillListener {
		void onKill(LivingKillEvent e);
	}

	/** Listener for any living combatant's equipment triggers. Return false to cancel. */
	@FunctionalInterface
	public interface LivingEquipmentListener {
		boolean onEquipmentTrigger(LivingEquipmentEvent e);
	}

	/** Snapshot of a player swing. */
	public record SwingEvent(class_1657 player, class_1799 weapon, int comboCount,
							 WeaponAttributes.Attack attack, ResolvedAffixes affixes, SwingContext context,
							 float baseDamage) {
	}

	/** Snapshot of a player hit. */
	public record HitEvent(class_1657 player, class_1309 target, class_1799 weapon, StyleAffix affix,
						   ResolvedAffixes affixes, SwingContext context, float dealtDamage) {
	}

	/** Snapshot of a player wave. */
	public record WaveEvent(class_1657 player, StyleAffix affix, float damage,
							String texture, int frames, boolean thrusting) {
	}

	/** Snapshot of a player's missed swing. */
	public record MissEvent(class_1657 player, class_1799 weapon, int comboCount, SwingContext context) {
	}

	/** Snapshot of a player kill. */
	public record KillEvent(class_1657 player, class_1309 target, class_1799 weapon, ResolvedAffixes affixes, int comboCount) {
	}

	/** Snapshot of a player equipment trigger. */
	public record EquipmentEvent(class_1657 player, String equipmentId, class_1799 weapon, int slotIndex, boolean missPhase) {
	}

	/** Snapshot of any living combatant's swing. */
	public record LivingSwingEvent(class_1309 attacker, class_1799 weapon, int comboCount,
								   WeaponAttributes.Attack attack, ResolvedAffixes affixes, SwingContext context,
								   float baseDamage) {
	}

	/** Snapshot of any living combatant's hit. */
	public record LivingHitEvent(class_1309 attacker, class_1309 target, class_1799 weapon, StyleAffix affix,
								 ResolvedAffixes affixes, SwingContext context, float dealtDamage) {
	}

	/** Snapshot of any living combatant's wave. */
	public record LivingWaveEvent(class_1309 attacker, StyleAffix affix, float damage,
								  String texture, int frames, boolean thrusting) {
	}

	/** Snapshot of any living combatant's missed swing. */
	public record LivingMissEvent(class_1309 attacker, class_1799 weapon, int comboCount, SwingContext context) {
	}

	/** Snapshot of any living combatant's kill. */
	public record LivingKillEvent(class_1309 attacker, class_1309 target, class_1799 weapon,
								  ResolvedAffixes affixes, int comboCount) {
	}

	/** Snapshot of any living combatant's equipment trigger. */
	public record LivingEquipmentEvent(class_1309 attacker, String equipmentId, class_1799 weapon, int slotIndex, boolean missPhase) {
	}
}
