package net.jalvoto.combat_styles.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.config.StatusEffectConfig;
import net.jalvoto.combat_styles.config.SummonTuning;
import net.jalvoto.combat_styles.network.EditConfigPayload;
import net.jalvoto.combat_styles.network.NetworkManager;

/**
 * Encodes settings edits and hands them to the connection.
 */
public final class ConfigEdits {

    private static final String KEY_OPERATOR_ONLY = "combat_styles.edit.operator_only";
    private static final String KEY_TOO_LARGE = "combat_styles.edit.too_large";

    private ConfigEdits() {

    }

    public static boolean connected() {
        return class_310.method_1551().method_1562() != null;
    }

    /** Whether the local player may edit server data: singleplayer or the operator permission level. */
    public static boolean permitted() {
        class_310 minecraft = class_310.method_1551();
        return minecraft.method_1542()
                || (minecraft.field_1724 != null && minecraft.field_1724.method_5687(2));
    }

    /** The message telling that editing is reserved for operators. */
    public static class_2561 operatorOnly() {
        return class_2561.method_43471(KEY_OPERATOR_ONLY);
    }

    /** The message telling that an entry is too large to send as one edit. */
    public static class_2561 tooLarge() {
        return class_2561.method_43471(KEY_TOO_LARGE);
    }

    /** Shows a message on the local player's action bar. */
    public static void tell(class_2561 message) {
        class_310 minecraft = class_310.method_1551();

        // Without a local player the message is dropped.
        if (minecraft.field_1724 != null) {
            minecraft.field_1724.method_7353(message, true);
        }
    }

    /** Encodes {@code value} and sends it as a set of {@code id}. */
    public static <T> boolean save(EditConfigPayload.Kind kind, String id, Codec<T> codec, T value) {
        Optional<JsonElement> json = codec.encodeStart(JsonOps.INSTANCE, value)
                .resultOrPartial(error -> CombatStyles.LOGGER.error("Failed to encode {} {}: {}", kind, id, error));

        // A partial encoding is still sent after the error is logged; only a missing result
        // returns false without sending.
        return json.isPresent() && send(new EditConfigPayload(kind, id, json.get().toString()));
    }

    public static boolean remove(EditConfigPayload.Kind kind, String id) {
        // Removal carries the id with empty JSON, so it never reaches the size limit.
        return send(new EditConfigPayload(kind, id, ""));
    }

    /**
     * Size is measured in UTF-8 bytes, not characters: exactly 32000 bytes passes, while 16001
     * two-byte characters (32002 bytes) are refused and nothing is sent.
     */
    public static boolean send(EditConfigPayload payload) {
        // Payloads whose JSON exceeds 32000 bytes are refused before sending
        if (payload.json().getBytes(StandardCharsets.UTF_8).length > EditConfigPayload.MAX_JSON_LENGTH) {
            CombatStyles.LOGGER.error("{} {} is too large to send to the server", payload.kind(), payload.id());
            return false;
        }

        NetworkManager.sendEditConfig(payload);
        return true;
    }

    /**
     * Every server-side setting as one edit per wire payload, for comparison
     * with {@link #changedSince(Set)}.
     */
    public static Set<EditConfigPayload> settings() {
        // Insertion order is kept: main config, then status effects, then summon tuning.
        Set<EditConfigPayload> edits = new LinkedHashSet<>();
        // Whole-file settings use an empty id; status effects get one payload per entry key.
        edits.add(new EditConfigPayload(EditConfigPayload.Kind.MAIN_CONFIG, "",
                CombatStylesConfig.rulesJson().toString()));
        addEntries(edits, EditConfigPayload.Kind.STATUS_EFFECT, StatusEffectConfig.toJson());
        edits.add(new EditConfigPayload(EditConfigPayload.Kind.SUMMON_TUNING, "", SummonTuning.toJson().toString()));
        return edits;
    }

    /** The settings that differ from {@code baseline}, one payload apiece. */
    public static Set<EditConfigPayload> changedSince(Set<EditConfigPayload> baseline) {
        // A setting counts as changed when baseline holds no equal payload; an entry deleted since
        // baseline appears in neither set, so it yields nothing here.
        Set<EditConfigPayload> changed = new LinkedHashSet<>(settings());
        changed.removeAll(baseline);
        return changed;
    }

    private static void addEntries(Set<EditConfigPayload> edits, EditConfigPayload.Kind kind, JsonObject entries) {
        for (Map.Entry<String, JsonElement> entry : entries.entrySet()) {
            edits.add(new EditConfigPayload(kind, entry.getKey(), entry.getValue().toString()));
        }
    }
}
