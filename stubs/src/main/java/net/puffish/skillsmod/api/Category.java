// Stand-in for Pufferfish's Skills' Category; not that mod's code.
package net.puffish.skillsmod.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.puffish.skillsmod.config.skill.SkillRewardConfig;
import net.puffish.skillsmod.impl.rewards.RewardUpdateContextImpl;

/** A skill tree: whether each player has it unlocked, its experience and its skills with their rewards. */
public final class Category {
    private final class_2960 id;
    private final Experience experience;
    private final boolean unlockedByDefault;
    private final Map<String, List<SkillRewardConfig>> skills = new LinkedHashMap<>();
    private final Map<UUID, Boolean> unlocked = new ConcurrentHashMap<>();
    private final Map<UUID, Set<String>> unlockedSkills = new ConcurrentHashMap<>();

    public Category(class_2960 id, boolean withExperience, boolean unlockedByDefault) {
        this.id = id;
        this.experience = withExperience ? new Experience() : null;
        this.unlockedByDefault = unlockedByDefault;
    }

    public class_2960 getId() { return id; }

    public Optional<Experience> getExperience() { return Optional.ofNullable(experience); }

    public void addSkill(String skill, List<SkillRewardConfig> rewards) { skills.put(skill, List.copyOf(rewards)); }

    public boolean isUnlocked(class_3222 player) { return unlocked.getOrDefault(player.method_5667(), unlockedByDefault); }

    public void unlock(class_3222 player) { unlocked.put(player.method_5667(), true); }

    public void lock(class_3222 player) { unlocked.put(player.method_5667(), false); }

    /** Unlocks a skill and hands its rewards to the player. */
    public boolean unlockSkill(class_3222 player, String skill) {
        List<SkillRewardConfig> rewards = skills.get(skill);
        // Only two checks are made here: that the skill exists and that the category is unlocked
        // for the player. Buying on Pufferfish's Skills' screen also spends skill points and needs
        // an already unlocked connected skill, and this stub checks neither.
        if (rewards == null || !isUnlocked(player)) return false;
        if (!unlockedSkills.computeIfAbsent(player.method_5667(), key -> ConcurrentHashMap.newKeySet()).add(skill)) return false;
        for (SkillRewardConfig reward : rewards) reward.instance().update(new RewardUpdateContextImpl(player, 1, true));
        return true;
    }

    /** Takes back every unlocked skill and its rewards. */
    public void resetSkills(class_3222 player) {
        Set<String> had = unlockedSkills.remove(player.method_5667());
        if (had == null) return;
        for (String skill : had) {
            for (SkillRewardConfig reward : skills.getOrDefault(skill, List.of())) {
                reward.instance().update(new RewardUpdateContextImpl(player, 0, false));
            }
        }
    }

    /** Drops this category's rewards (on reload), driving the players who hold them back to nothing. */
    void dispose(MinecraftServer server) {
        for (List<SkillRewardConfig> rewards : skills.values()) {
            for (SkillRewardConfig reward : rewards) reward.instance().dispose(() -> server);
        }
    }

    /** Takes over each player's progress from the category of the same id read before a reload, and hands it to these rewards. */
    void carryOver(Category old, MinecraftServer server) {
        unlocked.putAll(old.unlocked);
        if (experience != null && old.experience != null) experience.totals.putAll(old.experience.totals);
        unlockedSkills.putAll(old.unlockedSkills);
        unlockedSkills.forEach((id, had) -> {
            class_3222 player = server.method_3760().method_14602(id);
            if (player == null) return;
            for (String skill : had) {
                for (SkillRewardConfig reward : skills.getOrDefault(skill, List.of())) {
                    reward.instance().update(new RewardUpdateContextImpl(player, 1, false));
                }
            }
        });
    }
}
