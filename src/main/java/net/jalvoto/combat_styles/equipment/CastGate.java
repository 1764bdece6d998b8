package net.jalvoto.combat_styles.equipment;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;
import net.jalvoto.combat_styles.custom.Customs;

/**
 * What a spell cast has to be for a {@code cast_spell} script to run, and how it is observed.
 *
 * <h3>Two ways to see a cast</h3>
 * {@code phase: casting} is sampled from Spell Engine's {@code isCasting} state. {@code cast} and
 * {@code channel} are matched against a spell cast event.
 *
 * <h3>Vocabulary</h3>
 * {@code spells}, {@code schools} and {@code cast_types} are plain strings matched by name;
 * blank entries are dropped.
 */
public record CastGate(
        boolean enabled,
        CastPhase phase,
        List<String> spells,
        List<String> schools,
        List<String> castTypes,
        boolean includeTriggered
) {
    public static final String KEY = "cast_spell";

    /** A disabled gate: rejects nothing. */
    public static final CastGate ANY = new CastGate(
            false, CastPhase.CASTING, List.of(), List.of(), List.of(), false
    );

    /**
     * Here enabled defaults to true, so any object form is an active gate unless it says enabled:
     * false.
     */
    public static final MapCodec<CastGate> EXPANDED = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.BOOL.optionalFieldOf("enabled", Boolean.TRUE).forGetter(CastGate::enabled),
            CastPhase.CODEC.optionalFieldOf("phase", CastPhase.CASTING).forGetter(CastGate::phase),
            Codec.STRING.listOf().optionalFieldOf("spell", List.of()).forGetter(CastGate::spells),
            Codec.STRING.listOf().optionalFieldOf("school", List.of()).forGetter(CastGate::schools),
            Codec.STRING.listOf().optionalFieldOf("cast_type", List.of()).forGetter(CastGate::castTypes),
            Codec.BOOL.optionalFieldOf("include_triggered", Boolean.FALSE)
                    .forGetter(CastGate::includeTriggered)
    ).apply(instance, CastGate::new));

    /** Reads a boolean flag or the expanded form; always writes the expanded form. */
    public static final Codec<CastGate> CODEC = Customs.wrap(
            CastGate.class,
            Codec.either(EXPANDED.codec(), Codec.BOOL)
                    .xmap(
                            either -> either.map(gate -> gate, CastGate::of),
                            Either::left
                    )
    );

    public CastGate {
        phase = phase == null ? CastPhase.CASTING : phase;
        // Null and blank entries are dropped, so a list of only blanks filters nothing.
        spells = meaningful(spells);
        schools = meaningful(schools);
        castTypes = meaningful(castTypes);
    }

    public static CastGate of(boolean enabled) {
        return new CastGate(enabled, CastPhase.CASTING, List.of(), List.of(), List.of(), false);
    }

    private static List<String> meaningful(List<String> entries) {
        return entries == null
                ? List.of()
                : entries.stream().filter(entry -> entry != null && !entry.isBlank()).toList();
    }

    /**
     * Only the enabled flag counts, and the filters of a disabled gate are ignored, unlike
     * BlockGate.
     */
    public boolean isEmpty() {
        return !enabled;
    }

    public boolean reactsToCast() {
        return !isEmpty() && phase.event();
    }

    /** {@code phase: casting}, sampled rather than caught as an event. */
    public boolean live() {
        return !isEmpty() && !phase.event();
    }

    public boolean castingNow(class_1309 actor) {
        // A disabled gate or one with an event phase never blocks here.
        if (!live()) return true;
        if (actor == null || !SpellEngineCompat.isCasting(actor)) return false;
        class_2960 spell = SpellEngineCompat.castingSpell(actor);
        return matches(spell, actor);
    }

    /**
     * Matches the spell being cast by name, then by school and cast type; those last two need
     * a spell and an actor to look up.
     */
    private boolean matches(class_2960 spell, class_1309 actor) {
        if (!SpellMatch.names(spells, spell)) return false;
        if (schools.isEmpty() && castTypes.isEmpty()) return true;
        // School and cast type are looked up through the spell and the actor's world, so without
        // either of them the check rejects.
        if (spell == null || actor == null) return false;
        return SpellMatch.inSchool(schools, SpellEngineCompat.schoolOf(spell, actor.method_37908()))
                && SpellMatch.ofType(castTypes, SpellEngineCompat.castTypeOf(spell, actor.method_37908()));
    }

    /**
     * The reason to skip this cast, or {@code null}. A missing datum rejects rather than matching.
     */
    public String rejects(EquipmentContext context) {
        if (isEmpty()) return null;
        // This is checked first, so every enabled gate rejects when Spell Engine is absent, phase
        // casting included.
        if (!SpellEngineCompat.isLoaded()) return KEY + " (Spell Engine is not installed)";

        if (live()) {
            // Phase casting samples the player's current state, and context.cast() is not
            // consulted.
            return castingNow(context.player()) ? null : KEY + " (not casting)";
        }

        SpellCastEvent cast = context.cast();
        if (cast == null) return KEY + " (this is not a spell cast)";
        // An event gate matches only its own phase, so a cast gate skips channel events and the
        // reverse.
        if (cast.phase() != phase) return KEY + " phase (" + cast.phase().serializedName() + ")";

        if (cast.triggered() && !includeTriggered) return KEY + " (cast by a trigger)";

        // The reason names the first filter that failed, checked in the order spell, school,
        // cast_type.
        if (!SpellMatch.names(spells, cast.spell())) return "spell (" + cast.spell() + ")";
        if (!SpellMatch.inSchool(schools, cast.school())) return "school (" + cast.school() + ")";
        if (!SpellMatch.ofType(castTypes, cast.castType())) return "cast_type (" + cast.castType() + ")";

        return null;
    }
}
