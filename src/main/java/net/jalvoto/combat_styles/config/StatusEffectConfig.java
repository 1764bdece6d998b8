/*
 * Holds per-effect tuning (duration in ticks, max stacks, per-stack amount, enabled), one JSON
 * file per effect id in the status_effects config folder. registerDefault fills DEFAULTS, and
 * load() rebuilds LOADED from them, reading each effect's existing file or writing its default
 * out. save() and applyEntry() write back to disk, while toJson() and accept() carry the whole
 * table as one JSON object. Everything is static state shared by all callers.
 */
package net.jalvoto.combat_styles.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.jalvoto.combat_styles.CombatStyles;

public final class StatusEffectConfig {

    public static final String FOLDER = "status_effects";

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String EXTENSION = ".json";
    private static final Map<String, Entry> DEFAULTS = new LinkedHashMap<>();
    private static final Map<String, Entry> LOADED = new LinkedHashMap<>();
    private static boolean loaded;

    private StatusEffectConfig() {}

    public static Path directory() {
        return ConfigPaths.of(FOLDER);
    }

    public static Entry get(String id) {
        // An unknown id gets a new Entry with the field initializer values, and it is stored, so
        // later save(), toJson() and applyEntry() treat it as known.
        return LOADED.computeIfAbsent(id, key -> new Entry());
    }

    public static Entry defaultOf(String id) {
        Entry known = DEFAULTS.get(id);
        // A copy is returned, so changes by the caller never reach the registered default.
        return known == null ? new Entry() : known.copy();
    }

    public static Map<String, Entry> all() {
        return Map.copyOf(LOADED);
    }

    public static void load() {
        LOADED.clear();
        // Set before any file work, so a registerDefault call made after this point loads or
        // writes its own file immediately.
        loaded = true;
        Path directory = directory();
        if (!ensure(directory)) {
            // If the folder cannot be created, copies of the defaults are used in memory and no
            // file is touched.
            DEFAULTS.forEach((id, entry) -> LOADED.put(id, entry.copy()));
            return;
        }
        // Only registered ids are loaded; other JSON files in the folder are ignored.
        for (Map.Entry<String, Entry> known : DEFAULTS.entrySet()) {
            loadEntry(directory, known.getKey(), known.getValue().copy());
        }
    }

    /** Starts from the fallback, then reads the effect's file if it exists or writes the fallback out if not. */
    private static void loadEntry(Path directory, String id, Entry fallback) {
        // The fallback goes in first, so a failed or null parse leaves the default in place.
        LOADED.put(id, fallback);
        Path file = directory.resolve(id + EXTENSION);
        // Fields missing from an existing file take the Entry initializers rather than the
        // registered values; e.g. a default of 100 ticks with a file holding only maxStacks loads
        // as 200 ticks.
        if (Files.exists(file)) read(file, id);
        else write(file, fallback);
    }

    /** Files are created at load, not at registration. */
    public static void registerDefault(String id, int durationTicks, int maxStacks, float perStack) {
        if (id == null || id.isBlank()) return;
        // Registering an id again replaces its default, but once it is in LOADED its file is not
        // reread.
        DEFAULTS.put(id, new Entry(durationTicks, maxStacks, perStack));
        /* Registered after the folder load already ran: load or write this one file right away. */
        if (loaded && !LOADED.containsKey(id)) {
            Path directory = directory();
            if (ensure(directory)) loadEntry(directory, id, DEFAULTS.get(id).copy());
        }
    }

    private static boolean ensure(Path directory) {
        try {
            Files.createDirectories(directory);
            return true;
        } catch (IOException failure) {
            CombatStyles.LOGGER.warn("Could not create {}", directory, failure);
            return false;
        }
    }

    private static void read(Path file, String id) {
        try (Reader reader = Files.newBufferedReader(file)) {
            Entry parsed = GSON.fromJson(reader, Entry.class);
            if (parsed != null) LOADED.put(id, parsed);
        } catch (IOException | RuntimeException failure) {
            CombatStyles.LOGGER.warn("Could not read {}", file, failure);
        }
    }

    private static void write(Path file, Entry entry) {
        try (Writer writer = Files.newBufferedWriter(file)) {
            GSON.toJson(entry, writer);
        } catch (IOException failure) {
            CombatStyles.LOGGER.warn("Could not write {}", file, failure);
        }
    }

    public static void save() {
        Path directory = directory();
        if (!ensure(directory)) return;
        // Writes every id in LOADED, including ones that only get() created.
        for (Map.Entry<String, Entry> entry : LOADED.entrySet()) {
            write(directory.resolve(entry.getKey() + EXTENSION), entry.getValue());
        }
    }

    public static JsonObject toJson() {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, Entry> entry : LOADED.entrySet()) json.add(entry.getKey(), GSON.toJsonTree(entry.getValue()));
        return json;
    }

    public static void accept(JsonElement json) {
        if (json == null || !json.isJsonObject()) return;
        Map<String, Entry> received = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> member : json.getAsJsonObject().entrySet()) {
            Entry parsed = parse(member.getValue());
            if (parsed != null) received.put(member.getKey(), parsed);
        }
        // The received table replaces the local one completely: absent ids are dropped, malformed
        // members are skipped, and no file is written.
        LOADED.clear();
        LOADED.putAll(received);
    }

    public static boolean applyEntry(String id, JsonElement json) {
        Entry parsed = parse(json);
        // Rejects unknown ids; when the folder cannot be created, the new value still stays in
        // memory even though false is returned.
        if (id == null || !LOADED.containsKey(id) || parsed == null) return false;
        LOADED.put(id, parsed);
        Path directory = directory();
        if (!ensure(directory)) return false;
        write(directory.resolve(id + EXTENSION), parsed);
        return true;
    }

    private static Entry parse(JsonElement json) {
        if (json == null || !json.isJsonObject()) return null;
        try {
            return GSON.fromJson(json, Entry.class);
        } catch (RuntimeException failure) {
            CombatStyles.LOGGER.warn("Rejected malformed status effect entry", failure);
            return null;
        }
    }

    public static final class Entry {
        /**
         * These initializers are the fallback for fields absent from parsed JSON and for entries
         * made by get().
         */
        public int durationTicks = 200;
        public int maxStacks = 5;
        public float perStack = 0.25F;
        /** Master switch for the effect; the other fields keep their values while it is off. */
        public boolean enabled = true;

        /**
         * Gson uses this no-arg constructor, so the initializers apply to parsed entries.
         */
        Entry() {}

        Entry(int durationTicks, int maxStacks, float perStack) {
            this.durationTicks = durationTicks;
            this.maxStacks = maxStacks;
            this.perStack = perStack;
        }

        Entry copy() {
            Entry copy = new Entry(durationTicks, maxStacks, perStack);
            // Set separately because the constructor does not take the enabled flag.
            copy.enabled = enabled;
            return copy;
        }
    }
}
