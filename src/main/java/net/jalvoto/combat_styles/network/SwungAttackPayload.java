package net.jalvoto.combat_styles.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;

/**
 * A swung attack: its place in the sequence, the animation and hitbox names,
 * and the aim offset `aimX`/`aimZ`.
 */
public record SwungAttackPayload(Slot slot, String animation, String hitbox, float aimX, float aimZ)
    implements class_8710 {
  /** Where a swing sits within its sequence: the `index`th of `size`. */
  public record Slot(int index, int size) {
    /**
     * Needs only a plain ByteBuf, so it nests inside the registry-aware payload codec.
     */
    public static final class_9139<ByteBuf, Slot> STREAM_CODEC = class_9139.method_56435(
        class_9135.field_48550, Slot::index,
        class_9135.field_48550, Slot::size,
        Slot::new);
  }

  public static final class_8710.class_9154<SwungAttackPayload> TYPE = new class_8710.class_9154<>(CombatStyles.id("swung_attack"));

  /**
   * Index and size are wrapped into a Slot as given, with no range checks.
   */
  public SwungAttackPayload(int slot, int size, String animation, String hitbox, float aimX, float aimZ) {
    this(new Slot(slot, size), animation, hitbox, aimX, aimZ);
  }

  /** Shortcut for `slot.index()`. */
  public int slotIndex() {
    return slot.index();
  }

  /** Shortcut for `slot.size()`. */
  public int sequenceSize() {
    return slot.size();
  }

  /**
   * Wire order: the Slot (index, then size), then animation, hitbox, aimX and aimZ. decode builds
   * through the canonical constructor.
   */
  public static final class_9139<class_9129, SwungAttackPayload> STREAM_CODEC = class_9139.method_56906(
      Slot.STREAM_CODEC, SwungAttackPayload::slot,
      class_9135.field_48554, SwungAttackPayload::animation,
      class_9135.field_48554, SwungAttackPayload::hitbox,
      class_9135.field_48552, SwungAttackPayload::aimX,
      class_9135.field_48552, SwungAttackPayload::aimZ,
      SwungAttackPayload::new);

  @Override
  public class_8710.class_9154<SwungAttackPayload> method_56479() {
    return TYPE;
  }
}
