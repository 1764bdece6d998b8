/*
 * Applies operator edits sent as EditConfigPayload on the server. handle checks permitted, parses
 * the JSON body, and dispatches on the payload's Kind to a helper that decodes, saves or deletes
 * and returns whether it worked. A successful edit sets one of two shared volatile flags, chosen
 * by isSetting. flush, called separately, clears each set flag and rebroadcasts either the config
 * or the default styles. Edits therefore reach clients only once flush runs after handle.
 */
package net.jalvoto.combat_styles.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.affix.CustomAffixConfig;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.config.AbilityConfig;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.config.DefinitionLayer;
import net.jalvoto.combat_styles.config.StatusEffectConfig;
import net.jalvoto.combat_styles.config.SummonTuning;
import net.jalvoto.combat_styles.damage.CritGroups;
import net.jalvoto.combat_styles.entity.ScriptedAbilities;
import net.jalvoto.combat_styles.equipment.EquipmentDefinition;
import net.jalvoto.combat_styles.equipment.EquipmentOverrides;
import net.jalvoto.combat_styles.equipment.EquipmentRegistry;
import net.jalvoto.combat_styles.loot.BookRolls;
import net.jalvoto.combat_styles.loot.DropPools;
import net.jalvoto.combat_styles.loot.WeaponRolls;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.AttackOverrides;
import net.jalvoto.combat_styles.style.CustomAttack;
import net.jalvoto.combat_styles.style.CustomAttackConfig;
import net.jalvoto.combat_styles.style.CustomStyle;
import net.jalvoto.combat_styles.style.CustomStyleConfig;
import net.jalvoto.combat_styles.style.DefaultStyleConfig;
import net.jalvoto.combat_styles.style.StyleRegistry;

/**
 * Server side of the in-game editor: validates, applies, and persists an edit from an
 * operator.
 *
 * <p>Validation is the normal codec path — a payload is applied only if it decodes
 * cleanly, so malformed edits are rejected rather than persisted. Settings changes and
 * definition changes are marked separately and rebroadcast once per {@link #flush}.</p>
 */
public final class ConfigEditHandler {

    /** Vanilla operator level — the bar for the editor itself. */
    public static final int OPERATOR_LEVEL = 2;

    /**
     * Set by handle for the four setting kinds; read and cleared by flush. volatile makes a write
     * from handle visible to the thread running flush.
     */
    private static volatile boolean settingsChanged;
    /**
     * Set by handle for every successful kind that isSetting rejects; cleared by flush.
     */
    private static volatile boolean dataChanged;

    private ConfigEditHandler() {
    }

    /** True when {@code player} may edit — operator level or the server's host. */
    public static boolean permitted(class_3222 player) {
        // A null player is refused. Otherwise either the permission check at OPERATOR_LEVEL or the
        // server's method_19466 check on the player's profile is enough.
        return player != null
                && (player.method_5687(OPERATOR_LEVEL)
                || player.field_13995.method_19466(player.method_7334()));
    }

