// Stand-in for Minecraft's PacketByteBuf (class_2540): a netty ByteBuf wrapper with game encodings; not Mojang's code.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.WrappedByteBuf;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class class_2540 extends WrappedByteBuf {
    public class_2540(ByteBuf parent) {
        super(parent);
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public static String readString(ByteBuf buf, int maxLength) {
        int bytes = readVarInt(buf);
        if (bytes < 0 || bytes > maxLength * 3) throw new IllegalStateException("String length " + bytes + " out of bounds (max " + maxLength * 3 + ")");
        if (bytes > buf.readableBytes()) throw new IllegalStateException("String length " + bytes + " exceeds the readable bytes");
        String value = buf.toString(buf.readerIndex(), bytes, StandardCharsets.UTF_8);
        buf.skipBytes(bytes);
        if (value.length() > maxLength) throw new IllegalStateException("String length " + value.length() + " exceeds " + maxLength);
        return value;
    }

    public static void writeString(ByteBuf buf, String value, int maxLength) {
        if (value.length() > maxLength) throw new IllegalStateException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) throw new IllegalStateException("String too big (" + bytes.length + " bytes)");
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static void writeNbt(ByteBuf buf, class_2520 nbt) {
        try {
            class_2507.writeElement(nbt == null ? class_2491.field_21033 : nbt, new ByteBufOutputStream(buf));
        } catch (IOException e) {
            throw new IllegalStateException("Failed to write NBT", e);
        }
    }

    public static class_2520 readNbt(ByteBuf buf) {
        try {
            // Reads with no byte limit; PacketByteBuf.readNbt caps the input with an
            // NbtSizeTracker.
            return class_2507.readElement(new ByteBufInputStream(buf));
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read NBT", e);
        }
    }

    public class_2540 method_10804(int value) {
        writeVarInt(this, value);
        return this;
    }

    public int method_10816() {
        return readVarInt(this);
    }

    public class_2540 method_52955(class_243 vec) {
        writeDouble(vec.field_1352);
        writeDouble(vec.field_1351);
        writeDouble(vec.field_1350);
        return this;
    }

    public class_243 method_52996() {
        return new class_243(readDouble(), readDouble(), readDouble());
    }

    public class_2540 method_53002(int value) { writeInt(value); return this; }
    public class_2540 method_52941(float value) { writeFloat(value); return this; }
}
