package net.jalvoto.combat_styles.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.jalvoto.combat_styles.style.StyleText;

/**
 * The general combat rules, as typed values the settings screen can show and change, gathered into
 * group buckets so the page reads as sections rather than one long run.
 */
public final class ConfigOptions {
    /** Top-level group labels. */
    public static final String GENERAL = "General";
    public static final String STATUS_EFFECTS = "Status Effects";
    public static final String SUMMONS = "Summons";
    /**
     * Value-source kinds the editor suggests from, so a row shows the ids that exist rather than
     * ones typed from memory.
     */
    public static final String SUGGEST_SCHOOLS = "schools";
    public static final String SUGGEST_SCALING_SOURCES = "scaling_sources";
    public static final String SUGGEST_DAMAGE_TYPES = "damage_types";
    public static final String SUGGEST_LOOT_TABLES = "loot_tables";
    public static final String SUGGEST_TABLE_PATTERNS = "table_patterns";
    public static final String SUGGEST_ENTITIES = "entities";
    public static final String SUGGEST_ENTITY_TAGS = "entity_tags";
    public static final String SUGGEST_STRUCTURES = "structures";
    public static final String SUGGEST_STRUCTURE_TAGS = "structure_tags";
    public static final String SUGGEST_DRAG_MOTIONS = "drag_motions";
    /** A value the editor cycles on the row's own click, true/false, not a text field. */
    public static final String KIND_BOOL = "bool";
    /** A value the editor cycles on the row's own click across the HUD chip densities. */
    public static final String KIND_HUD_DENSITY = "hud_density";
    public static final String HUD_DENSITY_DEFAULT = "chips";
    /** The only two words {@link #KIND_BOOL} ever holds. */
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    /** The editor's suggestion source, a function of the kind and the typed text. Empty until installed. */
    private static BiFunction<String, String, List<String>> suggester = (kind, typed) -> List.of();
    /**
     * These groups are reached only through the keyword map below.
     */
    private static final String AFFIXES = "Affixes";
    private static final String BUDGET = "Budget";
    private static final String LOOT = "Loot";
    private static final String STYLES = "Styles";
    public static final String VISUALS = "Visuals";

    public static void suggestions(BiFunction<String, String, List<String>> source) {
        // A null source resets to the empty one, so suggestFor never calls null.
        suggester = source == null ? (kind, typed) -> List.of() : source;
    }

    /** A keyword found in an option key, mapped to the group the option is filed under; the first written wins. */
    private static final List<Map.Entry<String, String>> GROUP_BY_KEYWORD = List.of(
        Map.entry("affix", AFFIXES),
        Map.entry("budget", BUDGET),
        Map.entry("loot", LOOT),
        Map.entry("drop", LOOT),
        Map.entry("chest", LOOT),
        Map.entry("weaponroll", LOOT),
        Map.entry("style", STYLES),
        Map.entry("moveset", STYLES),
        Map.entry("attack", STYLES),
        Map.entry("etch", STYLES),
        Map.entry("animation", VISUALS),
        Map.entry("preview", VISUALS),
        Map.entry("wave", VISUALS),
        Map.entry("swing", VISUALS),
        Map.entry("arc", VISUALS),
        Map.entry("tooltip", VISUALS),
        Map.entry("hud", VISUALS)
    );

    private static String groupFor(String key) {
        // Locale.ROOT keeps the lowercasing independent of the default locale, for example a
        // Turkish dotless i.
        String lower = key.toLowerCase(Locale.ROOT);
        for (var entry : GROUP_BY_KEYWORD) {
            if (lower.contains(entry.getKey())) return entry.getValue();
        }
        return GENERAL;
    }

    /**
     * One row. `reader`/`writer` read and write the live rules, so the value is always whatever is
     * configured, never a stored copy going stale.
     */
    public record Option(String group, String key, String label, String description, boolean structural,
                         String kind,
                         Runnable action,
                         Supplier<String> reader, Consumer<String> writer) {
        /**
         * A plain value row: General group, blank description, not structural, no suggestion kind
         * and no action.
         */
        public Option(String key, String label, Supplier<String> reader, Consumer<String> writer) {
            this(GENERAL, key, label, "", false, "", null, reader, writer);
        }

        /** Files the row under the named group. */
        public Option in(String named) {
            // Option is a record, so every builder returns a new row and leaves this one
            // unchanged.
            return new Option(named, key, label, description, structural, kind, action, reader, writer);
        }

        /** The plain-language line read under the row. A blank line is kept for a null text. */
        public Option describedAs(String text) {
            return new Option(group, key, label, text == null ? "" : text, structural, kind, action, reader, writer);
        }

        /** Marks the row as one that reshapes the page when changed. */
        public Option rebuilds() {
            return new Option(group, key, label, description, true, kind, action, reader, writer);
        }

        /** Lets the row's editor offer suggestions drawn from {@link #suggestFor}'s source. */
        public Option suggesting(String named) {
            // A null kind is stored as "", which suggestFor treats as no suggestions.
            return new Option(group, key, label, description, structural, named == null ? "" : named, action, reader, writer);
        }

        /** Suggestions for this row's value, from whatever the kind resolves against. */
        public List<String> suggestions(String typed) {
            return ConfigOptions.suggestFor(kind, typed);
        }

        public boolean isAction() { return action != null; }

        /** True for a row the editor cycles on its own click rather than editing as text. */
        public boolean isToggle() { return KIND_BOOL.equals(kind); }

        /** Writes the negation of the row's current value. */
        public void toggle() {
            // parseBoolean reads anything other than "true" (any case) as false, so a blank or
            // garbled value toggles to true.
            writer.accept(Boolean.toString(!Boolean.parseBoolean(reader.get())));
        }

        /** Runs the row's action, no-op on plain value rows. */
        public void run() { if (action != null) action.run(); }

        /**
         * Whether this row belongs under a free-text query. A blank query matches all, so opening the
         * screen never blanks the page.
         */
        public boolean matches(String query) {
            if (query == null || query.isBlank()) return true;
            // Matching ignores case and searches label, key and group, but not the description.
            String needle = query.toLowerCase(Locale.ROOT);
            return label.toLowerCase(Locale.ROOT).contains(needle)
                || key.toLowerCase(Locale.ROOT).contains(needle)
                || group.toLowerCase(Locale.ROOT).contains(needle);
        }

        public String read() { return reader.get(); }

        public void write(String raw) { writer.accept(raw); }
    }

