// Stand-in for Minecraft's NbtInt (class_2497); not Mojang's code.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2497 extends class_2514 {
    private final int value;

    private class_2497(int value) {
        this.value = value;
    }

    public static class_2497 method_23247(int value) {
        // Allocates on every call, while Minecraft returns cached instances for small values.
        return new class_2497(value);
    }

    @Override
    public Number method_10702() {
        return value;
    }

    @Override
    public byte method_10711() {
        return 3;
    }

    @Override
    public void method_10713(DataOutput out) throws IOException {
        out.writeInt(value);
    }

    @Override
    protected String suffix() {
        return "";
    }
}
