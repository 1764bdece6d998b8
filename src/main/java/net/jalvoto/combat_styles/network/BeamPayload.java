/*
 * Describes a beam to draw from a source entity, given by its int id, plus an offset, out to an
 * end point. It also carries a colour, width, alpha and a lifetime in ticks. STREAM_CODEC writes
 * and reads the fields by hand through the buffer methods rather than by composing codecs.
 */
package net.jalvoto.combat_styles.network;

import net.minecraft.class_243;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;

/**
 * Render a beam from a source entity to an end point.
 */
public record BeamPayload(
        int sourceId,
        class_243 offset,
        class_243 end,
        int rgb,
        float width,
        float alpha,
        int durationTicks
) implements class_8710 {

    public static final class_8710.class_9154<BeamPayload> TYPE = new class_8710.class_9154<>(CombatStyles.id("beam"));

    /**
     * The decoder reads in exactly the order the encoder writes: id, offset, end, rgb, width,
     * alpha, duration. Reordering either half without the other shifts every later field. The id
     * and duration use one pair of int methods, while rgb goes through method_53002 and readInt.
     */
    public static final class_9139<class_9129, BeamPayload> STREAM_CODEC = class_9139.method_56437(
            (buffer, payload) -> {
                buffer.method_10804(payload.sourceId);
                buffer.method_52955(payload.offset);
                buffer.method_52955(payload.end);
                buffer.method_53002(payload.rgb);
                buffer.method_52941(payload.width);
                buffer.method_52941(payload.alpha);
                buffer.method_10804(payload.durationTicks);
            },
            buffer -> new BeamPayload(
                    buffer.method_10816(), buffer.method_52996(), buffer.method_52996(),
                    buffer.readInt(), buffer.readFloat(), buffer.readFloat(), buffer.method_10816()
            )
    );

    @Override
    public class_8710.class_9154<BeamPayload> method_56479() {
        return TYPE;
    }
}
