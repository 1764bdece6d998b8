package net.jalvoto.combat_styles.compat.puffish;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3222;
import net.puffish.skillsmod.api.config.ConfigContext;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.reward.RewardDisposeContext;
import net.puffish.skillsmod.config.skill.SkillRewardConfig;
import net.puffish.skillsmod.impl.rewards.RewardUpdateContextImpl;

/**
 * A list of Pufferfish's Skills rewards driven with the count of the reward that holds
 * them, through Pufferfish's Skills' own update and dispose calls.
 */
final class NestedRewards {

    private final List<SkillRewardConfig> rewards;

    private NestedRewards(List<SkillRewardConfig> rewards) {
        // Copied into an unmodifiable list.
        this.rewards = List.copyOf(rewards);
    }

    /**
     * Parses a rewards array; any problem fails the whole parse.
     */
    static NestedRewards parse(JsonElement element, ConfigContext context) {
        var rewards = new ArrayList<SkillRewardConfig>();
        var problems = new ArrayList<String>();
        // Problems from the array itself and from every entry are collected, so all are reported
        // together and no partial list is kept.
        element.getAsArray()
                .ifFailure(problem -> problems.add(problem.toString()))
                .ifSuccess(array -> array.stream().forEach(entry ->
                        SkillRewardConfig.parse(entry, context)
                                .ifSuccess(rewards::add)
                                .ifFailure(problem -> problems.add(problem.toString()))));
        // An empty array passes and yields a set that does nothing.
        if (!problems.isEmpty()) {
            throw new IllegalArgumentException(String.join("; ", problems));
        }
        return new NestedRewards(rewards);
    }

    /** Drives every nested reward with the given count. */
    void update(class_3222 player, int count) {
        for (var reward : rewards) {
            // Each nested reward gets its own update context carrying this count.
            reward.instance().update(new RewardUpdateContextImpl(player, count, false));
        }
    }

    /** Disposes every nested reward, in order. */
    void dispose(RewardDisposeContext context) {
        for (var reward : rewards) {
            reward.instance().dispose(context);
        }
    }
}
