/*
 * Maps configuration field keys to the dependency kinds they need or supply, and turns those
 * mappings into coloured markers, tooltip lines and lists of related keys for an editor screen.
 * The static block fills four tables: keys needing a kind, keys supplying a kind, path segments
 * that cancel a key's needs, and path prefixes that add a kind to a key. of(path, key) answers a
 * key's needs at a given path and providedBy its supplies; markers, lines and related build
 * display output from both. related also scans a JSON tree to tell which linked keys are already
 * present.
 */
package net.jalvoto.combat_styles.client;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_2561;

public enum FieldDependency {
    TARGET("target", "◆", -2512551),
    PREFERS_TARGET("prefers_target", "◇", -5201808),
    ABILITY("ability", "◆", -7359527),
    SUMMON("summon", "◆", -6301297),
    CHARGE("charge", "◆", -2519153),
    WINDOW("window", "◆", -3694631),
    ANIMATION("animation", "◆", -6301241),
    HIT("hit", "◆", -2509937);

    private final String id;
    private final String marker;
    private final int color;

    private static final String LABEL_PREFIX = "dependency.combat_styles.";
    private static final String PROVIDES_PREFIX = "provides.combat_styles.";

    private static final String PROVIDES_MARKER = "▲";

    /**
     * Key to the kinds it needs, filled only by bind.
     */
    private static final Map<String, Set<FieldDependency>> BY_KEY = new LinkedHashMap<>();
    /**
     * Key to the kinds it supplies, filled only by provide.
     */
    private static final Map<String, Set<FieldDependency>> PROVIDED_BY = new LinkedHashMap<>();
    /**
     * Key to path segments under which of(path, key) reports no needs at all.
     */
    private static final Map<String, Set<String>> BLOCKED_UNDER = new LinkedHashMap<>();
    /**
     * Key to kinds added when the path starts with the stored prefix; each kind keeps one prefix
     * per key, and a later bindUnder for the same pair overwrites it.
     */
    private static final Map<String, Map<FieldDependency, String>> SCOPED = new LinkedHashMap<>();

    public record Marker(String glyph, int color) {}

    public static java.util.List<Marker> markers(String path, String key) {
        java.util.List<Marker> found = new java.util.ArrayList<>();
        // Needed kinds come first with their own glyph, then supplied kinds, each with the shared
        // provides glyph in that kind's colour.
        for (FieldDependency dependency : of(path, key)) {
            found.add(new Marker(dependency.marker(), dependency.color()));
        }
        for (FieldDependency provided : providedBy(key)) {
            found.add(new Marker(provided.providesMarker(), provided.color()));
        }
        return found;
    }

    public static java.util.List<class_2561> lines(String path, String key) {
        java.util.List<class_2561> found = new java.util.ArrayList<>();
        for (FieldDependency dependency : of(path, key)) {
            // Each line is the marker in the kind's colour followed by a copy of the translated
            // label with formatting applied.
            found.add(class_2561.method_43470(dependency.marker() + " ").method_54663(dependency.color())
                    .method_10852(dependency.label().method_27661().method_27692(class_124.field_1080)));
        }
        for (FieldDependency provided : providedBy(key)) {
            found.add(class_2561.method_43470(provided.providesMarker() + " ").method_54663(provided.color())
                    .method_10852(provided.providesLabel(key).method_27661().method_27692(class_124.field_1080)));
        }
        return found;
    }

    private static final String KEY_SET_BY = "screen.combat_styles.field_set_by";
    private static final String KEY_ENABLES = "screen.combat_styles.field_enables";
    private static final String KEY_MORE = "screen.combat_styles.field_more";
    private static final String RELATED_BULLET = "  • ";
    private static final int MAX_UNSET_SHOWN = 6;

