// Stand-in for Architectury's Platform, answering from the Fabric Loader stand-in; not Architectury's code.
package dev.architectury.platform;

import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;

public final class Platform {
    private Platform() {}

    public static boolean isModLoaded(String id) {
        return FabricLoader.getInstance().isModLoaded(id);
    }

    public static Path getConfigFolder() {
        return FabricLoader.getInstance().getConfigDir();
    }

    public static Optional<Mod> getOptionalMod(String id) {
        return FabricLoader.getInstance().getModContainer(id).map(container -> container.getMetadata()::getName);
    }
}
