package net.jalvoto.combat_styles.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * An integration-contributed source of choices: a selector backed by values known at runtime, and the
 * typed options of each value it yields.
 */
public interface ChoiceSource {

    /** The field this source satisfies. */
    String selector();

    /** The values this source currently offers. */
    List<String> values();

    /** The options of one value; empty when it takes none. */
    default List<OptionField> options(String value) {
        // By default, a value takes no options.
        return List.of();
    }

    /** The typed defaults of one value's options, or null when there are none. */
    default JsonObject optionDefaults(String value) {
        // A null here means no defaults, not an empty set of defaults.
        return null;
    }

    /** The complete template for one entry element of the given value, or null when there is none. */
    default JsonElement template(String value, String scope, String key) {
        return null;
    }

    /** The values a selector field may hold for the given value and scope; null when unrestricted. */
    default List<String> allowed(String value, String scope) {
        // A null here means any value is accepted; an empty list would allow none.
        return null;
    }
}
