/*
 * Boosts the listed effects while the reward is held by registering a list of SkillDots boosts
 * under the reward key. At count zero it passes null to remove them. Every effect shares the same
 * optional scaling attribute, per-point value and flat value. The count only switches the boosts
 * on or off and does not multiply them.
 */
package net.jalvoto.combat_styles.compat.puffish;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3222;
import net.jalvoto.combat_styles.skill.SkillConditions;
import net.jalvoto.combat_styles.skill.SkillDots;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.reward.RewardConfigContext;

/**
 * Boosts the listed effects, optionally scaled by an attribute, while the
 * reward is held.
 */
final class DotReward extends PlayerReward {

    private static final String KEY_EFFECTS = "effects";
    private static final String KEY_SCALING = "scaling";
    private static final String KEY_PER_POINT = "per_point";
    private static final String KEY_FLAT = "flat";

    private final List<SkillDots.Boost> boosts = new ArrayList<>();

    DotReward(JsonElement data, RewardConfigContext context) {
        var object = RewardData.object(data);
        // At least one effect id is required; the other keys are optional.
        var effects = RewardData.strings(object, KEY_EFFECTS);
        if (effects.isEmpty()) {
            throw new IllegalArgumentException("Expected \"" + KEY_EFFECTS + "\"");
        }
        // Without a scaling key the attribute is null, and per_point and flat each fall back to 0.
        String scaling = object.has(KEY_SCALING) ? object.get(KEY_SCALING).getAsString() : null;
        float perPoint = object.has(KEY_PER_POINT) ? object.get(KEY_PER_POINT).getAsFloat() : 0.0F;
        float flat = object.has(KEY_FLAT) ? object.get(KEY_FLAT).getAsFloat() : 0.0F;
        // One boost per effect id, each effect and the attribute resolved through SkillConditions.
        for (String effect : effects) {
            boosts.add(new SkillDots.Boost(
                    SkillConditions.effect(effect),
                    scaling == null ? null : SkillConditions.attribute(scaling),
                    perPoint,
                    flat));
        }
    }

    @Override
    protected void apply(class_3222 player, int count) {
        SkillDots.define(player, key, count > 0 ? boosts : null);
    }
}
