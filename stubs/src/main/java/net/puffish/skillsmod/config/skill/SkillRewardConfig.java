// Stand-in for Pufferfish's Skills' SkillRewardConfig; not that mod's code.
package net.puffish.skillsmod.config.skill;

import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.api.config.ConfigContext;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.reward.Reward;
import net.puffish.skillsmod.api.reward.RewardConfigContext;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

/** One {"type": ..., "data": ...} reward entry, built by its registered type. */
public record SkillRewardConfig(class_2960 type, Reward instance) {
    public static Result<SkillRewardConfig, Problem> parse(JsonElement element, ConfigContext context) {
        return element.getAsObject().andThen(object -> object.get("type")
                .andThen(JsonElement::getAsString)
                .andThen(name -> {
                    class_2960 type = class_2960.method_12829(name);
                    var factory = type == null ? null : SkillsAPI.rewardFactory(type);
                    if (factory == null) return Result.failure(element.getPath().createProblem("Unknown reward type " + name));
                    Result<JsonElement, Problem> data = object.get("data");
                    RewardConfigContext rewardContext = new RewardConfigContext() {
                        @Override public Result<JsonElement, Problem> getData() { return data; }

                        @Override public MinecraftServer getServer() { return context.getServer(); }
                    };
                    return factory.create(rewardContext).mapSuccess(reward -> new SkillRewardConfig(type, reward));
                }));
    }
}
