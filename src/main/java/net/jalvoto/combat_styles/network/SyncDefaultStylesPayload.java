/*
 * Carries the default-style tables keyed by item identifier, together with the custom styles and
 * attacks. On the client, applyToClient passes each table to DefaultStyles, CustomStyles or
 * CustomAttacks. STREAM_CODEC is written by hand: encode writes fourteen sections in a fixed
 * order, and decode must read them in that same order, because nothing on the wire marks where one
 * section ends. Id sets are sent as lists and rebuilt as sets on arrival.
 */
package net.jalvoto.combat_styles.network;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.style.CustomAttack;
import net.jalvoto.combat_styles.style.CustomAttacks;
import net.jalvoto.combat_styles.style.CustomStyle;
import net.jalvoto.combat_styles.style.CustomStyles;
import net.jalvoto.combat_styles.style.DefaultStyles;
import net.jalvoto.combat_styles.style.SlotTuning;
import net.jalvoto.combat_styles.style.StyleSequence;

/**
 * The default styles per item — sequences, slot limits, the appending, tuning,
 * sticky, locked and config item sets, and per-slot tuning — together with the
 * custom styles and attacks and their ids split by whether they came from
 * config or from data.
 */
public record SyncDefaultStylesPayload(
    Map<class_2960, StyleSequence> sequences,
    Map<class_2960, Integer> slotLimits,
    Set<class_2960> appending,
    Set<class_2960> tuning,
    Set<class_2960> sticky,
    Set<class_2960> locked,
    Map<class_2960, List<SlotTuning>> slotTunings,
    Set<class_2960> configItems,
    Map<String, CustomStyle> customStyles,
    Map<String, CustomAttack> customAttacks,
    Set<String> configStyles,
    Set<String> configAttacks,
    Set<String> dataStyles,
    Set<String> dataAttacks
) implements class_8710 {
  public static final class_8710.class_9154<SyncDefaultStylesPayload> TYPE =
      new class_8710.class_9154<>(CombatStyles.id("sync_default_styles"));

  private static final class_9139<ByteBuf, Map<class_2960, StyleSequence>> SEQUENCES_CODEC =
      class_9135.method_56377(HashMap::new, class_2960.field_48267.method_56430(), StyleSequence.STREAM_CODEC);
  private static final class_9139<ByteBuf, Map<class_2960, Integer>> LIMITS_CODEC =
      class_9135.method_56377(HashMap::new, class_2960.field_48267.method_56430(), class_9135.field_48550);
  /**
   * This codec carries every identifier set: appending, tuning, sticky, locked
   * and configItems.
   */
  private static final class_9139<ByteBuf, List<class_2960>> ITEM_IDS_CODEC =
      class_2960.field_48267.method_56430().method_56433(class_9135.method_56363());
  /**
   * Per-item slot tunings go through SlotTuning's serialization codec for a whole list, adapted to
   * the stream, rather than through a dedicated stream codec.
   */
  private static final class_9139<ByteBuf, Map<class_2960, List<SlotTuning>>> TUNINGS_CODEC =
      class_9135.method_56377(HashMap::new, class_2960.field_48267.method_56430(),
          class_9135.method_56368(SlotTuning.CODEC.listOf()));
  /**
   * Shared by the four string id sets: config styles, data styles, config attacks and data
   * attacks.
   */
  private static final class_9139<ByteBuf, List<String>> IDS_CODEC =
      class_9135.field_48554.method_56433(class_9135.method_56363());

  public static final class_9139<class_9129, SyncDefaultStylesPayload> STREAM_CODEC = new class_9139<>() {
    @Override
    public SyncDefaultStylesPayload decode(class_9129 buffer) {
      // Read order mirrors encode exactly: sequences, limits, four item sets, tunings,
      // configItems, then the custom maps and the four string id lists. A new field must be added
      // at the same spot in both methods.
      Map<class_2960, StyleSequence> sequences = SEQUENCES_CODEC.decode(buffer);
      Map<class_2960, Integer> limits = LIMITS_CODEC.decode(buffer);
      List<class_2960> appending = ITEM_IDS_CODEC.decode(buffer);
      List<class_2960> tuning = ITEM_IDS_CODEC.decode(buffer);
      List<class_2960> sticky = ITEM_IDS_CODEC.decode(buffer);
      List<class_2960> locked = ITEM_IDS_CODEC.decode(buffer);
      Map<class_2960, List<SlotTuning>> tunings = TUNINGS_CODEC.decode(buffer);
      List<class_2960> configItems = ITEM_IDS_CODEC.decode(buffer);
      Map<String, CustomStyle> custom = CustomStyle.MAP_STREAM_CODEC.decode(buffer);
      Map<String, CustomAttack> attacks = CustomAttack.MAP_STREAM_CODEC.decode(buffer);
      List<String> configStyles = IDS_CODEC.decode(buffer);
      List<String> configAttacks = IDS_CODEC.decode(buffer);
      List<String> dataStyles = IDS_CODEC.decode(buffer);
      List<String> dataAttacks = IDS_CODEC.decode(buffer);
      // Set.copyOf drops duplicate ids and gives unmodifiable sets, and a null element in any
      // decoded list would throw here. The two maps from the shared custom codecs are kept as
      // decoded.
      return new SyncDefaultStylesPayload(sequences, limits, Set.copyOf(appending), Set.copyOf(tuning),
          Set.copyOf(sticky), Set.copyOf(locked), tunings, Set.copyOf(configItems),
          custom, attacks, Set.copyOf(configStyles), Set.copyOf(configAttacks),
          Set.copyOf(dataStyles), Set.copyOf(dataAttacks));
    }

    @Override
    public void encode(class_9129 buffer, SyncDefaultStylesPayload payload) {
      SEQUENCES_CODEC.encode(buffer, payload.sequences());
      LIMITS_CODEC.encode(buffer, payload.slotLimits());
      // List.copyOf turns each set into a list for ITEM_IDS_CODEC. The list follows the set's
      // iteration order, which the receiver discards by rebuilding a set.
      ITEM_IDS_CODEC.encode(buffer, List.copyOf(payload.appending()));
      ITEM_IDS_CODEC.encode(buffer, List.copyOf(payload.tuning()));
      ITEM_IDS_CODEC.encode(buffer, List.copyOf(payload.sticky()));
      ITEM_IDS_CODEC.encode(buffer, List.copyOf(payload.locked()));
      TUNINGS_CODEC.encode(buffer, payload.slotTunings());
      // configItems is written after the slot tunings, not with the other item sets, and decode
      // reads it at the same point.
      ITEM_IDS_CODEC.encode(buffer, List.copyOf(payload.configItems()));
      CustomStyle.MAP_STREAM_CODEC.encode(buffer, payload.customStyles());
      CustomAttack.MAP_STREAM_CODEC.encode(buffer, payload.customAttacks());
      // Style id lists come before attack id lists, and config before data, matching both the
      // reads and the argument order of the constructor call.
      IDS_CODEC.encode(buffer, List.copyOf(payload.configStyles()));
      IDS_CODEC.encode(buffer, List.copyOf(payload.configAttacks()));
      IDS_CODEC.encode(buffer, List.copyOf(payload.dataStyles()));
      IDS_CODEC.encode(buffer, List.copyOf(payload.dataAttacks()));
    }
  };

  /** On the client: hands the synced tables to DefaultStyles, CustomStyles and CustomAttacks. */
  public void applyToClient() {
    // Appending travels with sequences and slot limits in one acceptSync call, while each
    // remaining item set goes to its own DefaultStyles method.
    DefaultStyles.acceptSync(sequences, slotLimits, appending);
    DefaultStyles.acceptSyncTuning(tuning);
    DefaultStyles.acceptSyncSticky(sticky);
    DefaultStyles.acceptSyncLocked(locked);
    DefaultStyles.acceptSyncSlotTunings(slotTunings);
    DefaultStyles.acceptSyncConfigItems(configItems);
    // Each custom table goes with its config and data id sets, so CustomStyles and CustomAttacks
    // receive both the entries and where each one came from.
    CustomStyles.acceptSync(customStyles, configStyles, dataStyles);
    CustomAttacks.acceptSync(customAttacks, configAttacks, dataAttacks);
  }

  @Override
  public class_8710.class_9154<SyncDefaultStylesPayload> method_56479() {
    return TYPE;
  }
}
