/*
 * Builds the tooltip lines that say which fields a setting reads and which setting values make a
 * field matter, for a node in the JSON editor tree. lines tries sources in a fixed order:
 * summon-ability fields, then option-source choices, then the RULES table of selectors keyed by
 * the enclosing object's name, and finally a reverse lookup over that same table. All path work
 * splits on "/", and the enclosing object's name comes from ownerOf, which skips segments
 * EffectSchema.isIndex accepts. Every result is a header line, one bullet per entry (highlighted
 * when set or chosen) and a closing "in use" line.
 */
package net.jalvoto.combat_styles.client;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.jalvoto.combat_styles.config.ChoiceSource;
import net.jalvoto.combat_styles.config.OptionField;
import net.jalvoto.combat_styles.config.OptionSources;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * Lines describing where a value is read. A selector value such as {@code damage/mode} lists the
 * sibling fields it reads, and a field read only under some selector values lists those values.
 */
public final class FieldUses {
    private static final String KEY_USES = "screen.combat_styles.summon_field_uses";
    private static final String KEY_USED_BY = "screen.combat_styles.summon_field_used_by";
    private static final String KEY_IN_USE = "screen.combat_styles.field_uses_in_use";
    private static final String KEY_CHOICE = "screen.combat_styles.field_uses_choice";

    private static final String BULLET = "  \u2022 ";
    private static final String SEPARATOR = "/";
    /**
     * Returned by ownerOf when no named segment remains; a rule with this owner would match under
     * any parent.
     */
    private static final String ANY_OWNER = "";

    private static final String KEY_MODE = "mode";
    private static final String DAMAGE_OWNER = "damage";
    private static final String DAMAGES_OWNER = "damages";
    private static final String SCALING_OWNER = "scaling";
    private static final String USE_OWNER = "use";
    private static final String SPAWN_OWNER = "spawn";

    /** Which sibling fields a choice of {@code selector} reads, keyed by the chosen value. */
    private record Rule(String owner, String selector, Map<String, List<String>> uses) {}

    //region Selector rules
    private static final List<Rule> RULES = List.of(
            rule(DAMAGE_OWNER, KEY_MODE, Map.of(
                    "additive",
                    List.of("ratio", "flat", "type", "school", "scaling", "ignores_armour", "multiplier"),
                    "amplify",
                    List.of("ratio", "flat", "scaling", "multiplier"),
                    "convert",
                    List.of("ratio", "type", "school", "scaling", "multiplier"))),
            rule(DAMAGES_OWNER, KEY_MODE, Map.of(
                    "additive",
                    List.of("ratio", "flat", "type", "school", "scaling", "ignores_armour", "multiplier"),
                    "amplify",
                    List.of("ratio", "flat", "scaling", "multiplier"),
                    "convert",
                    List.of("ratio", "type", "school", "scaling", "multiplier"))),
            rule("by", KEY_MODE, Map.of(
                    "per_point", List.of("source", "per_point", "cap"),
                    "multiplier", List.of("source", "per_point", "cap"),
                    "divisor", List.of("source", "baseline", "cap"))),
            rule(SCALING_OWNER, KEY_MODE, Map.of(
                    "per_point", List.of("source", "per_point", "cap"),
                    "multiplier", List.of("source", "per_point", "cap"),
                    "divisor", List.of("source", "baseline", "cap"))),
            rule(USE_OWNER, KEY_MODE, Map.of(
                    "press", List.of("pose", "cooldown"),
                    "charge", List.of("hold_ticks", "threshold_ticks", "pose", "release_animation", "cooldown"),
                    "channel", List.of("hold_ticks", "channel_start", "channel_ticks", "pose",
                            "channel_animation", "release_animation", "cooldown"))),
            rule(SPAWN_OWNER, KEY_MODE, Map.of(
                    "random", List.of("anchor", "forward", "up", "right", "yaw", "pitch"),
                    "fan", List.of("anchor", "arc", "yaw", "pitch"),
                    "ring", List.of("anchor", "arc", "yaw", "pitch"),
                    "line", List.of("anchor", "arc", "forward", "right")))
    );

    private FieldUses() {}

    /**
     * Copies each table into a LinkedHashMap so the value lists are looked up and walked through
     * one map for the life of the class.
     */
    private static Rule rule(String owner, String selector, Map<String, List<String>> uses) {
        return new Rule(owner, selector, new LinkedHashMap<>(uses));
    }
    //endregion

    /** The usage lines for {@code node}, or nothing. */
    public static List<class_2561> lines(String schemaRoot, JsonTreeModel.Node node, JsonElement root) {
        // Summon ability fields describe themselves.
        List<class_2561> scripted = SummonAbilityFieldInfo.lines(schemaRoot, node, root);
        // Summon lines take priority, and a missing node or document yields the (empty) summon
        // result rather than a lookup.
        if (!scripted.isEmpty() || node == null || root == null) return scripted;

        String parent = parentOf(node.path());
        // Only a primitive value can select a rule; objects and arrays come back null and fall
        // through to usedBy.
        String value = stringOf(node.value());

        // A choice backed by an option source reads the option fields that belong to the chosen value.
        ChoiceSource source = OptionSources.get(node.key());
        // Checked before RULES, so an option-source key shadows any table rule with the same key.
        if (source != null && value != null) {
            List<OptionField> fields = OptionSources.fieldsFor(node.key(), value);
            if (!fields.isEmpty()) {
                List<String> keys = new ArrayList<>();
                // Option fields live under an "options" child of the same parent, e.g. fields cap
                // and ratio become options/cap and options/ratio.
                for (OptionField field : fields) keys.add("options/" + field.key());
                return uses(keys, parent, root);
            }
        }

        // For path attack/damage/mode the parent is attack/damage, its owner is "damage", and the
        // first damage rule is chosen.
        Rule selecting = ruleFor(parent, node.key());
        if (selecting != null && value != null) {
            List<String> keys = selecting.uses().get(value);
            // An unmapped value gets no description.
            return keys == null ? List.of() : uses(keys, parent, root);
        }

        // Reached for plain fields, or a selector without a primitive value, to list which
        // selector choices read this key.
        return usedBy(node.key(), parent, root);
    }

