// Stand-in for Minecraft's Codecs (class_5699); not Mojang's code.
package net.minecraft;

import com.google.gson.JsonElement;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

public final class class_5699 {
    /** Any JSON value, carried across formats by converting through the ops. */
    public static final Codec<JsonElement> field_40721 = new Codec<>() {
        @Override
        public <T> DataResult<Pair<JsonElement, T>> decode(DynamicOps<T> ops, T input) {
            return DataResult.success(Pair.of(ops.convertTo(JsonOps.INSTANCE, input), ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(JsonElement input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(JsonOps.INSTANCE.convertTo(ops, input));
        }

        @Override
        public String toString() {
            return "JSON_ELEMENT";
        }
    };

    private class_5699() {}
}
