package net.jalvoto.combat_styles.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.class_2960;
import net.jalvoto.combat_styles.CombatStyles;

/** One definition layer: server datapack data, config-folder files, and client-side state. */
public final class DefinitionLayer<T> {

    private static final String EXTENSION = ".json";
    private static final String PATH_SEPARATOR = "/";

    private final String label;
    private final String folder;
    private final Codec<T> codec;
    private final Runnable onChange;
    /**
     * Four layers. data holds datapack definitions and config holds config-folder files; both are
     * server side. synced holds the last server sync and pending holds local edits; both are
     * client side. Concurrent maps let readers and reloads touch them from different threads.
     */
    private final Map<String, T> data = new ConcurrentHashMap<>();
    private final Map<String, T> config = new ConcurrentHashMap<>();
    private final Map<String, T> synced = new ConcurrentHashMap<>();
    /**
     * Local edits not yet confirmed. Any datapack snapshot, sync, save or delete of the id drops
     * them.
     */
    private final Map<String, T> pending = new ConcurrentHashMap<>();
    /**
     * Ids the server reported at the last sync as config-owned or datapack-backed. They let the
     * ownership queries answer on a client that has no data or config of its own.
     */
    private final Set<String> syncedConfig = ConcurrentHashMap.newKeySet();
    private final Set<String> syncedData = ConcurrentHashMap.newKeySet();

    public DefinitionLayer(String label, String folder, Codec<T> codec, Runnable onChange) {
        this.label = label;
        this.folder = folder;
        this.codec = codec;
        this.onChange = onChange;
    }

    public Codec<T> codec() {
        return codec;
    }

    public Path directory() {
        return ConfigPaths.of(folder);
    }

    /** Server: stores a freshly loaded datapack snapshot. */
    public void acceptData(Map<String, T> loaded) {
        // A new datapack snapshot supersedes every pending edit, not only those whose ids changed.
        data.clear();
        pending.clear();
        if (loaded != null) data.putAll(loaded);
        onChange.run();
    }

    /** Server: walks the folder and replaces the config snapshot. */
    public int reloadConfig() {
        // The snapshot is emptied before listing, so a missing folder or a listing failure leaves
        // no config entries. onChange still runs.
        config.clear();
        Path directory = directory();
        if (Files.isDirectory(directory)) {
            List<Path> files;
            try (Stream<Path> walk = Files.walk(directory)) {
                files = walk.filter(Files::isRegularFile)
                        .filter(candidate -> candidate.toString().endsWith(EXTENSION))
                        .toList();
            } catch (IOException exception) {
                CombatStyles.LOGGER.error("Unable to list {}", directory, exception);
                // A listing failure is treated as an empty folder.
                files = List.of();
            }
            for (Path file : files) {
                // Files directly in the folder have no namespace segment and are skipped.
                String id = idFor(directory.relativize(file));
                if (id == null) {
                    CombatStyles.LOGGER.warn("Skipped {}: put {} files in a namespace folder", file, label);
                    continue;
                }
                read(file).ifPresent(value -> config.put(id, value));
            }
        }
        onChange.run();
        return config.size();
    }

    private static String idFor(Path relative) {
        // The first segment is the namespace and the rest is the path. For example,
        // mymod/swords/long.json gives namespace mymod and path swords/long.
        if (relative.getNameCount() < 2) return null;
        StringBuilder path = new StringBuilder();
        for (int i = 1; i < relative.getNameCount(); i++) {
            if (!path.isEmpty()) path.append(PATH_SEPARATOR);
            path.append(relative.getName(i));
        }
        // The walk kept only names ending in .json, so stripping five characters always removes
        // exactly the extension.
        String raw = path.substring(0, path.length() - EXTENSION.length());
        // Null when the namespace or path is rejected, and the caller then skips the file.
        class_2960 id = class_2960.method_43902(relative.getName(0).toString(), raw);
        return id == null ? null : id.toString();
    }

    private Optional<T> read(Path file) {
        try {
            JsonElement json = JsonParser.parseString(Files.readString(file));
            // resultOrPartial logs the codec error and may still yield a partial value.
            return codec.parse(JsonOps.INSTANCE, json)
                    .resultOrPartial(error -> CombatStyles.LOGGER.error("Invalid {} {}: {}", label, file, error));
        } catch (IOException | RuntimeException exception) {
            CombatStyles.LOGGER.error("Unable to read {}", file, exception);
            return Optional.empty();
        }
    }

    private Path fileFor(String id) {
        class_2960 location = class_2960.method_12829(id);
        if (location == null) return null;
        // This mirrors idFor, so a saved file is read back under the same id on the next reload.
        return directory().resolve(location.method_12836()).resolve(location.method_12832() + EXTENSION);
    }

