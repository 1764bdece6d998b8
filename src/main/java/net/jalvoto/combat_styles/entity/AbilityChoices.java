package net.jalvoto.combat_styles.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.List;
import java.util.Map;

import net.jalvoto.combat_styles.config.AbilityConfig;
import net.jalvoto.combat_styles.config.ChoiceSource;
import net.jalvoto.combat_styles.config.OptionField;
import net.jalvoto.combat_styles.config.OptionSources;
import net.jalvoto.combat_styles.damage.DamageSpec;
import net.jalvoto.combat_styles.equipment.AbilityTuning;

/**
 * The {@code ability} selector's {@link ChoiceSource}: the registered
 * ability ids, their option fields and defaults, and the {@code tuning}
 * template built by {@link #tuningOf}.
 *
 * <p>The tuning template is the ability's config entry pruned to its
 * tunable keys and normalized through {@link AbilityTuning#CODEC}, with the
 * ability's options and, for every step that takes a damage spec, that
 * step's spec (falling back to the ability's own damage spec).
 */
public final class AbilityChoices implements ChoiceSource {

    public static final String SCOPE_TUNING = "tuning";

    @Override
    public String selector() {
        return "ability";
    }

    @Override
    public List<String> values() {
        return AbilityRegistry.registered();
    }

    @Override
    public List<OptionField> options(String ability) {
        return AbilityRegistry.optionsFor(ability);
    }

    @Override
    public JsonObject optionDefaults(String ability) {
        AbilityConfig.Entry entry = AbilityConfig.get(ability);
        // null for an ability with no config entry.
        return entry == null ? null : entry.options;
    }

    /**
     * The template for a scope and key: the whole tuning block for the
     * root scope's {@code tuning} key, one of its members inside the
     * {@code tuning} scope, otherwise null.
     */
    @Override
    public JsonElement template(String value, String scope, String path) {
        // The root scope is the empty string. The template is rebuilt on each call, so callers get
        // an object no one else holds.
        if ("".equals(scope) && SCOPE_TUNING.equals(path)) return tuningOf(value);
        // null when the tuning block lacks that member.
        if (SCOPE_TUNING.equals(scope)) return tuningOf(value).get(path);
        return null;
    }

    /**
     * The keys the {@code tuning} scope may edit for this ability.
     *
     * @return the declared tunable keys, or {@code null} for the open set
     *         (another scope, or no keys declared)
     */
    @Override
    public List<String> allowed(String value, String scope) {
        if (!SCOPE_TUNING.equals(scope)) return null;
        List<String> keys = AbilityRegistry.tunableFor(value);
        // An empty declaration is reported as null, meaning every key is open, rather than an
        // empty list that would allow nothing.
        return keys.isEmpty() ? null : keys;
    }

    /** The tuning block's JSON for an ability. */
    public static JsonObject tuningOf(String ability) {
        List<String> tunable = AbilityRegistry.tunableFor(ability);
        List<String> allowed = tunable.isEmpty() ? null : tunable;
        JsonObject json = AbilityConfig.entryJson(ability);
        // drop the keys the ability does not allow tuning, then normalize
        JsonObject tuning = normalized(OptionSources.pruned(json, allowed));
        // options are seeded from the selector's prefilled values, then
        // overlaid with the entry's stored options
        if (OptionSources.permitted(allowed, "options")) {
            // Stored values overlay the seed key by key. Example: seed {range:4, speed:1} with
            // stored {range:6} gives {range:6, speed:1}.
            JsonObject seeded = OptionSources.prefilled("ability", ability);
            JsonElement stored = tuning.get("options");
            if (stored != null && stored.isJsonObject()) {
                for (Map.Entry<String, JsonElement> pin : stored.getAsJsonObject().entrySet()) {
                    seeded.add(pin.getKey(), pin.getValue().deepCopy());
                }
            }
            // An empty options object is left out rather than added as {}.
            if (!seeded.isEmpty()) tuning.add("options", seeded);
        }
        if (OptionSources.permitted(allowed, "steps")) {
            // The steps are built from the normalized tuning, so the fallback spec is the codec's
            // form of damage.damage_spec.
            JsonArray steps = stepsOf(ability, tuning);
            if (!steps.isEmpty()) tuning.add("steps", steps);
        }
        return tuning;
    }

    /**
     * Round-trips the JSON through the tuning codec; an empty object when it
     * does not parse or encode to an object.
     */
    private static JsonObject normalized(JsonObject seed) {
        // Parsing and re-encoding drops keys the codec does not know and rewrites values in the
        // codec's form. A failure at either stage gives {}.
        return AbilityTuning.CODEC
                .parse(JsonOps.INSTANCE, seed)
                .result()
                .flatMap(decoded -> AbilityTuning.CODEC.encodeStart(JsonOps.INSTANCE, decoded).result())
                .filter(JsonElement::isJsonObject)
                .map(JsonElement::getAsJsonObject)
                .orElseGet(JsonObject::new);
    }

    /** Each damage-taking step's own spec if it has one, else the ability's damage spec (or an empty object). */
    private static JsonArray stepsOf(String ability, JsonObject tuning) {
        JsonArray steps = new JsonArray();
        ScriptedAbility script = ScriptedAbilities.get(ability);
        if (script == null) return steps;
        JsonElement abilityDefault = abilitySpecOf(tuning);
        // "step" records the script's own index, so skipped steps leave gaps (for example, 0 and
        // 2).
        for (int i = 0; i < script.steps().size(); i++) {
            ScriptedAbility.Action action = script.steps().get(i).action();
            if (!action.type().actionKeys().contains("damage_spec")) continue; // only steps that take a damage spec
            JsonElement current = action.damageSpec()
                    .flatMap(spec -> DamageSpec.CODEC.encodeStart(JsonOps.INSTANCE, spec).result())
                    .orElse(abilityDefault == null ? new JsonObject() : abilityDefault.deepCopy());
            JsonObject step = new JsonObject();
            step.addProperty("step", i);
            step.add("damage_spec", current);
            steps.add(step);
        }
        return steps;
    }

    /** The ability's {@code damage.damage_spec}, or null when absent. */
    private static JsonElement abilitySpecOf(JsonObject tuning) {
        JsonElement damage = tuning.get("damage");
        // A missing or non-object "damage" yields null.
        return damage != null && damage.isJsonObject() ? damage.getAsJsonObject().get("damage_spec") : null;
    }
}