    private ConfigOptions() {}

    public static List<Option> of(CombatStylesConfig config) {
        List<Option> sorted = new ArrayList<>();
        for (Option option : config.options()) {
            // Every row is re-filed by its key's keyword, replacing whatever group the config gave
            // it.
            sorted.add(option.in(groupFor(option.key())));
        }
        return sorted;
    }

    /**
     * The status effects as rows under the "Status Effects" group. The rows address the live store
     * by id, so editing them is editing it.
     */
    public static List<Option> statusEffects() {
        return statusEffects(StatusEffectConfig::get);
    }

    /** The bundled defaults of {@link #statusEffects}, each row prefilled. */
    public static List<Option> statusEffectDefaults() {
        return statusEffects(StatusEffectConfig::defaultOf);
    }

    private static List<Option> statusEffects(Function<String, StatusEffectConfig.Entry> source) {
        List<Option> options = new ArrayList<>();
        for (String id : StatusEffectConfig.all().keySet()) {
            // The entry is fetched once per id. Later edits through these rows write into that
            // object.
            var entry = source.apply(id);
            String group = STATUS_EFFECTS;
            // Keys take the form "<id>.enabled", "<id>.duration" and so on, so each effect's rows
            // stay distinct.
            options.add(bool(id + ".enabled", "Enabled",               () -> entry.enabled, v -> entry.enabled = v).in(group));
            options.add(integer(id + ".duration", "Duration (ticks)",  () -> entry.durationTicks, v -> entry.durationTicks = v).in(group));
            options.add(integer(id + ".max_stacks", "Max stacks",      () -> entry.maxStacks, v -> entry.maxStacks = v).in(group));
            // perStack is a float. The editor shows it widened to double and narrows it back on
            // write, so digits beyond float precision are dropped.
            options.add(decimal(id + ".per_stack", "Bonus per stack",  () -> (double) entry.perStack, v -> entry.perStack = v.floatValue()).in(group));
        }
        return options;
    }

    /** Turns a raw key into a readable name. */
    public static String prettify(String raw) {
        return StyleText.prettify(raw);
    }

    /**
     * Appends one text row and one remove row per entry of a list, plus a trailing add row. The rows
     * edit the given list directly rather than a copy.
     */
    public static void addList(
        List<Option> options,
        String group, String base, List<String> values, String description
    ) {
        addList(options, group, base, values, description, "");
    }

    /** As {@link #addList(List, String, String, List, String)}, drawing each row's suggestions from {@code kind}. */
    public static void addList(
        List<Option> options,
        String group, String base, List<String> values, String description, String kind
    ) {
        for (int index = 0; index < values.size(); index++) {
            // The slot is fixed when the rows are built. Later removals can leave it past the end
            // of the list.
            final int slot = index;
            options.add(text(
                base + "." + slot,
                "#" + (slot + 1),
                () -> slot < values.size() ? values.get(slot) : "",
                entered -> {
                    if (slot < values.size()) values.set(slot, entered);
                }
            ).describedAs(description).in(group).suggesting(kind));
            // Removing shifts later entries down one. Action rows are structural, so the page is
            // rebuilt and the numbering refreshed.
            options.add(action(base + "." + slot + "_remove", "   Remove #" + (slot + 1), () -> {
                if (slot < values.size()) values.remove(slot);
            }).describedAs("Deletes this entry.").in(group));
        }
        // The new entry is blank. The structural flag from action() makes its row appear.
        options.add(action(base + ".add", "+ Add entry", () -> values.add(""))
            .describedAs("Adds a blank row. Type into it to search ids.").in(group));
    }

