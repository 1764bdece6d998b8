package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_3542;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * <p>Tables <i>which</i> spells a piece grants, disables or rewrites while it is worn.</p>
 *
 * <ul>
 *   <li><b>{@code grant}</b> - spells the piece grants while worn.</li>
 *   <li><b>{@code disable} / {@code disable_schools}</b> - spells silenced while worn
 *       ({@code disable_mode} decides whether the cast is {@linkplain Mode#BLOCK blocked} or the
 *       spell is {@linkplain Mode#REMOVE removed}; {@code disable} picks the spell,
 *       {@code disable_schools} the whole school).</li>
 *   <li><b>{@code replace}</b> - a swap: casting {@code from} casts {@code to} instead.</li>
 * </ul>
 *
 * <h3>Combination</h3>
 *
 * <p>Grants, disables, disabled schools and tunes accumulate across pieces; replacements resolve
 * first-wins (the earlier piece's rewrite of a spell stands); the disable mode comes from the first
 * piece that disables anything, and {@code keep_modifiers} from the first piece that replaces
 * anything.</p>
 *
 * @param grant           spells granted while worn
 * @param disable         concrete spell ids to silence
 * @param disableSchools  spell schools to silence
 * @param disableMode     whether a disabled spell is blocked or removed
 * @param tune            per-spell tuning
 * @param replace         spells to rewrite, as {@code from} id -> {@code to} id
 * @param keepModifiers   whether a replacement keeps the spell's modifiers
 */
public record SpellLocks(List<String> grant, List<String> disable, List<String> disableSchools,
                         Mode disableMode, List<SpellTune> tune,
                         Map<String, String> replace, boolean keepModifiers) {
    /** How a disabled spell is silenced. */
    public enum Mode implements class_3542 {
        /** The cast is refused. */
        BLOCK,
        /** The spell is removed. */
        REMOVE;

        /**
         * Serialized by the lowercase name from method_15434, so data files write "block" or
         * "remove".
         */
        public static final Codec<Mode> CODEC = class_3542.method_28140(Mode::values);

        @Override
        public String method_15434() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Matches what the codec decodes from an empty object, including keepModifiers true.
     */
    public static final SpellLocks NONE = new SpellLocks(List.of(), List.of(), List.of(),
            Mode.BLOCK, List.of(), Map.of(), true);

    /** The bundled template's spell-lock sample. */
    public static final SpellLocks SAMPLE = new SpellLocks(List.of("wizards:frostbolt"),
            List.of("wizards:fireball"), List.of("fire"), Mode.BLOCK,
            List.of(new SpellTune("wizards:frostbolt", SpellTuning.NONE)), Map.of(), true);

    /**
     * Every field is optional, so an empty object decodes to the same values as NONE.
     */
    public static final Codec<SpellLocks> CODEC = Customs.wrap(SpellLocks.class, RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.listOf().optionalFieldOf("grant", List.of()).forGetter(SpellLocks::grant),
            Codec.STRING.listOf().optionalFieldOf("disable", List.of()).forGetter(SpellLocks::disable),
            Codec.STRING.listOf().optionalFieldOf("disable_schools", List.of()).forGetter(SpellLocks::disableSchools),
            Mode.CODEC.optionalFieldOf("disable_mode", Mode.BLOCK).forGetter(SpellLocks::disableMode),
            SpellTune.CODEC.listOf().optionalFieldOf("tune", List.of()).forGetter(SpellLocks::tune),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("replace", Map.of()).forGetter(SpellLocks::replace),
            Codec.BOOL.optionalFieldOf("keep_modifiers", true).forGetter(SpellLocks::keepModifiers))
            .apply(instance, SpellLocks::new)));

    /**
     * Null collections become empty and the rest become immutable copies, so merging and matching
     * never see null or a shared mutable list.
     */
    public SpellLocks {
        grant = grant == null ? List.of() : List.copyOf(grant);
        disable = disable == null ? List.of() : List.copyOf(disable);
        disableSchools = disableSchools == null ? List.of() : List.copyOf(disableSchools);
        disableMode = disableMode == null ? Mode.BLOCK : disableMode;
        tune = tune == null ? List.of() : List.copyOf(tune);
        replace = replace == null ? Map.of() : Map.copyOf(replace);
    }

    /**
     * disableMode and keepModifiers are left out, so a piece that sets only those counts as empty
     * and mergedWith drops it.
     */
    public boolean isEmpty() {
        return grant.isEmpty() && disable.isEmpty() && disableSchools.isEmpty()
                && tune.isEmpty() && replace.isEmpty();
    }

    /**
     * A non-empty replace also counts, so a piece that only replaces can set disableMode in
     * mergedWith.
     */
    public boolean disables() {
        return !disable.isEmpty() || !disableSchools.isEmpty() || !replace.isEmpty();
    }

    /**
     * Folds another piece's locks into this accumulation (the earlier piece first).
     * Grants, disables, disabled schools and tunes accumulate; replacements resolve first-wins,
     * so the existing replacements stand and only spells not already rewritten are added.
     */
    public SpellLocks mergedWith(SpellLocks other) {
        // Returns this same instance, so an empty later piece contributes nothing, not even its
        // mode or keepModifiers.
        if (other == null || other.isEmpty()) {
            return this;
        }
        // When the accumulation is still empty, the other piece is taken whole, including its
        // disableMode and keepModifiers.
        if (isEmpty()) {
            return other;
        }
        // Mode and keepModifiers stay with this accumulation once it disables or replaces
        // anything; otherwise the later piece supplies them.
        return new SpellLocks(
                union(grant, other.grant()),
                union(disable, other.disable()),
                union(disableSchools, other.disableSchools()),
                disables() ? disableMode : other.disableMode(),
                mergedTune(other.tune()),
                mergedReplace(other.replace()),
                replace.isEmpty() ? other.keepModifiers() : keepModifiers);
    }

    /**
     * Replacements whose source spell is already rewritten by this accumulation stand; later pieces
     * add only spells nothing before them has claimed.
     */
    private Map<String, String> mergedReplace(Map<String, String> other) {
        // putIfAbsent keeps the earlier piece's target for a source spell, so with {a -> b} then
        // {a -> c} the result keeps a -> b.
        var merged = new LinkedHashMap<>(replace);
        other.forEach(merged::putIfAbsent);
        return merged;
    }

    /** Per-spell tunes accumulate in order: this accumulation's first, then the other's. */
    private List<SpellTune> mergedTune(List<SpellTune> other) {
        // Duplicates are kept, so two tunes for the same spell both end up in the list.
        var merged = new ArrayList<>(tune);
        merged.addAll(other);
        return merged;
    }

    /**
     * Order of first appearance, later duplicates dropped: [a, b] with [b, c] gives [a, b, c].
     * Duplicates already inside first are kept.
     */
    private static List<String> union(List<String> first, List<String> second) {
        var merged = new ArrayList<>(first);
        for (var entry : second) {
            if (!merged.contains(entry)) {
                merged.add(entry);
            }
        }
        return List.copyOf(merged);
    }
}
