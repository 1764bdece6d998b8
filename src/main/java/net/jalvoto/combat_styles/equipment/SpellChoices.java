package net.jalvoto.combat_styles.equipment;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;
import net.jalvoto.combat_styles.config.ChoiceSource;
import net.jalvoto.combat_styles.style.ClientHolder;

/**
 * The {@code spell_id} choice source: the spell ids known to the local player's world, sorted. Empty when
 * there is no local player or the spell engine isn't loaded.
 */
public final class SpellChoices implements ChoiceSource {
    public static final String SELECTOR = "spell_id";

    @Override
    public String selector() {
        return SELECTOR;
    }

    @Override
    public List<String> values() {
        class_1657 player = ClientHolder.localPlayer();
        // With no local player or no spell engine, the source offers no choices at all.
        if (player == null || !SpellEngineCompat.isLoaded()) {
            return List.of();
        }
        // Sorting keeps the offered order stable, whatever order the engine lists ids in.
        return SpellEngineCompat.spellIds(player.method_37908()).stream()
                .map(class_2960::toString).sorted().toList();
    }

    @Override
    public JsonElement template(String value, String scope, String key) {
        // Always an empty string, whatever value, scope or key is passed.
        return new JsonPrimitive("");
    }
}
