// Stand-in for Minecraft's Uuids (class_4844); not Mojang's code.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.util.UUID;

public final class class_4844 {
    public static final class_9139<ByteBuf, UUID> field_48453 = new class_9139<>() {
        @Override
        public UUID decode(ByteBuf buf) {
            return new UUID(buf.readLong(), buf.readLong());
        }

        @Override
        public void encode(ByteBuf buf, UUID value) {
            buf.writeLong(value.getMostSignificantBits());
            buf.writeLong(value.getLeastSignificantBits());
        }
    };

    private class_4844() {}

    /** toIntArray: the four 32-bit words, most significant first. */
    public static int[] method_26275(UUID uuid) {
        long most = uuid.getMostSignificantBits(), least = uuid.getLeastSignificantBits();
        return new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }

    public static UUID method_26276(int[] words) {
        return new UUID((long) words[0] << 32 | words[1] & 0xFFFFFFFFL, (long) words[2] << 32 | words[3] & 0xFFFFFFFFL);
    }
}
