/*
 * Asks for the style in one slot to be removed, sending only the int slotIndex. STREAM_CODEC maps
 * an int codec onto the constructor and accessor, and method_56479 returns the TYPE built from
 * "extract_style".
 */
package net.jalvoto.combat_styles.network;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;

/**
 * A request to remove the style at {@code slotIndex}.
 */
public record ExtractStylePayload(int slotIndex) implements class_8710 {

    public static final class_8710.class_9154<ExtractStylePayload> TYPE = new class_8710.class_9154<>(CombatStyles.id("extract_style"));

    public static final class_9139<class_9129, ExtractStylePayload> STREAM_CODEC =
            class_9135.field_48550.method_56432(ExtractStylePayload::new, ExtractStylePayload::slotIndex).method_56430();

    @Override
    public class_8710.class_9154<ExtractStylePayload> method_56479() {
        return TYPE;
    }
}
