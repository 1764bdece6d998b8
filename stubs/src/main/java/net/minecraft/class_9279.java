// Stand-in for Minecraft's NbtComponent (class_9279): an NBT compound held as a component; not Mojang's code.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public final class class_9279 {
    /** The compound in whatever format the ops write (converted through NbtOps). */
    private static final Codec<class_2487> COMPOUND = new Codec<>() {
        @Override
        public <T> DataResult<Pair<class_2487, T>> decode(DynamicOps<T> ops, T input) {
            // Only an NBT compound is accepted here; the game's codec for this component also
            // reads the compound when it is written as an SNBT string.
            class_2520 nbt = ops.convertTo(class_2509.field_11560, input);
            return nbt instanceof class_2487 c ? DataResult.success(Pair.of(c, ops.empty())) : DataResult.error(() -> "Not a compound tag: " + nbt);
        }

        @Override
        public <T> DataResult<T> encode(class_2487 input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(class_2509.field_11560.convertTo(ops, input));
        }
    };

    public static final Codec<class_9279> field_49303 = COMPOUND.xmap(class_9279::method_57456, class_9279::method_57461);

    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    public static class_9279 method_57456(class_2487 nbt) {
        return new class_9279(nbt.method_10707());
    }

    public class_2487 method_57461() {
        return nbt.method_10707();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9279 c && c.nbt.equals(nbt);
    }

    @Override
    public int hashCode() {
        return nbt.hashCode();
    }

    @Override
    public String toString() {
        return nbt.toString();
    }
}
