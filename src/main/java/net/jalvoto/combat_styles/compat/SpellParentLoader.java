/*
 * Collects an optional combat_styles.parent string from each JSON file under the data pack's spell
 * directory and publishes a map from that file's id to the parent. On reload, the preparation step
 * delegates to the superclass to read the files, and the apply step filters them and replaces the
 * shared map that parents() returns.
 */
package net.jalvoto.combat_styles.compat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4309;
import net.jalvoto.combat_styles.CombatStyles;

/**
 * Reads each spell file's {@code combat_styles.parent} entry from the data pack's spell
 * directory, keeping only parents that are valid ids.
 */
public class SpellParentLoader extends class_4309 {

    public static final String DIRECTORY = "spell";

    private static final String KEY_BLOCK = "combat_styles";
    private static final String KEY_PARENT = "parent";

    /**
     * Volatile so other threads see the newly swapped map; it starts empty, so callers before the
     * first reload get an empty map rather than null.
     */
    private static volatile Map<String, String> parents = Map.of();

    public SpellParentLoader() {
        super(CombatStyles.GSON, DIRECTORY);
    }

    /** Spell id → the spell it nests under, for every spell that declares one. */
    public static Map<String, String> parents() {
        return parents;
    }

    protected void apply(Map<class_2960, JsonElement> object, class_3300 resourceManager, class_3695 profiler) {
        Map<String, String> loaded = new LinkedHashMap<>();

        for (Map.Entry<class_2960, JsonElement> file : object.entrySet()) {
            if (!file.getValue().isJsonObject()) {
                continue;
            }
            JsonObject spell = file.getValue().getAsJsonObject();

            // Files without an object-valued combat_styles block are skipped.
            if (!spell.has(KEY_BLOCK) || !spell.get(KEY_BLOCK).isJsonObject()) {
                continue;
            }
            JsonObject block = spell.getAsJsonObject(KEY_BLOCK);

            if (!block.has(KEY_PARENT) || !block.get(KEY_PARENT).isJsonPrimitive()) {
                continue;
            }
            String parent = block.get(KEY_PARENT).getAsString();

            // A parent is kept only when this parse call returns non-null; anything else is
            // dropped silently.
            if (class_2960.method_12829(parent) != null) {
                // For example, a file whose id prints as mod:bolt with parent mod:base is stored
                // as mod:bolt mapped to mod:base.
                loaded.put(file.getKey().toString(), parent);
            }
        }

        // The finished map replaces the old one in a single write, so readers never see a
        // half-filled map; Map.copyOf does not keep the insertion order.
        parents = Map.copyOf(loaded);
        CombatStyles.LOGGER.info("Loaded {} spell parents", loaded.size());
    }

    // Reloader entry points delegate to the loader's own steps.
    @Override
    protected void method_18788(Map<class_2960, JsonElement> object, class_3300 resourceManager, class_3695 profiler) {
        apply(object, resourceManager, profiler);
    }

    @Override
    protected Map<class_2960, JsonElement> method_18789(class_3300 resourceManager, class_3695 profiler) {
        return super.method_20731(resourceManager, profiler);
    }
}
