package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.style.StyleRegistry;

/**
 * Caches a sorted, de-duplicated list of animation ids. The list merges the ids from
 * StyleRegistry.animations() with the .json files found under player_animations. all() rescans
 * whenever the cache is empty, so an empty result is rescanned on every call, and invalidate()
 * forces a rescan on the next all().
 */
public final class AnimationCatalogue {
    private static final String FOLDER = "player_animations";
    private static final String EXTENSION = ".json";

    private static List<String> cached = List.of();

    private AnimationCatalogue() {
    }

    public static List<String> all() {
        if (cached.isEmpty()) {
            reload();
        }
        return cached;
    }

    public static void invalidate() {
        cached = List.of();
    }

    public static int reload() {
        TreeSet<String> found = new TreeSet<>(StyleRegistry.animations());
        class_310 minecraft = class_310.method_1551();
        // When the client instance or its resource manager is unavailable, only the registry ids
        // are cached.
        if (minecraft == null) {
            cached = List.copyOf(found);
            return cached.size();
        }
        class_3300 resources = minecraft.method_1478();
        if (resources == null) {
            cached = List.copyOf(found);
            return cached.size();
        }
        try {
            // Each resource path becomes its namespace plus the file stem, so
            // combat_styles:player_animations/sword/slash.json becomes combat_styles:slash, and
            // the TreeSet drops duplicates.
            for (class_2960 path : resources.method_14488(FOLDER, id -> id.method_12832().endsWith(EXTENSION)).keySet()) {
                String name = path.method_12832();
                int slash = name.lastIndexOf('/');
                if (slash >= 0) {
                    name = name.substring(slash + 1);
                }
                name = name.substring(0, name.length() - EXTENSION.length());
                if (!name.isBlank()) {
                    found.add(path.method_12836() + ":" + name);
                }
            }
        } catch (Throwable throwable) {
            CombatStyles.LOGGER.warn("Failed to scan player animations", throwable);
        }
        cached = List.copyOf(new ArrayList<>(found));
        return cached.size();
    }
}
