package net.jalvoto.combat_styles.equipment;

import java.util.function.BooleanSupplier;

import net.minecraft.class_1799;

/** Names, on the current thread, the equipment stack a value is being read against. Readers use {@link #stack()},
  * which gives the empty stack outside any scope. */
public final class OwnerScope {
	private static final ThreadLocal<class_1799> CURRENT = new ThreadLocal<>();

	private OwnerScope() {}

	/** The item the current scope names, or the empty stack outside a scope. */
	public static class_1799 stack() {
		class_1799 owner = CURRENT.get();

		return owner == null ? class_1799.field_8037 : owner;
	}

	/** The current scoped owner, or null. */
	public static class_1799 current() {
		// Unlike stack(), this returns null outside any scope, which tells "no scope" apart from a
		// scope naming the empty stack.
		return CURRENT.get();
	}

	/** Captures the current owner so a deferred action runs under it; unscoped actions pass through untouched. */
	public static Runnable bound(Runnable action) {
		class_1799 owner = CURRENT.get();

		// The owner is captured when the action is wrapped, not when it runs. An unscoped action
		// runs under whatever scope is current at execution.
		return owner == null ? action : () -> run(owner, action);
	}

	/** Runs {@code check} with {@code owner} as the current item, restoring whatever was current (nesting- and exception-safe). Returns the predicate's value. */
	public static boolean test(class_1799 owner, BooleanSupplier check) {
		class_1799 previous = CURRENT.get();
		CURRENT.set(owner);

		// Restoring in finally keeps a throwing check from leaving its owner set on the thread.
		try { return check.getAsBoolean(); } finally { restore(previous); }
	}

	/** Runs {@code action} under {@code owner}, restoring whatever was current - the action form of {@link #test}. */
	public static void run(class_1799 owner, Runnable action) {
		class_1799 previous = CURRENT.get();
		CURRENT.set(owner);

		try { action.run(); } finally { restore(previous); }
	}

	private static void restore(class_1799 previous) {
		// An outer level with no owner is restored with remove() rather than set(null), so the
		// thread keeps no entry once the outermost scope ends.
		if (previous == null) CURRENT.remove(); else CURRENT.set(previous);
	}
}
