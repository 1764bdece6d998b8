/*
 * Carries the equipment definitions plus two id sets from server to client as one record with a
 * hand-written codec. Encoding writes the definition map, then the data ids, then the overridden
 * ids. Decoding reads them back in that same order, so the two methods must change together.
 */
package net.jalvoto.combat_styles.network;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.equipment.EquipmentDefinition;

/**
 * Server to client sync of the equipment authority: the authoritative definitions,
 * the ids delivered from data, and the ids that were overridden.
 */
public record SyncEquipmentPayload(
		Map<String, EquipmentDefinition> definitions,
		Set<String> fromData,
		Set<String> overridden) implements class_8710 {

	/**
	 * Payload type keyed by the mod path "sync_equipment"; method_56479 returns this same instance
	 * for every payload.
	 */
	public static final class_8710.class_9154<SyncEquipmentPayload> TYPE = new class_8710.class_9154<>(CombatStyles.id("sync_equipment"));

	/**
	 * List-of-strings codec; the two id sets go through it as lists.
	 */
	private static final class_9139<ByteBuf, List<String>> IDS_CODEC = class_9135.field_48554.method_56433(class_9135.method_56363());

	public static final class_9139<class_9129, SyncEquipmentPayload> STREAM_CODEC = new class_9139<>() {

		@Override
		public SyncEquipmentPayload decode(class_9129 buffer) {
			// Reads must mirror encode's write order exactly; swapping the two id lists would
			// silently exchange fromData and overridden.
			Map<String, EquipmentDefinition> definitions = EquipmentDefinition.MAP_STREAM_CODEC.decode(buffer);
			List<String> fromData = IDS_CODEC.decode(buffer);
			List<String> overridden = IDS_CODEC.decode(buffer);
			// Set.copyOf collapses any duplicate ids read from the wire and yields unmodifiable
			// sets.
			return new SyncEquipmentPayload(definitions, Set.copyOf(fromData), Set.copyOf(overridden));
		}

		@Override
		public void encode(class_9129 buffer, SyncEquipmentPayload payload) {
			EquipmentDefinition.MAP_STREAM_CODEC.encode(buffer, payload.definitions);
			// List.copyOf fixes one iteration order of each set for writing; that order carries no
			// meaning because the reader turns the list back into a set.
			IDS_CODEC.encode(buffer, List.copyOf(payload.fromData));
			IDS_CODEC.encode(buffer, List.copyOf(payload.overridden));
		}

	};

	@Override
	public class_8710.class_9154<SyncEquipmentPayload> method_56479() {
		return TYPE;
	}
}
