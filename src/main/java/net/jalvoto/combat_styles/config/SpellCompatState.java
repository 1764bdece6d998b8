/*
 * Records in compat.json, under the config root, whether Spell Power was loaded when the config
 * was last generated. load() compares that record with the current state, keeps the result in a
 * static flag for compatChanged(), and rewrites the marker only when it is missing or out of date.
 * damageSource() is separate from the marker and asks about the current state on every call.
 */
package net.jalvoto.combat_styles.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.platform.SpellPowerAccess;

/**
 * Records whether the config was generated with Spell Power present, and picks the spell damage
 * source accordingly.
 */
public final class SpellCompatState {

    private static final String FILE = "compat.json";
    public static final String MAGIC_SOURCE = "minecraft:magic";
    public static final String ARCANE_SOURCE = "spell_power:arcane";

    private static boolean changed;

    private SpellCompatState() {}

    public static void load() {
        boolean present = SpellPowerAccess.isLoaded();
        Path file = ConfigPaths.root().resolve(FILE);
        Marker marker = read(file);
        // A missing or unreadable file makes read return null, so this counts as changed; e.g. a
        // marker saying false while Spell Power is now loaded also gives true, and the marker is
        // rewritten as true.
        changed = marker == null || marker.generatedWithSpellPower != present;
        if (!changed) return;
        Marker updated = new Marker();
        updated.generatedWithSpellPower = present;
        write(file, updated);
    }

    /** True when no marker existed or Spell Power's presence differs from the recorded one. */
    public static boolean compatChanged() {
        // Holds the result of the most recent load() only, and is false if load() has not run yet.
        return changed;
    }

    /** Spell Power's arcane damage source when it is installed, vanilla magic otherwise. */
    public static String damageSource() {
        return SpellPowerAccess.isLoaded() ? ARCANE_SOURCE : MAGIC_SOURCE;
    }

    private static Marker read(Path file) {
        if (!Files.exists(file)) return null;
        try (Reader reader = Files.newBufferedReader(file)) {
            // A null result, as Gson gives for an empty file, is treated by load like a missing
            // marker.
            return GSON.fromJson(reader, Marker.class);
        } catch (IOException | RuntimeException failure) {
            CombatStyles.LOGGER.warn("Could not read {}", file, failure);
            return null;
        }
    }

    private static void write(Path file, Marker marker) {
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(marker, writer);
            }
        } catch (IOException failure) {
            CombatStyles.LOGGER.warn("Could not write {}", file, failure);
        }
    }

    /**
     * Static initializers finish before any method can run, so declaring this after the methods
     * that use it is fine.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * The public field and implicit no-arg constructor let Gson fill it by reflection; a file
     * without the field reads as false.
     */
    public static final class Marker {
        public boolean generatedWithSpellPower;
    }
}
