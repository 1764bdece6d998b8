/*
 * Sends the config as one JSON string. STREAM_CODEC is a length-limited string codec mapped onto
 * the record, so its cap is MAX_JSON_LENGTH, 1024 * 1024 = 1,048,576.
 */
package net.jalvoto.combat_styles.network;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;

/**
 * The config as raw JSON text.
 */
public record SyncConfigPayload(String json) implements class_8710 {
  /** Longest JSON string the codec accepts. */
  public static final int MAX_JSON_LENGTH = 1024 * 1024;

  public static final class_8710.class_9154<SyncConfigPayload> TYPE = new class_8710.class_9154<>(CombatStyles.id("sync_config"));
  public static final class_9139<class_9129, SyncConfigPayload> STREAM_CODEC =
      class_9135.method_56364(MAX_JSON_LENGTH).method_56432(SyncConfigPayload::new, SyncConfigPayload::json).method_56430();

  @Override
  public class_8710.class_9154<SyncConfigPayload> method_56479() {
    return TYPE;
  }
}