    public static java.util.List<class_2561> related(String path, String key, com.google.gson.JsonElement root) {
        java.util.List<class_2561> found = new java.util.ArrayList<>();
        java.util.Set<String> present = new java.util.LinkedHashSet<>();
        // Every object key anywhere in the tree counts as present, whatever its nesting.
        collectKeys(root, present);

        for (FieldDependency dependency : of(path, key)) {
            java.util.List<String> providers = new java.util.ArrayList<>();
            // Providers are matched by kind across all of PROVIDED_BY, so a WINDOW field lists
            // on_hurt, on_kill, on_miss and the other six WINDOW providers in insertion order.
            for (var entry : PROVIDED_BY.entrySet()) {
                if (entry.getValue().contains(dependency)) providers.add(entry.getKey());
            }
            appendRelated(found, class_2561.method_43471(KEY_SET_BY), providers, present);
        }

        for (FieldDependency provided : providedBy(key)) {
            java.util.List<String> users = new java.util.ArrayList<>();
            // Users come only from BY_KEY, so a kind bound only through bindUnder, such as HIT,
            // finds no users and adds no section.
            for (var entry : BY_KEY.entrySet()) {
                if (entry.getValue().contains(provided)) users.add(entry.getKey());
            }
            appendRelated(found, class_2561.method_43471(KEY_ENABLES), users, present);
        }
        return found;
    }

    private static void appendRelated(java.util.List<class_2561> lines, class_2561 header,
                                      java.util.List<String> keys, java.util.Set<String> present) {
        // An empty list adds no header.
        if (keys.isEmpty()) return;
        lines.add(header.method_27661().method_27692(class_124.field_1065));
        int hidden = 0;
        int shownUnset = 0;
        for (String key : keys) {
            boolean set = present.contains(key);
            // Present keys are always listed; only unset ones are capped at MAX_UNSET_SHOWN, the
            // rest counted into one trailing line. With nine WINDOW providers and none set, six
            // are listed and the last line reports 3 more.
            if (!set && shownUnset >= MAX_UNSET_SHOWN) {
                hidden++;
                continue;
            }
            if (!set) shownUnset++;
            // Set and unset keys get different formatting.
            lines.add(class_2561.method_43470(RELATED_BULLET).method_10852(EffectLabels.labelFor(key).method_27661())
                    .method_27692(set ? class_124.field_1060 : class_124.field_1063));
        }
        if (hidden > 0) {
            lines.add(class_2561.method_43469(KEY_MORE, hidden).method_27692(class_124.field_1063));
        }
    }

    private static void collectKeys(com.google.gson.JsonElement node, java.util.Set<String> into) {
        // Null and primitives end the walk; arrays are searched but contribute no keys themselves.
        if (node == null) return;
        if (node.isJsonObject()) {
            for (var entry : node.getAsJsonObject().entrySet()) {
                into.add(entry.getKey());
                collectKeys(entry.getValue(), into);
            }
        } else if (node.isJsonArray()) {
            for (com.google.gson.JsonElement child : node.getAsJsonArray()) collectKeys(child, into);
        }
    }

    private static void bind(FieldDependency dependency, String... keys) {
        // Insertion-ordered sets keep display order stable and absorb repeated binds.
        for (String key : keys) BY_KEY.computeIfAbsent(key, ignored -> new LinkedHashSet<>()).add(dependency);
    }

    private static void bindUnder(FieldDependency dependency, String scope, String... keys) {
        for (String key : keys) {
            SCOPED.computeIfAbsent(key, ignored -> new LinkedHashMap<>()).put(dependency, scope);
        }
    }

    private static void blockUnder(String key, String... segments) {
        BLOCKED_UNDER.computeIfAbsent(key, ignored -> new LinkedHashSet<>()).addAll(java.util.List.of(segments));
    }

    private static void provide(FieldDependency dependency, String... keys) {
        for (String key : keys) PROVIDED_BY.computeIfAbsent(key, ignored -> new LinkedHashSet<>()).add(dependency);
    }

