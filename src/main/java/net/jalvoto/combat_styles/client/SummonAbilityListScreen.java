package net.jalvoto.combat_styles.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_437;
import net.jalvoto.combat_styles.config.AbilityConfig;
import net.jalvoto.combat_styles.entity.AbilityChoices;
import net.jalvoto.combat_styles.entity.AbilityKind;
import net.jalvoto.combat_styles.entity.AbilityRegistry;
import net.jalvoto.combat_styles.entity.ScriptedAbilities;
import net.jalvoto.combat_styles.entity.ScriptedAbility;
import net.jalvoto.combat_styles.equipment.AbilityTuning;
import net.jalvoto.combat_styles.network.EditConfigPayload;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * Browser for summon abilities. Lists the scripted {@link ScriptedAbility} definitions, which open
 * in the step-tree editor, followed by the registered built-in abilities, whose rows edit their
 * tuning instead.
 */
public class SummonAbilityListScreen extends DefinitionListScreen<ScriptedAbility> {

    private static final String KEY_TITLE = "screen.combat_styles.summon_ability_list";
    private static final String KEY_SUMMARY = "screen.combat_styles.summon_ability_summary";
    private static final String KEY_PASSIVE_SUMMARY = "screen.combat_styles.summon_ability_passive_summary";
    private static final String KEY_BUILT_IN = "screen.combat_styles.summon_ability_built_in";
    /** Prefix for the {@link AbilityKind} word shown in a summary. */
    private static final String KEY_KIND_PREFIX = "screen.combat_styles.ability_kind.";
    /** Prefix for the when-it-fires word shown in a passive row. */
    private static final String KEY_TRIGGER_PREFIX = "tooltip.combat_styles.summon_passive_trigger.";
    /** Title for the step-tree editor. */
    private static final String KEY_EDITOR = "screen.combat_styles.summon_ability_editor";
    /** Title for editing a built-in ability's tuning. */
    private static final String KEY_TUNING_EDITOR = "screen.combat_styles.summon_ability_tuning";
    /** A field whose value is a whole attack and must be replaced, not merged into. */
    private static final String KEY_DAMAGE_SPEC = "damage_spec";
    /** Joins the distinct step actions a scripted ability runs, for {@code KEY_SUMMARY}. */
    private static final String ACTION_SEPARATOR = ", ";

    /** Percent scaler for showing a fractional {@code chance} as a percentage. */
    private static final double PERCENT = 100.0;

    public SummonAbilityListScreen(class_437 parent, boolean creative) {
        super(class_2561.method_43471(KEY_TITLE), parent, creative,
                ScriptedAbilities.DEFINITIONS, "@summon_ability",
                EditConfigPayload.Kind.SUMMON_ABILITY, EditConfigPayload.Kind.SUMMON_ABILITY_CLEAR,
                ScriptedAbility.SAMPLE, class_2561.method_43471(KEY_EDITOR));
    }

    /**
     * Scripted definitions, then one row per {@linkplain AbilityRegistry registered} ability id
     * with no scripted override.
     */
    @Override
    protected List<Named<ScriptedAbility>> entries() {
        // Scripted definitions come first and built-in rows follow. A null value is what marks a
        // row as built-in for every override below.
        List<Named<ScriptedAbility>> all = new ArrayList<>(super.entries());
        for (String id : AbilityRegistry.registered()) {
            // An id with a scripted override is skipped, so it appears once, as its scripted row,
            // and never also as a built-in.
            if (!ScriptedAbilities.scripted(id)) all.add(new Named<>(id, null));
        }
        return all;
    }

    @Override
    protected ContentListScreen.Source sourceOf(Named<ScriptedAbility> entry) {
        // A row without a definition is a built-in ability.
        return entry.value() == null ? ContentListScreen.Source.BUILT_IN : super.sourceOf(entry);
    }

    /**
     * A built-in's row edits its tuning instead of opening the step tree: a built-in runs fixed
     * code, so the only degree of freedom is how that code is tuned. Any scripted definition —
     * authored or a sourced override — is still a step tree and still opens the editor.
     */
    @Override
    protected void openEditor(Named<ScriptedAbility> existing) {
        // A null entry is a new definition and still opens the step tree. Only an existing row
        // with no definition is a built-in.
        if (existing != null && existing.value() == null) {
            editBuiltIn(existing.id());
            return;
        }
        super.openEditor(existing);
    }

    /** Open the tuning editor for a built-in id. */
    private void editBuiltIn(String id) {
        // The raw row, kept so a save replaces only the tuned fields.
        JsonObject full = AbilityConfig.entryJson(id);
        // Limits the tuning fields the editor offers for this id.
        List<String> allowed = AbilityRegistry.tunableFor(id);
        JsonObject shown = AbilityChoices.tuningOf(id);
        // If the shown tuning fails to parse, editing starts from AbilityTuning.NONE rather than
        // refusing to open.
        AbilityTuning current = AbilityTuning.CODEC.parse(JsonOps.INSTANCE, shown)
                .result().orElse(AbilityTuning.NONE);
        // The editor returns an Optional, and an empty result saves nothing.
        field_22787.method_1507(new EffectTreeScreen(this,
                class_2561.method_43471(KEY_TUNING_EDITOR), class_2561.method_43470(id),
                AbilityTuning.CODEC, current,
                out -> out.ifPresent(value -> saveBuiltIn(id, full, value)))
                .withSchema("@ability_tuning").withAllowed(allowed)
                .withOptionSource("ability", id, "tuning"));
    }

