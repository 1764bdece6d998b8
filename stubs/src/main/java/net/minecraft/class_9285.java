// Stand-in for Minecraft's AttributeModifiersComponent (class_9285); not Mojang's code.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public record class_9285(List<class_9287> comp_2393, boolean comp_2394) {
    public static final class_9285 field_49326 = new class_9285(List.of(), true);

    private static final String[] OPERATIONS = {"add_value", "add_multiplied_base", "add_multiplied_total"};

    /** {"modifiers": [{type, id, amount, operation, slot}], "show_in_tooltip"}; a bare list reads as the modifiers. */
    public static final Codec<class_9285> field_49325 = class_5699.field_40721.flatXmap(class_9285::fromJson, c -> DataResult.success(c.toJson()));

    public class_9285 {
        comp_2393 = List.copyOf(comp_2393);
    }

    public static class_9286 method_57480() {
        return new class_9286();
    }

    /** applyModifiers: each modifier whose slot group matches the equipment slot. */
    public void method_57482(class_1304 slot, BiConsumer<class_6880<class_1320>, class_1322> consumer) {
        for (class_9287 e : comp_2393) {
            if (e.comp_2397().method_57286(slot)) consumer.accept(e.comp_2395(), e.comp_2396());
        }
    }

    /** applyModifiers for a slot group: each modifier of exactly that group. */
    public void method_57481(class_9274 slot, BiConsumer<class_6880<class_1320>, class_1322> consumer) {
        for (class_9287 e : comp_2393) {
            if (e.comp_2397() == slot) consumer.accept(e.comp_2395(), e.comp_2396());
        }
    }

    private JsonElement toJson() {
        JsonArray modifiers = new JsonArray();
        for (class_9287 e : comp_2393) {
            JsonObject m = new JsonObject();
            m.addProperty("type", e.comp_2395().method_55840());
            m.addProperty("id", e.comp_2396().comp_2447().toString());
            m.addProperty("amount", e.comp_2396().comp_2449());
            m.addProperty("operation", OPERATIONS[e.comp_2396().comp_2450().ordinal()]);
            m.addProperty("slot", e.comp_2397().method_15434());
            modifiers.add(m);
        }
        JsonObject json = new JsonObject();
        json.add("modifiers", modifiers);
        // This always writes show_in_tooltip, and every entry's slot, even at their defaults of
        // true and "any"; the game's codec leaves those defaults out. Decoding accepts both forms.
        json.addProperty("show_in_tooltip", comp_2394);
        return json;
    }

    private static DataResult<class_9285> fromJson(JsonElement json) {
        try {
            JsonArray modifiers = json.isJsonArray() ? json.getAsJsonArray() : json.getAsJsonObject().getAsJsonArray("modifiers");
            boolean show = !json.isJsonObject() || !json.getAsJsonObject().has("show_in_tooltip") || json.getAsJsonObject().get("show_in_tooltip").getAsBoolean();
            List<class_9287> entries = new ArrayList<>();
            for (JsonElement element : modifiers) {
                JsonObject m = element.getAsJsonObject();
                class_2960 type = class_2960.method_60654(m.get("type").getAsString());
                class_6880<class_1320> attribute = class_7923.field_41190.method_55841(type).orElse(null);
                if (attribute == null) return DataResult.error(() -> "Unknown attribute " + type);
                int op = List.of(OPERATIONS).indexOf(m.get("operation").getAsString());
                if (op < 0) return DataResult.error(() -> "Unknown operation " + m.get("operation"));
                class_9274 slot = m.has("slot") ? ((class_3542.class_7292<class_9274>) class_9274.field_49226).method_47920(m.get("slot").getAsString()) : class_9274.field_49216;
                if (slot == null) return DataResult.error(() -> "Unknown slot " + m.get("slot"));
                class_1322 modifier = new class_1322(class_2960.method_60654(m.get("id").getAsString()), m.get("amount").getAsDouble(),
                        class_1322.class_1323.values()[op]);
                entries.add(new class_9287(attribute, modifier, slot));
            }
            return DataResult.success(new class_9285(entries, show));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Bad attribute modifiers " + json + ": " + e.getMessage());
        }
    }

    /** Builder. */
    public static final class class_9286 {
        private final List<class_9287> entries = new ArrayList<>();

        public class_9286 method_57487(class_6880<class_1320> attribute, class_1322 modifier, class_9274 slot) {
            entries.add(new class_9287(attribute, modifier, slot));
            return this;
        }

        public class_9285 method_57486() {
            return new class_9285(entries, true);
        }
    }

    /** Entry: an attribute, its modifier and the slot group it applies in. */
    public record class_9287(class_6880<class_1320> comp_2395, class_1322 comp_2396, class_9274 comp_2397) {}
}
