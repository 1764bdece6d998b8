package net.jalvoto.combat_styles.damage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.jalvoto.combat_styles.affix.CombatEffectDealer;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.entity.SummonOwner;
import net.jalvoto.combat_styles.equipment.EquipmentActivation;
import net.jalvoto.combat_styles.equipment.EquipmentDefinition;
import net.jalvoto.combat_styles.equipment.EquipmentRegistry;
import net.jalvoto.combat_styles.equipment.EquipmentRuntime;
import net.jalvoto.combat_styles.equipment.TriggeredEffect;
import net.jalvoto.combat_styles.equipment.WornEquipment;

/**
 * Applies outgoing {@link DamageBonus} lists from an attacker's worn equipment
 * and from the effects the attacker fires.
 */
public final class DamageBonuses {

	/** Tag debug-mode lines use for bonus applications. */
	private static final String DEBUG = "damage_bonus";

	private DamageBonuses() {}

	/**
	 * Scales {@code amount} by the attacker's outgoing-hit bonuses: their worn
	 * equipment, then whatever their fired effects grant.
	 */
	public static float apply(class_1309 target, class_1282 source, float amount) {
		// With no target, no source or a non-positive amount there is nothing to scale. The
		// method_8608 check also returns the amount unchanged.
		if (target == null || source == null || amount <= 0
				|| target.method_37908().method_8608()) {
			return amount;
		}
		class_1657 owner = ownerOf(source);
		// Damage without a player owner, or to the owner itself, gets no bonus.
		if (owner == null || owner == target) {
			return amount;
		}
		List<DamageBonus> equipment = equipmentFor(owner);
		List<DamageBonus> affixes = CombatEffectDealer.attackBonuses(owner, source);
		// Skips building the list when there is nothing to apply.
		if (equipment.isEmpty() && affixes.isEmpty()) {
			return amount;
		}
		List<DamageBonus> all = new ArrayList<>(equipment.size() + affixes.size());
		all.addAll(equipment);
		all.addAll(affixes);
		float boosted = DamageBonus.apply(amount, all, source);
		// Only changed amounts are logged, and only for owners with debug on.
		if (boosted != amount && CombatDebug.enabled(owner)) {
			CombatDebug.fired(owner, DEBUG, source.method_5525() + " " + amount + " -> " + boosted);
		}
		return boosted;
	}

	private static class_1657 ownerOf(class_1282 source) {
		// Order: the causing entity as a player, then as a summon, then the direct entity's
		// equipment owner, then the direct entity as a summon.
		class_1297 causing = source.method_5529();
		if (causing instanceof class_1657 player) {
			return player;
		}
		// A summon's hits count as its owner's.
		class_1657 summoner = SummonOwner.ownerPlayer(causing);
		if (summoner != null) {
			return summoner;
		}
		class_1297 direct = source.method_5526();
		class_1657 shooter = EquipmentActivation.ownerOf(direct);
		return shooter != null ? shooter : SummonOwner.ownerPlayer(direct);
	}

	/** A wearer's equipment bonuses, valid for one game tick and one registry generation. */
	private record Cached(long tick, long registry, List<DamageBonus> bonuses) {}

	/**
	 * Keyed by player id. Entries stay until forget runs, and a stale entry is rebuilt on the next
	 * lookup.
	 */
	private static final Map<UUID, Cached> EQUIPMENT = new ConcurrentHashMap<>();

	/** Evicts a player's cached equipment bonuses. */
	public static void forget(UUID playerId) {
		EQUIPMENT.remove(playerId);
	}

	/** Bonuses from equipment {@code player} wears that are live for them. */
	private static List<DamageBonus> equipmentFor(class_1309 player) {
		if (EquipmentRegistry.isEmpty()) {
			return List.of();
		}
		long tick = player.method_37908().method_8510();
		long registry = EquipmentRegistry.generation();
		Cached cached = EQUIPMENT.get(player.method_5667());
		// Several hits from one wearer in the same tick reuse the list. A new tick or registry
		// generation rebuilds it.
		if (cached != null && cached.tick() == tick && cached.registry() == registry) {
			return cached.bonuses();
		}
		List<DamageBonus> found = new ArrayList<>();
		for (WornEquipment worn : WornEquipment.of(player)) {
			EquipmentDefinition definition = worn.definition();
			for (var named : definition.effects().entrySet()) {
				TriggeredEffect entry = named.getValue();
				// Effects without bonuses skip the liveness check.
				if (!entry.effect().damageBonus().isEmpty()
						&& EquipmentRuntime.liveAtRest(player, definition, worn.copy(), named.getKey(), entry)) {
					found.addAll(entry.effect().damageBonus());
				}
			}
		}
		// The cached list is unmodifiable, so callers cannot alter the cache.
		List<DamageBonus> bonuses = List.copyOf(found);
		EQUIPMENT.put(player.method_5667(), new Cached(tick, registry, bonuses));
		return bonuses;
	}
}
