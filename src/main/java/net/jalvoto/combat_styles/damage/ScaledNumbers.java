package net.jalvoto.combat_styles.damage;

import com.google.common.collect.MapMaker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.class_1309;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.item.TooltipContextAccess;

/// Keeps the `{"scaled": ...}` numbers found in JSON alongside the values parsed from it.
///
/// A wrapped codec decodes a copy of the JSON in which every scaled number is replaced by its
/// plain base, attaches the numbers to the decoded value by identity, and puts them back when
/// encoding. Numbers are addressed by slot path, with `/` between segments.
public final class ScaledNumbers {

    private static final String PATH_SEPARATOR = "/";
    private static final String ROOT = "";

    /// The scaled numbers by slot path, and the codec that parsed the plain value.
    private record Attached(Map<String, ScaledNumber> numbers, Codec<?> plain) {
    }

    /**
     * Weak keys make Guava compare keys by identity. Two equal records therefore keep separate
     * numbers, and an entry goes away once its value is collected.
     */
    private static final Map<Object, Attached> ATTACHED = new MapMaker().weakKeys().makeMap();

    /// The entity scaled numbers resolve against on this thread, bound by [#withOwner].
    private static final ThreadLocal<class_1309> OWNER = new ThreadLocal<>();

    private ScaledNumbers() {
    }

    /// Wraps `delegate` so that parsing moves the scaled numbers aside, parses the stripped
    /// plain value with `delegate`, and attaches the numbers to the result; re-encoding puts
    /// them back.
    public static <T> Codec<T> wrap(Codec<T> delegate) {
        return new Codec<>() {
            @Override
            public <I> DataResult<Pair<T, I>> decode(DynamicOps<I> ops, I input) {
                // Stripping works on JSON whatever ops the caller uses. The stripped tree is
                // converted back into the caller's ops before decoding.
                JsonElement json = ops.convertTo(JsonOps.INSTANCE, input);
                Map<String, ScaledNumber> found = new LinkedHashMap<>();
                JsonElement stripped = strip(json, ROOT, found);
                // When nothing is scaled, the delegate sees the original input and nothing is
                // attached.
                if (found.isEmpty()) {
                    return delegate.decode(ops, input);
                }

                I value = JsonOps.INSTANCE.convertTo(ops, stripped);
                return delegate.decode(ops, value)
                        .map(pair -> {
                            // The delegate is stored so `resolved` can re-encode the value later
                            // without the wrapper.
                            ATTACHED.put(pair.getFirst(), new Attached(Map.copyOf(found), delegate));
                            // The whole input counts as consumed, and the delegate's remainder is
                            // dropped.
                            return Pair.of(pair.getFirst(), ops.empty());
                        });
            }

            @Override
            public <I> DataResult<I> encode(T input, DynamicOps<I> ops, I prefix) {
                Attached attached = ATTACHED.get(input);
                if (attached == null) {
                    return delegate.encode(input, ops, prefix);
                }

                // Encodes to JSON first so each slot can be overwritten by path. A number that
                // fails to encode is skipped and its slot keeps the plain base. Slots whose path
                // no longer exists are skipped by put.
                return delegate.encodeStart(JsonOps.INSTANCE, input).flatMap(json -> {
                    for (Map.Entry<String, ScaledNumber> entry : attached.numbers().entrySet()) {
                        ScaledNumber.CODEC.encodeStart(JsonOps.INSTANCE, entry.getValue())
                                .result()
                                .ifPresent(encoded -> put(json, entry.getKey(), encoded));
                    }

                    // A number in the root slot replaces the whole tree.
                    JsonElement root = Optional.ofNullable(attached.numbers().get(ROOT))
                            .flatMap(number -> ScaledNumber.CODEC.encodeStart(JsonOps.INSTANCE, number).result())
                            .orElse(json);
                    I value = JsonOps.INSTANCE.convertTo(ops, root);
                    // A map prefix is merged with the result; any other prefix is discarded.
                    return ops.getMap(prefix).result().isPresent()
                            ? ops.getMap(value).flatMap(map -> ops.mergeToMap(prefix, map))
                            : DataResult.success(value);
                });
            }
        };
    }

    /// Copies the scaled numbers attached to `from` onto `to`, except the slots `lost`
    /// accepts. Returns `to`.
    public static <T> T carry(Object from, T to, Predicate<String> lost) {
        Attached attached = from == null ? null : ATTACHED.get(from);
        // Carrying a value onto itself changes nothing.
        if (attached == null || to == null || from == to) {
            return to;
        }

        Map<String, ScaledNumber> kept = new LinkedHashMap<>();
        attached.numbers().forEach((slot, number) -> {
            if (!lost.test(slot)) {
                kept.put(slot, number);
            }
        });
        // When every slot is lost, `to` keeps whatever it already carried; otherwise its
        // attachment is replaced.
        if (!kept.isEmpty()) {
            ATTACHED.put(to, new Attached(Map.copyOf(kept), attached.plain()));
        }

        return to;
    }

