// Stand-in for Pufferfish's Skills' RewardDisposeContext; not that mod's code.
package net.puffish.skillsmod.api.reward;

import net.minecraft.server.MinecraftServer;

/** Passed when rewards are dropped (reload or shutdown). */
public interface RewardDisposeContext {
    MinecraftServer getServer();
}
