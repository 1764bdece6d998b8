/*
 * Three reward types that each put a SkillGrants.Grant under their reward key while held and
 * Grant.EMPTY at count zero. Equipment grants equipment ids, ids to replace and an optional icon
 * for each listed equipment id. Style grants a list of style ids, and Budget grants an amount of
 * the shared cost budget. Only Budget uses the size of the count, multiplying its amount by it;
 * the others treat any positive count the same.
 */
package net.jalvoto.combat_styles.compat.puffish;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3222;
import net.jalvoto.combat_styles.skill.SkillGrants;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.reward.RewardConfigContext;

/**
 * Reward types that put equipment, style and budget grants into
 * {@link SkillGrants} under the reward's key, and clear them at count zero.
 */
final class GrantRewards {

    private static final String KEY_EQUIPMENT = "equipment";
    private static final String KEY_REPLACE = "replace";
    private static final String KEY_STYLES = "styles";
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_ICON = "icon";

    private GrantRewards() {
    }

    static final class Equipment extends PlayerReward {
        private final List<String> equipment;
        private final List<String> replaces;
        /**
         * Icons keyed by equipment id, kept in config order.
         */
        private final Map<String, String> icons = new LinkedHashMap<>();

        Equipment(JsonElement data, RewardConfigContext context) {
            var object = RewardData.object(data);
            this.equipment = RewardData.strings(object, KEY_EQUIPMENT);
            this.replaces = RewardData.strings(object, KEY_REPLACE);
            // One icon string is given to every listed equipment id; replace ids get none.
            if (object.has(KEY_ICON)) {
                String icon = object.get(KEY_ICON).getAsString();
                for (String id : equipment) {
                    icons.put(id, icon);
                }
            }
            // Either list may be empty but not both, so a replace-only grant is accepted.
            if (equipment.isEmpty() && replaces.isEmpty()) {
                throw new IllegalArgumentException("Expected \"" + KEY_EQUIPMENT
                        + "\" or \"" + KEY_REPLACE + "\"");
            }
        }

        @Override
        protected void apply(class_3222 player, int count) {
            // Grant fields in order: equipment, replacements, styles, budget and icons; only the
            // first two and icons are filled here.
            SkillGrants.put(player, key, count > 0
                    ? new SkillGrants.Grant(equipment, replaces, List.of(), 0.0, icons)
                    : SkillGrants.Grant.EMPTY);
        }
    }

    static final class Style extends PlayerReward {
        private final List<String> styles;

        Style(JsonElement data, RewardConfigContext context) {
            this.styles = RewardData.strings(RewardData.object(data), KEY_STYLES);
            // At least one style id is required.
            if (styles.isEmpty()) {
                throw new IllegalArgumentException("Expected \"" + KEY_STYLES + "\"");
            }
        }

        @Override
        protected void apply(class_3222 player, int count) {
            SkillGrants.put(player, key, count > 0
                    ? new SkillGrants.Grant(List.of(), List.of(), styles, 0.0, Map.of())
                    : SkillGrants.Grant.EMPTY);
        }
    }

    /** An arbitrary amount of the shared cost budget, scaled by count. */
    static final class Budget extends PlayerReward {
        private final double amount;

        Budget(JsonElement data, RewardConfigContext context) {
            var object = RewardData.object(data);
            if (!object.has(KEY_AMOUNT)) {
                throw new IllegalArgumentException("Expected \"" + KEY_AMOUNT + "\"");
            }
            // Stored unscaled; apply multiplies it by the count.
            this.amount = object.get(KEY_AMOUNT).getAsDouble();
        }

        @Override
        protected void apply(class_3222 player, int count) {
            // E.g. amount 0.5 at count 3 grants a budget of 1.5.
            SkillGrants.put(player, key, count > 0
                    ? new SkillGrants.Grant(List.of(), List.of(), List.of(), amount * count, Map.of())
                    : SkillGrants.Grant.EMPTY);
        }
    }
}
