package net.jalvoto.combat_styles.equipment;

import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.entity.AbilityRegistry;
import net.jalvoto.combat_styles.entity.PassiveAbility;
import net.jalvoto.combat_styles.entity.PassiveTrigger;

/**
 * A passive ability carried by a summon.
 * <p>
 * Written either as a bare ability id — {@code "bind_slash"} for the defaults — or as an
 * object with overrides, {@code {"ability":"bind_slash", "chance":0.25}}.
 *
 * @param ability         the passive ability id
 * @param on              when the passive fires; empty uses the ability's own trigger
 * @param chance          odds of firing; empty uses the ability's own chance
 * @param cooldownTicks   ticks between firings, or empty for no cooldown
 * @param options         extra options passed to the ability
 * @param tuning          tuning applied over the ability's configuration
 */
public record SummonPassive(
        String ability,
        Optional<PassiveTrigger> on,
        Optional<Float> chance,
        Optional<Integer> cooldownTicks,
        Optional<JsonObject> options,
        Optional<AbilityTuning> tuning) {

    public static final String KEY_ABILITY = "ability";
    public static final String KEY_ON = "on";
    public static final String KEY_CHANCE = "chance";
    public static final String KEY_COOLDOWN_TICKS = "cooldown_ticks";
    public static final String KEY_OPTIONS = "options";
    public static final String KEY_TUNING = "tuning";

    /**
     * Fallback odds when neither the data nor a registered passive gives a chance.
     */
    public static final float ALWAYS = 1.0f;
    public static final int NO_COOLDOWN = 0;

    /**
     * Only ability is required in the object form. Every other key may be left out and then
     * resolves through the registered passive.
     */
    private static final Codec<SummonPassive> FULL = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf(KEY_ABILITY).forGetter(SummonPassive::ability),
            PassiveTrigger.CODEC.optionalFieldOf(KEY_ON).forGetter(SummonPassive::on),
            Codec.FLOAT.optionalFieldOf(KEY_CHANCE).forGetter(SummonPassive::chance),
            Codec.INT.optionalFieldOf(KEY_COOLDOWN_TICKS).forGetter(SummonPassive::cooldownTicks),
            AbilityTuning.OPTIONS_CODEC.optionalFieldOf(KEY_OPTIONS).forGetter(SummonPassive::options),
            AbilityTuning.CODEC.optionalFieldOf(KEY_TUNING).forGetter(SummonPassive::tuning)
    ).apply(instance, SummonPassive::new));

    // Decodes either form; always encodes the full object.
    public static final Codec<SummonPassive> CODEC = Customs.wrap(SummonPassive.class, Codec.either(Codec.STRING, FULL)
            .xmap(entry -> entry.map(SummonPassive::of, keyed -> keyed), Either::right));

    public static final SummonPassive SAMPLE = of("");

    public SummonPassive {
        // A null id becomes the empty string, so ability() never returns null.
        ability = ability == null ? "" : ability;
        on = on == null ? Optional.empty() : on;
        chance = chance == null ? Optional.empty() : chance;
        // A negative cooldown is clamped to zero: -5 becomes 0. An absent cooldown stays empty,
        // and cooldown() reads that as 0 too.
        cooldownTicks = cooldownTicks == null ? Optional.empty() : cooldownTicks.map(ticks -> Math.max(NO_COOLDOWN, ticks));
        options = options == null ? Optional.empty() : options;
        tuning = tuning == null ? Optional.empty() : tuning;
    }

    /** The bare-string read: nothing overridden. */
    public static SummonPassive of(String ability) {
        return new SummonPassive(ability, Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty());
    }

    /**
     * Null when the id is not registered or names an ability that is not a PassiveAbility. Callers
     * must then use their own fallbacks.
     */
    private PassiveAbility defaults() {
        return AbilityRegistry.get(ability) instanceof PassiveAbility passive ? passive : null;
    }

    /** The declared trigger, else the registered passive's, else {@link PassiveTrigger#HIT}. */
    public PassiveTrigger trigger() {
        var defaults = defaults();
        return on.orElse(defaults == null ? PassiveTrigger.HIT : defaults.on());
    }

    /**
     * The declared chance wins, then the registered passive's chance, then ALWAYS.
     */
    public float odds() {
        var defaults = defaults();
        return chance.orElse(defaults == null ? ALWAYS : defaults.chance());
    }

    public int cooldown() {
        // An absent cooldown means no cooldown.
        return cooldownTicks.orElse(NO_COOLDOWN);
    }
}
