// Stand-in for Minecraft's NbtIntArray (class_2495); not Mojang's code.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class class_2495 implements class_2520 {
    private int[] value;

    public class_2495(int[] value) {
        this.value = value;
    }

    public int[] method_10588() {
        return value;
    }

    @Override
    public byte method_10711() {
        return 11;
    }

    @Override
    public class_2520 method_10707() {
        return new class_2495(value.clone());
    }

    @Override
    public void method_10713(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (int v : value) out.writeInt(v);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2495 a && Arrays.equals(a.value, value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[I;");
        for (int i = 0; i < value.length; i++) out.append(i == 0 ? "" : ",").append(value[i]);
        return out.append(']').toString();
    }
}
