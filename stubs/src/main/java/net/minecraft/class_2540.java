// Stand-in for Minecraft's PacketByteBuf (class_2540): a netty ByteBuf wrapper with game encodings; not Mojang's code.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import io.netty.util.ByteProcessor;
import java.util.UUID;

public class class_2540 extends ByteBuf {
    private final ByteBuf parent;

    public class_2540(ByteBuf parent) {
        this.parent = parent;
    }

    public ByteBuf getParent() {
        return parent;
    }

    // --- game encodings ---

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

    public class_2540 method_10791(long value) {
        while ((value & ~0x7FL) != 0L) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte((int) value);
        return this;
    }

    public long method_10792() {
        long value = 0L;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalStateException("VarLong too big");
            byte b = readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public class_2540 method_10814(String value) {
        writeString(this, value, 32767);
        return this;
    }

    public class_2540 method_10788(String value, int maxLength) {
        writeString(this, value, maxLength);
        return this;
    }

    public String method_19772() {
        return readString(this, 32767);
    }

    public String method_10800(int maxLength) {
        return readString(this, maxLength);
    }

    public class_2540 method_10812(class_2960 id) {
        return method_10814(id.toString());
    }

    public class_2960 method_10810() {
        return class_2960.method_60654(method_19772());
    }

    public class_2540 method_10797(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public UUID method_10790() {
        return new UUID(readLong(), readLong());
    }

    public class_2540 method_10794(class_2520 nbt) {
        writeNbt(this, nbt);
        return this;
    }

    /** readNbt: the compound, or null when an empty element was written. */
    public class_2487 method_10798() {
        class_2520 nbt = readNbt(this);
        if (nbt instanceof class_2491) return null;
        if (nbt instanceof class_2487 compound) return compound;
        throw new IllegalStateException("Not a compound tag: " + nbt);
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

    public class_2540 method_10817(Enum<?> value) {
        return method_10804(value.ordinal());
    }

    public <T extends Enum<T>> T method_10818(Class<T> type) {
        return type.getEnumConstants()[method_10816()];
    }

    public class_2540 method_10813(byte[] bytes) {
        method_10804(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public byte[] method_10795() {
        byte[] bytes = new byte[method_10816()];
        readBytes(bytes);
        return bytes;
    }

    public class_2540 method_52964(boolean value) { writeBoolean(value); return this; }
    public class_2540 method_52997(int value) { writeByte(value); return this; }
    public class_2540 method_52998(int value) { writeShort(value); return this; }
    public class_2540 method_53002(int value) { writeInt(value); return this; }
    public class_2540 method_52974(long value) { writeLong(value); return this; }
    public class_2540 method_52941(float value) { writeFloat(value); return this; }
    public class_2540 method_52940(double value) { writeDouble(value); return this; }

    // --- ByteBuf, delegated to the wrapped buffer ---

    @Override public int capacity() { return parent.capacity(); }
    @Override public ByteBuf capacity(int a) { parent.capacity(a); return this; }
    @Override public int maxCapacity() { return parent.maxCapacity(); }
    @Override public ByteBufAllocator alloc() { return parent.alloc(); }
    @Override public ByteOrder order() { return parent.order(); }
    @Override public ByteBuf order(ByteOrder a) { return parent.order(a); }
    @Override public ByteBuf unwrap() { return parent.unwrap(); }
    @Override public boolean isDirect() { return parent.isDirect(); }
    @Override public boolean isReadOnly() { return parent.isReadOnly(); }
    @Override public ByteBuf asReadOnly() { return parent.asReadOnly(); }
    @Override public int readerIndex() { return parent.readerIndex(); }
    @Override public ByteBuf readerIndex(int a) { parent.readerIndex(a); return this; }
    @Override public int writerIndex() { return parent.writerIndex(); }
    @Override public ByteBuf writerIndex(int a) { parent.writerIndex(a); return this; }
    @Override public ByteBuf setIndex(int a, int b) { parent.setIndex(a, b); return this; }
    @Override public int readableBytes() { return parent.readableBytes(); }
    @Override public int writableBytes() { return parent.writableBytes(); }
    @Override public int maxWritableBytes() { return parent.maxWritableBytes(); }
    @Override public boolean isReadable() { return parent.isReadable(); }
    @Override public boolean isReadable(int a) { return parent.isReadable(a); }
    @Override public boolean isWritable() { return parent.isWritable(); }
    @Override public boolean isWritable(int a) { return parent.isWritable(a); }
    @Override public ByteBuf clear() { parent.clear(); return this; }
    @Override public ByteBuf markReaderIndex() { parent.markReaderIndex(); return this; }
    @Override public ByteBuf resetReaderIndex() { parent.resetReaderIndex(); return this; }
    @Override public ByteBuf markWriterIndex() { parent.markWriterIndex(); return this; }
    @Override public ByteBuf resetWriterIndex() { parent.resetWriterIndex(); return this; }
    @Override public ByteBuf discardReadBytes() { parent.discardReadBytes(); return this; }
    @Override public ByteBuf discardSomeReadBytes() { parent.discardSomeReadBytes(); return this; }
    @Override public ByteBuf ensureWritable(int a) { parent.ensureWritable(a); return this; }
    @Override public int ensureWritable(int a, boolean b) { return parent.ensureWritable(a, b); }
    @Override public boolean getBoolean(int a) { return parent.getBoolean(a); }
    @Override public byte getByte(int a) { return parent.getByte(a); }
    @Override public short getUnsignedByte(int a) { return parent.getUnsignedByte(a); }
    @Override public short getShort(int a) { return parent.getShort(a); }
    @Override public short getShortLE(int a) { return parent.getShortLE(a); }
    @Override public int getUnsignedShort(int a) { return parent.getUnsignedShort(a); }
    @Override public int getUnsignedShortLE(int a) { return parent.getUnsignedShortLE(a); }
    @Override public int getMedium(int a) { return parent.getMedium(a); }
    @Override public int getMediumLE(int a) { return parent.getMediumLE(a); }
    @Override public int getUnsignedMedium(int a) { return parent.getUnsignedMedium(a); }
    @Override public int getUnsignedMediumLE(int a) { return parent.getUnsignedMediumLE(a); }
    @Override public int getInt(int a) { return parent.getInt(a); }
    @Override public int getIntLE(int a) { return parent.getIntLE(a); }
    @Override public long getUnsignedInt(int a) { return parent.getUnsignedInt(a); }
    @Override public long getUnsignedIntLE(int a) { return parent.getUnsignedIntLE(a); }
    @Override public long getLong(int a) { return parent.getLong(a); }
    @Override public long getLongLE(int a) { return parent.getLongLE(a); }
    @Override public char getChar(int a) { return parent.getChar(a); }
    @Override public float getFloat(int a) { return parent.getFloat(a); }
    @Override public double getDouble(int a) { return parent.getDouble(a); }
    @Override public ByteBuf getBytes(int a, ByteBuf b) { parent.getBytes(a, b); return this; }
    @Override public ByteBuf getBytes(int a, ByteBuf b, int c) { parent.getBytes(a, b, c); return this; }
    @Override public ByteBuf getBytes(int a, ByteBuf b, int c, int d) { parent.getBytes(a, b, c, d); return this; }
    @Override public ByteBuf getBytes(int a, byte[] b) { parent.getBytes(a, b); return this; }
    @Override public ByteBuf getBytes(int a, byte[] b, int c, int d) { parent.getBytes(a, b, c, d); return this; }
    @Override public ByteBuf getBytes(int a, ByteBuffer b) { parent.getBytes(a, b); return this; }
    @Override public ByteBuf getBytes(int a, OutputStream b, int c) throws IOException { parent.getBytes(a, b, c); return this; }
    @Override public int getBytes(int a, GatheringByteChannel b, int c) throws IOException { return parent.getBytes(a, b, c); }
    @Override public int getBytes(int a, FileChannel b, long c, int d) throws IOException { return parent.getBytes(a, b, c, d); }
    @Override public CharSequence getCharSequence(int a, int b, Charset c) { return parent.getCharSequence(a, b, c); }
    @Override public ByteBuf setBoolean(int a, boolean b) { parent.setBoolean(a, b); return this; }
    @Override public ByteBuf setByte(int a, int b) { parent.setByte(a, b); return this; }
    @Override public ByteBuf setShort(int a, int b) { parent.setShort(a, b); return this; }
    @Override public ByteBuf setShortLE(int a, int b) { parent.setShortLE(a, b); return this; }
    @Override public ByteBuf setMedium(int a, int b) { parent.setMedium(a, b); return this; }
    @Override public ByteBuf setMediumLE(int a, int b) { parent.setMediumLE(a, b); return this; }
    @Override public ByteBuf setInt(int a, int b) { parent.setInt(a, b); return this; }
    @Override public ByteBuf setIntLE(int a, int b) { parent.setIntLE(a, b); return this; }
    @Override public ByteBuf setLong(int a, long b) { parent.setLong(a, b); return this; }
    @Override public ByteBuf setLongLE(int a, long b) { parent.setLongLE(a, b); return this; }
    @Override public ByteBuf setChar(int a, int b) { parent.setChar(a, b); return this; }
    @Override public ByteBuf setFloat(int a, float b) { parent.setFloat(a, b); return this; }
    @Override public ByteBuf setDouble(int a, double b) { parent.setDouble(a, b); return this; }
    @Override public ByteBuf setBytes(int a, ByteBuf b) { parent.setBytes(a, b); return this; }
    @Override public ByteBuf setBytes(int a, ByteBuf b, int c) { parent.setBytes(a, b, c); return this; }
    @Override public ByteBuf setBytes(int a, ByteBuf b, int c, int d) { parent.setBytes(a, b, c, d); return this; }
    @Override public ByteBuf setBytes(int a, byte[] b) { parent.setBytes(a, b); return this; }
    @Override public ByteBuf setBytes(int a, byte[] b, int c, int d) { parent.setBytes(a, b, c, d); return this; }
    @Override public ByteBuf setBytes(int a, ByteBuffer b) { parent.setBytes(a, b); return this; }
    @Override public int setBytes(int a, InputStream b, int c) throws IOException { return parent.setBytes(a, b, c); }
    @Override public int setBytes(int a, ScatteringByteChannel b, int c) throws IOException { return parent.setBytes(a, b, c); }
    @Override public int setBytes(int a, FileChannel b, long c, int d) throws IOException { return parent.setBytes(a, b, c, d); }
    @Override public ByteBuf setZero(int a, int b) { parent.setZero(a, b); return this; }
    @Override public int setCharSequence(int a, CharSequence b, Charset c) { return parent.setCharSequence(a, b, c); }
    @Override public boolean readBoolean() { return parent.readBoolean(); }
    @Override public byte readByte() { return parent.readByte(); }
    @Override public short readUnsignedByte() { return parent.readUnsignedByte(); }
    @Override public short readShort() { return parent.readShort(); }
    @Override public short readShortLE() { return parent.readShortLE(); }
    @Override public int readUnsignedShort() { return parent.readUnsignedShort(); }
    @Override public int readUnsignedShortLE() { return parent.readUnsignedShortLE(); }
    @Override public int readMedium() { return parent.readMedium(); }
    @Override public int readMediumLE() { return parent.readMediumLE(); }
    @Override public int readUnsignedMedium() { return parent.readUnsignedMedium(); }
    @Override public int readUnsignedMediumLE() { return parent.readUnsignedMediumLE(); }
    @Override public int readInt() { return parent.readInt(); }
    @Override public int readIntLE() { return parent.readIntLE(); }
    @Override public long readUnsignedInt() { return parent.readUnsignedInt(); }
    @Override public long readUnsignedIntLE() { return parent.readUnsignedIntLE(); }
    @Override public long readLong() { return parent.readLong(); }
    @Override public long readLongLE() { return parent.readLongLE(); }
    @Override public char readChar() { return parent.readChar(); }
    @Override public float readFloat() { return parent.readFloat(); }
    @Override public double readDouble() { return parent.readDouble(); }
    @Override public ByteBuf readBytes(int a) { return parent.readBytes(a); }
    @Override public ByteBuf readSlice(int a) { return parent.readSlice(a); }
    @Override public ByteBuf readRetainedSlice(int a) { return parent.readRetainedSlice(a); }
    @Override public ByteBuf readBytes(ByteBuf a) { parent.readBytes(a); return this; }
    @Override public ByteBuf readBytes(ByteBuf a, int b) { parent.readBytes(a, b); return this; }
    @Override public ByteBuf readBytes(ByteBuf a, int b, int c) { parent.readBytes(a, b, c); return this; }
    @Override public ByteBuf readBytes(byte[] a) { parent.readBytes(a); return this; }
    @Override public ByteBuf readBytes(byte[] a, int b, int c) { parent.readBytes(a, b, c); return this; }
    @Override public ByteBuf readBytes(ByteBuffer a) { parent.readBytes(a); return this; }
    @Override public ByteBuf readBytes(OutputStream a, int b) throws IOException { parent.readBytes(a, b); return this; }
    @Override public int readBytes(GatheringByteChannel a, int b) throws IOException { return parent.readBytes(a, b); }
    @Override public CharSequence readCharSequence(int a, Charset b) { return parent.readCharSequence(a, b); }
    @Override public int readBytes(FileChannel a, long b, int c) throws IOException { return parent.readBytes(a, b, c); }
    @Override public ByteBuf skipBytes(int a) { parent.skipBytes(a); return this; }
    @Override public ByteBuf writeBoolean(boolean a) { parent.writeBoolean(a); return this; }
    @Override public ByteBuf writeByte(int a) { parent.writeByte(a); return this; }
    @Override public ByteBuf writeShort(int a) { parent.writeShort(a); return this; }
    @Override public ByteBuf writeShortLE(int a) { parent.writeShortLE(a); return this; }
    @Override public ByteBuf writeMedium(int a) { parent.writeMedium(a); return this; }
    @Override public ByteBuf writeMediumLE(int a) { parent.writeMediumLE(a); return this; }
    @Override public ByteBuf writeInt(int a) { parent.writeInt(a); return this; }
    @Override public ByteBuf writeIntLE(int a) { parent.writeIntLE(a); return this; }
    @Override public ByteBuf writeLong(long a) { parent.writeLong(a); return this; }
    @Override public ByteBuf writeLongLE(long a) { parent.writeLongLE(a); return this; }
    @Override public ByteBuf writeChar(int a) { parent.writeChar(a); return this; }
    @Override public ByteBuf writeFloat(float a) { parent.writeFloat(a); return this; }
    @Override public ByteBuf writeDouble(double a) { parent.writeDouble(a); return this; }
    @Override public ByteBuf writeBytes(ByteBuf a) { parent.writeBytes(a); return this; }
    @Override public ByteBuf writeBytes(ByteBuf a, int b) { parent.writeBytes(a, b); return this; }
    @Override public ByteBuf writeBytes(ByteBuf a, int b, int c) { parent.writeBytes(a, b, c); return this; }
    @Override public ByteBuf writeBytes(byte[] a) { parent.writeBytes(a); return this; }
    @Override public ByteBuf writeBytes(byte[] a, int b, int c) { parent.writeBytes(a, b, c); return this; }
    @Override public ByteBuf writeBytes(ByteBuffer a) { parent.writeBytes(a); return this; }
    @Override public int writeBytes(InputStream a, int b) throws IOException { return parent.writeBytes(a, b); }
    @Override public int writeBytes(ScatteringByteChannel a, int b) throws IOException { return parent.writeBytes(a, b); }
    @Override public int writeBytes(FileChannel a, long b, int c) throws IOException { return parent.writeBytes(a, b, c); }
    @Override public ByteBuf writeZero(int a) { parent.writeZero(a); return this; }
    @Override public int writeCharSequence(CharSequence a, Charset b) { return parent.writeCharSequence(a, b); }
    @Override public int indexOf(int a, int b, byte c) { return parent.indexOf(a, b, c); }
    @Override public int bytesBefore(byte a) { return parent.bytesBefore(a); }
    @Override public int bytesBefore(int a, byte b) { return parent.bytesBefore(a, b); }
    @Override public int bytesBefore(int a, int b, byte c) { return parent.bytesBefore(a, b, c); }
    @Override public int forEachByte(ByteProcessor a) { return parent.forEachByte(a); }
    @Override public int forEachByte(int a, int b, ByteProcessor c) { return parent.forEachByte(a, b, c); }
    @Override public int forEachByteDesc(ByteProcessor a) { return parent.forEachByteDesc(a); }
    @Override public int forEachByteDesc(int a, int b, ByteProcessor c) { return parent.forEachByteDesc(a, b, c); }
    @Override public ByteBuf copy() { return parent.copy(); }
    @Override public ByteBuf copy(int a, int b) { return parent.copy(a, b); }
    @Override public ByteBuf slice() { return parent.slice(); }
    @Override public ByteBuf retainedSlice() { return parent.retainedSlice(); }
    @Override public ByteBuf slice(int a, int b) { return parent.slice(a, b); }
    @Override public ByteBuf retainedSlice(int a, int b) { return parent.retainedSlice(a, b); }
    @Override public ByteBuf duplicate() { return parent.duplicate(); }
    @Override public ByteBuf retainedDuplicate() { return parent.retainedDuplicate(); }
    @Override public int nioBufferCount() { return parent.nioBufferCount(); }
    @Override public ByteBuffer nioBuffer() { return parent.nioBuffer(); }
    @Override public ByteBuffer nioBuffer(int a, int b) { return parent.nioBuffer(a, b); }
    @Override public ByteBuffer internalNioBuffer(int a, int b) { return parent.internalNioBuffer(a, b); }
    @Override public ByteBuffer[] nioBuffers() { return parent.nioBuffers(); }
    @Override public ByteBuffer[] nioBuffers(int a, int b) { return parent.nioBuffers(a, b); }
    @Override public boolean hasArray() { return parent.hasArray(); }
    @Override public byte[] array() { return parent.array(); }
    @Override public int arrayOffset() { return parent.arrayOffset(); }
    @Override public boolean hasMemoryAddress() { return parent.hasMemoryAddress(); }
    @Override public long memoryAddress() { return parent.memoryAddress(); }
    @Override public String toString(Charset a) { return parent.toString(a); }
    @Override public String toString(int a, int b, Charset c) { return parent.toString(a, b, c); }
    @Override public int hashCode() { return parent.hashCode(); }
    @Override public boolean equals(Object a) { return parent.equals(a); }
    @Override public int compareTo(ByteBuf a) { return parent.compareTo(a); }
    @Override public String toString() { return parent.toString(); }
    @Override public ByteBuf retain(int a) { parent.retain(a); return this; }
    @Override public ByteBuf retain() { parent.retain(); return this; }
    @Override public ByteBuf touch() { parent.touch(); return this; }
    @Override public ByteBuf touch(Object a) { parent.touch(a); return this; }
    @Override public int refCnt() { return parent.refCnt(); }
    @Override public boolean release() { return parent.release(); }
    @Override public boolean release(int a) { return parent.release(a); }
}
