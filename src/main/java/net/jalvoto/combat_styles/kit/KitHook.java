package net.jalvoto.combat_styles.kit;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * A starter kit binding, loaded by {@link KitHookLoader}: what one named kit does to a player.
 *
 * @param kit                  the kit's name, exactly as {@code starterkit give} is given it.
 * @param onGiven              what happens when the kit is given.
 * @param onReset              what happens when it is taken away.
 * @param rechooseGivesItems   whether a re-pick of this kit still hands out its items.
 * @param legacyCustomData     custom-data entries that identify an item given by this kit, used
 *                             to bind players who have no record of the kit yet.
 */
public record KitHook(
        String kit,
        List<KitAction> onGiven,
        List<KitAction> onReset,
        boolean rechooseGivesItems,
        Map<String, String> legacyCustomData
) {
    private static final String KEY_KIT = "kit";
    private static final String KEY_ON_GIVEN = "on_given";
    private static final String KEY_ON_RESET = "on_reset";
    private static final String KEY_RECHOOSE_GIVES_ITEMS = "rechoose_gives_items";
    private static final String KEY_LEGACY_CUSTOM_DATA = "legacy_custom_data";

    public KitHook {
        // Copied so the record cannot change through lists or maps the caller keeps; these copies
        // reject null elements.
        onGiven = List.copyOf(onGiven);
        onReset = List.copyOf(onReset);
        // Map.copyOf keeps no order, which is fine since matching checks every entry.
        legacyCustomData = Map.copyOf(legacyCustomData);
    }

    /**
     * @param json one entry of the {@code starter_kit_hooks} datapack directory
     * @return the parsed hook, or empty if it names no kit
     */
    public static Optional<KitHook> parse(JsonObject json) {
        // A kit given as a number is kept as its text, so 5 names the kit "5".
        if (!json.has(KEY_KIT) || !json.get(KEY_KIT).isJsonPrimitive()) return Optional.empty();

        String kit = json.get(KEY_KIT).getAsString();
        if (kit.isBlank()) return Optional.empty();

        // Absent means false; a string value counts only if it reads as true, ignoring case.
        boolean givesItems = json.has(KEY_RECHOOSE_GIVES_ITEMS)
                && json.get(KEY_RECHOOSE_GIVES_ITEMS).getAsBoolean();

        return Optional.of(new KitHook(
                kit,
                actions(json, KEY_ON_GIVEN),
                actions(json, KEY_ON_RESET),
                givesItems,
                legacyCustomData(json)
        ));
    }

    private static Map<String, String> legacyCustomData(JsonObject json) {
        Map<String, String> entries = new LinkedHashMap<>();
        // Missing or not an object gives an empty map, and an empty map never matches any item.
        if (!json.has(KEY_LEGACY_CUSTOM_DATA) || !json.get(KEY_LEGACY_CUSTOM_DATA).isJsonObject()) return entries;

        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject(KEY_LEGACY_CUSTOM_DATA).entrySet()) {
            // Object or array values are dropped, and the other entries stay in force.
            if (entry.getValue().isJsonPrimitive()) entries.put(entry.getKey(), entry.getValue().getAsString());
        }
        return entries;
    }

    private static List<KitAction> actions(JsonObject json, String key) {
        List<KitAction> actions = new ArrayList<>();
        if (!json.has(key) || !json.get(key).isJsonArray()) return actions;

        JsonArray array = json.getAsJsonArray(key);
        // Entries keep their file order, which is the order they run in; non-objects and
        // unparseable actions are skipped silently.
        for (JsonElement element : array) {
            if (element.isJsonObject()) KitAction.parse(element.getAsJsonObject()).ifPresent(actions::add);
        }
        return actions;
    }
}
