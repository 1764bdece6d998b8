package net.jalvoto.combat_styles.kit;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Optional;

/**
 * One thing a {@link KitHook} does to a player, read from a JSON object. The {@code type} field
 * names the kind of action, and the mode is given as a field name whose value is the target:
 *
 * <pre>{@code {"type": "advancement", "grant":    "example:getting_started"}}</pre>
 * <pre>{@code {"type": "advancement", "revoke":   "example:getting_started"}}</pre>
 * <pre>{@code {"type": "function",    "id":       "example:welcome"}}</pre>
 * <pre>{@code {"type": "command",     "command":  "say hello"}}</pre>
 * <pre>{@code {"type": "tag",         "add":      "combat_styles:quest/starter"}}</pre>
 * <pre>{@code {"type": "puffish",     "lock":     "combat_styles:primary"}}</pre>
 *
 * The first mode of the type that is present as a primitive wins.
 */
public record KitAction(Type type, String mode, String value) {

    /** {@code mode} for an {@link Type#ADVANCEMENT}: award its remaining criteria. */
    public static final String MODE_GRANT = "grant";
    /** {@code mode} for an {@link Type#ADVANCEMENT}: revoke its completed criteria. */
    public static final String MODE_REVOKE = "revoke";
    /** {@code mode} for a {@link Type#FUNCTION}. */
    public static final String MODE_ID = "id";
    /** {@code mode} for a {@link Type#COMMAND}. */
    public static final String MODE_COMMAND = "command";
    /** {@code mode} for a {@link Type#TAG}: add the tag. */
    public static final String MODE_ADD = "add";
    /** {@code mode} for a {@link Type#TAG}: remove the tag. */
    public static final String MODE_REMOVE = "remove";
    /** {@code mode} for a {@link Type#PUFFISH}: unlock the category. */
    public static final String MODE_UNLOCK = "unlock";
    /** {@code mode} for a {@link Type#PUFFISH}: lock the category. */
    public static final String MODE_LOCK = "lock";

    private static final String KEY_TYPE = "type";

    /** The kinds of action, each with its JSON id and the modes it accepts. */
    public enum Type {
        /** Grant or revoke an advancement. */
        ADVANCEMENT("advancement", List.of(MODE_GRANT, MODE_REVOKE)),
        /** Run a datapack function. */
        FUNCTION("function", List.of(MODE_ID)),
        /** Run a command. */
        COMMAND("command", List.of(MODE_COMMAND)),
        /** Add or remove an entity tag. */
        TAG("tag", List.of(MODE_ADD, MODE_REMOVE)),
        /** Unlock or lock a Puffish Skills category. */
        PUFFISH("puffish", List.of(MODE_UNLOCK, MODE_LOCK));

        private final String id;
        /**
         * Matched against the JSON type field exactly, case included: "Advancement" finds no type.
         */
        private final List<String> modes;

        Type(String id, List<String> modes) {
            this.id = id;
            this.modes = modes;
        }

        /** The type with the given JSON id, if any. */
        static Optional<Type> of(String id) {
            for (Type type : values()) {
                if (type.id.equals(id)) return Optional.of(type);
            }
            return Optional.empty();
        }
    }

    /**
     * @param json one entry of {@code on_given} or {@code on_reset}
     * @return the parsed action, or empty for a missing or unknown {@code type} or when none of
     *         the type's modes is present as a primitive
     */
    public static Optional<KitAction> parse(JsonObject json) {
        // An entry without a type yields no action, and the caller drops it without a warning.
        if (!json.has(KEY_TYPE)) return Optional.empty();

        Optional<Type> type = Type.of(json.get(KEY_TYPE).getAsString());
        if (type.isEmpty()) return Optional.empty();

        // Mode order is precedence: an advancement entry holding both grant and revoke parses as a
        // grant, and revoke is ignored.
        for (String mode : type.get().modes) {
            // A mode whose value is an object or array is passed over, and the next mode is tried.
            if (json.has(mode) && json.get(mode).isJsonPrimitive()) {
                // Numbers and booleans are kept as their text, so 5 becomes "5".
                return Optional.of(new KitAction(type.get(), mode, json.get(mode).getAsString()));
            }
        }
        return Optional.empty();
    }
}
