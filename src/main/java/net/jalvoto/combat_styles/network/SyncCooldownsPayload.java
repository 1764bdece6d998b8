/*
 * Syncs cooldown state: remaining and total ticks per id, the set of armed ids, and the id that
 * procced, or NO_PROC when none did. One composite STREAM_CODEC writes the two tick maps, then the
 * armed set, then proc.
 */
package net.jalvoto.combat_styles.network;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;

public record SyncCooldownsPayload(
    Map<String, Integer> remaining,
    Map<String, Integer> total,
    Set<String> armed,
    String proc
) implements class_8710 {
  public static final class_8710.class_9154<SyncCooldownsPayload> TYPE = new class_8710.class_9154<>(CombatStyles.id("sync_cooldowns"));
  /** The `proc` value when nothing procced. */
  public static final String NO_PROC = "";

  /**
   * Shared by remaining and total. Decoding fills a HashMap, so the entry order is not kept.
   */
  private static final class_9139<ByteBuf, Map<String, Integer>> TICKS_CODEC =
      class_9135.method_56377(HashMap::new, class_9135.field_48554, class_9135.field_48550);
  /**
   * Decodes into a LinkedHashSet, which keeps the sender's order. Encode first copies the given
   * set into a LinkedHashSet, so any Set implementation can be passed in.
   */
  private static final class_9139<ByteBuf, Set<String>> IDS_CODEC =
      class_9135.method_56376(LinkedHashSet::new, class_9135.field_48554).method_56432(
          ids -> ids, LinkedHashSet::new);

  public static final class_9139<class_9129, SyncCooldownsPayload> STREAM_CODEC = class_9139.method_56905(
      TICKS_CODEC, SyncCooldownsPayload::remaining,
      TICKS_CODEC, SyncCooldownsPayload::total,
      IDS_CODEC, SyncCooldownsPayload::armed,
      class_9135.field_48554, SyncCooldownsPayload::proc,
      SyncCooldownsPayload::new).method_56430();

  @Override
  public class_8710.class_9154<SyncCooldownsPayload> method_56479() {
    return TYPE;
  }
}
