package net.jalvoto.combat_styles.equipment;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.jalvoto.combat_styles.actor.CombatActors;
import net.jalvoto.combat_styles.compat.SpellEngineCompat;
import net.jalvoto.combat_styles.entity.SummonRoster;
import net.jalvoto.combat_styles.platform.WeaponRegistryAccess;

/**
 * Optional situational conditions an {@link EquipmentDefinition} can require
 * before its effects may fire.
 *
 * <p>All conditions are AND'd together and an empty gate permits everything.
 * A failing check reports the name of the condition that failed.
 */
public record StateGate(Optional<Boolean> sprinting,
                        Optional<Boolean> airborne,
                        Optional<Boolean> behindTarget,
                        Optional<Boolean> night,
                        Optional<Integer> damagedWithin,
                        Optional<Boolean> hasSpell,
                        Optional<Boolean> castingSpell,
                        Optional<Boolean> crouching,
                        Optional<Boolean> dualWielding,
                        Optional<Boolean> twoHanded,
                        ItemGate items,
                        /** Player tags of which at least {@link #tagsNeeded} must be held. */
                        List<String> playerTags,
                        /** How many of {@link #playerTags} must be held; absent means all of them. */
                        Optional<Integer> playerTagsMin,
                        /** Player tags that must all be absent. */
                        List<String> missingPlayerTags,
                        /** The minimum number of active summons the player must have. */
                        Optional<Integer> summonsActive,
                        /** Spell schools, any one of which a main-hand spell must belong to. */
                        List<String> heldSpellSchools,
                        /** Thresholds that must all be met. */
                        List<Threshold> thresholds) {

    /**
     * These keys are also the prefixes of the matching rejection reasons.
     */
    public static final String PLAYER_TAGS = "player_tags";

    public static final String PLAYER_TAGS_MIN = "player_tags_min";

    public static final String MISSING_PLAYER_TAGS = "missing_player_tags";

    public static final String SUMMONS_ACTIVE = "summons_active";

    public static final String HAS_SPELL_SCHOOL = "has_spell_school";

    /** Start of night in time of day; see {@link #nightNow}. */
    public static final long NIGHT_START = 13000L;

    /** See {@link #NIGHT_START}. */
    public static final long NIGHT_END = 23000L;

    /** Ticks in a day. */
    private static final long DAY_LENGTH = 24000L;

    /** The dot product below which the attacker counts as behind the target. */
    private static final double BEHIND_DOT = -0.2;

    /** The empty gate. */
    public static final StateGate ANY = new StateGate(
            Optional.empty(), Optional.empty(), Optional.empty(),
            Optional.empty(), Optional.empty(), Optional.empty(),
            Optional.empty(), Optional.empty(), Optional.empty(),
            Optional.empty(), ItemGate.NONE, List.of(), Optional.empty(), List.of(),
            Optional.empty(), List.of(), List.of());

    /** The gate's conditions, thresholds excluded; {@link #CODEC} adds those. */
    private static final MapCodec<StateGate> CORE = RecordCodecBuilder.mapCodec(inst -> inst.group(
            Codec.BOOL.optionalFieldOf("sprinting").forGetter(StateGate::sprinting),
            Codec.BOOL.optionalFieldOf("airborne").forGetter(StateGate::airborne),
            Codec.BOOL.optionalFieldOf("behind_target").forGetter(StateGate::behindTarget),
            Codec.BOOL.optionalFieldOf("night").forGetter(StateGate::night),
            Codec.INT.optionalFieldOf("damaged_within").forGetter(StateGate::damagedWithin),
            Codec.BOOL.optionalFieldOf("has_spell").forGetter(StateGate::hasSpell),
            Codec.BOOL.optionalFieldOf("casting_spell").forGetter(StateGate::castingSpell),
            Codec.BOOL.optionalFieldOf("crouching").forGetter(StateGate::crouching),
            Codec.BOOL.optionalFieldOf("dual_wielding").forGetter(StateGate::dualWielding),
            Codec.BOOL.optionalFieldOf("two_handed").forGetter(StateGate::twoHanded),
            ItemGate.CODEC.optionalFieldOf("items", ItemGate.NONE).forGetter(StateGate::items),
            Codec.STRING.listOf().optionalFieldOf(PLAYER_TAGS, List.of()).forGetter(StateGate::playerTags),
            Codec.INT.optionalFieldOf(PLAYER_TAGS_MIN).forGetter(StateGate::playerTagsMin),
            Codec.STRING.listOf().optionalFieldOf(MISSING_PLAYER_TAGS, List.of()).forGetter(StateGate::missingPlayerTags),
            Codec.INT.optionalFieldOf(SUMMONS_ACTIVE).forGetter(StateGate::summonsActive),
            Codec.STRING.listOf().optionalFieldOf(HAS_SPELL_SCHOOL, List.of()).forGetter(StateGate::heldSpellSchools)
    ).apply(inst, (sprinting, airborne, behindTarget, night, damagedWithin, hasSpell,
                   castingSpell, crouching, dualWielding, twoHanded, items,
                   playerTags, playerTagsMin, missingPlayerTags, summonsActive, heldSpellSchools)
        -> new StateGate(sprinting, airborne, behindTarget, night, damagedWithin, hasSpell,
            castingSpell, crouching, dualWielding, twoHanded, items, playerTags, playerTagsMin,
            missingPlayerTags, summonsActive, heldSpellSchools)));

    /** {@link #CORE} paired with the {@code thresholds} list, spliced into one gate. */
    public static final MapCodec<StateGate> CODEC = Codec.mapPair(CORE,
            Threshold.CODEC.listOf().optionalFieldOf("thresholds", List.of()))
        .xmap(pair -> pair.getFirst().withThresholds(pair.getSecond()),
            gate -> new Pair<>(gate, gate.thresholds()));

    /** Replaces null components with empty ones and drops blank tags. */
    public StateGate {
        // Normalising here makes every list and optional non-null, so the checks below never test
        // for null.
        items = items == null ? ItemGate.NONE : items;
        playerTags = meaningful(playerTags);
        playerTagsMin = playerTagsMin == null ? Optional.empty() : playerTagsMin;
        missingPlayerTags = meaningful(missingPlayerTags);
        summonsActive = summonsActive == null ? Optional.empty() : summonsActive;
        heldSpellSchools = meaningful(heldSpellSchools);
        // List.copyOf makes the list immutable and throws on a null element.
        thresholds = thresholds == null ? List.of() : List.copyOf(thresholds);
    }

    /** Everything but the thresholds, which start empty. */
    public StateGate(
            Optional<Boolean> sprinting,
            Optional<Boolean> airborne,
            Optional<Boolean> behindTarget,
            Optional<Boolean> night,
            Optional<Integer> damagedWithin,
            Optional<Boolean> hasSpell,
            Optional<Boolean> castingSpell,
            Optional<Boolean> crouching,
            Optional<Boolean> dualWielding,
            Optional<Boolean> twoHanded,
            ItemGate items,
            List<String> playerTags,
            Optional<Integer> playerTagsMin,
            List<String> missingPlayerTags,
            Optional<Integer> summonsActive,
            List<String> heldSpellSchools) {
        // Used by CORE, which decodes everything but thresholds; CODEC adds those through
        // withThresholds.
        this(sprinting, airborne, behindTarget, night, damagedWithin, hasSpell,
                castingSpell, crouching, dualWielding, twoHanded, items, playerTags,
                playerTagsMin, missingPlayerTags, summonsActive, heldSpellSchools,
                List.of());
    }

    /** This gate's conditions under new thresholds. */
    public StateGate withThresholds(List<Threshold> atLeast) {
        return new StateGate(sprinting, airborne, behindTarget, night, damagedWithin,
                hasSpell, castingSpell, crouching, dualWielding, twoHanded, items,
                playerTags, playerTagsMin, missingPlayerTags, summonsActive,
                heldSpellSchools, atLeast);
    }

    /**
     * How many of {@link #playerTags} a player must carry: {@link #playerTagsMin}
     * clamped to the number of listed tags and to at least one, or all listed tags
     * when absent.
     */
    public int tagsNeeded() {
        // With three tags listed: a minimum of 5 gives 3, 0 or below gives 1, and an absent
        // minimum gives 3.
        return playerTagsMin
                .map(needed -> Math.max(1, Math.min(needed, playerTags.size())))
                .orElse(playerTags.size());
    }

    /** Drops null and blank tags and trims the rest. */
    private static List<String> meaningful(List<String> tags) {
        // Blank entries are dropped before trimming, so " a " is kept as "a" and "  " is dropped.
        return tags == null ? List.of()
                : tags.stream().filter(tag -> tag != null && !tag.isBlank())
                      .map(String::trim).toList();
    }

    /** Whether no condition is set. */
    public boolean isEmpty() {
        return sprinting.isEmpty() && airborne.isEmpty() && behindTarget.isEmpty()
                && night.isEmpty() && damagedWithin.isEmpty() && hasSpell.isEmpty()
                && castingSpell.isEmpty() && crouching.isEmpty()
                && dualWielding.isEmpty() && twoHanded.isEmpty() && items.isEmpty()
                && playerTags.isEmpty() && missingPlayerTags.isEmpty()
                && summonsActive.isEmpty() && heldSpellSchools.isEmpty()
                && thresholds.isEmpty();
    }

    /** Whether any condition depends on the current target. */
    public boolean needsTarget() {
        // Only behindTarget reads the target; withoutTarget clears the same set of conditions.
        return behindTarget.isPresent();
    }

    /** A copy with every target-dependent condition cleared. */
    public StateGate withoutTarget() {
        // Returns this unchanged when there is nothing to clear.
        return behindTarget.isEmpty() ? this
                : new StateGate(sprinting, airborne, Optional.empty(), night, damagedWithin,
                        hasSpell, castingSpell, crouching, dualWielding, twoHanded, items,
                        playerTags, playerTagsMin, missingPlayerTags, summonsActive,
                        heldSpellSchools, thresholds);
    }

    /**
     * The first condition that fails, as a short human-readable reason,
     * or {@code null} if the gate is satisfied.
     */
    public String rejects(class_1309 player, class_1309 target) {
        // Swing path: sprinting also counts the state latched at the swing.
        return rejects(player, target, true);
    }

    /** {@link #rejectsLive} with no target. */
    public String rejectsAtRest(class_1309 player) {
        // With no target, a gate requiring behind_target always fails here.
        return rejectsLive(player, null);
    }

    /** {@link #rejects} with sprinting read at this instant rather than at the swing. */
    public String rejectsLive(class_1309 player, class_1309 target) {
        return rejects(player, target, false);
    }

    private String rejects(class_1309 player, class_1309 target, boolean atSwing) {
        // An empty gate passes without reading any player state, and so does a null player.
        if (isEmpty() || player == null) return null;

        // The swing path also accepts sprinting latched at the swing; the live path reads only the
        // current state.
        boolean sprintingNow = atSwing ? sprintingNow(player) : player.method_5624();
        if (sprinting.isPresent() && sprintingNow != sprinting.get())
            return "sprinting";
        // Unlike the other flags this compares with ==: it fails when method_24828 equals the
        // wanted value.
        if (airborne.isPresent() && player.method_24828() == airborne.get())
            return "airborne";
        if (crouching.isPresent() && player.method_5715() != crouching.get())
            return "crouching";
        // behind_target set to false sets no requirement; only true is checked, and then a null
        // target fails.
        if (behindTarget.isPresent() && behindTarget.get()
                && (target == null || !behind(player, target)))
            return "behind_target";
        if (damagedWithin.isPresent() && !CombatState.damagedWithin(player, damagedWithin.get()))
            return "damaged_within";
        if (night.isPresent() && nightNow(player) != night.get())
            return "night";
        if (hasSpell.isPresent() && SpellEngineCompat.hasSpell(player.method_6047()) != hasSpell.get())
            return "has_spell";
        if (!heldSpellSchools.isEmpty() && !holdsSpellSchool(player))
            return "has_spell_school";
        if (castingSpell.isPresent()
                && SpellEngineCompat.isCasting(player) != castingSpell.get())
            return "casting_spell";
        if (dualWielding.isPresent() && CombatActors.dualWielding(player) != dualWielding.get())
            return "dual_wielding";
        if (twoHanded.isPresent()
                && !twoHandedMatches(player, twoHanded.get()))
            return "two_handed";
        // Example: tags a, b, c with a minimum of 2 and only a held reports "player_tags (has 1 of
        // 2)".
        if (!playerTags.isEmpty() || !missingPlayerTags.isEmpty()) {
            Set<String> held = PlayerTags.of(player);
            long ours = playerTags.stream().filter(held::contains).count();
            if (ours < tagsNeeded())
                return PLAYER_TAGS + " (has " + ours + " of " + tagsNeeded() + ")";
            // Only the first forbidden tag found is named.
            for (var forbidden : missingPlayerTags) if (held.contains(forbidden))
                return MISSING_PLAYER_TAGS + " (has " + forbidden + ")";
        }
        // Anything that is not a class_1657 counts zero summons, so it fails any positive
        // summons_active.
        int active = player instanceof class_1657 summoner
                ? SummonRoster.count(summoner, true) : 0;
        if (summonsActive.isPresent() && active < summonsActive.get())
            return SUMMONS_ACTIVE + " (has " + active + ")";
        // Thresholds are checked in list order and only the first failing one is reported.
        for (var threshold : thresholds) if (!threshold.met(player)) {
            return "thresholds (" + threshold.source() + ")";
        }
        // The item gate is checked last.
        return items.rejects(player);
    }

    /** Whether the gate is satisfied; see {@link #rejects} for the reason when it isn't. */
    public boolean matches(class_1309 player, class_1309 target) {
        // Uses the swing path, so sprinting latched at the swing also counts.
        return rejects(player, target) == null;
    }

    /** Whether any spell on the main-hand item is in one of {@link #heldSpellSchools}. */
    private boolean holdsSpellSchool(class_1309 player) {
        for (class_2960 spell : SpellEngineCompat.spellsOn(player.method_6047())) {
            if (SpellMatch.inSchool(heldSpellSchools, SpellEngineCompat.schoolOf(spell, player.method_37908())))
                return true;
        }
        return false;
    }

    /** Whether the main-hand weapon's raw attributes report two-handedness equal to {@code wanted}. */
    public static boolean twoHandedMatches(class_1309 player, boolean wanted) {
        WeaponAttributes attr = WeaponRegistryAccess.rawAttributesFor(player.method_6047());
        // With no attributes this is false for either wanted value, so two_handed false also fails
        // on such items.
        return attr != null && attr.isTwoHanded() == wanted;
    }

    /** Whether the player is sprinting now or was sprinting at the swing. */
    public static boolean sprintingNow(class_1309 player) {
        return player.method_5624() || CombatState.sprintingAtSwing(player);
    }

    /** Whether the world's time of day lies within {@link #NIGHT_START}..{@link #NIGHT_END}. */
    public static boolean nightNow(class_1309 player) {
        // The modulo folds the time of day into one day: 37000 gives 13000, which is night. Both
        // ends are inclusive.
        long timeOfDay = player.method_37908().method_8532() % DAY_LENGTH;
        return timeOfDay >= NIGHT_START && timeOfDay <= NIGHT_END;
    }

    /** Whether the player stands behind the target relative to the target's facing. */
    public static boolean behind(class_1309 player, class_1309 target) {
        // Both vectors are normalised, so the dot product is the cosine of the angle between them.
        class_243 facing = target.method_5720().method_1029();
        class_243 toAttacker = player.method_19538().method_1020(target.method_19538()).method_1029();
        // A dot below -0.2 means the attacker sits more than about 101.5 degrees away from the
        // target's facing.
        return facing.method_1026(toAttacker) < BEHIND_DOT;
    }
}
