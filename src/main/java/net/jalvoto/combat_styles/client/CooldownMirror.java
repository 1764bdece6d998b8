package net.jalvoto.combat_styles.client;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_310;
import net.jalvoto.combat_styles.equipment.ChargeMirror;
import net.jalvoto.combat_styles.equipment.CombatState;
import net.jalvoto.combat_styles.equipment.Cooldowns;
import net.jalvoto.combat_styles.equipment.CycleChance;
import net.jalvoto.combat_styles.equipment.Gates;
import net.jalvoto.combat_styles.equipment.GroupDraw;
import net.jalvoto.combat_styles.equipment.PlayerTags;
import net.jalvoto.combat_styles.equipment.SubstitutionChoice;

/**
 * Client-side mirror of the server's gate cooldowns: the wire carries each cooldown's total length
 * and remaining time (plus one last-proc id), so the HUD can sweep a fill per slot and flash the
 * one that fired.
 */
public final class CooldownMirror {
	/** How long (ticks) the last-fired slot is marked after an effect, about half a second. */
	private static final int PROC_FLASH_TICKS = 10;

	/**
	 * Ticks left per slot; an entry exists only while the slot is cooling down, and a missing
	 * entry reads as ready.
	 */
	private static final Map<String, Integer> REMAINING = new LinkedHashMap<>();
	private static final Map<String, Integer> TOTAL = new LinkedHashMap<>();
	/**
	 * Flash ticks left per fired slot. accept never clears this, so a flash outlives later frames
	 * until tick counts it out.
	 */
	private static final Map<String, Integer> PROCS = new LinkedHashMap<>();
	/** Cycle slots that have a live combo window — the HUD edge-blinks them to prompt the next press. */
	private static final Set<String> ARMED = new LinkedHashSet<>();
	/** Remaining hold time (ticks) per cycle slot. */
	private static final Map<String, Integer> HOLDS = new LinkedHashMap<>();
	/** Slots from "@arm:" marks, handed to the charge mirror. */
	private static final Set<String> ARMED_PASSES = new LinkedHashSet<>();
	/** Substitution picks from "@pick:<key>#<choice>" marks. */
	private static final Map<String, String> CHOICES = new LinkedHashMap<>();
	/** Window marks ("@win:") handed to the gates mirror. */
	private static final Set<String> WINDOWS = new LinkedHashSet<>();

	private CooldownMirror() {
	}

	/**
	 * Replaces the mirror with the server's frame — each active gate's cooldown length and time
	 * left, the cycle slots with a live combo window, and the slot that just fired (empty for
	 * none). Prefixed marks in the armed set are routed to their own client mirrors.
	 */
	public static void accept(Map<String, Integer> remaining, Map<String, Integer> total, Set<String> armed, String proc) {
		// Each frame replaces the mirror wholesale rather than merging, so a slot absent from the
		// frame stops showing at once.
		REMAINING.clear();
		REMAINING.putAll(remaining);
		TOTAL.clear();
		TOTAL.putAll(total);
		ARMED.clear();
		HOLDS.clear();
		ARMED_PASSES.clear();

		CHOICES.clear();
		WINDOWS.clear();
		// Tag marks re-add themselves below, so the old tags must go first.
		PlayerTags.clearMirror();
		var cooling = new java.util.LinkedHashSet<String>();
		var draws = new java.util.LinkedHashSet<String>();
		var rolls = new java.util.LinkedHashSet<String>();

		// Prefixed marks are routed first; only unprefixed entries reach the "@hold:" search,
		// which matches anywhere in the string.
		for (var slot : armed)
			if (slot.startsWith("@cd:"))
				cooling.add(slot);
			else if (slot.startsWith("@draw:"))
				draws.add(slot);
			else if (slot.startsWith("@roll:"))
				rolls.add(slot);
			else if (slot.startsWith("@tags:"))
				PlayerTags.acceptMark(slot);
			else if (slot.startsWith("@combat:"))
				CombatState.acceptMark(slot, clientTime());
			else if (slot.startsWith("@win:"))
				WINDOWS.add(slot);
			else if (slot.startsWith("@swing:"))
				try {
					ChargeMirror.acceptSwingCount(Integer.parseInt(slot.substring("@swing:".length())));
				} catch (NumberFormatException ignored) {
					// malformed counts are ignored
				}
			else if (slot.startsWith("@arm:"))
				ARMED_PASSES.add(slot.substring("@arm:".length()));
			else if (slot.startsWith("@pick:")) {
				// The index is relative to the text after the prefix. "@pick:a#b" gives key "a"
				// and choice "b"; an empty key or a missing '#' drops the mark.
				int at = slot.substring("@pick:".length()).indexOf("#");
				if (at > 0)
					CHOICES.put(slot.substring("@pick:".length(), "@pick:".length() + at),
							slot.substring("@pick:".length() + at + "#".length()));
			} else {
				// For example, "x@hold:5" stores a hold of 5 under "x" and does not mark "x" as
				// armed.
				int mark = slot.indexOf("@hold:"); // round slots carry "<id>@hold:<ticks>" instead of a bare id
				if (mark < 0)
					ARMED.add(slot);
				else
					try {
						HOLDS.put(slot.substring(0, mark), Integer.parseInt(slot.substring(mark + "@hold:".length())));
					} catch (NumberFormatException ignored) {
						// malformed marks are ignored
					}
			}
		ChargeMirror.accept(remaining.keySet());
		ChargeMirror.acceptHolds(HOLDS);
		ChargeMirror.acceptArmed(ARMED_PASSES);
		SubstitutionChoice.accept(CHOICES);
		Gates.acceptMarks(WINDOWS, clientTime());
		Cooldowns.acceptMarks(class_310.method_1551().field_1724, cooling, clientTime());
		GroupDraw.acceptMarks(draws);
		CycleChance.acceptMarks(rolls);
		// A null or empty proc means nothing fired. A repeat fire restarts the flash at full
		// strength.
		if (proc != null && !proc.isEmpty())
			PROCS.put(proc, PROC_FLASH_TICKS);
	}

