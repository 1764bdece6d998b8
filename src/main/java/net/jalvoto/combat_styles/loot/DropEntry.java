package net.jalvoto.combat_styles.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_5699;
import net.minecraft.class_6903;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.CombatStyles;

/**
 * One entry in a pool: either an item, or a single stack already configured.
 *
 * <pre>
 * "minecraft:iron_ingot"
 * { "item": "minecraft:iron_ingot", "weight": 20, "table_bonus": { "chest": 40 } }
 * { "stack": { "id": "minecraft:diamond_sword", "count": 1, "components": {...} } }
 * </pre>
 *
 * {@code stack} carries the stack's real item-stack serialization, so enchantments, durability,
 * names and every other component survive. It is kept as JSON rather than re-parsed into a live
 * stack because parsing needs registry access.
 */
public record DropEntry(
        Optional<String> item,
        Optional<JsonObject> stack,
        int weight,
        Map<String, Integer> tableBonus,
        boolean roll
) {
    public static final String KEY_ITEM = "item";
    public static final String KEY_STACK = "stack";
    public static final String KEY_WEIGHT = "weight";
    public static final String KEY_TABLE_BONUS = "table_bonus";
    public static final String KEY_ROLL = "roll";

    /** The item field inside {@link #KEY_STACK}. */
    public static final String KEY_STACK_ID = "id";

    public static final int DEFAULT_WEIGHT = 10;
    /** Lowest effective weight an entry may carry. */
    private static final int NO_WEIGHT = 0;

    /** Count of the stack produced when an entry is rolled on. */
    private static final int SINGLE = 1;
    private static final String NOT_AN_OBJECT = "A drop stack must be an object";

    /**
     * Accepts only an object, so a stray string or number inside {@code stack} fails here with a
     * clear reason instead of slipping through and breaking at parse time, far from the file.
     */
    private static final Codec<JsonObject> STACK_CODEC = class_5699.field_40721.comapFlatMap(
            element -> element.isJsonObject()
                    ? DataResult.success(element.getAsJsonObject().deepCopy())
                    : DataResult.error(() -> NOT_AN_OBJECT),
            object -> object.deepCopy()
    );

    private static final Codec<DropEntry> FULL = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf(KEY_ITEM).forGetter(DropEntry::item),
            STACK_CODEC.optionalFieldOf(KEY_STACK).forGetter(DropEntry::stack),
            Codec.INT.optionalFieldOf(KEY_WEIGHT, DEFAULT_WEIGHT).forGetter(DropEntry::weight),
            Codec.unboundedMap(Codec.STRING, Codec.INT)
                    .optionalFieldOf(KEY_TABLE_BONUS, Map.of()).forGetter(DropEntry::tableBonus),
            Codec.BOOL.optionalFieldOf(KEY_ROLL, true).forGetter(DropEntry::roll)
    ).apply(instance, DropEntry::new));

    /**
     * A bare string decodes through of(). Encoding always writes the object form; isPlain() is
     * what lets a plain entry be written back as a string.
     */
    public static final Codec<DropEntry> CODEC = Codec.either(Codec.STRING, FULL).xmap(
            either -> either.map(DropEntry::of, entry -> entry),
            Either::right
    );

    public DropEntry {
        // An id field that exists but holds nothing is the same as one that is absent.
        item = item == null ? Optional.empty() : item.filter(id -> !id.isBlank());
        stack = stack == null ? Optional.empty() : stack;
        // Map.copyOf rejects null keys and values, so a null inside the bonus map throws here.
        tableBonus = tableBonus == null ? Map.of() : Map.copyOf(new LinkedHashMap<>(tableBonus));
    }

    public static DropEntry of(String item) {
        return new DropEntry(Optional.of(item), Optional.empty(), DEFAULT_WEIGHT, Map.of(), true);
    }

    /** True when this is the plain id-only form, so an exporter can drop it back to a string. */
    public boolean isPlain() {
        return stack.isEmpty()
                && weight == DEFAULT_WEIGHT
                && tableBonus.isEmpty()
                && roll;
    }

    /** True when the entry carries a configured stack rather than a bare item id. */
    public boolean isInstance() {
        return stack.isPresent();
    }

    /** The item this entry produces, whichever form it took. */
    public String itemId() {
        // A stack wins over an item when both are present. A stack without an id yields "".
        return stack
                .map(s -> s.has(KEY_STACK_ID) ? s.get(KEY_STACK_ID).getAsString() : "")
                .orElseGet(() -> item.orElse(""));
    }

    /** A copy pointing at a different item. */
    public DropEntry withItem(String itemId) {
        Optional<JsonObject> moved = stack.map(s -> {
            JsonObject copy = s.deepCopy();
            copy.addProperty(KEY_STACK_ID, itemId);
            return copy;
        });
        return new DropEntry(Optional.of(itemId), moved, weight, tableBonus, roll);
    }

    /** The weight in effect against a specific table, after any bonuses that point at it. */
    public int weightFor(String tableId) {
        int effective = weight;
        for (Map.Entry<String, Integer> bonus : tableBonus.entrySet()) {
            String target = bonus.getKey();
            // A bonus key matches the table id exactly, ignoring case, or as a case-sensitive
            // substring. An empty key only matches an empty id. Bonuses stack: weight 10 with
            // "chest": 40 and "chests/": 5 against "minecraft:chests/simple_dungeon" gives 55.
            if (target.equalsIgnoreCase(tableId) || (!target.isEmpty() && tableId.contains(target))) {
                effective += bonus.getValue();
            }
        }
        // Negative bonuses may lower the weight, but never below zero: weight 10 with a -30 bonus
        // gives 0.
        return Math.max(NO_WEIGHT, effective);
    }

    /**
     * Produces the stack described by this entry, or an empty stack when its item does
     * not exist or its stack does not parse - a drop should add nothing rather than guess.
     */
    public class_1799 create(class_7225.class_7874 registries) {
        if (stack.isPresent()) {
            // Parsed with registry-aware ops. A partial result still produces a stack after the
            // warning; a total failure gives the empty stack.
            return class_1799.field_24671.parse(class_6903.method_46632(JsonOps.INSTANCE, registries), stack.get())
                    .resultOrPartial(error -> CombatStyles.LOGGER.warn("Skipped drop stack {}: {}", stack.get(), error))
                    .map(parsed -> parsed.method_46651(SINGLE))
                    .orElse(class_1799.field_8037);
        }

        // A bare id is looked up directly in the item registry.
        class_2960 id = class_2960.method_12829(item.orElse(""));
        class_1792 resolved = id == null ? null : class_7923.field_41178.method_17966(id).orElse(null);
        return resolved == null ? class_1799.field_8037 : new class_1799(resolved);
    }

    /**
     * A single-count copy of a stack, in exactly the form {@link #stack} parses back.
     */
    public static Optional<JsonObject> encodeStack(class_1799 value, class_7225.class_7874 registries) {
        // Non-object encodings are dropped, so the result always passes STACK_CODEC.
        return class_1799.field_24671.encodeStart(class_6903.method_46632(JsonOps.INSTANCE, registries), value.method_46651(SINGLE))
                .result()
                .filter(JsonElement::isJsonObject)
                .map(JsonElement::getAsJsonObject);
    }
}
