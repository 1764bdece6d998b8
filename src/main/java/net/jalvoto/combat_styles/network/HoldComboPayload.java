/*
 * Sends a held combo's slot count as a single int. STREAM_CODEC maps the int codec onto the record
 * through its constructor and slots accessor, so the wire form is just that one number.
 */
package net.jalvoto.combat_styles.network;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;

/**
 * The slot count of a held combo.
 */
public record HoldComboPayload(int slots) implements class_8710 {
  public static final class_8710.class_9154<HoldComboPayload> TYPE = new class_8710.class_9154<>(CombatStyles.id("hold_combo"));
  public static final class_9139<class_9129, HoldComboPayload> STREAM_CODEC =
      class_9135.field_48550.method_56432(HoldComboPayload::new, HoldComboPayload::slots).method_56430();

  @Override
  public class_8710.class_9154<HoldComboPayload> method_56479() {
    return TYPE;
  }
}
