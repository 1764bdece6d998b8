package net.jalvoto.combat_styles.equipment;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.jalvoto.combat_styles.style.SwingHolder;

/** The client-side substitution pass: at a swing start the client resolves the substitution candidate for the held
  * weapon and announces it to {@link ClientPass}, or releases the pass when there is nothing to substitute. */
public final class PassDriver {
	private PassDriver() {}

	/** Client-side swing start: begins a substituted swing, or releases the pass. */
	public static void onSwingStart(class_1309 attacker) {
		// Only the client world runs this pass.
		if (attacker == null || !attacker.method_37908().method_8608()) return;
		class_1799 weapon = attacker.method_6047();
		EquipmentDefinition candidate;
		// SwingHolder sees the attacker only while the candidate is resolved. It is popped even if
		// the lookup throws.
		SwingHolder.push(attacker);
		try {
			candidate = SubstitutionScope.candidateFor(attacker, weapon);
		} finally {
			SwingHolder.pop();
		}

		if (candidate == null) { ClientPass.release(); return; }

		StyleSubstitution substitution = candidate.substitutingEffect(attacker).substitution().orElse(null);
		// An empty substitution is handled like no substitution: the pass is released.
		if (substitution == null || substitution.isEmpty()) { ClientPass.release(); return; }

		ClientPass.beginSwing(attacker, candidate, substitution);
	}
}