    /** Suggestions for a row of the given kind: true/false for bool, otherwise from the installed source. */
    public static List<String> suggestFor(String kind, String typed) {
        // Bool is checked first, so true/false is offered even before any source is installed.
        if (KIND_BOOL.equals(kind)) return List.of(TRUE, FALSE);
        if (kind == null || kind.isEmpty()) return List.of();
        // A null typed text is passed to the source as "".
        return ConfigOptions.suggester.apply(kind, typed == null ? "" : typed);
    }

    public static List<Option> summons() {
        return summons(SummonTuning::get);
    }

    /** The bundled defaults of {@link #summons}, each row prefilled. */
    public static List<Option> summonDefaults() {
        var defaults = new SummonTuning.Values();
        // One Values instance is shared by every row in this list, so edits persist among these
        // rows only.
        return summons(() -> defaults);
    }

    private static List<Option> summons(Supplier<SummonTuning.Values> source) {
        List<Option> options = new ArrayList<>();
        // Each read and write calls the source again. With SummonTuning::get, the rows follow
        // whatever values are current at that moment.
        options.add(decimal("summons.follow_start_distance", "Follow start distance",
            () -> source.get().followStartDistance,
            value -> source.get().followStartDistance = value
        ).describedAs("Summons walk back to you once they are this many blocks away.").in(ConfigOptions.SUMMONS));
        options.add(decimal("summons.follow_stop_distance", "Follow stop distance",
            () -> source.get().followStopDistance,
            value -> source.get().followStopDistance = value
        ).describedAs("Summons stop following once they are this close to you.").in(ConfigOptions.SUMMONS));
        options.add(decimal("summons.teleport_distance", "Teleport distance",
            () -> source.get().teleportDistance,
            value -> source.get().teleportDistance = value
        ).describedAs("Summons teleport next to you past this distance, even mid-fight. 0 never teleports.").in(ConfigOptions.SUMMONS));
        options.add(decimal("summons.hunt_range", "Hunt range",
            () -> source.get().huntRange,
            value -> source.get().huntRange = value
        ).describedAs("Summons only chase targets within this many blocks.").in(ConfigOptions.SUMMONS));
        options.add(decimal("summons.aim_range", "Aim range",
            () -> source.get().aimRange,
            value -> source.get().aimRange = value
        ).describedAs("How far summon abilities look for a target when they aim at the nearest, weakest, looked-at or last-hit enemy.").in(ConfigOptions.SUMMONS));
        options.add(decimal("summons.roster_radius", "Roster radius",
            () -> source.get().rosterRadius,
            value -> source.get().rosterRadius = value
        ).describedAs("How far around you summons count for commands and limits.").in(ConfigOptions.SUMMONS));
        options.add(bool("summons.recall_strays", "Recall strays",
            () -> source.get().recallStrays,
            value -> source.get().recallStrays = value
        ).describedAs("Bring summons back when they wander past the roster radius.").in(ConfigOptions.SUMMONS));
        options.add(integer("summons.max_commanded_per_order", "Max commanded per order",
            () -> source.get().maxCommandedPerOrder,
            value -> source.get().maxCommandedPerOrder = value
        ).describedAs("Most summons a single recall or focus order moves.").in(ConfigOptions.SUMMONS));
        options.add(decimal("summons.minimum_damage", "Minimum damage",
            () -> (double) source.get().minimumDamage,
            value -> source.get().minimumDamage = value.floatValue()
        ).describedAs("Summon hits below this damage are skipped.").in(ConfigOptions.SUMMONS));
        return options;
    }

    public static Option action(String key, String label, Runnable action) {
        // Action rows are always structural, always read as "", and ignore writes.
        return new Option(GENERAL, key, label, "", true, "", action, () -> "", raw -> {});
    }

    public static Option text(String key, String label, Supplier<String> reader, Consumer<String> writer) {
        // A null value is shown as "". Input is trimmed before it reaches the writer.
        return new Option(key, label, () -> reader.get() == null ? "" : reader.get(), raw -> writer.accept(raw.trim()));
    }

    public static Option bool(String key, String label, Supplier<Boolean> reader, Consumer<Boolean> writer) {
        // The trimmed text is parsed ignoring case, so "TRUE" sets true and "yes" sets false.
        return new Option(key, label, () -> reader.get() ? TRUE : FALSE,
            raw -> writer.accept(Boolean.parseBoolean(raw.trim()))).suggesting(KIND_BOOL);
    }

    public static Option integer(String key, String label, Supplier<Integer> reader, Consumer<Integer> writer) {
        return new Option(key, label, () -> String.valueOf(reader.get()), raw -> {
            try {
                // Unparsable input is ignored and the old value kept. For example, "12.5" leaves
                // an integer unchanged.
                writer.accept(Integer.parseInt(raw.trim()));
            } catch (NumberFormatException ignored) {
            }
        });
    }

    public static Option decimal(String key, String label, Supplier<Double> reader, Consumer<Double> writer) {
        return new Option(key, label, () -> String.valueOf(reader.get()), raw -> {
            try {
                // Anything parseDouble accepts is written. For example, "1e3" stores 1000.0.
                writer.accept(Double.parseDouble(raw.trim()));
            } catch (NumberFormatException ignored) {
            }
        });
    }
}
