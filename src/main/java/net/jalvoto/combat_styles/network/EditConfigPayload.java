package net.jalvoto.combat_styles.network;

import java.util.function.IntFunction;

import net.minecraft.class_7995;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.jalvoto.combat_styles.CombatStyles;

/**
 * An edit submitted from the in-game editor. Operator-gated before anything is
 * applied — see {@link ConfigEditHandler}.
 *
 * <p>{@code kind} says what is being edited; {@code id} addresses the edited entry and
 * is blank for the flat main config;
 * {@code json} is the serialized value, or {@code ""} for deletion kinds.</p>
 */
public record EditConfigPayload(Kind kind, String id, String json) implements class_8710 {

    public static final class_8710.class_9154<EditConfigPayload> TYPE = new class_8710.class_9154<>(CombatStyles.id("edit_config"));

    /** Blank id for kinds that edit a flat value rather than a map entry. */
    public static final String NONE = "";

    /** Longest JSON body the codec accepts. */
    public static final int MAX_JSON_LENGTH = 32_000;

    /**
     * Kinds travel by ordinal, so both sides must share this order, and inserting or reordering
     * constants shifts every later kind. ConfigEditHandler switches over all of them, so a new
     * constant also needs a case there. If it is a setting, it also needs an entry in isSetting.
     */
    public enum Kind {
        MAIN_CONFIG,
        STATUS_EFFECT,
        ABILITY,
        EQUIPMENT,
        EQUIPMENT_CLEAR,
        AFFIX,
        AFFIX_DELETE,
        ATTACK,
        ATTACK_DELETE,
        ATTACK_OVERRIDE,
        ATTACK_OVERRIDE_CLEAR,
        CUSTOM_STYLE,
        CUSTOM_STYLE_DELETE,
        DEFAULT_STYLE,
        DEFAULT_STYLE_CLEAR,
        STYLE_BOOK,
        STYLE_BOOK_CLEAR,
        WEAPON_ROLL,
        WEAPON_ROLL_CLEAR,
        SUMMON_ABILITY,
        SUMMON_ABILITY_CLEAR,
        SUMMON_TUNING,
        CRIT_GROUP,
        CRIT_GROUP_CLEAR,
        DROP_POOL,
        DROP_POOL_CLEAR;

        private static final IntFunction<Kind> BY_ID = class_7995.method_47914(Enum::ordinal, values(), class_7995.class_7996.field_41664);
    }

    /**
     * Only json is capped at MAX_JSON_LENGTH. id is read with field_48554, and no cap is set for
     * it here.
     */
    public static final class_9139<class_9129, EditConfigPayload> STREAM_CODEC = class_9139.method_56436(
            class_9135.method_56375(Kind.BY_ID, Enum::ordinal), EditConfigPayload::kind,
            class_9135.field_48554, EditConfigPayload::id,
            class_9135.method_56364(MAX_JSON_LENGTH), EditConfigPayload::json,
            EditConfigPayload::new
    );

    @Override
    public class_8710.class_9154<EditConfigPayload> method_56479() {
        return TYPE;
    }
}
