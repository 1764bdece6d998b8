/*
 * Holds the settings of one affix spell cast and reads them from data through CODEC, where only
 * the spell id is required and every other field has a default. The compact constructor gives null
 * components the same defaults, so a cast built directly in code matches a decoded one. At cast
 * time resolvedTarget turns the declared target into a concrete one from whether something was
 * hit, and overridesChannel tells whether the cast carries a channel duration of its own.
 */
package net.jalvoto.combat_styles.affix;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_3542;
import net.jalvoto.combat_styles.custom.Customs;
import net.jalvoto.combat_styles.damage.DamageSpec;
import net.jalvoto.combat_styles.equipment.SpellTuning;

/**
 * Casts a spell from an affix effect, tuned through {@code tuning}; the cast target
 * decides who it lands on.
 */
public record CastSpell(String spell, CastSpell.Target target, float chance, Optional<DamageSpec> damageSpec,
        SpellTuning tuning, boolean ignoreIframes, String name, int channelDuration) {
        /**
         * Equals the channel_duration default, the value at which overridesChannel reports false.
         */
        public static final int SPELL_CHANNEL = 0;

        /**
         * Declared cast target; AUTO is the codec default and resolvedTarget never returns it.
         */
        public enum Target implements class_3542 {
                AUTO,
                HIT,
                SELF,
                AIM;

                public static final Codec<Target> CODEC = class_3542.method_28140(Target::values);

                @Override
                public String method_15434() {
                        // The serialized form is the lower-cased constant name, so AIM reads as
                        // "aim"; Locale.ROOT keeps that casing the same under any default locale.
                        return name().toLowerCase(Locale.ROOT);
                }
        }

        /**
         * Decodes e.g. {"spell":"x"} to target AUTO, chance 1.0, no damage spec, SpellTuning.NONE,
         * ignoreIframes false, an empty name and channel duration 0; the JSON key cast_target
         * feeds the target component.
         */
        public static final Codec<CastSpell> CODEC = Customs.wrap(
                        CastSpell.class,
                        RecordCodecBuilder.create(
                                        instance -> instance
                                                        .group(
                                                                        Codec.STRING.fieldOf("spell").forGetter(CastSpell::spell),
                                                                        Target.CODEC.optionalFieldOf("cast_target", Target.AUTO)
                                                                                        .forGetter(CastSpell::target),
                                                                        Codec.FLOAT.optionalFieldOf("chance", 1.0F)
                                                                                        .forGetter(CastSpell::chance),
                                                                        DamageSpec.CODEC.optionalFieldOf("damage_spec")
                                                                                        .forGetter(CastSpell::damageSpec),
                                                                        SpellTuning.CODEC.optionalFieldOf("tuning",
                                                                                        SpellTuning.NONE)
                                                                                        .forGetter(CastSpell::tuning),
                                                                        Codec.BOOL
                                                                                        .optionalFieldOf("ignore_iframes",
                                                                                                        false)
                                                                                        .forGetter(CastSpell::ignoreIframes),
                                                                        Codec.STRING.optionalFieldOf("name", "")
                                                                                        .forGetter(CastSpell::name),
                                                                        Codec.INT.optionalFieldOf("channel_duration", 0)
                                                                                        .forGetter(CastSpell::channelDuration))
                                                        .apply(instance, CastSpell::new)));

        /**
         * Only reference components are checked here; chance, ignoreIframes and channelDuration
         * are primitives and cannot be null.
         */
        public CastSpell {
                spell = spell == null ? "" : spell;
                target = target == null ? Target.AUTO : target;
                damageSpec = damageSpec == null ? Optional.empty() : damageSpec;
                tuning = tuning == null ? SpellTuning.NONE : tuning;
                name = name == null ? "" : name;
        }

        /** AUTO resolves to HIT when something was hit, else AIM. */
        public Target resolvedTarget(boolean hasHit) {
                // Explicit SELF and AIM come back unchanged whatever hasHit is; only HIT depends
                // on it.
                if (target != Target.AUTO) {
                        // HIT with nothing hit falls back to AIM.
                        return target == Target.HIT && !hasHit ? Target.AIM : target;
                }
                return hasHit ? Target.HIT : Target.AIM;
        }

        /** Whether this cast sets its own channel duration. */
        public boolean overridesChannel() {
                // Zero and negative durations both count as no override, so a negative value
                // behaves like the default 0.
                return channelDuration > 0;
        }
}
