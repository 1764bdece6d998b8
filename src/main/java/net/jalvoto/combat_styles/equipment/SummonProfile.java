package net.jalvoto.combat_styles.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1309;
import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.affix.LibraryRef;
import net.jalvoto.combat_styles.config.AbilityConfig;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.damage.DamageSpec;
import net.jalvoto.combat_styles.entity.AbilityCaster;
import net.jalvoto.combat_styles.entity.AbilityPick;
import net.jalvoto.combat_styles.entity.SummonAim;
import net.jalvoto.combat_styles.entity.SummonCompanion;

/**
 * How a combat style summons, declared as data.
 *
 * @param entity            the summoned entity id, or empty when not set
 * @param abilities         the ability pool the summon cycles through
 * @param maxActive         the cap on active summons, or empty to keep the caller's fallback
 * @param anchored          the companion count; implies a companion when none is declared
 * @param damageMultiplier  the scale on the summon's damage, 1 when absent
 * @param lifespan          how long each summon lasts, or empty
 * @param damageScaling     how the summon's damage scales, or empty
 * @param finale            a closing ability, or empty
 * @param tuning            tuning per ability key, laid over the ability's configuration
 * @param variants          conditional layers read against the player's context
 * @param exempt            entity ids this profile never replaces
 * @param replacedSummonedEntities entity ids this profile replaces; empty means any not exempt
 * @param replacesSummons   whether this profile replaces other summons at all
 * @param companion         the companion settings, or empty
 * @param damageSpec        what the summon's hits deal, or empty
 * @param ownDamage         whether the summon's hits use its own damage
 * @param cadence           how the pool is picked and tuned, with passives, recast and aim
 */
