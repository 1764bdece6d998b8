/*
 * Carries one swing's hitbox claims as a custom payload: three parallel int lists (entity ids, box
 * indices, priorities), three single ints and the aim yaw and pitch. STREAM_CODEC writes these
 * fields in a fixed order and reads them back in that same order, and TYPE ties the payload to its
 * id through method_56479.
 */
package net.jalvoto.combat_styles.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;

/** The entity ids, hitbox indices and priorities a swing claims, plus the entity under
 *  the cursor and the yaw and pitch the swing was aimed with. */
public record HitboxClaimPayload(List<Integer> entityIds, List<Integer> boxIndices, List<Integer> priorities,
        int extraIndex, int delayStep, int cursorTargetId, float yaw, float pitch) implements class_8710 {
  public static final int NO_TARGET = -1;
  public static final int FIRST_STEP = 0;
  public static final int SAME_SWING = -2;
  public static final class_8710.class_9154<HitboxClaimPayload> TYPE = new class_8710.class_9154<>(CombatStyles.id("hitbox_claims"));

  /**
   * Built once from the int codec and reused for entityIds, boxIndices and priorities, so all
   * three lists are written the same way.
   */
  private static final class_9139<ByteBuf, List<Integer>> INTS = class_9135.field_48550.method_56433(
      class_9135.method_56363());

  public static final class_9139<class_9129, HitboxClaimPayload> STREAM_CODEC = new class_9139<>() {
    @Override
    public HitboxClaimPayload decode(class_9129 buffer) {
      // Java evaluates constructor arguments left to right, so the reads happen in
      // record-component order. That order must match encode, or ints and floats land in the wrong
      // fields.
      return new HitboxClaimPayload(INTS.decode(buffer), INTS.decode(buffer), INTS.decode(buffer),
          class_9135.field_48550.decode(buffer), class_9135.field_48550.decode(buffer), class_9135.field_48550.decode(buffer),
          class_9135.field_48552.decode(buffer), class_9135.field_48552.decode(buffer));
    }

    @Override
    public void encode(class_9129 buffer, HitboxClaimPayload payload) {
      // The three lists go first, then extraIndex, delayStep and cursorTargetId as ints, then yaw
      // and pitch as floats.
      INTS.encode(buffer, payload.entityIds());
      INTS.encode(buffer, payload.boxIndices());
      INTS.encode(buffer, payload.priorities());
      class_9135.field_48550.encode(buffer, payload.extraIndex());
      class_9135.field_48550.encode(buffer, payload.delayStep());
      class_9135.field_48550.encode(buffer, payload.cursorTargetId());
      class_9135.field_48552.encode(buffer, payload.yaw());
      class_9135.field_48552.encode(buffer, payload.pitch());
    }
  };

  @Override
  public class_8710.class_9154<HitboxClaimPayload> method_56479() {
    return TYPE;
  }
}
