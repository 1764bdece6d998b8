// Stand-in for Pufferfish's Skills' SkillsAPI; not that mod's code.
package net.puffish.skillsmod.api;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;
import net.puffish.skillsmod.api.config.ConfigContext;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.json.JsonPath;
import net.puffish.skillsmod.api.reward.RewardFactory;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;
import net.puffish.skillsmod.config.skill.SkillRewardConfig;

/** Entry point of Pufferfish's Skills: reward types and categories. */
public final class SkillsAPI {
    public static final String MOD_ID = "puffish_skills";
    private static final Map<class_2960, RewardFactory> REWARDS = new ConcurrentHashMap<>();
    private static final Map<class_2960, Category> CATEGORIES = new ConcurrentHashMap<>();

    private SkillsAPI() {}

    public static void registerReward(class_2960 type, RewardFactory factory) { REWARDS.put(type, factory); }

    public static RewardFactory rewardFactory(class_2960 type) { return REWARDS.get(type); }

    /** Builds a reward from a {"type": ..., "data": ...} config, as a skill's reward list is read. */
    public static Result<SkillRewardConfig, Problem> createReward(com.google.gson.JsonElement config, MinecraftServer server) {
        ConfigContext context = () -> server;
        return SkillRewardConfig.parse(new JsonElement(config, JsonPath.ROOT), context);
    }

    /** Creates (or returns) a category. */
    public static Category defineCategory(class_2960 id, boolean withExperience, boolean unlockedByDefault) {
        return CATEGORIES.computeIfAbsent(id, key -> new Category(key, withExperience, unlockedByDefault));
    }

    public static Optional<Category> getCategory(class_2960 id) { return Optional.ofNullable(CATEGORIES.get(id)); }
}
