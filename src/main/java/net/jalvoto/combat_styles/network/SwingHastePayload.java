package net.jalvoto.combat_styles.network;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;

/**
 * Swing haste: a speed ratio, the number of swings it covers, and the hitbox
 * it is tied to (empty when it is tied to none).
 */
public record SwingHastePayload(float ratio, int swings, String hitbox) implements class_8710 {
  public static final class_8710.class_9154<SwingHastePayload> TYPE = new class_8710.class_9154<>(CombatStyles.id("swing_haste"));
  public static final class_9139<class_9129, SwingHastePayload> STREAM_CODEC = class_9139.method_56436(
      class_9135.field_48552, SwingHastePayload::ratio,
      class_9135.field_48550, SwingHastePayload::swings,
      class_9135.field_48554, SwingHastePayload::hitbox,
      SwingHastePayload::new);

  /** A `swings` value limiting the haste to the current swing. */
  public static final int THIS_SWING_ONLY = 0;

  /**
   * Build through this rather than the constructor, so that a null hitbox is stored as the empty
   * string the string codec can write.
   */
  public static SwingHastePayload of(float ratio, int swings, String hitbox) {
    // The wire form has no null, so an empty hitbox stands for "none".
    return new SwingHastePayload(ratio, swings, hitbox == null ? "" : hitbox);
  }

  /** The hitbox, or `null` when it is empty. */
  public String hitboxOrNull() {
    // As a result, a hitbox actually named "" cannot be told apart from no hitbox.
    return hitbox.isEmpty() ? null : hitbox;
  }

  @Override
  public class_8710.class_9154<SwingHastePayload> method_56479() {
    return TYPE;
  }
}
