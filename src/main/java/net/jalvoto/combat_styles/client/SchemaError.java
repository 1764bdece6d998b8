package net.jalvoto.combat_styles.client;

import net.minecraft.class_2561;

/**
 * Turns the raw error a value codec produces into wording a player can act on. Missing keys,
 * out-of-range values and type mismatches are matched and restated; anything unrecognised is shown
 * as it is, with its map suffix trimmed.
 */
public final class SchemaError {
    private static final String KEY_MISSING = "screen.combat_styles.error_missing";
    private static final String KEY_MISSING_WHY = "screen.combat_styles.error_missing_why";
    private static final String KEY_DROPPED = "screen.combat_styles.error_dropped";
    private static final String KEY_DROPPED_WHY = "screen.combat_styles.error_dropped_why";
    private static final String KEY_TYPE = "screen.combat_styles.error_type";
    private static final String KEY_RANGE = "screen.combat_styles.error_range";

    // Signature fragments of the codec error messages.
    private static final String NO_KEY = "No key ";
    private static final String NOT_A = "Not a ";
    private static final String VALUE = "Value ";
    private static final String OUTSIDE = " outside of range [";
    private static final String RANGE_SPLIT = ":";
    private static final String RANGE_END = "]";
    /** Suffix trimmed from unrecognised errors. */
    private static final String MAP_NOISE = " in MapLike";
    private static final String VALUE_SPLIT = ": ";

    private SchemaError() { }

    /** The cause of a failed decode, phrased for a player. Returns an empty component for a blank reason. */
    public static class_2561 causeOf(String raw) {
        // Null and whitespace-only reasons both give an empty component.
        if (raw == null || raw.isBlank()) {
            return class_2561.method_43473();
        }
        // Checks run missing-key, then range, then type; a message matching more than one is
        // phrased by the first.
        String missing = missingField(raw);
        if (missing != null) {
            return class_2561.method_43469(KEY_MISSING, missing);
        }
        String[] range = rangeOf(raw);
        if (range != null) {
            return class_2561.method_43469(KEY_RANGE, range[0], range[1], range[2]);
        }
        int type = raw.indexOf(NOT_A);
        if (type >= 0) {
            String after = raw.substring(type + NOT_A.length());
            int colon = after.indexOf(VALUE_SPLIT);
            // "Not a number: abc" gives expected "number" and got "abc"; with no ": " the whole
            // tail is the expected type and got is empty.
            String expected = colon < 0 ? after : after.substring(0, colon);
            String got = colon < 0 ? "" : after.substring(colon + VALUE_SPLIT.length());
            return class_2561.method_43469(KEY_TYPE, expected, got);
        }
        // Unrecognised: strip the map suffix but keep the rest.
        return class_2561.method_43470(trimNoise(raw));
    }

    /** A hint for a missing field, or null when the error is not one. */
    public static class_2561 whyOf(String raw) {
        // A hint exists only for missing keys; every other error returns null.
        return raw != null && missingField(raw) != null
                ? class_2561.method_43471(KEY_MISSING_WHY) : null;
    }

    /** The cause when fields were dropped, listing which. */
    public static class_2561 droppedCause(String fields) {
        return class_2561.method_43469(KEY_DROPPED, fields);
    }

    /** The reason given for dropped fields. */
    public static class_2561 droppedWhy() {
        return class_2561.method_43471(KEY_DROPPED_WHY);
    }

    private static String missingField(String raw) {
        int at = raw.indexOf(NO_KEY);
        if (at < 0) {
            return null;
        }
        String rest = raw.substring(at + NO_KEY.length());
        // The field name runs to the first space, e.g. "No key damage in MapLike{...}" gives
        // "damage".
        int end = rest.indexOf(' ');
        return end < 0 ? rest : rest.substring(0, end);
    }

    private static String[] rangeOf(String raw) {
        int value = raw.indexOf(VALUE);
        int outside = raw.indexOf(OUTSIDE);
        // The "Value " marker must come before the range text; a missing range text gives -1 and
        // is rejected by the same check.
        if (value < 0 || outside < value) {
            return null;
        }
        String number = raw.substring(value + VALUE.length(), outside);
        String bounds = raw.substring(outside + OUTSIDE.length());
        int end = bounds.indexOf(RANGE_END);
        int colon = bounds.indexOf(RANGE_SPLIT);
        // The colon must fall inside the brackets. E.g. "Value 12 outside of range [0:10]" gives
        // {"12", "0", "10"}.
        if (end < 0 || colon < 0 || colon > end) {
            return null;
        }
        return new String[] { number, bounds.substring(0, colon), bounds.substring(colon + 1, end) };
    }

    private static String trimNoise(String raw) {
        int noise = raw.indexOf(MAP_NOISE);
        // Everything from the suffix on is dropped, e.g. "bad value in MapLike{a=1}" becomes "bad
        // value".
        return noise < 0 ? raw : raw.substring(0, noise);
    }
}
