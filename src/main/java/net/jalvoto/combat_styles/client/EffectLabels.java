package net.jalvoto.combat_styles.client;

import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.jalvoto.combat_styles.style.StyleText;

/**
 * Human labels for effect option keys (field/trigger names).
 */
public final class EffectLabels {
  private static final String FIELD_PREFIX = "field.combat_styles.";

  /** Longer explanation ("what it does") for a control. */
  private static final String HINT_PREFIX = "hint.combat_styles.";

  private static final String ROOT_MARK = "@";
  private static final String SCOPE_JOIN = ".";

  private EffectLabels() {}

  public static class_2561 labelFor(String key) {
    if (key == null || key.isBlank()) {
      return class_2561.method_43473();
    }
    // Keys that start with a digit are shown as they stand, with no translation lookup.
    if (Character.isDigit(key.charAt(0))) {
      return class_2561.method_43470(key);
    }
    // Keys containing ':' go to StyleText.choiceName instead of the field table.
    if (key.indexOf(':') >= 0) {
      return StyleText.choiceName(key);
    }
    // The prettified key is the fallback text when no FIELD_PREFIX entry exists.
    return class_2561.method_48321(FIELD_PREFIX + key, StyleText.prettify(key));
  }

  /**
   * Resolves a path-aware label: the enclosing @scope in the path decides the
   * translation when a scoped entry exists. Keys without a scoped entry fall back
   * to the plain label.
   */
  public static class_2561 labelFor(String path, String key) {
    String scoped = scopedKey(FIELD_PREFIX, path, key);
    // scopedKey only returns keys it has found present, so a scoped label never renders as a raw
    // key.
    return scoped == null ? labelFor(key) : class_2561.method_43471(scoped);
  }

  /**
   * Resolves a longer "what it does" explanation for the control, or null when
   * no entry exists. Tries the screen-scoped variant first, like
   * {@link #labelFor(String, String)}, then the control-wide one.
   */
  public static class_2561 hintFor(String path, String key) {
    String scoped = scopedKey(HINT_PREFIX, path, key);
    if (scoped != null) {
      return class_2561.method_43471(scoped);
    }
    return hintFor(key);
  }

  public static class_2561 hintFor(String key) {
    if (key == null || key.isBlank() || Character.isDigit(key.charAt(0))) {
      return null;
    }
    String translation = HINT_PREFIX + key;
    class_2561 resolved = class_2561.method_43471(translation);
    // Unlike the label path (which has a prettify fallback), a missing hint must
    // mean "no hint" — never the raw key rendered beneath the control.
    return resolved.getString().equals(translation) ? null : resolved;
  }

  /** Finds {@code prefix + scopeKey + "." + key} under the deepest enclosing @-scope. */
  private static String scopedKey(String prefix, String path, String key) {
    if (path == null || key == null || key.isBlank() || Character.isDigit(key.charAt(0))) {
      return null;
    }
    // Every parent segment is tried, not only '@' ones; ROOT_MARK is just stripped. Example: path
    // "attack/@combo/damage" with key "damage" tries "field.combat_styles.combo.damage", then
    // "field.combat_styles.attack.damage".
    String[] segments = path.split("/");
    // Walk nearest enclosing scope first; the last segment is the control itself, so it is excluded.
    for (int idx = segments.length - 2; idx >= 0; idx -= 1) {
      String scope = segments[idx];
      // Empty segments from a leading or doubled '/' and digit-led segments never act as a scope.
      if (scope.isEmpty() || Character.isDigit(scope.charAt(0))) {
        continue;
      }
      String candidate = prefix + scope.replace(ROOT_MARK, "") + SCOPE_JOIN + key;
      // The first hit wins; with none, callers fall back to the unscoped key.
      if (class_2477.method_10517().method_4678(candidate)) {
        return candidate;
      }
    }
    return null;
  }
}
