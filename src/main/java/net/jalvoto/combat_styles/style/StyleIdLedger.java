package net.jalvoto.combat_styles.style;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.config.ConfigPaths;

/**
 * Watches for a style id quietly starting to mean a different attack.
 *
 * <p>A mod that adds, drops or reorders an attack of its own can change the attack a style id
 * resolves to, with no error anywhere.
 *
 * <p>So the ids are snapshotted on every load, and the next load is compared against it. A change is
 * reported in the log.
 */
public final class StyleIdLedger {

    /**
     * Pretty printing keeps the snapshot file readable by hand; it has no effect on what is
     * compared.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type SHAPE = new TypeToken<TreeMap<String, String>>() {}.getType();

    /** How many changed styles are spelled out in the warning. */
    private static final int EXAMPLES = 5;

    private StyleIdLedger() {}

    /** Compares this load against the last, then writes the new snapshot down if it differs. */
    public static void check() {
        Map<String, String> current = StyleRegistry.nativeSignatures();
        // An empty registry returns before anything is read or written, so an empty load never
        // replaces the last snapshot.
        if (current.isEmpty()) return;

        Path file = ConfigPaths.of("style_ids.json");
        Map<String, String> previous = read(file);

        List<String> changed = new ArrayList<>();
        int gone = 0;

        // Only ids from the last load are walked. Ids new in this load are neither reported nor
        // counted; they just enter the snapshot written below.
        for (Map.Entry<String, String> was : previous.entrySet()) {
            String now = current.get(was.getKey());
            if (now == null) {
                // An id from the last load that no longer exists.
                gone++;
                continue;
            }
            // The id still exists but resolves to a different attack than it did last load.
            if (!now.equals(was.getValue())) changed.add(was.getKey());
        }

        if (!changed.isEmpty()) {
            // The count covers every changed id, but only the first EXAMPLES are listed. For
            // example, 12 changes log "12" with 5 ids named.
            CombatStyles.LOGGER.warn("{} style ids now point at a different attack than last load, "
                    + "most likely because a weapon mod changed its own attack list: {}",
                    changed.size(), changed.subList(0, Math.min(EXAMPLES, changed.size())));
        }
        if (gone > 0 && CombatStylesConfig.get().debugLogging()) {
            CombatStyles.LOGGER.info("{} style ids from the last load no longer exist", gone);
        }

        // TreeMap keeps the file sorted by id. Map equality compares entries only, so an unchanged
        // load skips the write.
        TreeMap<String, String> snapshot = new TreeMap<>(current);
        if (!snapshot.equals(previous)) write(file, snapshot);
    }

    private static Map<String, String> read(Path file) {
        if (!Files.exists(file)) return new TreeMap<>();
        try (Reader reader = Files.newBufferedReader(file)) {
            Map<String, String> parsed = GSON.fromJson(reader, SHAPE);
            // Gson yields null for an empty file, which is treated like a missing one, so nothing
            // is reported.
            return parsed == null ? new TreeMap<>() : new TreeMap<>(parsed);
        } catch (IOException | RuntimeException e) {
            CombatStyles.LOGGER.warn("Could not read {}", file, e);
            return new TreeMap<>();
        }
    }

    private static void write(Path file, Map<String, String> snapshot) {
        try {
            // The config directory may not exist yet on the first run.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(snapshot, writer);
            }
        } catch (IOException e) {
            CombatStyles.LOGGER.warn("Could not write {}", file, e);
        }
    }
}
