package net.jalvoto.combat_styles.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.jalvoto.combat_styles.CombatStyles;

/**
 * The server-owned configuration stores as one JSON document, so they can be sent and applied
 * together.
 */
public final class ConfigSnapshot {
    /**
     * These keys are shared by capture and acceptRemote. Renaming one breaks the exchange between
     * sides running different keys.
     */
    private static final String MAIN = "main";
    private static final String STATUS_EFFECTS = "status_effects";
    private static final String ABILITIES = "abilities";
    private static final String SUMMONS = "summons";

    private ConfigSnapshot() {}

    public static String capture() {
        JsonObject json = new JsonObject();
        json.add(MAIN, CombatStylesConfig.rulesJson());
        json.add(STATUS_EFFECTS, StatusEffectConfig.toJson());
        json.add(ABILITIES, AbilityConfig.toJson());
        json.add(SUMMONS, SummonTuning.toJson());
        return json.toString();
    }

    /** Apply a snapshot received from the server. Returns false when it is not a JSON object. */
    public static boolean acceptRemote(String raw) {
        JsonObject json = parse(raw);
        // A snapshot that is not a JSON object changes no store.
        if (json == null) return false;
        // A section missing from the snapshot is passed on as null.
        CombatStylesConfig.acceptServer(json.get(MAIN));
        StatusEffectConfig.accept(json.get(STATUS_EFFECTS));
        AbilityConfig.accept(json.get(ABILITIES));
        SummonTuning.accept(json.get(SUMMONS));
        return true;
    }

    /** Reload every store from its local files. */
    public static void restoreLocal() {
        // Reloads the same four stores a snapshot replaces, returning them to their local files.
        CombatStylesConfig.load();
        StatusEffectConfig.load();
        AbilityConfig.load();
        SummonTuning.load();
    }

    private static JsonObject parse(String raw) {
        // Null or empty input is rejected before parsing.
        if (raw == null || raw.isEmpty()) return null;
        try {
            JsonElement parsed = JsonParser.parseString(raw);
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (RuntimeException exception) {
            CombatStyles.LOGGER.warn("Rejected malformed server config", exception);
            return null;
        }
    }
}
