// Stand-in for Spell Engine's SpellEvents; not that mod's code.
package net.spell_engine.api.spell.event;

import java.util.List;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_6880;
import net.spell_engine.api.event.Event;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.casting.SpellCast;

/** Spell events: cast attempts, casts and heals. */
public final class SpellEvents {
    private SpellEvents() {}

    public static final CastingAttempts CASTING_ATTEMPT = new CastingAttempts();
    public static final Event<SpellCastEvent> SPELL_CAST = new Event<>();
    public static final Event<HealEvent> HEAL = new Event<>();

    public static final class CastingAttempts {
        /** Asked before a cast starts; a non-null attempt from any handler decides it. */
        public final Event<CastingAttemptEvent> PRE = new Event<>();
    }

    @FunctionalInterface
    public interface CastingAttemptEvent {
        SpellCast.Attempt onAttempt(Args args);

        record Args(class_1657 caster, class_6880<Spell> spell) {}
    }

    @FunctionalInterface
    public interface SpellCastEvent {
        void onSpellCast(Args args);

        record Args(class_1657 caster, class_6880<Spell> spell, List<class_1297> targets, SpellCast.Action action,
                    float progress) {}
    }

    @FunctionalInterface
    public interface HealEvent {
        void onHeal(Args args);

        record Args(class_1309 caster, class_6880<Spell> spell, class_1309 target, float amount) {}
    }
}
