/*
 * Snapshots five definition layers and the per-rarity equipment drop ids on the server and writes
 * them into the matching static holders on the client. capture() builds the payload from
 * BookRolls, WeaponRolls, ScriptedAbilities, CritGroups, DropPools and EquipmentDrops.
 * applyToClient() pushes each Layer back into the same holder, hands over the tag lists, then asks
 * ScriptedAbilities to rebuild. Each layer travels as encoded definition strings with two id sets.
 * The codec writes the five layers and the tag map in one fixed order that decode must repeat.
 */
package net.jalvoto.combat_styles.network;

import io.netty.buffer.ByteBuf;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.config.DefinitionLayer;
import net.jalvoto.combat_styles.damage.CritGroups;
import net.jalvoto.combat_styles.entity.ScriptedAbilities;
import net.jalvoto.combat_styles.loot.BookRolls;
import net.jalvoto.combat_styles.loot.DropPools;
import net.jalvoto.combat_styles.loot.EquipmentDrops;
import net.jalvoto.combat_styles.loot.WeaponRolls;

/**
 * Server to client sync of the content layered systems plus the equipment drop
 * tags: the book spine, weapon roll tables, scripted abilities, crit groups, drop
 * pools, and the per rarity item ids, each rarity's ids joined into one string.
 */
public record SyncLootPayload(
		Layer books, Layer rolls, Layer abilities,
		Layer crits, Layer drops,
		Map<String, String> tagged) implements class_8710 {

	/** Authoritative definitions plus the ids delivered by each layer. */
	public record Layer(Map<String, String> definitions, Set<String> config, Set<String> data) {
		/**
		 * Copies the layer's encoded authoritative definitions, config ids and data ids into a
		 * wire-ready record.
		 */
		static Layer of(DefinitionLayer<?> layer) {
			return new Layer(layer.encodedAuthoritative(), layer.configIds(), layer.dataIds());
		}

		void applyTo(DefinitionLayer<?> layer) {
			// Hands all three parts to the layer in one call, so it takes its state from a single
			// snapshot.
			layer.acceptEncodedSync(definitions, config, data);
		}
	}

	public static final class_8710.class_9154<SyncLootPayload> TYPE = new class_8710.class_9154<>(CombatStyles.id("sync_loot"));

	/**
	 * Each definition string, and each joined rarity string, is capped at 1048576 characters (1024
	 * × 1024) by the string codec below.
	 */
	private static final int MAX_JSON_LENGTH = 1048576;
	private static final String ID_SEPARATOR = ",";

	/**
	 * LinkedHashMap keeps the wire order of entries on decode, so the client iterates them in the
	 * server's order.
	 */
	private static final class_9139<ByteBuf, Map<String, String>> DEFINITIONS_CODEC = class_9135.method_56377(LinkedHashMap::new, class_9135.field_48554, class_9135.method_56364(MAX_JSON_LENGTH));
	private static final class_9139<ByteBuf, List<String>> IDS_CODEC = class_9135.field_48554.method_56433(class_9135.method_56363());

	private static final class_9139<ByteBuf, Layer> LAYER_CODEC = new class_9139<>() {

		@Override
		public Layer decode(ByteBuf buffer) {
			// Definitions, then config ids, then data ids; encode writes the same sequence.
			Map<String, String> definitions = DEFINITIONS_CODEC.decode(buffer);
			List<String> config = IDS_CODEC.decode(buffer);
			List<String> data = IDS_CODEC.decode(buffer);
			return new Layer(definitions, Set.copyOf(config), Set.copyOf(data));
		}

		@Override
		public void encode(ByteBuf buffer, Layer layer) {
			DEFINITIONS_CODEC.encode(buffer, layer.definitions());
			IDS_CODEC.encode(buffer, List.copyOf(layer.config()));
			IDS_CODEC.encode(buffer, List.copyOf(layer.data()));
		}

	};

	public static final class_9139<class_9129, SyncLootPayload> STREAM_CODEC = new class_9139<>() {

		@Override
		public SyncLootPayload decode(class_9129 buffer) {
			// Java evaluates these arguments left to right, so the decode calls consume the buffer
			// as books, rolls, abilities, crits, drops, tagged, matching encode.
			return new SyncLootPayload(
					LAYER_CODEC.decode(buffer), LAYER_CODEC.decode(buffer), LAYER_CODEC.decode(buffer),
					LAYER_CODEC.decode(buffer), LAYER_CODEC.decode(buffer),
					DEFINITIONS_CODEC.decode(buffer));
		}

		@Override
		public void encode(class_9129 buffer, SyncLootPayload payload) {
			LAYER_CODEC.encode(buffer, payload.books());
			LAYER_CODEC.encode(buffer, payload.rolls());
			LAYER_CODEC.encode(buffer, payload.abilities());
			LAYER_CODEC.encode(buffer, payload.crits());
			LAYER_CODEC.encode(buffer, payload.drops());
			// The tag map reuses the definitions codec because each rarity's ids are already
			// joined into one string.
			DEFINITIONS_CODEC.encode(buffer, payload.tagged());
		}

	};

	/** Captures the current layers and per rarity tag lists. */
	public static SyncLootPayload capture() {
		return new SyncLootPayload(
				Layer.of(BookRolls.DEFINITIONS), Layer.of(WeaponRolls.DEFINITIONS),
				Layer.of(ScriptedAbilities.DEFINITIONS), Layer.of(CritGroups.DEFINITIONS),
				Layer.of(DropPools.DEFINITIONS),
				encodeTagged());
	}

	/** Applies the synced layers and tag lists, then rebuilds derived state. */
	public void applyToClient() {
		books.applyTo(BookRolls.DEFINITIONS);
		rolls.applyTo(WeaponRolls.DEFINITIONS);
		abilities.applyTo(ScriptedAbilities.DEFINITIONS);
		crits.applyTo(CritGroups.DEFINITIONS);
		drops.applyTo(DropPools.DEFINITIONS);

		Map<String, List<String>> decoded = new LinkedHashMap<>();
		// An empty joined string maps to an empty list because "".split(",") would give one empty
		// id. Otherwise, for example, "x,y" becomes [x, y].
		tagged.forEach((rarity, ids) -> decoded.put(rarity, ids.isEmpty() ? List.of() : List.of(ids.split(ID_SEPARATOR))));
		EquipmentDrops.acceptSync(decoded);
		// Placed after the abilities layer is applied, so any rebuild from that layer works on the
		// freshly synced definitions.
		ScriptedAbilities.rebuildFromSync();
	}

	private static Map<String, String> encodeTagged() {
		Map<String, String> encoded = new LinkedHashMap<>();
		// Joins each rarity's ids with commas, so "rare" with [x, y] becomes "rare" -> "x,y".
		// LinkedHashMap keeps the rarity order given by taggedForSync.
		EquipmentDrops.taggedForSync().forEach((rarity, ids) -> encoded.put(rarity, String.join(ID_SEPARATOR, ids)));
		return encoded;
	}

	@Override
	public class_8710.class_9154<SyncLootPayload> method_56479() {
		return TYPE;
	}
}