    public static void handle(class_3222 player, EditConfigPayload payload) {
        // A refused edit is logged and dropped before parsing, and no flag is set, so nothing is
        // rebroadcast.
        if (!permitted(player)) {
            CombatStyles.LOGGER.warn("{} tried to edit {} {} without operator permission",
                    player.method_7334().getName(), payload.kind(), payload.id());
            return;
        }

        // json may be null. Kinds that decode reject it through decode, while clear and delete
        // kinds read only payload.id(), so an empty body does not matter to them.
        JsonElement json = parse(payload.json());
        // This switch over Kind has no default, so adding a Kind constant fails to compile until a
        // case is added here.
        boolean applied = switch (payload.kind()) {
            case MAIN_CONFIG -> CombatStylesConfig.applyEdit(json);
            case STATUS_EFFECT -> StatusEffectConfig.applyEntry(payload.id(), json);
            case ABILITY -> AbilityConfig.applyEntry(payload.id(), json);
            case EQUIPMENT -> saveEquipment(json);
            case EQUIPMENT_CLEAR -> clearEquipment(payload.id());
            case AFFIX -> saveAffix(json);
            case AFFIX_DELETE -> CustomAffixConfig.delete(payload.id());
            case ATTACK -> saveAttack(json);
            case ATTACK_DELETE -> deleteAttack(payload.id());
            case ATTACK_OVERRIDE -> saveAttackOverride(payload.id(), json);
            case ATTACK_OVERRIDE_CLEAR -> clearAttackOverride(payload.id());
            case CUSTOM_STYLE -> saveCustomStyle(json);
            case CUSTOM_STYLE_DELETE -> deleteCustomStyle(payload.id());
            // DEFAULT_STYLE ignores the body and uses the id as the hand name; see exportDefault.
            case DEFAULT_STYLE -> exportDefault(player, payload.id());
            case DEFAULT_STYLE_CLEAR -> clearDefault(payload.id());
            case STYLE_BOOK -> saveDefinition(BookRolls.DEFINITIONS, payload.id(), json);
            case STYLE_BOOK_CLEAR -> BookRolls.DEFINITIONS.delete(payload.id());
            case WEAPON_ROLL -> saveDefinition(WeaponRolls.DEFINITIONS, payload.id(), json);
            case WEAPON_ROLL_CLEAR -> WeaponRolls.DEFINITIONS.delete(payload.id());
            case SUMMON_ABILITY -> saveDefinition(ScriptedAbilities.DEFINITIONS, payload.id(), json);
            case SUMMON_ABILITY_CLEAR -> ScriptedAbilities.DEFINITIONS.delete(payload.id());
            case SUMMON_TUNING -> SummonTuning.applyEdit(json);
            case CRIT_GROUP -> saveDefinition(CritGroups.DEFINITIONS, payload.id(), json);
            case CRIT_GROUP_CLEAR -> CritGroups.DEFINITIONS.delete(payload.id());
            case DROP_POOL -> saveDefinition(DropPools.DEFINITIONS, payload.id(), json);
            case DROP_POOL_CLEAR -> DropPools.DEFINITIONS.delete(payload.id());
        };

        // A failed edit leaves both flags untouched, so it triggers no broadcast.
        if (!applied) {
            CombatStyles.LOGGER.warn("Edit {} {} from {} was not applied",
                    payload.kind(), payload.id(), player.method_7334().getName());
            return;
        }

        CombatStyles.LOGGER.info("{} applied {} {}",
                player.method_7334().getName(), payload.kind(), payload.id());

        // For example, ABILITY sets settingsChanged and CRIT_GROUP sets dataChanged. Ten edits of
        // one group before a flush still give a single broadcast.
        if (isSetting(payload.kind())) settingsChanged = true;
        else dataChanged = true;
    }

    /**
     * Flushes pending changes to every connected client. Rebroadcasts only what
     * changed, however many edits accumulated.
     */
    public static void flush(MinecraftServer server) {
        // Each flag is cleared before its broadcast, so an edit landing during the broadcast sets
        // the flag again and goes out on the next flush.
        if (settingsChanged) {
            settingsChanged = false;
            NetworkManager.broadcastConfig(server);
        }
        if (dataChanged) {
            dataChanged = false;
            NetworkManager.broadcastDefaultStyles(server);
        }
    }

    /**
     * Only these four kinds count as settings; every other kind is treated as data.
     */
    private static boolean isSetting(EditConfigPayload.Kind kind) {
        return switch (kind) {
            case MAIN_CONFIG, STATUS_EFFECT, ABILITY, SUMMON_TUNING -> true;
            default -> false;
        };
    }

    /** Parsed JSON, or {@code null} for blank/malformed input — callers reject null. */
    private static JsonElement parse(String raw) {
        // null and "" give null without a log line; all other text goes to the parser.
        if (raw == null || raw.isEmpty()) return null;
        try {
            // Gson signals malformed text with a RuntimeException, which is caught here and turned
            // into null.
            return JsonParser.parseString(raw);
        } catch (RuntimeException e) {
            CombatStyles.LOGGER.warn("Rejected malformed edit payload", e);
            return null;
        }
    }

    /** Decodes a payload, logging and returning {@code null} when it is invalid. */
    private static <T> T decode(Codec<T> codec, JsonElement json) {
        if (json == null) return null;
        // resultOrPartial is called only for its error callback, which logs the message; its
        // return value is discarded. result() is empty whenever there is an error, so a partial
        // decode is still rejected.
        DataResult<T> result = codec.parse(JsonOps.INSTANCE, json);
        result.resultOrPartial(error -> CombatStyles.LOGGER.warn("Rejected edit payload: {}", error));
        return result.result().orElse(null);
    }

