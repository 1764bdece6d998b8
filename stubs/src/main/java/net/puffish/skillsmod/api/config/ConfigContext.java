// Stand-in for Pufferfish's Skills' ConfigContext; not that mod's code.
package net.puffish.skillsmod.api.config;

import net.minecraft.server.MinecraftServer;

/** What config readers may use while reading. */
public interface ConfigContext {
    MinecraftServer getServer();
}