    /// The scaled number `value` carries at `slot`, if any.
    public static Optional<ScaledNumber> at(Object value, String slot) {
        Attached attached = value == null ? null : ATTACHED.get(value);
        return attached == null ? Optional.empty() : Optional.ofNullable(attached.numbers().get(slot));
    }

    /// Whether `value` carries a scaled number in any slot.
    public static boolean has(Object value) {
        return value != null && ATTACHED.containsKey(value);
    }

    /// All the attached scaled numbers of `value`.
    public static List<ScaledNumber> of(Object value) {
        Attached attached = value == null ? null : ATTACHED.get(value);
        return attached == null ? List.of() : List.copyOf(attached.numbers().values());
    }

    /// The attached scaled numbers, by slot path.
    public static Map<String, ScaledNumber> entriesOf(Object value) {
        Attached attached = value == null ? null : ATTACHED.get(value);
        // The stored map is immutable, so it is handed out without a copy.
        return attached == null ? Map.of() : attached.numbers();
    }

    /// Every source the attached scaled numbers scale by, deduplicated in first-occurrence order.
    public static List<String> sourcesOf(Object value) {
        List<String> sources = new ArrayList<>();
        for (ScaledNumber number : of(value)) {
            for (String source : number.sources()) {
                if (!sources.contains(source)) {
                    sources.add(source);
                }
            }
        }
        return sources;
    }

    /// `value` with each attached slot re-evaluated against `player`; unchanged when nothing is
    /// attached, there is no player, or re-encoding fails.
    @SuppressWarnings("unchecked")
    public static <T> T resolved(T value, class_1309 player) {
        // Re-encodes with the plain codec, writes each slot's value, and parses again. Crits may
        // be rolled here, through valueOf.
        Attached attached = value == null ? null : ATTACHED.get(value);
        if (attached == null || player == null) {
            return value;
        }

        Codec<T> codec = (Codec<T>) attached.plain();
        Optional<JsonElement> json = codec.encodeStart(JsonOps.INSTANCE, value).result();
        if (json.isEmpty()) {
            return value;
        }

        JsonElement tree = json.get();
        for (Map.Entry<String, ScaledNumber> entry : attached.numbers().entrySet()) {
            String slot = entry.getKey();
            // valueAt keeps a slot that encoded as an integer type an integer.
            JsonPrimitive number = valueAt(tree, slot, valueOf(entry.getValue(), player));
            if (slot.equals(ROOT)) {
                tree = number;
            } else {
                put(tree, slot, number);
            }
        }

        return codec.parse(JsonOps.INSTANCE, tree)
                .result()
                .map(resolved -> Customs.copy(value, resolved))
                .orElse(value);
    }

    /// `options` with every scaled number replaced by its value for `owner`, crits rolled.
    /// Handed back untouched without an owner, on the client side, or when nothing is scaled.
    public static JsonObject baked(JsonObject options, class_1309 owner) {
        // In these cases the same object is returned, not a copy.
        if (options == null || owner == null || owner.method_37908().method_8608()) {
            return options;
        }

        Map<String, ScaledNumber> found = new LinkedHashMap<>();
        JsonElement stripped = strip(options, ROOT, found);
        // An `options` that is itself a scaled number strips to a primitive, not an object, and is
        // returned as given.
        if (found.isEmpty() || !stripped.isJsonObject()) {
            return options;
        }

        for (Map.Entry<String, ScaledNumber> entry : found.entrySet()) {
            // The value is always written as a float, even in whole-number slots, unlike in
            // resolved. The result is the stripped copy, so `options` itself is never modified.
            put(stripped, entry.getKey(), new JsonPrimitive(valueOf(entry.getValue(), owner)));
        }

        return stripped.getAsJsonObject();
    }

    /// Rolls the number, crit included, for a server-side player; otherwise only resolves it.
    private static float valueOf(ScaledNumber number, class_1309 player) {
        // Only resolved here, with no crit.
        if (player == null || player.method_37908().method_8608()) {
            return number.resolve(player);
        }

        return number.roll(player, player.method_59922());
    }

    /// A resolved value as a JSON number, matching the slot's existing integer/float type so a
    /// whole-number value stays whole.
    private static JsonPrimitive valueAt(JsonElement root, String slot, float value) {
        JsonElement existing = at(root, slot);
        boolean whole = existing != null
                && existing.isJsonPrimitive()
                && existing.getAsJsonPrimitive().isNumber()
                && isWholeType(existing.getAsJsonPrimitive().getAsNumber());

        // Math.round rounds halves up: 2.5 becomes 3 and -2.5 becomes -2.
        return whole
                ? new JsonPrimitive(Math.round(value))
                : new JsonPrimitive(value);
    }