    static {

        // This block must stay below the map declarations: static initializers run in textual
        // order, and the maps would otherwise still be null here.
        bind(TARGET,
                "target_health_above", "target_health_below",
                "behind_target", "target_above", "target_below",
                "of_target_max_health", "of_target_missing_health",
                "disarm", "freeze_ticks", "cleave",
                "on_connect_ratio", "on_connect_knockback");

        bind(PREFERS_TARGET,
                "toward_target", "inherit_target",
                "aim_at_target", "from_target", "anchor", "hits_attacker");

        bind(ABILITY, "ability", "abilities", "swaps", "finale");

        bind(SUMMON,
                "max_diving", "damage_share", "anchored",
                "max_active", "replaced_summoned_entities",
                "replaces_summons", "become_entity", "exempt", "on_summon_hit");

        bind(CHARGE, "set");

        bind(WINDOW, "uses", "duration", "refresh_on_use");
        // duration needs WINDOW except under shield, status_effects, self_effects or attributes,
        // e.g. path "shield/duration" gives no needs.
        blockUnder("duration", "shield", "status_effects", "self_effects", "attributes");
        // A key may both need and supply kinds: on_summon_hit needs SUMMON and supplies WINDOW,
        // TARGET and SUMMON.
        provide(WINDOW, "on_hurt", "on_kill", "on_miss", "on_summon_hit",
                "on_shoot", "on_shield_block", "on_use", "on_projectile_hit",
                "cast_spell");
        provide(ANIMATION, "on_use");
        bind(ANIMATION, "channel_animation", "release_animation");

        provide(TARGET, "on_kill", "on_summon_hit", "on_player_hit", "on_projectile_hit",
                "on_hurt", "on_shield_block", "cast_spell");
        provide(SUMMON, "on_summon_hit");

        // These keys gain HIT only under paths starting with @trigger, e.g. "@trigger/damage_type"
        // gives [HIT]; the blocks below still win, so "@trigger/on_projectile_hit/target" gives
        // nothing.
        bindUnder(HIT, "@trigger", "damage_above", "damage_below", "damage_type", "target");
        blockUnder("damage_above", "on_hurt", "on_projectile_hit");
        blockUnder("damage_below", "on_hurt", "on_projectile_hit");
        blockUnder("damage_type", "on_projectile_hit");
        blockUnder("target", "on_projectile_hit");
        provide(HIT, "on_player_hit", "on_projectile_hit");
    }

    FieldDependency(String id, String marker, int color) {
        this.id = id;
        this.marker = marker;
        this.color = color;
    }

    public String providesMarker() {
        return PROVIDES_MARKER;
    }

    public class_2561 providesLabel() {
        return class_2561.method_43471(PROVIDES_PREFIX + id);
    }

    public class_2561 providesLabel(String key) {
        if (key == null || key.isBlank()) return providesLabel();
        // Looks up a key-specific translation, with the general provides label's resolved string
        // as fallback.
        return class_2561.method_48321(PROVIDES_PREFIX + id + "." + key, providesLabel().getString());
    }

    public static java.util.List<FieldDependency> providedBy(String key) {
        if (key == null) return java.util.List.of();
        Set<FieldDependency> found = PROVIDED_BY.get(key);
        // Copied into an immutable list so callers cannot change the table.
        return found == null ? java.util.List.of() : java.util.List.copyOf(found);
    }

    public String id() { return id; }

    public String marker() { return marker; }

    public int color() { return color; }

    public class_2561 label() {
        return class_2561.method_43471(LABEL_PREFIX + id);
    }

    public static java.util.List<FieldDependency> of(String key) {
        if (key == null) return java.util.List.of();
        Set<FieldDependency> found = BY_KEY.get(key);
        return found == null ? java.util.List.of() : java.util.List.copyOf(found);
    }

    private static final String PATH_SEPARATOR = "/";

    public static java.util.List<FieldDependency> of(String path, String key) {
        if (key == null) return java.util.List.of();
        // Blocking is checked first and overrides everything; the path is split on "/" and each
        // segment tested, so "on_hurt/x/damage_above" is blocked for damage_above.
        var blocked = BLOCKED_UNDER.get(key);
        if (blocked != null && path != null) {
            for (String segment : path.split(PATH_SEPARATOR)) {
                if (blocked.contains(segment)) return java.util.List.of();
            }
        }
        var scoped = SCOPED.get(key);
        if (scoped != null && path != null) {
            // Scoped kinds are appended after the plain ones; a null path skips both blocking and
            // scoping and returns just of(key).
            java.util.Set<FieldDependency> found = new java.util.LinkedHashSet<>(of(key));
            for (var entry : scoped.entrySet()) {
                if (path.startsWith(entry.getValue())) found.add(entry.getKey());
            }
            return java.util.List.copyOf(found);
        }
        return of(key);
    }

    /**
     * Consults only the plain bind table, so path rules, blocked or scoped, play no part.
     */
    public static boolean any(String key) {
        return !of(key).isEmpty();
    }
}
