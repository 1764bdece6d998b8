// Stand-in for Minecraft's NbtByte (class_2481); not Mojang's code.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2481 extends class_2514 {
    public static final class_2481 field_21026 = new class_2481((byte) 0);
    public static final class_2481 field_21027 = new class_2481((byte) 1);

    private final byte value;

    private class_2481(byte value) {
        this.value = value;
    }

    public static class_2481 method_23233(byte value) {
        // Allocates on every call, whereas Minecraft returns a cached instance for each byte
        // value.
        return new class_2481(value);
    }

    public static class_2481 method_23234(boolean value) {
        return value ? field_21027 : field_21026;
    }

    @Override
    public Number method_10702() {
        return value;
    }

    @Override
    public byte method_10711() {
        return 1;
    }

    @Override
    public void method_10713(DataOutput out) throws IOException {
        out.writeByte(value);
    }

    @Override
    protected String suffix() {
        return "b";
    }
}
