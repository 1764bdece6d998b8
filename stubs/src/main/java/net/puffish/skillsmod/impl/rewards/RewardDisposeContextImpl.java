// Stand-in for Pufferfish's Skills' RewardDisposeContextImpl; not that mod's code.
package net.puffish.skillsmod.impl.rewards;

import net.minecraft.server.MinecraftServer;
import net.puffish.skillsmod.api.reward.RewardDisposeContext;

public record RewardDisposeContextImpl(MinecraftServer server) implements RewardDisposeContext {
    @Override public MinecraftServer getServer() { return server; }
}
