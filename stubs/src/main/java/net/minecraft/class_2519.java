// Stand-in for Minecraft's NbtString (class_2519); not Mojang's code.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2519 implements class_2520 {
    private final String value;

    private class_2519(String value) {
        this.value = value;
    }

    public static class_2519 method_23256(String value) {
        return new class_2519(value);
    }

    @Override
    public byte method_10711() {
        return 8;
    }

    @Override
    public class_2520 method_10707() {
        return this;
    }

    @Override
    public void method_10713(DataOutput out) throws IOException {
        out.writeUTF(value);
    }

    @Override
    public String method_10714() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2519 s && s.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        // Always double-quotes; NbtString.escape may pick single quotes when the value holds a
        // double quote.
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
