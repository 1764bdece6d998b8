/*
 * Loads summon tuning from a JSON config file and keeps it in static state. The file holds the
 * built-in tuning fields at the top level and one nested object for each section other code
 * registers. `load` reads the file and parses the root into `Values` and into every registered
 * section. It then rewrites the file if the file was absent, could not be read, or lacked any
 * expected key. `toJson` and `save` write the current state back. `accept` and `applyEdit` replace
 * that state from a JSON tree, and only `applyEdit` saves it.
 */
package net.jalvoto.combat_styles.config;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.jalvoto.combat_styles.CombatStyles;

/**
 * Tunable constants behind summoned behavior, stored in {@code summons.json}.
 * {@link #get()} returns the built-in values; other consumers can
 * {@link #register read their own} {@code summons.json} section.
 */
public final class SummonTuning {
    public static final String FILE = "summons.json";
    /**
     * The naming policy maps Java field names to underscored keys, so `beamStep` is stored as
     * `beam_step` and `maxCommandedPerOrder` as `max_commanded_per_order`.
     */
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setPrettyPrinting()
            .create();
    /**
     * Insertion order is registration order, so `readRoot` parses sections and `toJson` writes
     * them in the order they were registered.
     */
    private static final Map<String, Section<?>> SECTIONS = new LinkedHashMap<>();
    private static Values values = new Values();
    /**
     * Once true, every later `register` call reloads the whole file rather than just giving the
     * new section its defaults.
     */
    private static boolean loaded;

    /**
     * The field initializers are the defaults for any key absent from the JSON, because Gson
     * builds the instance with the no-arg constructor and overwrites only the keys present.
     */
    public static final class Values {
        public double beamStep = 0.35;
        public double beamHitPadding = 0.45;
        public float minimumDamage = 0.05F;
        public int trailInterval = 4;
        public float cueVolume = 0.35F;
        public double reacquireRadius = 10.0;
        public double sweepArcDegrees = 140.0;
        public double furrowProbeDepth = 3.0;
        public double blinkOvershoot = 4.0;
        public double rosterRadius = 24.0;
        public boolean recallStrays = true;
        public int maxCommandedPerOrder = 16;
        public double followStartDistance = 6.0;
        public double followStopDistance = 2.5;
        public double teleportDistance = 12.0;
        public double huntRange = 24.0;
        public double aimRange = 20.0;
    }

    private static final class Section<T> {
        private final Class<T> type;
        private T value;

        private Section(Class<T> type) { this.type = type; }

        private void read(JsonObject root, String key) {
            this.value = parse(root, key);
        }

        /**
         * A section prefers its own key when that key holds an object, and otherwise reads its
         * fields from the root itself. With root `{"x":{...}}` and key "x", the inner object is
         * used. With `{"x":5}`, the root is parsed as the section type.
         */
        private T parse(JsonObject root, String key) {
            JsonElement own = root.get(key);
            T parsed = GSON.fromJson(own != null && own.isJsonObject() ? own : root, this.type);
            // A null parse result falls back to parsing an empty object, so the section ends up
            // holding default field values.
            return parsed != null ? parsed : GSON.fromJson(new JsonObject(), this.type);
        }
    }

    private SummonTuning() {
    }

    public static Values get() {
        return values;
    }

    /** Claims the top-level {@code summons.json} key owned by one consumer. */
    public static <T> Supplier<T> register(String key, Class<T> type) {
        Section<T> section = new Section<>(type);
        SECTIONS.put(key, section);
        // A reload after the first load also notices that the file lacks the new key and saves it.
        // Before the first load, the section is filled from an empty object.
        if (loaded) load(); else section.read(new JsonObject(), key);
        // The supplier reads the field on every call, so callers see values replaced by later
        // loads and edits.
        return () -> section.value;
    }

    private static Path file() {
        return ConfigPaths.of(FILE);
    }

    public static void load() {
        loaded = true;
        Path path = file();
        JsonObject root = new JsonObject();
        // A missing file starts as incomplete, so the save at the end writes out every default.
        boolean complete = Files.exists(path);
        if (complete) {
            try (Reader reader = Files.newBufferedReader(path)) {
                JsonElement parsed = JsonParser.parseReader(reader);
                // Content that parses but is not an object, such as an array, leaves the root
                // empty, and `readRoot` then reports keys missing.
                if (parsed != null && parsed.isJsonObject()) root = parsed.getAsJsonObject();
            } catch (IOException | RuntimeException failure) {
                CombatStyles.LOGGER.warn("Could not read {}", path, failure);
            }
        }
        try {
            complete &= readRoot(root);
        } catch (RuntimeException failure) {
            CombatStyles.LOGGER.warn("Could not read {}", path, failure);
            // After a failed read the state is reset from an empty object, and `complete = false`
            // makes the save below rewrite the file with those defaults.
            readRoot(new JsonObject());
            complete = false;
        }
        if (!complete) save();
    }

    private static boolean readRoot(JsonObject root) {
        boolean complete = true;
        Values parsed = GSON.fromJson(root, Values.class);
        // Every section is parsed before anything is replaced, so a failed read changes nothing.
        for (Map.Entry<String, Section<?>> section : SECTIONS.entrySet()) section.getValue().parse(root, section.getKey());
        values = parsed != null ? parsed : new Values();
        // Completeness is checked against the keys a fresh `Values` serializes to. Any one absent
        // from the root, such as `aim_range`, makes the result false.
        for (String key : GSON.toJsonTree(new Values()).getAsJsonObject().keySet()) {
            complete &= root.has(key);
        }
        for (Map.Entry<String, Section<?>> section : SECTIONS.entrySet()) {
            complete &= root.has(section.getKey());
            section.getValue().read(root, section.getKey());
        }
        return complete;
    }

    public static JsonObject toJson() {
        JsonObject root = GSON.toJsonTree(values).getAsJsonObject();
        for (Map.Entry<String, Section<?>> section : SECTIONS.entrySet()) {
            root.add(section.getKey(), GSON.toJsonTree(section.getValue().value));
        }
        return root;
    }

    public static void accept(JsonElement json) {
        // Non-object input is ignored. Unlike `applyEdit`, this method neither saves nor catches a
        // read failure.
        if (json != null && json.isJsonObject()) readRoot(json.getAsJsonObject());
    }

    /** Applies one edit and saves it; an edit that fails to read is rejected without saving. */
    public static boolean applyEdit(JsonElement json) {
        if (json == null || !json.isJsonObject()) return false;
        try {
            readRoot(json.getAsJsonObject());
        } catch (RuntimeException failure) {
            CombatStyles.LOGGER.warn("Rejected malformed summon tuning edit", failure);
            return false;
        }
        save();
        return true;
    }

    public static void save() {
        Path path = file();
        try {
            Files.createDirectories(path.getParent());
        } catch (IOException failure) {
            CombatStyles.LOGGER.warn("Could not create {}", path.getParent(), failure);
            // If the directory cannot be created, the method logs the error and returns without
            // attempting the write.
            return;
        }
        // Serialize every known field so files missing keys get them back.
        JsonObject root = toJson();
        try (Writer writer = Files.newBufferedWriter(path)) {
            GSON.toJson(root, writer);
        } catch (IOException failure) {
            CombatStyles.LOGGER.warn("Could not write {}", path, failure);
        }
    }
}