    private static boolean saveEquipment(JsonElement json) {
        EquipmentDefinition definition = decode(EquipmentDefinition.CODEC, json);
        // The override must be saved before the registry takes the definition, so a failed save
        // leaves the registry unchanged.
        if (definition == null || !EquipmentOverrides.save(definition)) return false;
        EquipmentRegistry.acceptLocal(definition);
        return true;
    }

    /** Clears the override and restores the registry's local definition. */
    private static boolean clearEquipment(String id) {
        // A null or blank id is refused. Otherwise this returns true without checking whether an
        // override existed.
        if (id == null || id.isBlank()) return false;
        EquipmentOverrides.clear(id);
        EquipmentRegistry.restoreLocal(id);
        return true;
    }

    private static boolean saveAffix(JsonElement json) {
        StyleAffix affix = decode(StyleAffix.CODEC, json);
        return affix != null && CustomAffixConfig.save(affix);
    }

    private static boolean saveAttack(JsonElement json) {
        CustomAttack attack = decode(CustomAttack.CODEC, json);
        if (attack == null || !CustomAttackConfig.save(attack)) return false;
        // The registry is rebuilt only after a successful save, and likewise after a successful
        // delete below.
        StyleRegistry.rebuild();
        return true;
    }

    private static boolean deleteAttack(String id) {
        if (!CustomAttackConfig.delete(id)) return false;
        StyleRegistry.rebuild();
        return true;
    }

    /** Saves a definition-layer file. An invalid body or id is rejected, never persisted. */
    private static <T> boolean saveDefinition(DefinitionLayer<T> layer, String id, JsonElement json) {
        T value = decode(layer.codec(), json);
        // Short-circuits in order: the body must decode, the id must give a non-null
        // class_2960.method_12829 result (null is passed as ""), and only then is layer.save
        // called.
        return value != null && class_2960.method_12829(id == null ? "" : id) != null && layer.save(id, value);
    }

    private static boolean clearAttackOverride(String styleId) {
        // isEditable is checked first, so clear never runs for a style that is not editable.
        return AttackOverrides.isEditable(styleId) && AttackOverrides.clear(styleId);
    }

    private static boolean saveCustomStyle(JsonElement json) {
        CustomStyle style = decode(CustomStyle.CODEC, json);
        // A style whose decoded id is blank is refused before anything is saved.
        if (style == null || style.id().isBlank() || !CustomStyleConfig.save(style)) return false;
        StyleRegistry.rebuild();
        return true;
    }

    private static boolean deleteCustomStyle(String id) {
        if (!CustomStyleConfig.delete(id)) return false;
        StyleRegistry.rebuild();
        return true;
    }

    /**
     * Exports the requested hand's stack as a centrally-managed default style and
     * reloads the default styles.
     */
    private static boolean exportDefault(class_3222 player, String slot) {
        // Only a slot equal to class_1304.field_6171's method_5923 name selects method_6079. Every
        // other value, including null, selects method_6047.
        class_1799 stack = class_1304.field_6171.method_5923().equals(slot)
                ? player.method_6079() : player.method_6047();
        // A null export means failure. reload runs only after a successful export.
        if (DefaultStyleConfig.exportFrom(stack, player.method_5667()) == null) return false;
        DefaultStyleConfig.reload();
        return true;
    }

    private static boolean clearDefault(String itemId) {
        // A null itemId, or one method_12829 cannot parse, reaches remove as a null id.
        class_2960 id = itemId == null ? null : class_2960.method_12829(itemId);
        if (!DefaultStyleConfig.remove(id)) return false;
        DefaultStyleConfig.reload();
        return true;
    }

    private static boolean saveAttackOverride(String styleId, JsonElement json) {
        AttackOverride override = decode(AttackOverride.CODEC, json);
        // Decodes first, then checks that the style is editable, then saves; the first failure
        // stops the chain.
        return override != null && AttackOverrides.isEditable(styleId)
                && AttackOverrides.save(styleId, override);
    }
}