    private static boolean isWholeType(Number number) {
        // Checks the boxed type, not the value, so a Float 3.0 still counts as fractional.
        return number instanceof Integer
                || number instanceof Long
                || number instanceof Short
                || number instanceof Byte;
    }

    private static JsonElement at(JsonElement root, String slot) {
        JsonElement node = root;
        for (String segment : slot.equals(ROOT) ? new String[0] : slot.split(PATH_SEPARATOR)) {
            node = node == null ? null : child(node, segment);
        }
        return node;
    }

    /// Runs `body` with `owner` bound for [#owner] on this thread, restoring the previous
    /// binding afterwards.
    public static <T> T withOwner(class_1309 owner, Supplier<T> body) {
        // Restoring the previous owner lets calls nest. Removing instead of setting null leaves
        // nothing bound on the thread.
        class_1309 previous = OWNER.get();
        OWNER.set(owner);
        try {
            return body.get();
        } finally {
            if (previous == null) {
                OWNER.remove();
            } else {
                OWNER.set(previous);
            }
        }
    }

    /// The entity bound by [#withOwner], else the tooltip viewer.
    public static class_1309 owner() {
        class_1309 scoped = OWNER.get();
        return scoped != null ? scoped : TooltipContextAccess.viewer();
    }

    /// A numeric option resolved against [#owner] when it is written as a scaled number, the
    /// primitive's value when it is plain, else `fallback`.
    public static float resolve(JsonElement element, float fallback) {
        if (element == null) {
            return fallback;
        }

        if (!ScaledNumber.isScaled(element)) {
            // A plain primitive is read as a float, so a numeric string such as "4" gives 4.
            return element.isJsonPrimitive() ? element.getAsFloat() : fallback;
        }

        // A scaled number that fails to parse gives `fallback`. This path only resolves; it never
        // rolls a crit.
        return ScaledNumber.parse(element)
                .map(number -> number.resolve(owner()))
                .orElse(fallback);
    }

    private static JsonElement strip(JsonElement node, String slot, Map<String, ScaledNumber> found) {
        // A scaled number is taken whole, so numbers nested inside it, such as a crit's chance,
        // stay part of it and get no slot of their own. One whose parse fails is kept as is and
        // not searched further.
        if (ScaledNumber.isScaled(node)) {
            Optional<ScaledNumber> number = ScaledNumber.parse(node);
            if (number.isPresent()) {
                found.put(slot, number.get());
                return new JsonPrimitive(number.get().base());
            }
            return node;
        }

        if (node.isJsonArray()) {
            JsonArray copy = new JsonArray();
            JsonArray array = node.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                // Array elements use their index as the segment, as in `hits/0/damage`.
                copy.add(strip(array.get(i), join(slot, String.valueOf(i)), found));
            }
            return copy;
        }

        if (node.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> field : node.getAsJsonObject().entrySet()) {
                // Objects and arrays are rebuilt, so the input tree is never modified.
                copy.add(field.getKey(), strip(field.getValue(), join(slot, field.getKey()), found));
            }
            return copy;
        }

        return node;
    }

    private static void put(JsonElement root, String slot, JsonElement value) {
        String[] segments = slot.split(PATH_SEPARATOR);
        JsonElement node = root;

        // A missing intermediate node leaves the tree unchanged.
        for (int i = 0; i < segments.length - 1; i++) {
            node = child(node, segments[i]);
            if (node == null) {
                return;
            }
        }

        String last = segments[segments.length - 1];
        // Objects gain or replace the key. Arrays only replace an existing index and never grow.
        if (node.isJsonObject()) {
            node.getAsJsonObject().add(last, value);
        } else if (node.isJsonArray() && isIndex(last) && Integer.parseInt(last) < node.getAsJsonArray().size()) {
            node.getAsJsonArray().set(Integer.parseInt(last), value);
        }
    }

    private static JsonElement child(JsonElement node, String segment) {
        if (node.isJsonObject()) {
            return node.getAsJsonObject().get(segment);
        }
        if (node.isJsonArray() && isIndex(segment)) {
            int index = Integer.parseInt(segment);
            return index < node.getAsJsonArray().size() ? node.getAsJsonArray().get(index) : null;
        }
        return null;
    }

    private static boolean isIndex(String segment) {
        // Only plain digits count, so a negative or empty segment never addresses an array
        // element.
        return !segment.isEmpty() && segment.chars().allMatch(Character::isDigit);
    }

    private static String join(String slot, String segment) {
        return slot.isEmpty() ? segment : slot + PATH_SEPARATOR + segment;
    }
}