    /** Writes one definition file and mirrors it into the config snapshot. */
    public boolean save(String id, T value) {
        Path file = (id == null || value == null) ? null : fileFor(id);
        if (file == null) return false;
        // The snapshot changes only after the file is on disk. A failed encode or write leaves
        // config and pending untouched.
        boolean written = codec.encodeStart(JsonOps.INSTANCE, value)
                .resultOrPartial(error -> CombatStyles.LOGGER.error("Unable to encode {} {}: {}", label, id, error))
                .map(json -> {
                    try {
                        Files.createDirectories(file.getParent());
                        Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json));
                        return Boolean.TRUE;
                    } catch (IOException exception) {
                        CombatStyles.LOGGER.error("Unable to write {}", file, exception);
                        return Boolean.FALSE;
                    }
                }).orElse(Boolean.FALSE);
        if (written) {
            config.put(id, value);
            // The file now holds this value, so the local edit is no longer pending.
            pending.remove(id);
            onChange.run();
        }
        return written;
    }

    /** Deletes one config file and its config snapshot entry. */
    public boolean delete(String id) {
        Path file = id == null ? null : fileFor(id);
        // Only config-owned ids can be deleted. Datapack-only ids return false.
        if (file == null || !config.containsKey(id)) return false;
        try {
            // A file that is already gone still counts as a successful delete.
            Files.deleteIfExists(file);
        } catch (IOException exception) {
            CombatStyles.LOGGER.error("Unable to delete {}", file, exception);
            return false;
        }
        pending.remove(id);
        config.remove(id);
        onChange.run();
        return true;
    }

    /** The server truth: datapack data with config files overriding by id. */
    public Map<String, T> authoritative() {
        // The TreeMap keeps ids sorted. Config entries replace datapack entries with the same id.
        Map<String, T> merged = new TreeMap<>(data);
        merged.putAll(config);
        return merged;
    }

    /** Effective table: synced server truth, then local data and config, then pending edits. */
    public Map<String, T> view() {
        // Later puts win: pending over local authoritative over synced. On a client with no server
        // layers, synced and pending are what show.
        Map<String, T> merged = new TreeMap<>(synced);
        merged.putAll(authoritative());
        merged.putAll(pending);
        return merged;
    }

    /** Server config ids only. */
    public Set<String> configIds() {
        return Set.copyOf(config.keySet());
    }

    /** Server datapack ids only. */
    public Set<String> dataIds() {
        return Set.copyOf(data.keySet());
    }

    /** True when this id is served by a config file, locally or per the last sync. */
    public boolean isConfigOwned(String id) {
        return id != null && (config.containsKey(id) || syncedConfig.contains(id));
    }

    /** True when this id also exists in datapack data, locally or per the last sync. */
    public boolean hasDatapackVersion(String id) {
        return id != null && (data.containsKey(id) || syncedData.contains(id));
    }

    /** True when a datapack version exists and a config file overrides it by id. */
    public boolean isOverridden(String id) {
        return isConfigOwned(id) && hasDatapackVersion(id);
    }

    /** Client: full replacement from the server, which is the authoritative set. */
    public void acceptSync(Map<String, T> merged, Set<String> fromConfig, Set<String> fromData) {
        // A full sync drops every local edit.
        pending.clear();
        synced.clear();
        synced.putAll(merged);
        syncedConfig.clear();
        syncedConfig.addAll(fromConfig);
        syncedData.clear();
        syncedData.addAll(fromData);
    }

    /** Client: one local edit, always shadowing the synced copy. */
    public void acceptLocal(String id, T value) {
        if (id == null || value == null) return;
        pending.put(id, value);
        // The edit is also written into synced and marked config-owned. This keeps view and
        // isConfigOwned consistent before the next sync arrives.
        synced.put(id, value);
        syncedConfig.add(id);
    }

    /** Client: one local removal, keeping the synced copy when a datapack version exists. */
    public void removeLocal(String id) {
        if (id == null) return;
        pending.remove(id);
        syncedConfig.remove(id);
        // The id stays visible while a datapack version is known, locally or from the last sync.
        if (!hasDatapackVersion(id)) synced.remove(id);
    }

    /** Client: clear the whole local mirror. */
    public void clearSync() {
        pending.clear();
        synced.clear();
        syncedConfig.clear();
        syncedData.clear();
    }

    /** Reset hook: empty both server layers. */
    public void forget() {
        // Only the server layers are emptied. Client mirrors and pending edits are kept.
        data.clear();
        config.clear();
        onChange.run();
    }

    /** The authoritative set, encoded to JSON strings for transport. */
    public Map<String, String> encodedAuthoritative() {
        Map<String, String> encoded = new java.util.LinkedHashMap<>();
        // The TreeMap iteration is sorted and the LinkedHashMap keeps that order. Values that fail
        // to encode are left out without logging.
        authoritative().forEach((id, value) -> codec.encodeStart(JsonOps.INSTANCE, value).result()
                .ifPresent(json -> encoded.put(id, json.toString())));
        return encoded;
    }

    /** Client: rebuild typed definitions from transported JSON, then the normal sync path. */
    public void acceptEncodedSync(Map<String, String> encoded, Set<String> fromConfig, Set<String> fromData) {
        Map<String, T> decoded = new java.util.LinkedHashMap<>();
        encoded.forEach((id, raw) -> {
            try {
                // Codec failures drop the entry silently, while malformed JSON throws and is
                // logged. Either way the sync proceeds without that id.
                codec.parse(JsonOps.INSTANCE, JsonParser.parseString(raw)).result()
                        .ifPresent(value -> decoded.put(id, value));
            } catch (RuntimeException exception) {
                CombatStyles.LOGGER.warn("Unable to read synced {} {}", label, id, exception);
            }
        });
        acceptSync(decoded, fromConfig, fromData);
    }
}
