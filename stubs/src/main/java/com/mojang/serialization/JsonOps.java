// Stand-in for DataFixerUpper's JsonOps (DynamicOps over Gson trees); not Mojang's code.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;

import java.math.BigDecimal;
import java.util.Map;
import java.util.stream.Stream;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {
    }

    public JsonElement empty() { return JsonNull.INSTANCE; }

    @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        if (outOps == this) return (U) input.deepCopy();
        if (input instanceof JsonObject) return convertMap(outOps, input);
        if (input instanceof JsonArray) return convertList(outOps, input);
        if (!(input instanceof JsonPrimitive p)) return outOps.empty();
        if (p.isString()) return outOps.createString(p.getAsString());
        if (p.isBoolean()) return outOps.createBoolean(p.getAsBoolean());
        // Numbers that Gson parses are lazily parsed, not boxed Integer or Double, so they fall
        // through to the BigDecimal step. That step picks only int, long or double, so 3 becomes
        // createInt and 0.5 becomes createDouble. DataFixerUpper's JsonOps narrows to the smallest
        // of byte, short, int and long, and uses float when a double fits it, so 3 becomes
        // createByte and 0.5 becomes createFloat.
        Number n = p.getAsNumber();
        if (n instanceof Integer i) return outOps.createInt(i);
        if (n instanceof Float f) return outOps.createFloat(f);
        if (n instanceof Double d) return outOps.createDouble(d);
        if (n instanceof Long l) return outOps.createLong(l);
        if (n instanceof Short s) return outOps.createShort(s);
        if (n instanceof Byte b) return outOps.createByte(b);
        BigDecimal d = p.getAsBigDecimal();
        try {
            long l = d.longValueExact();
            return (int) l == l ? outOps.createInt((int) l) : outOps.createLong(l);
        } catch (ArithmeticException e) {
            return outOps.createDouble(d.doubleValue());
        }
    }

    public DataResult<Number> getNumberValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isNumber()) return DataResult.success(p.getAsNumber());
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean() ? 1 : 0);
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    public JsonElement createNumeric(Number number) { return new JsonPrimitive(number); }

    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isBoolean()) return DataResult.success(p.getAsBoolean());
            if (p.isNumber()) return DataResult.success(p.getAsNumber().byteValue() != 0);
        }
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    public JsonElement createBoolean(boolean value) { return new JsonPrimitive(value); }

    public DataResult<String> getStringValue(JsonElement input) {
        return input instanceof JsonPrimitive p && p.isString() ? DataResult.success(p.getAsString())
                : DataResult.error(() -> "Not a string: " + input);
    }

    public JsonElement createString(String value) { return new JsonPrimitive(value); }

    public DataResult<JsonElement> mergeToList(JsonElement list, JsonElement value) {
        if (!(list instanceof JsonArray) && list != empty()) return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
        JsonArray out = new JsonArray();
        if (list instanceof JsonArray a) out.addAll(a);
        out.add(value);
        return DataResult.success(out);
    }

    public DataResult<JsonElement> mergeToMap(JsonElement map, JsonElement key, JsonElement value) {
        return mergeToMap(map, MapLike.forMap(Map.of(key, value), this));
    }

    public DataResult<JsonElement> mergeToMap(JsonElement map, MapLike<JsonElement> values) {
        if (!(map instanceof JsonObject) && map != empty()) return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        JsonObject out = new JsonObject();
        if (map instanceof JsonObject o) o.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        StringBuilder badKeys = new StringBuilder();
        values.entries().forEach(e -> {
            if (e.getFirst() instanceof JsonPrimitive k && k.isString()) out.add(k.getAsString(), e.getSecond());
            else badKeys.append(badKeys.isEmpty() ? "" : ", ").append(e.getFirst());
        });
        return badKeys.isEmpty() ? DataResult.success(out) : DataResult.error(() -> "key is not a string: " + badKeys, out);
    }

    public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement input) {
        if (!(input instanceof JsonObject o)) return DataResult.error(() -> "Not a JSON object: " + input);
        // JSON null values are passed on as JsonNull here, while DataFixerUpper's JsonOps turns
        // them into null in the map values.
        return DataResult.success(o.entrySet().stream().map(e -> Pair.of(new JsonPrimitive(e.getKey()), e.getValue())));
    }

    public DataResult<MapLike<JsonElement>> getMap(JsonElement input) {
        if (!(input instanceof JsonObject o)) return DataResult.error(() -> "Not a JSON object: " + input);
        return DataResult.success(new MapLike<>() {
            public JsonElement get(String key) {
                JsonElement e = o.get(key);
                return e instanceof JsonNull ? null : e;
            }

            public Stream<Pair<JsonElement, JsonElement>> entries() { return getMapValues(o).result().orElseThrow(); }

            @Override
            public String toString() { return "MapLike[" + o + "]"; }
        });
    }

    public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> map) {
        JsonObject out = new JsonObject();
        map.forEach(p -> out.add(p.getFirst().getAsString(), p.getSecond()));
        return out;
    }

    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (!(input instanceof JsonArray a)) return DataResult.error(() -> "Not a json array: " + input);
        // JsonNull elements also stay as they are here, where DataFixerUpper maps them to null.
        return DataResult.success(a.asList().stream());
    }

    public JsonElement createList(Stream<JsonElement> input) {
        JsonArray out = new JsonArray();
        input.forEach(out::add);
        return out;
    }

    public JsonElement remove(JsonElement input, String key) {
        if (!(input instanceof JsonObject o)) return input;
        JsonObject out = o.deepCopy();
        out.remove(key);
        return out;
    }

    @Override
    public String toString() { return "JSON"; }
}
