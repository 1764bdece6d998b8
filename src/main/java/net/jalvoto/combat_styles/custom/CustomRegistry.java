/*
 * Keeps a static map from custom id to plugin hook, kept in registration order. It answers
 * lookups, lists all ids or only those fitting a scope, and returns an id's option form.
 */
package net.jalvoto.combat_styles.custom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.jalvoto.combat_styles.config.OptionField;

/** Plugin-registered code for {@link CustomUse} ids. */
public final class CustomRegistry {
    private static final Map<String, CustomHook> HOOKS = new LinkedHashMap<>();

    private CustomRegistry() {
    }

    public static void register(String id, CustomHook hook) {
        // Null or blank ids and null hooks are silently ignored. Registering an id again replaces
        // its hook but keeps its original position in the order.
        if (id == null || id.isBlank() || hook == null) return;
        HOOKS.put(id, hook);
    }

    public static CustomHook get(String id) {
        if (id == null) return null;
        return HOOKS.get(id);
    }

    public static List<String> ids() {
        return List.copyOf(HOOKS.keySet());
    }

    /** The ids whose hooks fit {@code scope}. */
    public static List<String> idsFor(String scope) {
        List<String> allowed = new ArrayList<>();
        for (Map.Entry<String, CustomHook> entry : HOOKS.entrySet()) {
            if (fits(entry.getValue(), scope)) allowed.add(entry.getKey());
        }
        return allowed;
    }

    public static boolean fits(CustomHook hook, String scope) {
        // A null hook never fits. A hook with no scopes fits every site, and a null scope accepts
        // any non-null hook. A hook scoped to `{"projectile"}` fits "projectile" and null, but not
        // "on_hit".
        return hook != null && (hook.scopes().isEmpty() || scope == null || hook.scopes().contains(scope));
    }

    public static List<OptionField> optionsFor(String id) {
        CustomHook hook = get(id);
        return hook == null ? List.of() : hook.options();
    }
}
