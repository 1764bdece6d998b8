/*
 * Flattens one player's SpellLockState.State into a wire-friendly record and rebuilds it on the
 * receiving side. of() merges the separate spell and school lock maps into a single Entry list
 * marked by a school flag. The codec writes grants, locks, tunings and inherits in that order, and
 * toState() sorts the entries back into two maps by that flag. Grants, tunings and inherits pass
 * through unchanged.
 */
package net.jalvoto.combat_styles.network;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.equipment.SpellLockState;
import net.jalvoto.combat_styles.equipment.SpellLocks;
import net.jalvoto.combat_styles.equipment.SpellTuning;

/**
 * Server to client sync of one player's spell locks: the grant list plus every
 * locked spell and school with its mode and item binding, the spell tunings,
 * and the inherit mappings.
 */
public record SyncSpellLocksPayload(List<String> grants,
		List<Entry> locks, Map<String, SpellTuning> tunes, Map<String, String> inherits) implements class_8710 {

	/** A single lock: target id, whether it is a school, mode, and item. */
	public record Entry(String id, boolean school, SpellLocks.Mode mode, String item) {
		/**
		 * The mode travels as one boolean: true for REMOVE and false for any other mode. False
		 * always decodes as BLOCK.
		 */
		private static final class_9139<ByteBuf, SpellLocks.Mode> MODE_CODEC = class_9135.field_48547.method_56432(
				remove -> remove ? SpellLocks.Mode.REMOVE : SpellLocks.Mode.BLOCK,
				mode -> mode == SpellLocks.Mode.REMOVE);

		/**
		 * Fields go id, school flag, mode, item, the same order as the record components.
		 */
		public static final class_9139<ByteBuf, Entry> STREAM_CODEC = class_9139.method_56905(
				class_9135.field_48554, Entry::id,
				class_9135.field_48547, Entry::school,
				MODE_CODEC, Entry::mode,
				class_9135.field_48554, Entry::item,
				Entry::new);
	}

	public static final class_8710.class_9154<SyncSpellLocksPayload> TYPE = new class_8710.class_9154<>(CombatStyles.id("sync_spell_locks"));

	public static final class_9139<class_9129, SyncSpellLocksPayload> STREAM_CODEC = class_9139.method_56905(
			class_9135.field_48554.method_56433(class_9135.method_56363()), SyncSpellLocksPayload::grants,
			Entry.STREAM_CODEC.method_56433(class_9135.method_56363()), SyncSpellLocksPayload::locks,
			class_9135.method_56377(HashMap::new, class_9135.field_48554, class_9135.method_56368(SpellTuning.CODEC)), SyncSpellLocksPayload::tunes,
			class_9135.method_56377(HashMap::new, class_9135.field_48554, class_9135.field_48554), SyncSpellLocksPayload::inherits,
			SyncSpellLocksPayload::new);

	public static SyncSpellLocksPayload of(SpellLockState.State state) {
		List<Entry> locks = new ArrayList<>();
		// Spells are listed before schools, so a spell and a school sharing an id both survive as
		// separate entries.
		state.spells().forEach((id, lock) -> locks.add(new Entry(id, false, lock.mode(), lock.item())));
		state.schools().forEach((id, lock) -> locks.add(new Entry(id, true, lock.mode(), lock.item())));
		return new SyncSpellLocksPayload(state.grants(), locks, state.tunes(), state.inherits());
	}

	public SpellLockState.State toState() {
		Map<String, SpellLockState.Lock> spells = new LinkedHashMap<>();
		Map<String, SpellLockState.Lock> schools = new LinkedHashMap<>();
		// The school flag routes each entry back to its map, and LinkedHashMap keeps list order.
		// If two entries of the same kind share an id, the later one wins.
		for (Entry entry : this.locks) {
			SpellLockState.Lock lock = new SpellLockState.Lock(entry.mode(), entry.item());
			(entry.school() ? schools : spells).put(entry.id(), lock);
		}
		return new SpellLockState.State(this.grants, spells, schools, this.tunes, this.inherits);
	}

	@Override
	public class_8710.class_9154<SyncSpellLocksPayload> method_56479() {
		return TYPE;
	}
}
