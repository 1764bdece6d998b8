package net.jalvoto.combat_styles.style;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4309;
import net.jalvoto.combat_styles.CombatStyles;

/**
 * Loads every {@code data/<namespace>/custom_attacks/*.json} file into {@link CustomAttacks}.
 *
 * <p>
 * Files are parsed leniently: one broken definition is logged and skipped, so a single bad
 * custom attack can't take the rest down with it.
 */
public class CustomAttackLoader extends class_4309 {
    /**
     * The overridden hook only forwards to apply, so apply holds all of the load logic.
     */
    public static final String DIRECTORY = "custom_attacks";

    public CustomAttackLoader() {
        super(new Gson(), DIRECTORY);
    }

    @Override
    protected void method_18788(Map<class_2960, JsonElement> prepared, class_3300 resourceManager,
            class_3695 profiler) {
        apply(prepared, resourceManager, profiler);
    }

    protected void apply(Map<class_2960, JsonElement> object, class_3300 resourceManager,
            class_3695 profiler) {
        // Keyed by the file's own "id" field. Two files declaring the same id is last-
        // writer-wins, with a warning.
        Map<String, CustomAttack> loaded = new LinkedHashMap<>();
        int rejected = 0;

        for (Map.Entry<class_2960, JsonElement> file : object.entrySet()) {
            // resultOrPartial logs every error but still yields a partial result when the codec
            // produced one, so a logged error does not always mean the file was dropped.
            CustomAttack attack = CustomAttack.CODEC
                    .parse(JsonOps.INSTANCE, file.getValue())
                    .resultOrPartial(error -> CombatStyles.LOGGER.error(
                            "Invalid custom attack {}: {}", file.getKey(), error))
                    .orElse(null);

            // Parse failures, blank ids and blank animations are counted here and never reach
            // CustomAttacks.
            if (attack == null) {
                rejected++;
                continue;
            }
            if (attack.id().isBlank()) {
                CombatStyles.LOGGER.error("Custom attack {} has a blank id", file.getKey());
                rejected++;
                continue;
            }
            if (attack.attack().animation().isBlank()) {
                CombatStyles.LOGGER.error("Custom attack {} has no animation", attack.id());
                rejected++;
                continue;
            }

            // Files are visited in the prepared map's order, so the later file keeps the id.
            CustomAttack previous = loaded.put(attack.id(), attack);
            if (previous != null) {
                CombatStyles.LOGGER.warn("Custom attack {} from {} overrides an earlier definition",
                        attack.id(), file.getKey());
            }
        }

        // This replaces the whole datapack layer, so an empty load clears every earlier datapack
        // attack.
        CustomAttacks.accept(loaded);
        CombatStyles.LOGGER.info("Loaded {} custom attacks ({} rejected)", loaded.size(), rejected);
    }
}
