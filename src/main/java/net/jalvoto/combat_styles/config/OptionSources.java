package net.jalvoto.combat_styles.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry behind the "options" selector: entries hold a selector plus a value, and callers
 * ask here which options exist for that value. ChoiceSource implementations register instances
 * keyed by their selector.
 */
public final class OptionSources {

    public static final String KEY_OPTIONS = "options";
    /** Scope segment for the entry's own options block rather than a node's. */
    public static final String SCOPE_SELF = "";

    private static final String PATH_SEPARATOR = "/";

    /**
     * Insertion order matters to mountOf. Re-registering a selector replaces the source but keeps
     * its original position.
     */
    private static final Map<String, ChoiceSource> SOURCES = new LinkedHashMap<>();

    private OptionSources() {}

    /** Registers one source. An existing selector is replaced, newest wins. */
    public static void register(ChoiceSource source) {
        if (source == null || source.selector() == null) return;
        SOURCES.put(source.selector(), source);
    }

    public static ChoiceSource get(String selector) {
        return selector == null ? null : SOURCES.get(selector);
    }

    public static List<String> selectors() {
        return List.copyOf(SOURCES.keySet());
    }

    /** Ids the source backing this selector exposes; empty when the selector is unknown. */
    public static List<String> values(String selector) {
        ChoiceSource source = get(selector);
        List<String> values = source == null ? null : source.values();
        // A source returning null is treated like an unknown selector.
        return values == null ? List.of() : values;
    }

    /** The fields this value offers: empty when the selector or value is unknown. */
    public static List<OptionField> fieldsFor(String selector, String value) {
        ChoiceSource source = get(selector);
        if (source == null || value == null || value.isBlank()) return List.of();
        List<OptionField> found = source.options(value);
        return found == null ? List.of() : found;
    }

    /** New options block for a value: every field it offers at its sample, then its defaults. */
    public static JsonObject prefilled(String selector, String value) {
        JsonObject filled = new JsonObject();
        for (OptionField field : fieldsFor(selector, value)) {
            // Deep copies keep edits to the returned block from changing the shared sample.
            filled.add(field.key(), field.sample().deepCopy());
        }
        ChoiceSource source = get(selector);
        JsonObject configured = source == null || value == null ? null : source.optionDefaults(value);
        if (configured != null) {
            for (Map.Entry<String, JsonElement> entry : configured.entrySet()) {
                // Defaults only overwrite keys already offered as fields. Extra default keys are
                // ignored.
                if (filled.has(entry.getKey())) filled.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        return filled;
    }

    /** The mount a field key needs, from whichever source declares it; null when none does. */
    public static String mountOf(String key) {
        if (key == null) return null;
        // Scans every field of every value of every source. The first source in registration order
        // that declares the key with a non-null mount wins.
        for (ChoiceSource source : SOURCES.values()) {
            for (String value : values(source.selector())) {
                for (OptionField field : fieldsFor(source.selector(), value)) {
                    if (key.equals(field.key()) && field.mount() != null) return field.mount();
                }
            }
        }
        return null;
    }

    /** A copy of the fragment template for one value's field key and scope, or null when the source has none. */
    public static JsonElement template(String selector, String value, String scope, String key) {
        ChoiceSource source = get(selector);
        if (source == null || value == null || value.isBlank() || key == null) return null;
        // A null scope means the entry's own options block.
        JsonElement made = source.template(value, scope == null ? SCOPE_SELF : scope, key);
        return made == null ? null : made.deepCopy();
    }

    /** The allowed paths of one value's fragment at a scope, or null when unrestricted. */
    public static List<String> allowed(String selector, String value, String scope) {
        ChoiceSource source = get(selector);
        if (source == null || value == null || value.isBlank()) return null;
        return source.allowed(value, scope == null ? SCOPE_SELF : scope);
    }

    /** True when the path equals, lies under, or leads to any allowed entry. */
    public static boolean permitted(List<String> allowed, String path) {
        // Null means unrestricted, while an empty list permits nothing. The path must be non-null.
        if (allowed == null) return true;
        String node = path.startsWith(PATH_SEPARATOR) ? path.substring(1) : path;
        for (String entry : allowed) {
            // With allowed ["a/b"], the path "a" leads there and "a/b/c" lies under it, so both
            // pass. "a/c" is rejected.
            if (node.equals(entry) || node.startsWith(entry + PATH_SEPARATOR)
                    || entry.startsWith(node + PATH_SEPARATOR)) return true;
        }
        return false;
    }

    /** A copy of the object minus disallowed paths. */
    public static JsonObject pruned(JsonObject source, List<String> allowed) {
        return pruned(source, allowed, "");
    }

    private static JsonObject pruned(JsonObject source, List<String> allowed, String prefix) {
        JsonObject kept = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
            String path = prefix.isEmpty() ? entry.getKey() : prefix + PATH_SEPARATOR + entry.getKey();
            // A parent kept only because it leads to an allowed entry is still filtered below, so
            // it may come out as an empty object.
            if (!permitted(allowed, path)) continue;
            JsonElement value = entry.getValue();
            kept.add(entry.getKey(), value.isJsonObject()
                    ? pruned(value.getAsJsonObject(), allowed, path) : value.deepCopy());
        }
        return kept;
    }
}
