/*
 * Reads blade-trail particle placements from a JSON file in the platform config folder into two
 * static maps keyed by animation name: one holds every placement in file order, the other only the
 * first. The loaded flag makes get and sequence call reload on first use, and reload can be called
 * again to reread the file. Each reload clears both maps before reading, so a missing or
 * unreadable file leaves them empty. isStab reads through get.
 */
package net.jalvoto.combat_styles.affix;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bettercombat.api.fx.ParticlePlacement;
import net.jalvoto.combat_styles.CombatStyles;

/**
 * Blade-trail placements per animation, read from
 * {@code config/bettercombat/weapon_trails.json}.
 *
 * <pre>
 * { "animation_based": {
 *     "slash_overhead": [
 *         { "particle_type": "bettercombat:slash", "local_yaw": 10, "pitch_addition": -115 }
 *     ] } }
 * </pre>
 *
 * <p>An animation without an entry gets no placement.</p>
 */
public final class TrailPlacements {

    private static final String FOLDER = "bettercombat";
    private static final String FILE = "weapon_trails.json";
    private static final String ANIMATION_BASED = "animation_based";
    private static final String ROLL_SET = "roll_set";
    private static final String LOCAL_YAW = "local_yaw";
    private static final String PITCH_ADDITION = "pitch_addition";
    private static final String PARTICLE_TYPE = "particle_type";

    /**
     * Entries here are put alongside SEQUENCES at the same step, so an animation key present here
     * is also present there.
     */
    private static final Map<String, ParticlePlacement> PLACEMENTS = new HashMap<>();
    private static final Map<String, List<ParticlePlacement>> SEQUENCES = new HashMap<>();
    /**
     * Set at the start of reload even when the file is missing or fails to parse, so lazy loading
     * is tried only once until reload is called again.
     */
    private static boolean loaded;

    private TrailPlacements() {
    }

    /** (Re)read the config. Also called lazily on first {@link #get} or {@link #sequence}. */
    public static void reload() {
        // Clearing first means a reload against a missing or broken file drops the earlier
        // placements rather than keeping them.
        PLACEMENTS.clear();
        SEQUENCES.clear();
        loaded = true;
        Path file = Platform.getConfigFolder().resolve(FOLDER).resolve(FILE);
        if (!Files.isRegularFile(file)) {
            CombatStyles.LOGGER.debug("No weapon trail config at {}", file);
            return;
        }
        try {
            JsonElement root = JsonParser.parseString(Files.readString(file));
            if (!root.isJsonObject()) return;
            JsonElement animations = root.getAsJsonObject().get(ANIMATION_BASED);
            if (animations == null || !animations.isJsonObject()) return;
            for (Map.Entry<String, JsonElement> animation : animations.getAsJsonObject().entrySet()) {
                // Non-array values and empty arrays are skipped, so those animations get no entry
                // at all.
                if (!animation.getValue().isJsonArray() || animation.getValue().getAsJsonArray().isEmpty()) continue;
                List<ParticlePlacement> sequence = new ArrayList<>();
                for (JsonElement particle : animation.getValue().getAsJsonArray()) {
                    if (!particle.isJsonObject()) continue;
                    // Missing keys default to an empty particle type and zero angles, and the
                    // three middle zeros are fixed, not read. For example, {"local_yaw": 10}
                    // yields type "", yaw 10, pitch 0, roll 0.
                    sequence.add(new ParticlePlacement(
                            particle.getAsJsonObject().has(PARTICLE_TYPE)
                                    ? particle.getAsJsonObject().get(PARTICLE_TYPE).getAsString() : "",
                            0F, 0F, 0F,
                            particle.getAsJsonObject().has(LOCAL_YAW)
                                    ? particle.getAsJsonObject().get(LOCAL_YAW).getAsFloat() : 0F,
                            particle.getAsJsonObject().has(PITCH_ADDITION)
                                    ? particle.getAsJsonObject().get(PITCH_ADDITION).getAsFloat() : 0F,
                            particle.getAsJsonObject().has(ROLL_SET)
                                    ? particle.getAsJsonObject().get(ROLL_SET).getAsFloat() : 0F));
                }
                // An array holding only non-objects builds nothing, so the animation stays absent
                // from both maps.
                if (sequence.isEmpty()) continue;
                // List.copyOf gives an unmodifiable list, which sequence hands out directly.
                SEQUENCES.put(animation.getKey(), List.copyOf(sequence));
                // The first trail is the one served by get.
                PLACEMENTS.put(animation.getKey(), sequence.getFirst());
            }
            CombatStyles.LOGGER.info("Loaded {} trail placements from {}", PLACEMENTS.size(), file);
        } catch (IOException | RuntimeException e) {
            CombatStyles.LOGGER.error("Unable to read {}", file, e);
        }
    }

    /** The first trail for {@code animation}, or {@code null} when there is none. */
    public static ParticlePlacement get(String animation) {
        if (!loaded) reload();
        return animation == null ? null : PLACEMENTS.get(animation);
    }

    /** Every trail for {@code animation}, in file order; empty when there is none. */
    public static List<ParticlePlacement> sequence(String animation) {
        if (!loaded) reload();
        return animation == null ? List.of() : SEQUENCES.getOrDefault(animation, List.of());
    }

    /** True when the animation's first trail has a stab particle type. */
    public static boolean isStab(String animation) {
        ParticlePlacement placement = get(animation);
        // This is a substring match, so any particle type containing "stab" counts, and an entry
        // with no particle type loads as "" and never does.
        return placement != null && placement.particle_type().contains("stab");
    }
}
