/*
 * Carries one int, the combo count, from one side to the other. STREAM_CODEC maps an int codec
 * onto the record's constructor and accessor, so only that number is written. method_56479 hands
 * back the shared TYPE built from the id "align_combo".
 */
package net.jalvoto.combat_styles.network;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;

/**
 * The combo points the player has unlocked during charge alignment.
 */
public record AlignComboPayload(int combo) implements class_8710 {

    /**
     * Built once from "align_combo" and returned by method_56479 for every instance.
     */
    public static final class_8710.class_9154<AlignComboPayload> TYPE = new class_8710.class_9154<>(CombatStyles.id("align_combo"));

    public static final class_9139<class_9129, AlignComboPayload> STREAM_CODEC =
            class_9135.field_48550.method_56432(AlignComboPayload::new, AlignComboPayload::combo).method_56430();

    @Override
    public class_8710.class_9154<AlignComboPayload> method_56479() {
        return TYPE;
    }
}
