/*
 * Parses each JSON file in the starter_kit_hooks data directory into a KitHook and publishes them
 * as one immutable map keyed by kit name. method_18788 hands the files to apply, which builds the
 * map in a local and then swaps it into the shared field in one write, so hooks() returns either
 * the old set or the complete new one.
 */
package net.jalvoto.combat_styles.kit;

import com.google.gson.JsonElement;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4309;
import net.jalvoto.combat_styles.CombatStyles;

/**
 * Loads every {@code data/<namespace>/starter_kit_hooks/*.json}, keyed by the kit each one names.
 */
public class KitHookLoader extends class_4309 {

    /**
     * Volatile so other threads calling hooks() see a reload's new map; starts empty, so lookups
     * before the first load find no hook.
     */
    private static volatile Map<String, KitHook> hooks = Map.of();

    public KitHookLoader() {
        super(CombatStyles.GSON, "starter_kit_hooks");
    }

    /** The bindings, keyed by kit name. */
    public static Map<String, KitHook> hooks() {
        return hooks;
    }

    protected void apply(Map<class_2960, JsonElement> files, class_3300 resourceManager, class_3695 profiler) {
        Map<String, KitHook> loaded = new LinkedHashMap<>();

        for (Map.Entry<class_2960, JsonElement> entry : files.entrySet()) {
            if (!entry.getValue().isJsonObject()) {
                CombatStyles.LOGGER.warn("Skipping starter kit hook {}: not a JSON object", entry.getKey());
                continue;
            }

            // When two files name the same kit, the one iterated later replaces the earlier.
            KitHook.parse(entry.getValue().getAsJsonObject()).ifPresentOrElse(
                    hook -> loaded.put(hook.kit(), hook),
                    () -> CombatStyles.LOGGER.warn("Skipping starter kit hook {}: missing kit name", entry.getKey())
            );
        }

        hooks = Map.copyOf(loaded);
        // This counts distinct kit names, not files, because duplicate names collapse into one
        // entry.
        CombatStyles.LOGGER.info("Loaded {} starter kit hooks", loaded.size());
    }

    @Override
    protected void method_18788(Map<class_2960, JsonElement> files, class_3300 resourceManager, class_3695 profiler) {
        apply(files, resourceManager, profiler);
    }
}
