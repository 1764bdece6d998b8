package net.jalvoto.combat_styles.api.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.jalvoto.combat_styles.entity.ConfigurableSummon;

/** Typed notification and cancellation hooks for summon orders. */
public final class SummonEvents {
	/**
	 * Plain lists with no unregister: listeners stay for the life of the class. Unlike
	 * CombatStylesEvents, none of these loops catch exceptions.
	 */
	private static final List<Ordered> ORDERED = new ArrayList<>();
	private static final List<Acted> ACTED = new ArrayList<>();
	private static final List<Dismissed> DISMISSED = new ArrayList<>();

	private SummonEvents() {
	}

	/** Registers a cancellable listener consulted before an order. @param listener callback; null is ignored. */
	public static void onOrdered(Ordered listener) {
		if (listener != null) ORDERED.add(listener);
	}

	/** Registers a listener notified when a summon acts. @param listener callback; null is ignored. */
	public static void onActed(Acted listener) {
		if (listener != null) ACTED.add(listener);
	}

	/** Registers a listener notified when a summon is dismissed. @param listener callback; null is ignored. */
	public static void onDismissed(Dismissed listener) {
		if (listener != null) DISMISSED.add(listener);
	}

	/** Runs pre-order listeners. @param controller owner. @param summon candidate. @param subject target.
	 * @param ability ability. @param damage damage. @return false when any listener denies. */
	public static boolean allowOrder(class_1657 controller, ConfigurableSummon summon, class_1309 subject,
									 String ability, float damage) {
		for (Ordered listener : ORDERED) {
			// The first denial stops the loop. An exception from a listener propagates to the
			// caller and skips the remaining listeners.
			if (!listener.allow(controller, summon, subject, ability, damage)) return false;
		}
		return true;
	}

	/** Runs acted listeners. @param controller owner. @param summon summon. @param ability ability.
	 * @param damage damage. */
	public static void fireActed(class_1657 controller, ConfigurableSummon summon, String ability, float damage) {
		// An exception here propagates and skips the remaining acted listeners.
		for (Acted listener : ACTED) listener.onAct(controller, summon, ability, damage);
	}

	/** Runs dismissed listeners. @param controller owner. @param summon summon. */
	public static void fireDismissed(class_1657 controller, ConfigurableSummon summon) {
		// An exception here propagates and skips the remaining dismissed listeners.
		for (Dismissed listener : DISMISSED) listener.onDismiss(controller, summon);
	}

	/** Reports whether any summon listener is registered. @return true when any listener is registered. */
	public static boolean listening() {
		// Lets callers skip building arguments and firing when no summon listener exists.
		return !ORDERED.isEmpty() || !ACTED.isEmpty() || !DISMISSED.isEmpty();
	}

	/** Pre-order listener. Return false to suppress the order for this summon. */
	@FunctionalInterface
	public interface Ordered {
		boolean allow(class_1657 controller, ConfigurableSummon summon, class_1309 subject, String ability,
					  float damage);
	}

	/** Acted listener. */
	@FunctionalInterface
	public interface Acted {
		void onAct(class_1657 controller, ConfigurableSummon summon, String ability, float damage);
	}

	/** Dismissed listener. */
	@FunctionalInterface
	public interface Dismissed {
		void onDismiss(class_1657 controller, ConfigurableSummon summon);
	}
}
