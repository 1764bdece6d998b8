package net.jalvoto.combat_styles.entity;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3218;
import net.jalvoto.combat_styles.affix.AffixEffects;
import net.jalvoto.combat_styles.config.AbilityConfig;
import net.jalvoto.combat_styles.config.OptionField;

/**
 * A passive that raises a slain mob as a temporary ally of its killer.
 * <p>
 * {@link #raise} checks the victim against the rules and hands a summon of it to
 * <b>{@link SummonSpawner}</b>.
 */
public final class RaiseDead {

    /**
     * the raise ability's JSON id
     */
    public static final String ABILITY = "combat_styles:raise_dead";

    private static final int SINGLE = 1;

    private static final float AT_VICTIM = 0F;
    private static final float NO_DAMAGE = 0F;
    /**
     * Only the options block and the cool-down ticks are listed as tunable for this ability.
     */
    private static final List<String> TUNABLE = List.of("options", "timing/cooldown_ticks");
    /**
     * A value for the max_active option field only; RaiseRules.DEFAULT itself sets no max active.
     */
    private static final int SAMPLE_MAX_ACTIVE = 3;
    private static final List<OptionField> OPTIONS = List.of(
            OptionField.of("entities", Codec.STRING.listOf(), List.of()),
            OptionField.of("entity_tags", Codec.STRING.listOf(), List.of()),
            OptionField.of("exempt_entities", Codec.STRING.listOf(), List.of()),
            OptionField.of("exempt_tags", Codec.STRING.listOf(), List.of()),
            OptionField.of(RaiseRules.KEY_LIFESPAN_TICKS, Codec.INT, RaiseRules.DEFAULT_LIFESPAN),
            OptionField.of(RaiseRules.KEY_KEEP_GEAR, Codec.BOOL, RaiseRules.DEFAULT.keepGear()),
            OptionField.of(RaiseRules.KEY_SPECTRAL, Codec.BOOL, RaiseRules.DEFAULT.spectral()),
            OptionField.of(RaiseRules.KEY_MAX_ACTIVE, Codec.INT, SAMPLE_MAX_ACTIVE),
            OptionField.of(RaiseRules.KEY_CHANCE, Codec.FLOAT, RaiseRules.ALWAYS),
            OptionField.of(RaiseRules.KEY_PROFILE, RaiseProfile.CODEC, RaiseRules.DEFAULT.profile()),
            OptionField.of(RaiseRules.KEY_PROFILES, RaiseRules.PROFILES_CODEC, List.of(),
                    "@summon_profile"));

    private RaiseDead() {
    }

    /**
     * Raises the dead victim into an ally if it clears the rules.
     *
     * @param level  the server level
     * @param owner  the raiser
     * @param victim the dying LivingEntity
     * @param rules  the ability rules
     * @return whether the ally was raised
     */
    public static boolean raise(class_3218 level, class_1657 owner, class_1309 victim, RaiseRules rules) {
        // The level and owner must be present, and the victim must be a class_1308 that passes
        // method_29504.
        if (level == null || owner == null || !(victim instanceof class_1308) || !victim.method_29504()) return false;
        // A summon is never raised again, so raised mobs cannot chain into more raised mobs.
        if (SummonOwner.isSummon(victim)) return false;
        // The type must pass both the spawner's own check and the rules' filter.
        if (!SummonSpawner.raisable(victim.method_5864())) return false;
        if (!rules.filter().accepts(victim.method_5864())) return false;
        // A single summon of the victim itself, dealing no damage. Lifespan, chance, max active,
        // spectral and gear come from the rules.
        AffixEffects.Summon raised = new AffixEffects.Summon("@victim", SINGLE,
                rules.lifespanTicks(), AT_VICTIM, false, NO_DAMAGE, Optional.empty(),
                Optional.empty(), rules.chance(), Optional.empty(), rules.maxActive(), SummonEquipment.NONE,
                SummonStats.NONE, rules.spectral(), rules.keepGear(), true);
        SummonSpawner.applySummons(level, owner, victim, List.of(raised), NO_DAMAGE, rules);
        // True means the victim passed these checks and was handed to the spawner. The summon
        // still carries the rules' chance and max active.
        return true;
    }

    /**
     * Registers the ability and its default tuning.
     */
    public static void register() {
        AbilityRegistry.register(ABILITY, new Ability());
        AbilityConfig.define(ABILITY, defaults());
    }

    /**
     * Builds the ability's default tuning from the default rules.
     *
     * @return default tuning entry
     */
    private static AbilityConfig.Entry defaults() {
        AbilityConfig.Entry entry = new AbilityConfig.Entry();
        // The default options are the encoded RaiseRules.DEFAULT.
        entry.useOptions(RaiseRules.CODEC, RaiseRules.DEFAULT);
        return entry;
    }

    /**
     * The raise passive, fired on a kill
     */
    private static final class Ability implements PassiveAbility {

        @Override
        public PassiveTrigger on() {
            return PassiveTrigger.KILL;
        }

        @Override
        public void run(class_3218 level, AbilityHost host, int elapsed, float damage, AbilityConfig.Entry tuned) {
            // For a KILL run host.target() still returns the dead victim, which raise needs to
            // pass its death check.
            raise(level, host.owner(), host.target(), tuned.options(RaiseRules.CODEC, RaiseRules.DEFAULT));
        }

        @Override
        public List<String> tunable() {
            return TUNABLE;
        }

        @Override
        public List<OptionField> options() {
            return OPTIONS;
        }
    }
}
