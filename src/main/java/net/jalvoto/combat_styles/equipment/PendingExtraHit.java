package net.jalvoto.combat_styles.equipment;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1309;
import net.jalvoto.combat_styles.affix.AffixTuning;
import net.jalvoto.combat_styles.style.AttackBehaviour;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.AttackOverrides;
import net.jalvoto.combat_styles.style.AttackShaping;
import net.jalvoto.combat_styles.style.ExtraAttack;
import net.jalvoto.combat_styles.style.HitboxSet;
import net.jalvoto.combat_styles.style.InheritGroups;
import net.jalvoto.combat_styles.style.SlashPlacement;
import net.jalvoto.combat_styles.style.StylePage;

/** Thread-local attribution for multi-hit attacks: a swing's hit indices are queued per player, and the active index
  * selects which entry of {@link #hitsOf} supplies affixes, tuning and shaping for the damage being dealt. Outside an
  * extra hit {@link #index()} is -1. */
public final class PendingExtraHit {
	/**
	 * Each thread starts at -1, meaning no hit entry is attributed.
	 */
	private static final ThreadLocal<Integer> ACTIVE = ThreadLocal.withInitial(() -> -1);
	/**
	 * Per-player FIFO: beginHit takes indices in the order enqueue added them.
	 */
	private static final Map<UUID, Deque<Integer>> QUEUED = new ConcurrentHashMap<>();

	/** The entity tick at which each player last struck. */
	private static final Map<UUID, Integer> STRUCK = new ConcurrentHashMap<>();

	private PendingExtraHit() {}

	/** Queue one of a swing's hit-entry indices into the player's pending FIFO. */
	public static void enqueue(class_1309 player, int hitIndex) {
		// Negative indices are dropped because -1 already means "no entry".
		if (player == null || hitIndex < 0) return;
		QUEUED.computeIfAbsent(player.method_5667(), key -> new ConcurrentLinkedDeque<>()).addLast(hitIndex);
	}

	/** Binds the player's next queued hit-entry index as the active one; a hit with none queued runs unattributed. */
	public static void beginHit(class_1309 player) {
		// A null player still resets the active index, so a previous hit's index can't leak into
		// this one.
		if (player == null) { ACTIVE.set(-1);

			return; }

		Deque<Integer> queue = QUEUED.get(player.method_5667());
		Integer next = queue == null ? null : queue.pollFirst();
		// An empty or missing queue gives -1. That hit then takes the trunk affixes, since
		// inheritsAffixes is true outside an extra hit.
		ACTIVE.set(next == null ? -1 : next);
	}

	/** Records that {@code player} struck on their current tick. */
	public static void markStruck(class_1309 player) {
		// struck() compares against this same field, so it reports true only until field_6012
		// moves on from the stored value.
		if (player != null) STRUCK.put(player.method_5667(), player.field_6012);
	}

	/** Whether {@code player} already struck on their current tick. */
	public static boolean struck(class_1309 player) {
		if (player == null) return false;
		Integer tick = STRUCK.get(player.method_5667());
		return tick != null && tick == player.field_6012;
	}

	/** Clears a player's pending queue. */
	public static void forget(class_1309 player) {
		// This clears only the queue. The UUID form also drops the struck tick.
		if (player != null) QUEUED.remove(player.method_5667());
	}

	/** Clears a player's pending queue and struck tick by id. */
	public static void forget(java.util.UUID playerId) {
		QUEUED.remove(playerId);
		STRUCK.remove(playerId);
	}

	/** Marks the executing entry index. */
	public static void push(int hitIndex) { ACTIVE.set(hitIndex); }

	/** Clears the executing entry index. */
	public static void pop() { ACTIVE.set(-1); }

	/** The executing entry index, or -1 outside an extra hit. */
	public static int index() { return ACTIVE.get(); }

	/** A swing's full hit-entry list in attribution order: declared extras, then slash placements that deal damage,
	  * then staggered box groups. */
	public static List<ExtraAttack> hitsOf(class_1309 player, WeaponAttributes.Attack attack) {
		AttackBehaviour behaviour = AttackShaping.behaviourFor(player, attack);
		// Queued indices point into this order, so reordering the three parts reassigns affixes
		// and shapes. For example, 2 extras, 1 damaging slash and 2 staggered groups give extras
		// at 0–1, the slash at 2 and the groups at 3–4.
		List<ExtraAttack> hits = new ArrayList<>(behaviour.extras());
		for (SlashPlacement slash : behaviour.slashes()) if (slash.mode().dealsDamage()) hits.add(slash.asAttack());
		hits.addAll(stagedBoxes(behaviour, AttackShaping.overrideFor(player, attack)));
		return hits;
	}

