/*
 * Turns a Gson tree into a flat, depth-tagged list of visible rows, and reads, writes and removes
 * values by slash-joined paths. flatten walks the tree depth-first and builds each child's path
 * with join, which escapes any "/" inside a key. resolve, set and remove split those same paths
 * and unescape each segment, so a path taken from a Node can be passed straight back in. Array
 * elements use their numeric index as the segment. The only outside state is the caller's
 * collapsed set of paths, which cuts children out of the walk.
 */
package net.jalvoto.combat_styles.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stateless helpers for the flat visible-node list and for path-based access into the working JSON. */
public final class JsonTreeModel {

    private JsonTreeModel() {}

    public enum Kind { OBJECT, ARRAY, NUMBER, BOOLEAN, STRING }

    /**
     * key is the row label, either the object key or "[i]" for an array element; path is the
     * escaped full path used by resolve, set, remove and the collapsed set.
     */
    public record Node(String key, String path, int depth, Kind kind, JsonElement value,
                       boolean expandable) {}

    private static final String PATH_SEPARATOR = "/";
    private static final String ESCAPED_SEPARATOR = "\uE000";

    public static Kind kindOf(JsonElement element) {
        // A missing element and JSON null both report STRING, as does any primitive that is
        // neither boolean nor number.
        if (element == null || element.isJsonNull()) return Kind.STRING;
        if (element.isJsonObject()) return Kind.OBJECT;
        if (element.isJsonArray()) return Kind.ARRAY;
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) return Kind.BOOLEAN;
        if (primitive.isNumber()) return Kind.NUMBER;
        return Kind.STRING;
    }

    public static List<Node> flatten(JsonElement root, Set<String> collapsed) {
        List<Node> nodes = new ArrayList<>();
        // The empty path marks the root, so the root never gets a row and cannot be collapsed.
        // Example: {"a":{"b":1},"c":[true]} gives rows a (depth 0), a/b (1), c (0), and c/0
        // labelled "[0]" (1).
        walk(root, "", "", 0, nodes, collapsed);
        return nodes;
    }

    private static void walk(JsonElement element, String key, String path, int depth,
                             List<Node> nodes, Set<String> collapsed) {
        Kind kind = kindOf(element);
        boolean expandable = kind == Kind.OBJECT || kind == Kind.ARRAY;
        if (!path.isEmpty()) {
            nodes.add(new Node(key, path, depth, kind, element, expandable));
        }
        // A collapsed node still gets its own row; only its descendants are skipped.
        if (!expandable || (!path.isEmpty() && collapsed.contains(path))) return;
        // The root's children start at depth 0 because the root itself has no row.
        int childDepth = path.isEmpty() ? 0 : depth + 1;
        if (kind == Kind.OBJECT) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                walk(entry.getValue(), entry.getKey(), join(path, entry.getKey()), childDepth, nodes, collapsed);
            }
        } else {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                walk(array.get(i), "[" + i + "]", join(path, String.valueOf(i)), childDepth, nodes, collapsed);
            }
        }
    }

    /**
     * A key "x/y" under "a" is escaped before joining, so resolve later reads it as one segment
     * instead of two.
     */
    private static String join(String path, String key) {
        String segment = escape(key);
        return path.isEmpty() ? segment : path + PATH_SEPARATOR + segment;
    }

    public static JsonElement resolve(JsonElement root, String path) {
        if (path == null || path.isEmpty()) return root;
        JsonElement current = root;
        // Each segment is either an escaped object key or a decimal array index. A non-numeric or
        // out-of-range segment on an array yields null, and so does stepping into a primitive.
        for (String part : path.split(PATH_SEPARATOR)) {
            if (current == null) return null;
            if (current.isJsonObject()) {
                current = current.getAsJsonObject().get(unescape(part));
            } else if (current.isJsonArray()) {
                int index = parseIndex(part);
                JsonArray array = current.getAsJsonArray();
                current = index >= 0 && index < array.size() ? array.get(index) : null;
            } else {
                return null;
            }
        }
        return current;
    }

    public static void set(JsonElement root, String path, JsonElement value) {
        // Everything before the last separator names the parent, and a path without a separator
        // makes the root the parent; path must not be null.
        int split = path.lastIndexOf(PATH_SEPARATOR);
        String parentPath = split < 0 ? "" : path.substring(0, split);
        String leaf = unescape(split < 0 ? path : path.substring(split + 1));
        JsonElement parent = resolve(root, parentPath);
        if (parent == null) return;
        if (parent.isJsonObject()) {
            // An object key is added if absent and overwritten if present.
            parent.getAsJsonObject().add(leaf, value);
        } else if (parent.isJsonArray()) {
            int index = parseIndex(leaf);
            JsonArray array = parent.getAsJsonArray();
            // An array only replaces an existing slot, so an index equal to size does not append.
            // A missing parent makes the call do nothing.
            if (index >= 0 && index < array.size()) array.set(index, value);
        }
    }

    public static void remove(JsonElement root, String path) {
        int split = path.lastIndexOf(PATH_SEPARATOR);
        String parentPath = split < 0 ? "" : path.substring(0, split);
        String leaf = unescape(split < 0 ? path : path.substring(split + 1));
        JsonElement parent = resolve(root, parentPath);
        if (parent == null) return;
        if (parent.isJsonObject()) {
            parent.getAsJsonObject().remove(leaf);
        } else if (parent.isJsonArray()) {
            int index = parseIndex(leaf);
            JsonArray array = parent.getAsJsonArray();
            // Removal shifts later elements down, so the paths of later siblings, and any
            // collapsed entries under them, now point at different elements.
            if (index >= 0 && index < array.size()) array.remove(index);
        }
    }

    /** Swap the "/" separator so a literal "/" inside a JSON key stays one segment. */
    public static String escape(String key) {
        return key.replace(PATH_SEPARATOR, ESCAPED_SEPARATOR);
    }

    public static String unescape(String segment) {
        return segment.replace(ESCAPED_SEPARATOR, PATH_SEPARATOR);
    }

    private static int parseIndex(String raw) {
        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException ignored) {
            // -1 fails every bounds check in resolve, set and remove.
            return -1;
        }
    }

    /** Resolve {@code path} to an object, or {@code null} when that node is missing or not an object. */
    public static JsonObject objectAt(JsonElement root, String path) {
        JsonElement element = resolve(root, path);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }
}
