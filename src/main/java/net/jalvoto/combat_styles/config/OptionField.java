package net.jalvoto.combat_styles.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

/**
 * One configurable field of an option, as declared by its ChoiceSource: the key, a JSON sample
 * of the value, and the mount this option needs — null when none.
 */
public record OptionField(String key, JsonElement sample, String mount) {

    /** A field with no mount of its own. */
    public static <T> OptionField of(String key, Codec<T> codec, T sample) {
        return of(key, codec, sample, null);
    }

    /**
     * The sample is codec-encoded once, at declaration time; a sample that fails to encode
     * becomes JSON null.
     */
    public static <T> OptionField of(String key, Codec<T> codec, T sample, String mount) {
        // A JSON null sample is still deep-copied into prefilled blocks like any other sample.
        return new OptionField(key, codec.encodeStart(JsonOps.INSTANCE, sample)
                .result().orElse(JsonNull.INSTANCE), mount);
    }
}
