// Stand-in for Minecraft's LootTable (class_52); not Mojang's code.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pools of weighted entries (an item, another table, or nothing), each rolled some times; pool and
 * table functions change the stacks. Read from {@code loot_table} JSON by {@link #fromJson}.
 */
public class class_52 {
    private static final Logger LOGGER = LoggerFactory.getLogger("LootTable");

    private final Optional<class_2960> field_44892;
    private final List<Pool> pools;
    private final List<class_117> functions;

    public class_52(Optional<class_2960> randomSequenceId, List<Pool> pools, List<class_117> functions) {
        this.field_44892 = randomSequenceId;
        this.pools = List.copyOf(pools);
        this.functions = List.copyOf(functions);
    }

    /** One entry: an item (with count), a nested table id, or nothing; its weight and functions. */
    public record Entry(class_2960 item, class_2960 table, int count, int weight, List<class_117> functions) {
        void generate(Consumer<class_1799> out, class_47 context) {
            Consumer<class_1799> sink = class_117.apply(functions, out, context);
            if (item != null) {
                class_1792 it = class_7923.field_41178.method_10223(item);
                sink.accept(new class_1799(it, count));
            } else if (table != null && context.method_299() != null && context.method_299().method_8503() != null) {
                class_52 nested = context.method_299().method_8503().getLootTable(table);
                if (nested != null) nested.method_328(context, sink);
            }
        }
    }

    /** One pool: rolled {@code rolls} times, each roll picks one entry by weight. */
    public record Pool(int rolls, List<Entry> entries, List<class_5341> conditions, List<class_117> functions) {
        void generate(Consumer<class_1799> out, class_47 context) {
            for (class_5341 condition : conditions) if (!condition.test(context)) return;
            Consumer<class_1799> sink = class_117.apply(functions, out, context);
            int total = entries.stream().mapToInt(Entry::weight).sum();
            for (int r = 0; r < rolls && total > 0; r++) {
                int pick = context.method_294().method_43048(total);
                for (Entry entry : entries) {
                    // Each entry counts with its bare weight here; Minecraft adds the entry's
                    // quality times the context's luck, floors the result and clamps it at zero.
                    pick -= entry.weight();
                    if (pick < 0) {
                        entry.generate(sink, context);
                        break;
                    }
                }
            }
        }
    }

    /** Rolls the table, handing every stack (before splitting into max-size stacks) to {@code consumer}. */
    public void method_328(class_47 context, Consumer<class_1799> consumer) {
        class_47.class_8487<class_52> entry = new class_47.class_8487<>(this);
        if (!context.markActive(entry)) {
            LOGGER.warn("Detected infinite loop in loot tables");
            return;
        }
        Consumer<class_1799> out = class_117.apply(functions, consumer, context);
        for (Pool pool : pools) pool.generate(out, context);
        context.markInactive(entry);
    }

    /** Rolls the table into a list of stacks, none over its max count. */
    public List<class_1799> generateLoot(class_47 context) {
        List<class_1799> loot = new ArrayList<>();
        method_328(context, stack -> {
            if (stack.method_7960()) return;
            while (stack.method_7947() > stack.method_7914()) {
                loot.add(stack.method_7971(stack.method_7914()));
            }
            loot.add(stack);
        });
        return loot;
    }

    /** Reads a {@code loot_table} JSON file; functions are looked up by their {@code function} id. */
    public static class_52 fromJson(JsonObject json, Function<class_2960, class_5339<?>> functionTypes) {
        List<Pool> pools = new ArrayList<>();
        if (json.has("pools")) {
            for (JsonElement p : json.getAsJsonArray("pools")) {
                JsonObject pool = p.getAsJsonObject();
                List<Entry> entries = new ArrayList<>();
                if (pool.has("entries")) {
                    for (JsonElement e : pool.getAsJsonArray("entries")) {
                        JsonObject entry = e.getAsJsonObject();
                        String type = entry.has("type") ? entry.get("type").getAsString() : "minecraft:item";
                        int weight = entry.has("weight") ? entry.get("weight").getAsInt() : 1;
                        // Minecraft's item entries have no count field and always make a one-item
                        // stack before their functions run.
                        int count = entry.has("count") ? entry.get("count").getAsInt() : 1;
                        // Entry conditions are not read here, so every entry can be picked;
                        // Minecraft draws only from entries whose conditions pass.
                        List<class_117> fns = functions(entry, functionTypes);
                        switch (type) {
                            case "minecraft:item", "item" -> entries.add(new Entry(class_2960.method_60654(entry.get("name").getAsString()), null, count, weight, fns));
                            case "minecraft:loot_table", "loot_table" -> entries.add(new Entry(null, class_2960.method_60654(entry.get("value").getAsString()), count, weight, fns));
                            case "minecraft:empty", "empty" -> entries.add(new Entry(null, null, 0, weight, fns));
                            default -> throw new IllegalArgumentException("Unknown loot entry type " + type);
                        }
                    }
                }
                List<class_5341> conditions = new ArrayList<>();
                if (pool.has("conditions")) {
                    conditions.addAll(class_5341.CODEC.listOf().parse(JsonOps.INSTANCE, pool.get("conditions")).getOrThrow());
                }
                // Rolls must be a plain integer here, while Minecraft also takes number providers
                // such as uniform ranges and adds bonus_rolls scaled by luck.
                int rolls = pool.has("rolls") ? pool.get("rolls").getAsInt() : 1;
                pools.add(new Pool(rolls, entries, conditions, functions(pool, functionTypes)));
            }
        }
        Optional<class_2960> sequence = json.has("random_sequence")
                ? Optional.of(class_2960.method_60654(json.get("random_sequence").getAsString())) : Optional.empty();
        return new class_52(sequence, pools, functions(json, functionTypes));
    }

    private static List<class_117> functions(JsonObject holder, Function<class_2960, class_5339<?>> functionTypes) {
        List<class_117> result = new ArrayList<>();
        if (!holder.has("functions")) return result;
        for (JsonElement f : holder.getAsJsonArray("functions")) {
            class_2960 id = class_2960.method_60654(f.getAsJsonObject().get("function").getAsString());
            class_5339<?> type = functionTypes.apply(id);
            if (type == null) throw new IllegalArgumentException("Unknown loot function " + id);
            result.add(type.codec().codec().parse(JsonOps.INSTANCE, f).getOrThrow());
        }
        return result;
    }
}
