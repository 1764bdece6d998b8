// Stand-in for Pufferfish's Skills' RewardUpdateContext; not that mod's code.
package net.puffish.skillsmod.api.reward;

import net.minecraft.class_3222;

/** A player and how many times they now hold the reward; action is set when a player just unlocked it. */
public interface RewardUpdateContext {
    class_3222 getPlayer();

    int getCount();

    boolean isAction();
}
