// Stand-in for Spell Engine's SpellExecution; not that mod's code.
package net.spell_engine.internals;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.spell_engine.api.spell.Spell;
import net.spell_power.api.SpellPower;

/** What a cast carries to its impacts, and how each impact's power is worked out. */
public final class SpellExecution {
    private SpellExecution() {}

    public static class ImpactContext {
        private Spell.Modifier chargeModifier;
        private SpellPower.Result power;

        public ImpactContext chargeModifier(Spell.Modifier modifier) {
            this.chargeModifier = modifier;
            return this;
        }

        public Spell.Modifier chargeModifier() { return chargeModifier; }

        public ImpactContext power(SpellPower.Result power) {
            this.power = power;
            return this;
        }

        public SpellPower.Result power() { return power; }
    }

    public static class Power {
        private Power() {}

        /** The caster's power in the impact's own school when it names one, else the cast's power. */
        public static SpellPower.Result resolve(Spell spell, Spell.Impact impact, class_1309 caster,
                                                SpellPower.Result fallbackPower, class_1297 entity) {
            if (impact != null && impact.school != null
                    && (fallbackPower == null || fallbackPower.school() != impact.school)) {
                return SpellPower.getSpellPower(impact.school, caster);
            }
            return fallbackPower != null ? fallbackPower : SpellPower.getSpellPower(spell.school, caster);
        }
    }
}
