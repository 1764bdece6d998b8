package net.jalvoto.combat_styles.skill;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.jalvoto.combat_styles.CombatStyles;

/**
 * Attribute modifiers that scale with the stacks of a skill counter, defined per player and source.
 */
public final class SkillScaling {
    private SkillScaling() {
    }

    private static final String KEY_ATTRIBUTE = "attribute";
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_OPERATION = "operation";

    private static final String MODIFIER_PREFIX = "skill_stack/";
    private static final String MODIFIER_SEPARATOR = "/";

    public record PerStack(class_6880<class_1320> attribute, double amount, class_1322.class_1323 operation) {
    }

    private record Entry(String counter, List<PerStack> perStack) {
    }

    private static final Map<UUID, Map<String, Entry>> ENTRIES = new ConcurrentHashMap<>();
    private static final Map<UUID, Map<String, Integer>> APPLIED = new ConcurrentHashMap<>();

    /**
     * Throws on an element that is not an object, or on an unknown attribute or operation. Nothing
     * is returned in that case.
     */
    public static List<PerStack> parse(Iterable<JsonElement> elements) {
        List<PerStack> perStack = new ArrayList<>();
        for (JsonElement element : elements) {
            JsonObject object = element.getAsJsonObject();
            String attributeName = SkillConditions.string(object, KEY_ATTRIBUTE);
            class_6880<class_1320> attribute = class_7923.field_41190.method_55841(class_2960.method_60654(attributeName))
                    .orElseThrow(() -> new IllegalArgumentException("Unknown attribute " + attributeName));
            // A missing operation falls back to field_6328 through operationOf.
            String operation = SkillConditions.optionalString(object, KEY_OPERATION);
            perStack.add(new PerStack(attribute, SkillConditions.number(object, KEY_AMOUNT), operationOf(operation)));
        }
        return perStack;
    }

    /** Define (or remove) one scaling rule under a source, replacing any standing for that source. */
    public static void define(class_3222 player, String source, String counter, List<PerStack> perStack) {
        Map<String, Entry> entries = ENTRIES.computeIfAbsent(player.method_5667(), id -> new ConcurrentHashMap<>());
        // A null or empty list removes the source and strips its modifiers right away by applying
        // a count of 0.
        if (perStack == null || perStack.isEmpty()) {
            Entry removed = entries.remove(source);
            if (removed != null) {
                apply(player, source, removed, 0);
            }
            return;
        }
        // No modifier is written here. tick writes one once the counter differs from the count
        // last applied for this source.
        // A replaced definition that differs has its modifiers stripped, which records a count of
        // 0, so tick applies the new definition for any nonzero count.
        Entry entry = new Entry(counter, List.copyOf(perStack));
        Entry replaced = entries.put(source, entry);
        if (replaced != null && !replaced.equals(entry)) {
            apply(player, source, replaced, 0);
        }
    }

    /** Re-read every counter and retune whatever moved. */
    public static void tick(class_3222 player) {
        Map<String, Entry> entries = ENTRIES.get(player.method_5667());
        if (entries == null || entries.isEmpty()) {
            return;
        }
        Map<String, Integer> applied = APPLIED.computeIfAbsent(player.method_5667(), id -> new ConcurrentHashMap<>());
        for (Map.Entry<String, Entry> entry : entries.entrySet()) {
            int count = SkillCounters.get(player, entry.getValue().counter());
            Integer previous = applied.get(entry.getKey());
            // A null previous means the source was never applied, so a count of 0 is still applied
            // once.
            if (previous != null && previous == count) {
                continue;
            }
            apply(player, entry.getKey(), entry.getValue(), count);
        }
    }

    public static void forget(UUID playerId) {
        ENTRIES.remove(playerId);
        APPLIED.remove(playerId);
    }

    /** Forget only what was applied, so the next tick applies every source again. */
    public static void reapply(UUID playerId) {
        APPLIED.remove(playerId);
    }

    private static void apply(class_3222 player, String source, Entry entry, int count) {
        for (int index = 0; index < entry.perStack().size(); index++) {
            PerStack stack = entry.perStack().get(index);
            class_1324 instance = player.method_5996(stack.attribute());
            if (instance == null) {
                continue;
            }
            // Ids come from the source and the list index. For example, source "a" with two
            // entries gives skill_stack/a/0 and skill_stack/a/1.
            class_2960 id = CombatStyles.id(MODIFIER_PREFIX + source + MODIFIER_SEPARATOR + index);
            instance.method_6200(id);
            // A count of 0 or below leaves only the removal. Otherwise the amount scales linearly:
            // 0.05 per stack at 4 stacks gives 0.2.
            if (count > 0) {
                // The modifier is keyed by id, so the old value is removed before the new one is added.
                instance.method_26835(new class_1322(id, stack.amount() * count, stack.operation()));
            }
        }
        // The count is recorded even when the player lacks an attribute, so it is not retried
        // until the count changes.
        APPLIED.computeIfAbsent(player.method_5667(), id -> new ConcurrentHashMap<>()).put(source, count);
    }

    private static class_1322.class_1323 operationOf(String raw) {
        if (raw == null) {
            return class_1322.class_1323.field_6328;
        }
        for (class_1322.class_1323 operation : class_1322.class_1323.values()) {
            // The input is lower-cased before comparing, so matching against method_15434 ignores
            // the input's case.
            if (operation.method_15434().equals(raw.toLowerCase(Locale.ROOT))) {
                return operation;
            }
        }
        throw new IllegalArgumentException("Unknown attribute operation " + raw);
    }
}
