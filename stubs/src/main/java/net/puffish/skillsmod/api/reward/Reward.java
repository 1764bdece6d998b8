// Stand-in for Pufferfish's Skills' Reward; not that mod's code.
package net.puffish.skillsmod.api.reward;

/** A reward attached to skills: updated with how many times a player has it, disposed on reload. */
public interface Reward {
    void update(RewardUpdateContext context);

    void dispose(RewardDisposeContext context);
}
