// Stand-in for Minecraft's NbtIo (class_2507): binary NBT reading and writing; not Mojang's code.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class class_2507 {
    private class_2507() {}

    /** Writes an element as its type byte then its payload (the network form). */
    public static void writeElement(class_2520 element, DataOutput out) throws IOException {
        out.writeByte(element.method_10711());
        element.method_10713(out);
    }

    /** Reads an element written by writeElement. */
    public static class_2520 readElement(DataInput in) throws IOException {
        // No byte budget is kept here; NbtIo's reads count bytes through an NbtSizeTracker.
        return readPayload(in.readByte(), in, 0);
    }

    private static class_2520 readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT tree too deep");
        switch (type) {
            case 0: return class_2491.field_21033;
            case 1: return class_2481.method_23233(in.readByte());
            case 2: return class_2516.method_23254(in.readShort());
            case 3: return class_2497.method_23247(in.readInt());
            case 4: return class_2503.method_23251(in.readLong());
            case 5: return class_2494.method_23244(in.readFloat());
            case 6: return class_2489.method_23241(in.readDouble());
            case 8: return class_2519.method_23256(in.readUTF());
            case 9: {
                byte elementType = in.readByte();
                int size = in.readInt();
                if (size < 0) throw new IOException("Negative list size");
                List<class_2520> elements = new ArrayList<>();
                for (int i = 0; i < size; i++) elements.add(readPayload(elementType, in, depth + 1));
                return new class_2499(elements, size == 0 ? 0 : elementType);
            }
            case 10: {
                class_2487 compound = new class_2487();
                for (byte t = in.readByte(); t != 0; t = in.readByte()) {
                    String key = in.readUTF();
                    compound.method_10566(key, readPayload(t, in, depth + 1));
                }
                return compound;
            }
            case 11: {
                int size = in.readInt();
                if (size < 0) throw new IOException("Negative array size");
                int[] values = new int[size];
                for (int i = 0; i < size; i++) values[i] = in.readInt();
                return new class_2495(values);
            }
            // Byte arrays (type 7) and long arrays (type 12) land here and throw, whereas NbtIo
            // reads both.
            default: throw new IOException("Unsupported NBT type " + type);
        }
    }
}
