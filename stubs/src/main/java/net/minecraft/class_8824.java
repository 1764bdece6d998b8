// Stand-in for Minecraft's TextCodecs (class_8824): texts as JSON-shaped data; not Mojang's code.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.List;

public final class class_8824 {
    public static final Codec<class_2561> field_46597 = class_5699.field_40721.flatXmap(class_8824::fromJson, text -> DataResult.success(toJson(text)));

    private class_8824() {}

    public static JsonElement toJson(class_2561 text) {
        class_2583 style = text.method_10866();
        if (text.method_10851() instanceof class_8828 plain && text.method_10855().isEmpty() && style.method_10967()) {
            return new JsonPrimitive(plain.comp_737());
        }
        JsonObject json = new JsonObject();
        if (text.method_10851() instanceof class_2588 tr) {
            json.addProperty("translate", tr.method_11022());
            if (tr.method_48323() != null) json.addProperty("fallback", tr.method_48323());
            if (tr.method_11023().length > 0) {
                JsonArray with = new JsonArray();
                for (Object arg : tr.method_11023()) {
                    if (arg instanceof class_2561 t) with.add(toJson(t));
                    else if (arg instanceof Number n) with.add(n);
                    else if (arg instanceof Boolean b) with.add(b);
                    else with.add(String.valueOf(arg));
                }
                json.add("with", with);
            }
        } else {
            // Any content other than literal or translatable text is written here as a plain
            // "text" string of its asString, whereas Minecraft's codec keeps each content type's
            // own fields.
            json.addProperty("text", text.method_10851().asString());
        }
        if (style.method_10973() != null) json.addProperty("color", style.method_10973().method_27723());
        flag(json, "bold", style.bold());
        flag(json, "italic", style.italic());
        flag(json, "underlined", style.underlined());
        flag(json, "strikethrough", style.strikethrough());
        flag(json, "obfuscated", style.obfuscated());
        if (style.method_10955() != null) json.addProperty("insertion", style.method_10955());
        if (style.method_27708() != null) json.addProperty("font", style.method_27708().toString());
        if (!text.method_10855().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (class_2561 sibling : text.method_10855()) extra.add(toJson(sibling));
            json.add("extra", extra);
        }
        return json;
    }

    private static void flag(JsonObject json, String name, Boolean value) {
        if (value != null) json.addProperty(name, value);
    }

    public static DataResult<class_2561> fromJson(JsonElement json) {
        try {
            return DataResult.success(parse(json));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Not a text component: " + json + " (" + e.getMessage() + ")");
        }
    }

    private static class_5250 parse(JsonElement json) {
        if (json.isJsonPrimitive()) return class_2561.method_43470(json.getAsString());
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            if (array.isEmpty()) throw new IllegalArgumentException("empty array");
            class_5250 first = parse(array.get(0));
            for (int i = 1; i < array.size(); i++) first.method_10852(parse(array.get(i)));
            return first;
        }
        JsonObject obj = json.getAsJsonObject();
        class_5250 text;
        if (obj.has("translate")) {
            List<Object> args = new ArrayList<>();
            if (obj.has("with")) {
                for (JsonElement arg : obj.getAsJsonArray("with")) {
                    args.add(arg.isJsonPrimitive() ? arg.getAsJsonPrimitive().isString() ? arg.getAsString() : arg.getAsJsonPrimitive().isBoolean()
                            ? (Object) arg.getAsBoolean() : arg.getAsNumber() : parse(arg));
                }
            }
            text = class_2561.method_48322(obj.get("translate").getAsString(), obj.has("fallback") ? obj.get("fallback").getAsString() : null, args.toArray());
        } else if (obj.has("text")) {
            text = class_2561.method_43470(obj.get("text").getAsString());
        } else {
            // Only literal and translatable objects are read here, so score, selector, keybind and
            // nbt texts, which Minecraft's codec accepts, throw and come back as a DataResult
            // error.
            throw new IllegalArgumentException("no text or translate");
        }
        // Only these style keys are read here, so click events, hover events and the other style
        // fields that Minecraft's codec reads are dropped.
        class_2583 style = class_2583.field_24360;
        if (obj.has("color")) {
            class_5251 color = class_5251.method_27719(obj.get("color").getAsString());
            if (color == null) throw new IllegalArgumentException("bad color " + obj.get("color"));
            style = style.method_27703(color);
        }
        if (obj.has("bold")) style = style.method_10982(obj.get("bold").getAsBoolean());
        if (obj.has("italic")) style = style.method_10978(obj.get("italic").getAsBoolean());
        if (obj.has("underlined")) style = style.method_30938(obj.get("underlined").getAsBoolean());
        if (obj.has("strikethrough")) style = style.method_36140(obj.get("strikethrough").getAsBoolean());
        if (obj.has("obfuscated")) style = style.method_36141(obj.get("obfuscated").getAsBoolean());
        if (obj.has("insertion")) style = style.method_10975(obj.get("insertion").getAsString());
        if (obj.has("font")) style = style.method_27704(class_2960.method_60654(obj.get("font").getAsString()));
        text.method_10862(style);
        if (obj.has("extra")) {
            for (JsonElement sibling : obj.getAsJsonArray("extra")) text.method_10852(parse(sibling));
        }
        return text;
    }
}
