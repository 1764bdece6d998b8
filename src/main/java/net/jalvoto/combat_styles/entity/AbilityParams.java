package net.jalvoto.combat_styles.entity;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.jalvoto.combat_styles.config.AbilityConfig;
import net.jalvoto.combat_styles.damage.DamageSpec;

/**
 * What an option name <em>means</em> for display — how to <em>show</em> the
 * number it holds.
 *
 * <p>A number in a pack is never just a number: the same value is a share in
 * one field, ticks in another, and blocks in a third, so the field name is the
 * only record of which it is. {@link #format} renders through it, and
 * {@link #of} lists the resolved numbers of a
 * {@linkplain AbilityConfig.Entry config entry}.
 */
public final class AbilityParams {
    public static final String RAW = "raw";
    public static final String PERCENT = "percent";
    public static final String SECONDS = "seconds";
    public static final String BLOCKS = "blocks";

    /**
     * The display declared per option name, lower-cased. An unmapped name is
     * rendered raw.
     */
    private static final Map<String, String> DISPLAY = new LinkedHashMap<>();

    /** How many world ticks one second is. */
    private static final int TICKS_PER_SECOND = 20;

    static {
        display("chance", PERCENT);
        display("lifesteal", PERCENT);
        display("applies_chance", PERCENT);
        display("per_point", PERCENT);
        display("weapon_damage_ratio", PERCENT);
        display("duration_ticks", SECONDS);
        display("windup_ticks", SECONDS);
        display("cooldown_ticks", SECONDS);
        display("range", BLOCKS);
        display("radius", BLOCKS);
        display("rise", BLOCKS);
        display("lift", BLOCKS);
    }

    private AbilityParams() {}

    /** Register the display a number wears wherever this name appears. */
    public static void display(String option, String kind) {
        if (option != null && kind != null) {
            // Keys are lower-cased, so lookups ignore case. A later registration overwrites the
            // same name, including the defaults above.
            DISPLAY.put(option.toLowerCase(Locale.ROOT), kind);
        }
    }

    /** The display declared for {@code option}, or raw when nothing claims it. */
    public static String displayOf(String option) {
        return DISPLAY.getOrDefault(option == null ? "" : option.toLowerCase(Locale.ROOT), RAW);
    }

    /**
     * {@code 0.35} as {@code 35%}, {@code 200} as {@code 10s} — the reading the
     * author actually holds, rather than the one the field happens to store. Raw
     * and integral come out without a stray {@code .0}.
     */
    public static String format(String option, double value) {
        // Kinds other than the four known names fall to the default and render raw.
        return switch (displayOf(option)) {
            // Rounded to a whole percent: 0.35 gives 35% and 0.125 gives 13%.
            case PERCENT -> Math.round(value * 100.0) + "%";
            // Ticks divided by 20: 200 gives 10s, 30 gives 1.5s and 25 gives 1.25s.
            case SECONDS -> trim(value / TICKS_PER_SECOND) + "s";
            case BLOCKS -> trim(value) + " blocks";
            default -> trim(value);
        };
    }

    /** A value with no trailing {@code .0} where it is whole, rounded to two places where it is not. */
    private static String trim(double value) {
        // Infinite values pass the whole-number test and print as the long limits. NaN fails it
        // and prints 0.0. Finite values such as 2.0 print as 2, and 1.5 prints as 1.5.
        return value == Math.floor(value)
                ? String.valueOf((long) value)
                : String.valueOf(Math.round(value * 100.0) / 100.0);
    }

    /**
     * The numeric surface of an entry: its {@link DamageSpec}, hit and timing
     * numbers, shape sizes, and its open options, resolved.
     *
     * <p>{@code per_point} is the first scaling entry's, or {@code 0} when the
     * spec has none. A {@code null} entry gives an empty map.
     */
    public static Map<String, Double> of(AbilityConfig.Entry entry) {
        Map<String, Double> params = new LinkedHashMap<>();

        if (entry == null) {
            return params;
        }

        DamageSpec spec = entry.asDamageSpec();

        params.put("base_damage", (double) spec.base());
        params.put("weapon_damage_ratio", (double) spec.ofHit());
        // Only the first scaling entry is shown. A spec with several scaling entries shows none of
        // the others.
        params.put(
                "per_point",
                spec.scaling().isEmpty()
                        ? 0.0
                        : (double) spec.scaling().getFirst().perPoint());

        params.put("hits", (double) entry.hits());
        params.put("lifesteal", (double) entry.damage.lifesteal);
        params.put("applies_stacks", (double) entry.damage.appliesStacks);
        params.put("applies_chance", (double) entry.damage.appliesChance);

        params.put("duration_ticks", (double) entry.duration());
        params.put("windup_ticks", (double) entry.windup());
        params.put("cooldown_ticks", (double) entry.cooldown());

        params.put("radius", entry.shape.radius);
        params.put("range", entry.shape.range);
        params.put("rise", entry.shape.rise);
        params.put("pull", entry.shape.pull);
        params.put("lift", entry.shape.lift);
        params.put("max_targets", (double) entry.targets());

        // The open options this entry carries.
        params.putAll(entry.options());

        // Map.copyOf does not keep the insertion order built above, returns an immutable map, and
        // throws on a null option value.
        return Map.copyOf(params);
    }
}
