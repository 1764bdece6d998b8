/*
 * Builds tooltip lines for a node in the @summon_ability JSON tree, linking action types to the
 * fields they read. On an action's type field, it lists that type's action keys and tuning paths,
 * each styled SET when the path resolves in the document and UNSET when it does not. On any other
 * field, it lists the action types that read it and marks those that appear as an action type in
 * the top-level steps array. Any other schema, a null node or root, an unknown type, or a field no
 * type reads gives an empty list.
 */
package net.jalvoto.combat_styles.client;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.jalvoto.combat_styles.entity.ScriptedAbility;
import net.jalvoto.combat_styles.style.StyleText;

public final class SummonAbilityFieldInfo {

    private static final String KEY_USES = "screen.combat_styles.summon_field_uses";
    private static final String KEY_USED_BY = "screen.combat_styles.summon_field_used_by";
    private static final String KEY_IN_USE = "screen.combat_styles.summon_field_in_use";
    private static final String BULLET = "  • ";
    private static final String SEPARATOR = "/";
    private static final class_124 SET = class_124.field_1060;
    private static final class_124 UNSET = class_124.field_1063;

    private SummonAbilityFieldInfo() {
    }

    /**
     * A node counts as inside an action when its parent path ends with "action". There, readers
     * are looked up by the bare key; elsewhere, by the full path.
     */
    public static List<class_2561> lines(String schemaRoot, JsonTreeModel.Node node, JsonElement root) {
        if (!"@summon_ability".equals(schemaRoot) || node == null || root == null) {
            return List.of();
        }
        String path = node.path();
        String parent = parentOf(path);
        boolean inAction = parent.endsWith("action");
        if (inAction && "type".equals(node.key())) {
            // A missing or non-primitive value, or a name byName does not recognise, leaves type
            // null and yields no lines.
            ScriptedAbility.ActionType type = node.value() != null && node.value().isJsonPrimitive()
                    ? ScriptedAbility.ActionType.byName(node.value().getAsString()) : null;
            return type == null ? List.of() : uses(schemaRoot, type, parent, root);
        }
        List<ScriptedAbility.ActionType> readers = ScriptedAbility.ActionType.readersOf(
                inAction ? node.key() : path);
        return readers.isEmpty() ? List.of() : usedBy(readers, root);
    }

    /**
     * Action keys are resolved under actionPath, so actionPath a/action with key k checks
     * a/action/k. Tuning paths are resolved from the root as given and labelled by their parent
     * path and last segment.
     */
    private static List<class_2561> uses(String schemaRoot, ScriptedAbility.ActionType type, String actionPath,
            JsonElement root) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43471(KEY_USES).method_27692(class_124.field_1065));
        for (String key : type.actionKeys()) {
            boolean set = JsonTreeModel.resolve(root, actionPath + SEPARATOR + key) != null;
            lines.add(entry(EffectLabels.labelFor(EffectSchema.join(schemaRoot, actionPath), key), set));
        }
        for (String tuning : type.tuningPaths()) {
            boolean set = JsonTreeModel.resolve(root, tuning) != null;
            lines.add(entry(EffectLabels.labelFor(EffectSchema.join(schemaRoot, parentOf(tuning)),
                    leafOf(tuning)), set));
        }
        lines.add(class_2561.method_43471(KEY_IN_USE).method_27692(class_124.field_1063));
        return lines;
    }

    /**
     * A type is marked set if any top-level step uses it, not necessarily the step that holds the
     * node.
     */
    private static List<class_2561> usedBy(List<ScriptedAbility.ActionType> readers, JsonElement root) {
        Set<String> present = typesIn(root);
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43471(KEY_USED_BY).method_27692(class_124.field_1065));
        for (ScriptedAbility.ActionType type : readers) {
            lines.add(entry(class_2561.method_43470(StyleText.prettify(type.method_15434())),
                    present.contains(type.method_15434())));
        }
        lines.add(class_2561.method_43471(KEY_IN_USE).method_27692(class_124.field_1063));
        return lines;
    }

    /**
     * Collects distinct type strings from steps[i].action.type in first-seen order. Non-object
     * steps or actions and non-primitive types are skipped, and a root without a steps array gives
     * an empty set.
     */
    private static Set<String> typesIn(JsonElement root) {
        Set<String> found = new LinkedHashSet<>();
        JsonElement steps = root.isJsonObject() ? root.getAsJsonObject().get("steps") : null;
        if (steps == null || !steps.isJsonArray()) {
            return found;
        }
        for (JsonElement step : steps.getAsJsonArray()) {
            JsonElement action = step.isJsonObject() ? step.getAsJsonObject().get("action") : null;
            if (action == null || !action.isJsonObject()) {
                continue;
            }
            JsonElement type = action.getAsJsonObject().get("type");
            if (type != null && type.isJsonPrimitive()) {
                found.add(type.getAsString());
            }
        }
        return found;
    }

    /**
     * Prefixes the bullet and applies SET or UNSET formatting to the whole line.
     */
    private static class_2561 entry(class_2561 label, boolean set) {
        return class_2561.method_43470(BULLET).method_10852(label.method_27661()).method_27692(set ? SET : UNSET);
    }

    /**
     * Returns the text before the last slash, so a/b/c gives a/b; a null path or one with no slash
     * gives an empty string.
     */
    private static String parentOf(String path) {
        int split = path == null ? -1 : path.lastIndexOf(SEPARATOR);
        return split < 0 ? "" : path.substring(0, split);
    }

    /**
     * Returns the text after the last slash, so a/b/c gives c; without a slash the whole path is
     * returned.
     */
    private static String leafOf(String path) {
        int split = path.lastIndexOf(SEPARATOR);
        return split < 0 ? path : path.substring(split + 1);
    }
}
