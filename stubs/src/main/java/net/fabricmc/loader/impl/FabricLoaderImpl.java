// Stand-in for Fabric Loader's loader state (mod list, folders), filled by the host; not Fabric's code.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    /**
     * Fabric Loader resolves this under the game directory; here it resolves against the working
     * directory unless the host sets it.
     */
    private Path configDir = Path.of("config").toAbsolutePath();

    private FabricLoaderImpl() {}

    public void setConfigDir(Path dir) {
        configDir = dir.toAbsolutePath();
    }

    public void addMod(String id, String name) {
        ModMetadata metadata = () -> name;
        mods.put(id, () -> metadata);
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** Created on first use, as the loader does. */
    @Override
    public Path getConfigDir() {
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot create config folder " + configDir, e);
        }
        return configDir;
    }
}