    /**
     * {@code edits} overlaid onto {@code into}. A nested object merges rather than replaces, except
     * {@code damage_spec}, which is a whole value and replaces like a leaf.
     */
    private static void merge(JsonObject into, JsonObject edits) {
        // Keys found only in into are left alone, and keys in edits always win. Example: into
        // {a:{x:1,y:2}} with edits {a:{y:3}} gives {a:{x:1,y:3}}. A damage_spec object in edits
        // replaces the old one whole, so no field of the previous attack carries over.
        for (Map.Entry<String, JsonElement> entry : edits.entrySet()) {
            JsonElement existing = into.get(entry.getKey());
            if (existing != null && existing.isJsonObject() && entry.getValue().isJsonObject()
                    && !KEY_DAMAGE_SPEC.equals(entry.getKey())) {
                merge(existing.getAsJsonObject(), entry.getValue().getAsJsonObject());
            } else {
                // Also taken when only one side is an object, so an object can replace a leaf and
                // a leaf can replace an object.
                into.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
    }

    /** Save a built-in's edited tuning. Server edits ride {@link ConfigEdits}; singleplayer applies. */
    private void saveBuiltIn(String id, JsonObject full, AbilityTuning value) {
        // The permission check runs before anything is encoded, so a refused save only shows the
        // error.
        if (!ConfigEdits.permitted()) { showError(ConfigEdits.operatorOnly()); return; }
        // Only the tuned fields are replaced; the rest of the row is kept as it was.
        JsonElement edited = AbilityTuning.CODEC.encodeStart(JsonOps.INSTANCE, value).result().orElse(null);
        // If the tuning does not encode to a JSON object, the save is dropped without a message.
        if (edited == null || !edited.isJsonObject()) return;
        // Copied so the row captured when the editor opened is never altered and a repeated save
        // merges onto the same base.
        JsonObject merged = full.deepCopy();
        merge(merged, edited.getAsJsonObject());
        // On a server the whole merged row goes out as JSON text under the ABILITY kind. In
        // singleplayer it is applied directly. Both paths refresh the list.
        if (ConfigEdits.connected()) {
            ConfigEdits.send(new EditConfigPayload(EditConfigPayload.Kind.ABILITY, id, merged.toString()));
        } else {
            AbilityConfig.applyEntry(id, merged);
        }
        refresh();
    }

    /** A built-in has no definition to remove. */
    @Override
    protected boolean remove(Named<ScriptedAbility> entry) {
        // The short-circuit means super.remove never runs for a built-in row, which always reports
        // false.
        return entry.value() != null && super.remove(entry);
    }

    /**
     * A null value is a built-in row, and its summary always names the ACTIVE kind.
     */
    @Override
    protected String describe(ScriptedAbility value) {
        // A built-in has no authored steps to list.
        if (value == null) return class_2561.method_43469(KEY_BUILT_IN,
                class_2561.method_43471(KEY_KIND_PREFIX + AbilityKind.ACTIVE.method_15434())).getString();

        // The ability's name is already the row title, so the summary gives its kind, for a passive
        // its trigger and chance, and the number and names of its step actions.
        String steps = String.join(ACTION_SEPARATOR, distinctActions(value));
        class_2561 kind = class_2561.method_43471(KEY_KIND_PREFIX + value.kind().method_15434());
        // A passive summary adds the trigger and the chance as a percentage: chance 0.25 reaches
        // formatCompact as 25.0.
        if (value.passive()) {
            return class_2561.method_43469(KEY_PASSIVE_SUMMARY,
                    kind, class_2561.method_43471(KEY_TRIGGER_PREFIX + value.on().method_15434()),
                    StyleText.formatCompact(value.chance() * PERCENT), value.steps().size(), steps).getString();
        }
        // The count covers every step, while the action list drops repeats. Three steps using two
        // action types show 3 with two names.
        return class_2561.method_43469(KEY_SUMMARY, kind, value.steps().size(), steps).getString();
    }

    /** Built-in rows and scripted rows each get their own tint. */
    @Override
    protected int tint(ScriptedAbility value) {
        // Two fixed colours. -7107457 is also the grey the tooltip preview uses for its toggle and
        // placeholder.
        return value == null ? -7107457 : -7359527;
    }

    /** The step actions an ability runs, prettified, in authoring order, no repeats. */
    private static List<String> distinctActions(ScriptedAbility ability) {
        // Keeps first-seen order. Repeats are removed after prettifying, so two types that
        // prettify to the same text show once.
        Set<String> seen = new LinkedHashSet<>();
        for (ScriptedAbility.Step step : ability.steps()) {
            seen.add(StyleText.prettify(step.action().type().method_15434()));
        }
        return new ArrayList<>(seen);
    }
}
