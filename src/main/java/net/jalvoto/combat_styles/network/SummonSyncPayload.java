/*
 * Announces a summoned entity to the receiver with four fields: its int network id, its UUID, its
 * owner's UUID and the spectral flag. One composite STREAM_CODEC writes them in that order and
 * reads them back through the record constructor.
 */
package net.jalvoto.combat_styles.network;

import java.util.UUID;

import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;

/** A summoned entity's network id and UUID, its owner, and whether it is spectral. */
public record SummonSyncPayload(int entityId, UUID entityUuid, UUID owner, boolean spectral) implements class_8710 {
  public static final class_8710.class_9154<SummonSyncPayload> TYPE = new class_8710.class_9154<>(CombatStyles.id("summon_sync"));
  /**
   * Field order here is the wire order. entityUuid and owner share one UUID codec, so swapping
   * their entries would silently exchange the two values on decode.
   */
  public static final class_9139<class_9129, SummonSyncPayload> STREAM_CODEC = class_9139.method_56905(
      class_9135.field_48550.method_56430(), SummonSyncPayload::entityId,
      class_4844.field_48453.method_56430(), SummonSyncPayload::entityUuid,
      class_4844.field_48453.method_56430(), SummonSyncPayload::owner,
      class_9135.field_48547.method_56430(), SummonSyncPayload::spectral,
      SummonSyncPayload::new);

  @Override
  public class_8710.class_9154<SummonSyncPayload> method_56479() {
    return TYPE;
  }
}
