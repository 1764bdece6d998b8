// Stand-in for Pufferfish's Skills' SkillsAPI; not that mod's code.
package net.puffish.skillsmod.api;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_2960;
import net.minecraft.server.MinecraftServer;
import net.puffish.skillsmod.api.reward.RewardFactory;

/** Entry point of Pufferfish's Skills: reward types and categories. */
public final class SkillsAPI {
    public static final String MOD_ID = "puffish_skills";
    private static final Map<class_2960, RewardFactory> REWARDS = new ConcurrentHashMap<>();
    private static final Map<class_2960, Category> CATEGORIES = new ConcurrentHashMap<>();

    private SkillsAPI() {}

    public static void registerReward(class_2960 type, RewardFactory factory) { REWARDS.put(type, factory); }

    public static RewardFactory rewardFactory(class_2960 type) { return REWARDS.get(type); }

    /** Puts the categories read from the data pack in place of the old ones: old rewards are disposed, each player's progress carries over. */
    public static void load(Map<class_2960, Category> loaded, MinecraftServer server) {
        CATEGORIES.values().forEach(old -> old.dispose(server));
        loaded.values().forEach(category -> getCategory(category.getId()).ifPresent(old -> category.carryOver(old, server)));
        CATEGORIES.clear();
        CATEGORIES.putAll(loaded);
    }

    public static Optional<Category> getCategory(class_2960 id) { return Optional.ofNullable(CATEGORIES.get(id)); }
}
