package net.jalvoto.combat_styles.entity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.equipment.SummonProfile;

/**
 * The rules of a raise: which mobs may rise, how long they last, whether they keep their gear, whether they are
 * spectral, how many may be active at once, the chance a kill raises one, and the summon profile they take.
 */
public record RaiseRules(MobFilter filter, int lifespanTicks, boolean keepGear, boolean spectral,
                         Optional<Integer> maxActive, float chance, RaiseProfile profile,
                         List<SummonProfile> profiles) {

    /**
     * <b>JSON key:</b> the raise rules.
     */
    public static final String KEY = "raise_dead";
    /**
     * <b>JSON key:</b> how long a raised mob lasts, in ticks.
     */
    public static final String KEY_LIFESPAN_TICKS = "lifespan_ticks";
    /**
     * <b>JSON key:</b> whether a raised mob keeps the victim's gear.
     */
    public static final String KEY_KEEP_GEAR = "keep_gear";
    /**
     * <b>JSON key:</b> whether a raised mob is spectral.
     */
    public static final String KEY_SPECTRAL = "spectral";
    /**
     * <b>JSON key:</b> the most raised mobs active at once.
     */
    public static final String KEY_MAX_ACTIVE = "max_active";
    /**
     * <b>JSON key:</b> the chance a kill raises the victim.
     */
    public static final String KEY_CHANCE = "chance";
    /**
     * <b>JSON key:</b> the profile choice for raised mobs.
     */
    public static final String KEY_PROFILE = "profile";
    /**
     * <b>JSON key:</b> the rules' own summon profiles.
     */
    public static final String KEY_PROFILES = "profiles";
    /**
     * Reads and writes a list of summon profiles, built lazily.
     */
    public static final Codec<List<SummonProfile>> PROFILES_CODEC =
            Codec.lazyInitialized(() -> SummonProfile.CODEC.listOf());
    /**
     * <b>Default:</b> the lifespan of a raised mob, in ticks.
     */
    public static final int DEFAULT_LIFESPAN = 400;
    /**
     * <b>Default:</b> the chance that raises on every kill.
     */
    public static final float ALWAYS = 1F;
    /**
     * The rules used when none are given.
     */
    public static final RaiseRules DEFAULT = new RaiseRules(MobFilter.ANY, DEFAULT_LIFESPAN,
            true, false, Optional.empty(), RaiseRules.ALWAYS, RaiseProfile.MATCHING, List.of());
    /**
     * Reads and writes the rules, with the filter's fields inline and every other field optional.
     */
    public static final Codec<RaiseRules> CODEC = Customs.wrap(RaiseRules.class, RecordCodecBuilder.create(instance -> instance.group(MobFilter.MAP_CODEC.forGetter(RaiseRules::filter),
            Codec.INT.optionalFieldOf(KEY_LIFESPAN_TICKS, DEFAULT_LIFESPAN).forGetter(RaiseRules::lifespanTicks),
            Codec.BOOL.optionalFieldOf(KEY_KEEP_GEAR, DEFAULT.keepGear()).forGetter(RaiseRules::keepGear),
            Codec.BOOL.optionalFieldOf(KEY_SPECTRAL, DEFAULT.spectral()).forGetter(RaiseRules::spectral),
            Codec.INT.optionalFieldOf(KEY_MAX_ACTIVE).forGetter(RaiseRules::maxActive),
            Codec.FLOAT.optionalFieldOf(KEY_CHANCE, ALWAYS).forGetter(RaiseRules::chance),
            RaiseProfile.CODEC.optionalFieldOf(KEY_PROFILE, DEFAULT.profile()).forGetter(RaiseRules::profile),
            PROFILES_CODEC.optionalFieldOf(KEY_PROFILES, List.of()).forGetter(RaiseRules::profiles)).
            apply(instance, RaiseRules::new)));

    /**
     * Constructs a raise rule value, with a null filter, max active, profile or profiles defaulting
     *
     * @param filter        which foe kinds can rise.
     * @param lifespanTicks the raised mob's lifespan in ticks
     * @param keepGear      whether the foe's gear is kept
     * @param spectral      whether the raised mob is spectral
     * @param maxActive     the most raised mobs active at once
     * @param chance        the chance a kill raises the victim
     * @param profile       the profile choice for raised mobs
     * @param profiles      the rules' own summon profiles
     */
    public RaiseRules {
        // The compact constructor also runs on decode. lifespanTicks and chance are kept as given,
        // without range checks.
        filter = filter == null ? MobFilter.ANY : filter;
        // An empty maxActive means the rules set no limit; the codec also gives empty when
        // max_active is absent.
        maxActive = maxActive == null ? Optional.empty() : maxActive;
        // MATCHING matches DEFAULT.profile(), so a null choice acts like an omitted one.
        profile = profile == null ? RaiseProfile.MATCHING : profile;
        // List.copyOf gives an unmodifiable list and throws on a null element, so later changes to
        // the caller's list do not reach the rules.
        profiles = profiles == null ? List.of() : List.copyOf(profiles);
    }
}
