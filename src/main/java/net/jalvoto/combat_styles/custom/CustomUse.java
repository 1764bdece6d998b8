package net.jalvoto.combat_styles.custom;

import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.class_5699;

/**
 * One authored invocation of a registered {@link CustomHook}: inert until code
 * registers the id, tunable per use by {@link #options}. A missing id is skipped,
 * never fatal.
 */
public record CustomUse(String hook, Optional<JsonObject> options) {
    public static final String KEY_HOOK = "hook";
    public static final String KEY_OPTIONS = "options";
    private static final String NOT_AN_OBJECT = "Custom options must be an object";

    /**
     * Copies on both decode and encode, so the stored object is shared with neither the input tree
     * nor the output.
     */
    public static final Codec<JsonObject> OPTIONS_CODEC = class_5699.field_40721.comapFlatMap(
            element -> element.isJsonObject() ? DataResult.success(element.getAsJsonObject().deepCopy())
                    : DataResult.error(() -> NOT_AN_OBJECT),
            object -> object.deepCopy());

    /**
     * The hook id is required in the object form; options may be left out.
     */
    private static final Codec<CustomUse> FULL = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf(KEY_HOOK).forGetter(CustomUse::hook),
            OPTIONS_CODEC.optionalFieldOf(KEY_OPTIONS).forGetter(CustomUse::options)).apply(instance, CustomUse::new));

    /** A bare id is the common case; the object form adds options. */
    public static final Codec<CustomUse> CODEC = Codec.either(Codec.STRING, FULL)
            .xmap(either -> either.map(CustomUse::of, full -> full), Either::right);

    /**
     * Its blank id is never accepted by CustomRegistry.register, so it matches no hook.
     */
    public static final CustomUse SAMPLE = of("");

    public CustomUse {
        // Null fields are normalized so callers never have to null-check hook or options.
        hook = hook == null ? "" : hook;
        options = options == null ? Optional.empty() : options;
    }

    public static CustomUse of(String hook) {
        return new CustomUse(hook, Optional.empty());
    }

    public JsonObject optionsOrEmpty() {
        // A fresh copy each call, so a hook editing it cannot change the stored options.
        return this.options.map(JsonObject::deepCopy).orElseGet(JsonObject::new);
    }
}
