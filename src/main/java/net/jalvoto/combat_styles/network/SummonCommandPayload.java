/*
 * Carries a summon command and a target entity id. The enum goes over the wire as its ordinal int,
 * followed by the target id as a second int.
 */
package net.jalvoto.combat_styles.network;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;

/**
 * A command for summons; targetId is NO_TARGET when the command has no target.
 */
public record SummonCommandPayload(Command command, int targetId) implements class_8710 {
  public static final int NO_TARGET = -1;

  /**
   * Ordinals are the wire values, so reordering or inserting constants changes what a received
   * number means. With two constants, floorMod maps 2 to RECALL and -1 to FOCUS.
   */
  public enum Command {
    RECALL,
    FOCUS
  }

  public static final class_8710.class_9154<SummonCommandPayload> TYPE = new class_8710.class_9154<>(CombatStyles.id("summon_command"));
  // Out-of-range ordinals wrap around instead of failing to decode.
  public static final class_9139<class_9129, SummonCommandPayload> STREAM_CODEC =
      class_9139.method_56435(
          class_9135.field_48550
              .method_56430()
              .method_56432(ordinal -> Command.values()[Math.floorMod(ordinal, Command.values().length)],
                  Command::ordinal),
          SummonCommandPayload::command,
          class_9135.field_48550.method_56430(),
          SummonCommandPayload::targetId,
          SummonCommandPayload::new);

  @Override
  public class_8710.class_9154<SummonCommandPayload> method_56479() {
    return TYPE;
  }
}
