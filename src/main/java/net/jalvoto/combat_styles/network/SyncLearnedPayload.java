/*
 * Pairs a style-id-to-copy-count map with a style-id-to-variant map and sends both through a codec
 * composed from two map codecs, copies first.
 */
package net.jalvoto.combat_styles.network;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.style.StyleEntry;

/**
 * Server to client sync of the per player learned copy tree: the copies
 * earned per style id, and the stored style variant behind each style id.
 */
public record SyncLearnedPayload(Map<String, Integer> copies, Map<String, StyleEntry> variants) implements class_8710 {

	public static final class_8710.class_9154<SyncLearnedPayload> TYPE = new class_8710.class_9154<>(CombatStyles.id("sync_learned"));

	/**
	 * Both maps decode into HashMap, so key order is not kept on the client; only keys and values
	 * matter.
	 */
	private static final class_9139<ByteBuf, Map<String, Integer>> COPIES_CODEC = class_9135.method_56377(HashMap::new, class_9135.field_48554, class_9135.field_48550);
	private static final class_9139<ByteBuf, Map<String, StyleEntry>> VARIANTS_CODEC = class_9135.method_56377(HashMap::new, class_9135.field_48554, StyleEntry.STREAM_CODEC);

	/**
	 * Fields are written in the order listed here and rebuilt through the canonical constructor.
	 * The last call lets this ByteBuf-based codec serve the class_9129 buffer that the payload
	 * codec is declared for.
	 */
	public static final class_9139<class_9129, SyncLearnedPayload> STREAM_CODEC = class_9139.method_56435(
			COPIES_CODEC, SyncLearnedPayload::copies,
			VARIANTS_CODEC, SyncLearnedPayload::variants,
			SyncLearnedPayload::new).method_56430();

	@Override
	public class_8710.class_9154<SyncLearnedPayload> method_56479() {
		return TYPE;
	}

}