    /** The rule for the object at {@code parent} choosing on {@code key}, or null. */
    private static Rule ruleFor(String parent, String key) {
        String owner = ownerOf(parent);
        for (Rule rule : RULES) {
            // The first matching rule wins, so rule order in RULES decides ties.
            if (rule.selector().equals(key) && (rule.owner().equals(ANY_OWNER) || rule.owner().equals(owner))) {
                return rule;
            }
        }
        return null;
    }

    /** The lines for a value whose selector reads the given sibling fields. */
    private static List<class_2561> uses(List<String> keys, String parent, JsonElement root) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43471(KEY_USES).method_27692(class_124.field_1065));
        for (String key : keys) {
            // A field counts as set when the path resolves to anything at all, even a JSON null or
            // an empty object.
            boolean set = JsonTreeModel.resolve(root, join(parent, key)) != null;
            // leafOf strips the options/ prefix so the label is looked up by the bare field name.
            lines.add(entry(EffectLabels.labelFor(leafOf(key)), set));
        }
        lines.add(class_2561.method_43471(KEY_IN_USE).method_27692(class_124.field_1063));
        return lines;
    }

    /** Which selector values make the field at {@code key} meaningful, or nothing. */
    private static List<class_2561> usedBy(String key, String parent, JsonElement root) {
        for (Rule rule : RULES) {
            // Only rules for the field's enclosing object apply, so "flat" under damages uses the
            // damages table.
            if (!rule.owner().equals(ANY_OWNER) && !rule.owner().equals(ownerOf(parent))) continue;

            List<String> readers = new ArrayList<>();
            for (Map.Entry<String, List<String>> choice : rule.uses().entrySet()) {
                // For key flat under damage, additive and amplify read it and convert does not,
                // giving two readers out of three.
                if (choice.getValue().contains(key)) readers.add(choice.getKey());
            }
            // Live under every value tells the reader nothing, so it is not worth a line.
            if (readers.isEmpty() || readers.size() == rule.uses().size()) continue;

            // Reads the sibling selector's current value so the reader matching it can be
            // highlighted.
            String chosen = stringOf(JsonTreeModel.resolve(root, join(parent, rule.selector())));
            List<class_2561> lines = new ArrayList<>();
            lines.add(class_2561.method_43471(KEY_USED_BY).method_27692(class_124.field_1065));
            for (String reader : readers) {
                lines.add(entry(
                        class_2561.method_43469(KEY_CHOICE,
                                EffectLabels.labelFor(rule.selector()),
                                StyleText.prettify(reader)),
                        reader.equals(chosen)));
            }
            lines.add(class_2561.method_43471(KEY_IN_USE).method_27692(class_124.field_1063));
            // Returns after the first rule that produced readers; later rules for the same owner
            // are not consulted.
            return lines;
        }
        return List.of();
    }

    private static String stringOf(JsonElement value) {
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    /** A bullet line, highlighted when the entry is set or chosen. */
    private static class_2561 entry(class_2561 label, boolean set) {
        // Appends a copy of the label, so styling the bullet line does not touch the caller's
        // label.
        return class_2561.method_43470(BULLET).method_10852(label.method_27661())
                .method_27692(set ? class_124.field_1060 : class_124.field_1063);
    }

    private static String join(String parent, String key) {
        // At the document root the key stands alone without a leading separator.
        return parent.isEmpty() ? key : parent + SEPARATOR + key;
    }

    private static String parentOf(String path) {
        int split = path == null ? -1 : path.lastIndexOf(SEPARATOR);
        // A null path or one without a separator has the root, an empty string, as its parent.
        return split < 0 ? "" : path.substring(0, split);
    }

    private static String leafOf(String path) {
        int split = path.lastIndexOf(SEPARATOR);
        // For options/cap this yields cap; a path without a separator is returned as is.
        return split < 0 ? path : path.substring(split + 1);
    }

    /** The name of the object at {@code parent}, or empty for the document root. */
    private static String ownerOf(String parent) {
        // An empty parent splits into one empty segment, which the loop skips, so the root yields
        // ANY_OWNER.
        String[] parts = parent.split(SEPARATOR);
        for (int index = parts.length - 1; index >= 0; index--) {
            // Walks from the end so the nearest named object wins, e.g. effects/damages/2 gives
            // damages if "2" is an index.
            if (!EffectSchema.isIndex(parts[index]) && !parts[index].isEmpty()) return parts[index];
        }
        return ANY_OWNER;
    }
}