	private static long clientTime() {
		var minecraft = class_310.method_1551();
		// Returns 0 while field_1687 is null.
		return minecraft.field_1687 == null ? 0 : minecraft.field_1687.method_8510();
	}

	/** Counts the proc flashes and cooldowns down; a cooldown that runs out releases its charge. */
	public static void tick() {
		// Iterates over a copy because computeIfPresent removes an entry when it returns null.
		for (var id : Set.copyOf(PROCS.keySet()))
			PROCS.computeIfPresent(id, (k, v) -> v <= 1 ? null : v - 1);
		for (var id : Set.copyOf(REMAINING.keySet())) {
			// A slot at 1 is removed on this tick; only that removal releases the charge.
			if (REMAINING.computeIfPresent(id, (k, v) -> v <= 1 ? null : v - 1) == null)
				ChargeMirror.release(id);
		}
	}

	/** Ticks left for this slot, or 0 when it isn't cooling down. */
	public static int remaining(String slot) {
		var r = REMAINING.get(slot);
		return r == null ? 0 : r;
	}

	/** Fill while cooling down, 0 (empty) to 1 (full). Ready slots read as full. */
	public static float fill(String slot) {
		var r = REMAINING.get(slot);
		var t = TOTAL.get(slot);
		// Total 40 with 10 left gives 0.75. The min clamps remaining above total to empty, and a
		// total of 0 or less reads as full.
		return r == null || t == null || t <= 0 ? 1 : 1 - Math.min(1, r / (float) t);
	}

	/** True while the slot has a live combo window — the HUD prompts the follow-up press. */
	public static boolean armed(String slot) {
		return ARMED.contains(slot);
	}

	/** Flash strength for the last-fired slot, fading from 1 to 0. */
	public static float procFlash(String slot) {
		var p = PROCS.get(slot);
		// Starts at 1.0 right after a fire, reaches 0.1 on the last tick, then the entry is gone.
		return p == null ? 0 : p / (float) PROC_FLASH_TICKS;
	}

	/**
	 * Unlike accept, this also drops proc flashes and resets every routed mirror.
	 */
	public static void clear() {
		REMAINING.clear();
		TOTAL.clear();
		PROCS.clear();
		ARMED.clear();
		HOLDS.clear();
		CHOICES.clear();
		SubstitutionChoice.clear();
		WINDOWS.clear();
		Gates.clearMirror();
		Cooldowns.clearMirror(class_310.method_1551().field_1724);
		GroupDraw.clearMirror();
		CycleChance.clearMirror();
		CombatState.clearMirror();
		PlayerTags.clearMirror();
		ChargeMirror.clear();
	}

	public static boolean isEmpty() {
		// Holds, windows and picks do not count toward emptiness.
		return REMAINING.isEmpty() && PROCS.isEmpty() && ARMED.isEmpty();
	}
}