	/** One delayed entry per positive box delay, carrying only that group's boxes. */
	public static List<ExtraAttack> stagedBoxes(AttackBehaviour behaviour, AttackOverride parent) {
		HitboxSet boxes = behaviour.boxesOrNone();
		if (!boxes.staggered()) return List.of();

		AttackOverride base = parent == null ? AttackOverride.EMPTY : parent;
		List<ExtraAttack> staged = new ArrayList<>();
		for (int delay : boxes.delaySteps()) {
			// Boxes at delay 0 or less get no staged entry. Empty groups are skipped too, so
			// indices count only real groups.
			if (delay <= 0) continue;
			HitboxSet group = boxes.atDelay(delay);
			if (group.isEmpty()) continue;
			AttackOverride shaped = base.withBehaviour(base.behaviourOrDefault().withBoxes(group));
			staged.add(ExtraAttack.DEFAULT.withDelay(delay).withInherit(InheritGroups.NONE).withOverride(shaped));
		}
		return staged;
	}

	/** {@code origin} reshaped by {@code shape}, or {@code origin} itself when shaping yields nothing. */
	public static WeaponAttributes.Attack shapedAttack(WeaponAttributes.Attack origin, AttackOverride shape) {
		if (origin == null) return null;
		// The attack is wrapped in a placeholder page only to reuse applyTo. Only the resulting
		// attack is read back.
		StylePage shaped = AttackOverrides.applyTo(new StylePage("", "", 0, origin, null, null), shape);
		return shaped == null ? origin : shaped.attack();
	}

	/** The affixes assigned to the executing hit entry, or empty outside an extra hit or past the entry list. */
	public static List<String> affixesFor(class_1309 player, WeaponAttributes.Attack attack) {
		int index = index();
		if (index < 0) return List.of();
		// The list is rebuilt on every call. An index past its end, for example after the
		// behaviour shrank, yields no affixes.
		List<ExtraAttack> hits = hitsOf(player, attack);
		return index >= hits.size() ? List.of() : hits.get(index).affixes();
	}

	/** The affix tuning of the executing hit entry, or empty outside an extra hit or past the entry list. */
	public static Map<String, AffixTuning> tuningFor(class_1309 player, WeaponAttributes.Attack attack) {
		int index = index();
		if (index < 0) return Map.of();
		List<ExtraAttack> hits = hitsOf(player, attack);
		return index >= hits.size() ? Map.of() : hits.get(index).tuning();
	}

	/** Whether the swing's trunk affixes apply to the executing hit entry - always outside an extra hit, otherwise
	  * per the entry's inherit groups. */
	public static boolean inheritsAffixes(class_1309 player, WeaponAttributes.Attack attack) {
		int index = index();
		if (index < 0) return true;
		List<ExtraAttack> hits = hitsOf(player, attack);
		// An index past the end counts as inheriting, whereas shapeFor returns null for the same
		// case.
		return index >= hits.size() || hits.get(index).inheritOrAll().affixes().inherits();
	}

	/** The executing hit entry's shape layered onto {@code parent}, or null outside an extra hit or past the entry
	  * list. */
	public static AttackOverride shapeFor(class_1309 player, WeaponAttributes.Attack attack, AttackOverride parent) {
		int index = index();
		if (index < 0) return null;
		List<ExtraAttack> hits = hitsOf(player, attack);
		if (index >= hits.size()) return null;
		return hits.get(index).shapeFrom(parent);
	}

	/** The shaped hit's damage multiplier relative to the attack's base multiplier; 1 when unshaped or when the base
	  * is not positive. */
	public static double ratioOf(AttackOverride shaped, WeaponAttributes.Attack attack) {
		if (shaped == null) return 1f;

		double base = attack == null ? 1f : attack.damageMultiplier();
		double ratio = shaped.damageMultiplier().orElse(1.0);
		// With base 1.5 and shaped 3.0 the ratio is 2.0. An absent shaped multiplier counts as 1,
		// so base 2 gives 0.5. A base of 0 or less returns 1 instead of dividing.
		return base <= 0f ? 1f : ratio / base;
	}

}
