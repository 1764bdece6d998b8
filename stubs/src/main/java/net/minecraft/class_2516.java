// Stand-in for Minecraft's NbtShort (class_2516); not Mojang's code.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2516 extends class_2514 {
    private final short value;

    private class_2516(short value) {
        this.value = value;
    }

    /**
     * Always a new instance; NbtShort.of reuses cached ones for small values.
     */
    public static class_2516 method_23254(short value) {
        return new class_2516(value);
    }

    @Override
    public Number method_10702() {
        return value;
    }

    @Override
    public byte method_10711() {
        return 2;
    }

    @Override
    public void method_10713(DataOutput out) throws IOException {
        out.writeShort(value);
    }

    @Override
    protected String suffix() {
        return "s";
    }
}