public record SummonProfile(
        Optional<String> entity,
        List<String> abilities,
        Optional<Integer> maxActive,
        Optional<Integer> anchored,
        Optional<Float> damageMultiplier,
        Optional<Integer> lifespan,
        Optional<AffixEffects.Scaling> damageScaling,
        Optional<String> finale,
        Map<String, AbilityTuning> tuning,
        List<ProfileVariant> variants,
        List<String> exempt,
        List<String> replacedSummonedEntities,
        boolean replacesSummons,
        Optional<SummonCompanion> companion,
        Optional<DamageSpec> damageSpec,
        boolean ownDamage,
        SummonCadence cadence) {

    public static final String SCHEMA = "@summon_profile";

    /**
     * Every optional is empty and replacesSummons is false, so this profile replaces no summon.
     */
    public static final SummonProfile EMPTY = new SummonProfile(Optional.empty(), List.of(), Optional.empty(),
            Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(),
            Optional.empty(), Map.of(), List.of(), List.of(), List.of(), false, Optional.empty(),
            Optional.empty(), false, SummonCadence.NONE);

    // The fields are split into groups because a single RecordCodecBuilder group has
    // limited arity.
    private static final MapCodec<Core> CORE_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.optionalFieldOf("entity").forGetter(Core::entity),
            Codec.STRING.listOf().optionalFieldOf("abilities", List.of()).forGetter(Core::abilities),
            Codec.INT.optionalFieldOf("max_active").forGetter(Core::maxActive),
            Codec.INT.optionalFieldOf("anchored").forGetter(Core::anchored),
            Codec.FLOAT.optionalFieldOf("damage_multiplier").forGetter(Core::damageMultiplier),
            Codec.INT.optionalFieldOf("lifespan").forGetter(Core::lifespan),
            AffixEffects.Scaling.CODEC.optionalFieldOf("damage_scaling").forGetter(Core::damageScaling),
            Codec.STRING.optionalFieldOf("finale").forGetter(Core::finale),
            Codec.unboundedMap(Codec.STRING, AbilityTuning.CODEC).optionalFieldOf("tuning", Map.of()).forGetter(Core::tuning),
            ProfileVariant.CODEC.listOf().optionalFieldOf("variants", List.of()).forGetter(Core::variants)
    ).apply(instance, Core::new));

    /**
     * Both groups are map codecs read from the same flat object, so their keys share one
     * namespace.
     */
    private static final MapCodec<Rules> RULES_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.listOf().optionalFieldOf("exempt", List.of()).forGetter(Rules::exempt),
            Codec.STRING.listOf().optionalFieldOf("replaced_summoned_entities", List.of()).forGetter(Rules::replacedSummonedEntities),
            Codec.BOOL.optionalFieldOf("replaces_summons", false).forGetter(Rules::replacesSummons),
            SummonCompanion.CODEC.optionalFieldOf("companion").forGetter(Rules::companion),
            DamageSpec.CODEC.optionalFieldOf("damage_spec").forGetter(Rules::damageSpec),
            Codec.BOOL.optionalFieldOf("own_damage", false).forGetter(Rules::ownDamage)
    ).apply(instance, Rules::new));

    /**
     * Encoding writes the ability pool through the cadence rather than the bare
     * {@code abilities} list.
     */
    public static final Codec<SummonProfile> CODEC = Customs.wrap(SummonProfile.class, LibraryRef.wrap(RecordCodecBuilder.create(instance -> instance.group(
            CORE_CODEC.forGetter(profile -> new Core(profile.entity(), List.of(), profile.maxActive(), profile.anchored(), profile.damageMultiplier(), profile.lifespan(), profile.damageScaling(), profile.finale(), profile.tuning(), profile.variants())),
            RULES_CODEC.forGetter(profile -> new Rules(profile.exempt(), profile.replacedSummonedEntities(), profile.replacesSummons(), profile.companion(), profile.damageSpec(), profile.ownDamage())),
            SummonCadence.MAP_CODEC.forGetter(profile -> profile.cadence().carrying(profile.abilities()))
    ).apply(instance, (core, rules, cadence) -> new SummonProfile(core.entity(), core.abilities(), core.maxActive(), core.anchored(), core.damageMultiplier(), core.lifespan(), core.damageScaling(), core.finale(), core.tuning(), core.variants(), rules.exempt(), rules.replacedSummonedEntities(), rules.replacesSummons(), rules.companion(), rules.damageSpec(), rules.ownDamage(), cadence))), "base_profile"));

    /**
     * On encode, abilities is left empty here so the pool is written only through the cadence. On
     * decode, either source reaches the compact constructor, which merges them through
     * abilitiesOr.
     */
    private record Core(Optional<String> entity, List<String> abilities,
                        Optional<Integer> maxActive, Optional<Integer> anchored, Optional<Float> damageMultiplier,
                        Optional<Integer> lifespan, Optional<AffixEffects.Scaling> damageScaling,
                        Optional<String> finale, Map<String, AbilityTuning> tuning, List<ProfileVariant> variants) {}

    /**
     * The replacement and damage fields, split off only to keep each codec group small.
     */
    private record Rules(List<String> exempt, List<String> replacedSummonedEntities,
                         boolean replacesSummons, Optional<SummonCompanion> companion,
                         Optional<DamageSpec> damageSpec, boolean ownDamage) {}

    /** Builds a profile with no cadence. */
    public SummonProfile(Optional<String> entity, List<String> abilities,
                         Optional<Integer> maxActive, Optional<Integer> anchored,
                         Optional<Float> damageMultiplier, Optional<Integer> lifespan,
                         Optional<AffixEffects.Scaling> damageScaling, Optional<String> finale,
                         Map<String, AbilityTuning> tuning, List<ProfileVariant> variants,
                         List<String> exempt, List<String> replacedSummonedEntities, boolean replacesSummons,
                         Optional<SummonCompanion> companion, Optional<DamageSpec> damageSpec, boolean ownDamage) {
        // Delegates with SummonCadence.NONE, so the pool comes only from abilities.
        this(entity, abilities, maxActive, anchored, damageMultiplier, lifespan, damageScaling, finale,
                tuning, variants, exempt, replacedSummonedEntities, replacesSummons, companion, damageSpec, ownDamage,
                SummonCadence.NONE);
    }

    public SummonProfile {
        // Must run first, because the next statement calls methods on the cadence.
        cadence = cadence == null ? SummonCadence.NONE : cadence;
        // The pool is kept in abilities; the stored cadence carries none of it.
        abilities = List.copyOf(cadence.abilitiesOr(abilities == null ? List.of() : abilities));
        // Order matters: the pool is read out of the cadence before it is stripped. Swapping these
        // two lines would lose a pool carried only by the cadence.
        cadence = cadence.carrying(List.of());
        exempt = exempt == null ? List.of() : List.copyOf(exempt);
        replacedSummonedEntities = replacedSummonedEntities == null ? List.of() : List.copyOf(replacedSummonedEntities);
        // Tuning keys are normalized so lookups by AbilityConfig.key match.
        tuning = AbilityConfig.keyed(tuning);
        // Null lists become empty, immutable copies.
        variants = variants == null ? List.of() : List.copyOf(variants);
        companion = companion == null ? Optional.empty() : companion;
        damageSpec = damageSpec == null ? Optional.empty() : damageSpec;
        // Without a declared companion, an anchored count implies one.
        if (companion.isEmpty() && anchored != null && anchored.isPresent()) {
            // Applies only when no companion is declared. Anchored 2 with no companion gives
            // ofCount(2). A declared companion keeps its own count here, and Resolved.companion()
            // applies the anchored count later.
            companion = Optional.of(SummonCompanion.ofCount(anchored.get()));
        }
    }

    /**
     * Resolves the profile against the player's context, keeping the variants whose
     * conditions all hold.
     */
    public Resolved resolve(class_1309 player, ProfileCondition.ConditionContext context) {
        // Declaration order is kept, because each Resolved lookup lets the later active variant
        // win.
        List<ProfileVariant> active = new ArrayList<>();
        for (var variant : variants) {
            if (ProfileCondition.all(variant.conditions(), player, context)) active.add(variant);
        }
        return new Resolved(this, active);
    }

    /** Whether this profile takes the place of a summon of the given entity id. */
    public boolean replaces(String entityId) {
        // An exempt id is checked first, so it is never replaced even when it is also listed as
        // replaceable.
        if (!replacesSummons || exempt.contains(entityId)) return false;
        // A profile never replaces its own entity. With no entity set, orElse(true) makes it
        // replace nothing at all.
        if (entity.map(id -> id.equals(entityId)).orElse(true)) return false;
        // An empty list means every other non-exempt entity is replaced.
        return replacedSummonedEntities.isEmpty() || replacedSummonedEntities.contains(entityId);
    }

    /**
     * The ids named by the variants' {@code holding}, {@code wearing} and
     * {@code equipped} conditions.
     */
    public List<String> partners() {
        // Duplicates are kept, in variant order and then condition order.
        List<String> found = new ArrayList<>();
        for (var variant : variants) {
            for (var condition : variant.conditions()) {
                condition.holding().ifPresent(found::add);
                condition.wearing().ifPresent(found::add);
                condition.equipped().ifPresent(found::add);
            }
        }
        return List.copyOf(found);
    }

    /**
     * A resolved profile: the base profile with the active variants stacked over it in
     * declaration order, so a later variant wins a shared key.
     */
    public record Resolved(SummonProfile profile, List<ProfileVariant> active) {

        public Resolved {
            active = active == null ? List.of() : List.copyOf(active);
        }

        public boolean varied() {
            return !active.isEmpty();
        }

        /** The finale ability: the last active variant to declare one, else the base. */
        public String finale() {
            // Walks backward so the last active variant declaring a finale wins.
            for (int i = active.size() - 1; i >= 0; i--) {
                String declared = active.get(i).finale().orElse(null);
                if (declared != null) return declared;
            }
            return profile.finale().orElse(null);
        }

        /** The ability the last active variant swaps this one for, else the ability itself. */
        public String swap(String ability) {
            // A null ability passes through as null.
            if (ability == null) return null;
            // Lookup uses the normalized key, but the swap target is returned exactly as declared.
            String key = AbilityConfig.key(ability);
            for (int i = active.size() - 1; i >= 0; i--) {
                String swapped = active.get(i).swaps().get(key);
                if (swapped != null) return swapped;
            }
            return ability;
        }

        /** The last layer declaring a pool replaces it; empty falls to the base pool. */
        public List<String> abilityPool() {
            // A variant with an empty list does not clear the pool; lookup falls through to
            // earlier layers.
            for (int i = active.size() - 1; i >= 0; i--) {
                List<String> declared = active.get(i).abilities();
                if (!declared.isEmpty()) return declared;
            }
            return profile.abilities();
        }

        /** The pool entry at this slot, wrapping around; null for an empty pool. */
        public String abilityFor(int slot) {
            List<String> pool = abilityPool();
            if (pool.isEmpty()) return null;
            // floorMod keeps negative slots in range. With a pool of 3, slot -1 gives index 2 and
            // slot 4 gives index 1.
            return pool.get(Math.floorMod(slot, pool.size()));
        }

        /** Each pool entry paired with the cadence tuning at its position. */
        public List<AbilityUse> abilityUses() {
            List<String> pool = abilityPool();
            // Taken from the same layer as the pool, so tuning positions line up with pool
            // entries.
            SummonCadence cadence = poolCadence();
            List<AbilityUse> uses = new ArrayList<>();
            for (int i = 0; i < pool.size(); i++) {
                uses.add(new AbilityUse(pool.get(i), cadence.tuningAt(i)));
            }
            return uses;
        }

        // The cadence of the same layer whose pool abilityPool() returns.
        private SummonCadence poolCadence() {
            // Must use the same rule as abilityPool(), a non-empty list. Otherwise tuning indices
            // would point into a different layer's pool.
            for (int i = active.size() - 1; i >= 0; i--) {
                if (!active.get(i).abilities().isEmpty()) return active.get(i).cadence();
            }
            return profile.cadence();
        }

        /**
         * Last declared pick, else the base pick, else IN_ORDER.
         */
        public AbilityPick abilityPick() {
            for (int i = active.size() - 1; i >= 0; i--) {
                AbilityPick declared = active.get(i).cadence().abilityPick().orElse(null);
                if (declared != null) return declared;
            }
            return profile.cadence().abilityPick().orElse(AbilityPick.IN_ORDER);
        }

        public List<SummonPassive> passives() {
            // An empty passive list in a variant inherits from earlier layers instead of clearing
            // them.
            for (int i = active.size() - 1; i >= 0; i--) {
                List<SummonPassive> declared = active.get(i).cadence().passives();
                if (!declared.isEmpty()) return declared;
            }
            return profile.cadence().passives();
        }

        public int recastTicks() {
            for (int i = active.size() - 1; i >= 0; i--) {
                Integer declared = active.get(i).cadence().recastTicks().orElse(null);
                if (declared != null) return declared;
            }
            // Defaults to 0 when no layer declares a recast time.
            return profile.cadence().recastTicks().orElse(0);
        }

        public SummonAim aim() {
            for (int i = active.size() - 1; i >= 0; i--) {
                SummonAim declared = active.get(i).cadence().aim().orElse(null);
                if (declared != null) return declared;
            }
            return profile.cadence().aim().orElse(SummonAim.HIT_TARGET);
        }

        /**
         * A variant's multiplier replaces the base one rather than multiplying it. Base 2 with a
         * variant of 1.5 gives 1.5.
         */
        public float damageScale() {
            for (int i = active.size() - 1; i >= 0; i--) {
                Float declared = active.get(i).damageMultiplier().orElse(null);
                if (declared != null) return declared;
            }
            return profile.damageMultiplier().orElse(1.0f);
        }

        /**
         * Last variant's cap, else the base cap, else the caller's fallback.
         */
        public int maxActiveOr(int fallback) {
            for (int i = active.size() - 1; i >= 0; i--) {
                Integer declared = active.get(i).maxActive().orElse(null);
                if (declared != null) return declared;
            }
            return profile.maxActive().orElse(fallback);
        }

        /**
         * The base companion, with its count replaced by the resolved anchored count when
         * that differs.
         */
        public Optional<SummonCompanion> companion() {
            // Without a base companion this stays empty, even when a variant declares an anchored
            // count. Base count 1 with a variant anchored at 3 yields a copy with count 3.
            return profile.companion().map(base -> {
                int count = anchoredOr(base.count());
                return count == base.count() ? base
                        : new SummonCompanion(count, base.respawnTicks(), base.equipment(),
                        base.attributes(), base.spectral(), base.follow());
            });
        }

        /** The anchored count from the last active variant declaring one, else the base, else the fallback. */
        public int anchoredOr(int fallback) {
            for (int i = active.size() - 1; i >= 0; i--) {
                Integer declared = active.get(i).anchored().orElse(null);
                if (declared != null) return declared;
            }
            return profile.anchored().orElse(fallback);
        }

        /** The configured entry with the base tuning and then each active variant's tuning laid over it. */
        public AbilityConfig.Entry tuningFor(String ability) {
            AbilityConfig.Entry entry = AbilityConfig.get(ability);
            // A null ability gets the plain configured entry with no profile tuning.
            if (ability == null) return entry;
            String key = AbilityConfig.key(ability);
            // The base tuning is applied first, then each variant in order, so the last layer's
            // over() applies last and wins.
            AbilityTuning base = profile.tuning().get(key);
            if (base != null) entry = base.over(entry);
            for (var variant : active) {
                AbilityTuning override = variant.tuning().get(key);
                if (override != null) entry = override.over(entry);
            }
            return entry;
        }

        /**
         * The cadence tuning for this ability: the entry at the slot's position when it
         * matches, else the first matching entry in the pool; empty when none matches.
         *
         * @param slot the position in the pool, wrapping around
         */
        public Optional<AbilityTuning> entryTuningFor(String ability, int slot) {
            List<String> pool = abilityPool();
            if (ability == null || pool.isEmpty()) return Optional.empty();
            SummonCadence cadence = poolCadence();
            String key = AbilityConfig.key(ability);
            // The slot's own position is preferred, so repeated abilities get per-slot tuning.
            // With pool [a, b, a], ability a at slot 2 uses the tuning at 2, not 0.
            int own = Math.floorMod(slot, pool.size());
            if (entryMatches(pool.get(own), key)) return cadence.tuningAt(own);
            // Fallback for an ability that does not sit at this slot, such as one reached through
            // a swap from another entry.
            for (int i = 0; i < pool.size(); i++) {
                if (entryMatches(pool.get(i), key)) return cadence.tuningAt(i);
            }
            return Optional.empty();
        }

        // An entry matches by its own key or by the key of the ability it is swapped to.
        private boolean entryMatches(String entry, String key) {
            // Also matching through swap() lets a swapped-in ability still find the tuning of the
            // slot it replaced.
            return entry != null && (key.equals(AbilityConfig.key(entry))
                    || key.equals(AbilityConfig.key(swap(entry))));
        }

        /**
         * The tuning for a caster: its own held entry when it has one, otherwise the
         * positional cadence tuning laid over the profile's tuning.
         */
        public AbilityConfig.Entry tuningFor(String ability, AbilityCaster caster) {
            var entry = tuningFor(ability);
            if (caster == null) return entry;
            // A caster's held entry takes precedence, and positional cadence tuning is skipped.
            if (caster.holdsEntryFor(ability)) return caster.tuned(ability, entry);
            // Positional tuning is laid over the entry already tuned by the profile and its
            // variants.
            return entryTuningFor(ability, caster.slot()).map(tuning -> tuning.over(entry)).orElse(entry);
        }
    }
}
