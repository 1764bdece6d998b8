// Stand-in for Spell Engine's SpellCast; not that mod's code.
package net.spell_engine.internals.casting;

import java.util.List;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.event.SpellEvents;
import net.spell_engine.internals.SpellExecution;
import net.spell_engine.internals.delivery.SpellDelivery;
import net.spell_engine.internals.target.SpellTarget;
import net.spell_power.api.SpellPower;

/** A player's cast: asking whether it may start, then releasing it on its targets. */
public final class SpellCast {
    private SpellCast() {}

    public enum Action { CHANNEL, RELEASE, TRIGGER }

    /** The answer to a cast attempt. */
    public record Attempt(Result result) {
        public enum Result { SUCCESS, NONE }

        public static Attempt success() { return new Attempt(Result.SUCCESS); }

        /** The cast does not start, silently. */
        public static Attempt none() { return new Attempt(Result.NONE); }

        public boolean isSuccess() { return result == Result.SUCCESS; }
    }

    /** Runs the PRE handlers; the first non-null answer decides, none means the cast may start. */
    public static Attempt attempt(class_1657 caster, class_6880<Spell> spell) {
        SpellEvents.CastingAttemptEvent.Args args = new SpellEvents.CastingAttemptEvent.Args(caster, spell);
        for (SpellEvents.CastingAttemptEvent handler : SpellEvents.CASTING_ATTEMPT.PRE.handlers()) {
            Attempt answer = handler.onAttempt(args);
            if (answer != null) return answer;
        }
        return Attempt.success();
    }

    /** Casts the spell from the player at the given targets, if the attempt succeeds; reports the cast. */
    public static boolean release(class_1657 caster, class_6880<Spell> spell, SpellTarget.SearchResult targets) {
        return release(caster, spell, targets, Action.RELEASE);
    }

    /** As {@link #release}, reporting the cast as the given action (TRIGGER for a passive). */
    public static boolean release(class_1657 caster, class_6880<Spell> spell, SpellTarget.SearchResult targets, Action action) {
        if (!attempt(caster, spell).isSuccess()) return false;
        SpellExecution.ImpactContext context = new SpellExecution.ImpactContext()
                .power(SpellPower.getSpellPower(spell.comp_349().school, caster));
        boolean delivered = SpellDelivery.resolveAndDeliver(caster.method_37908(), caster, spell, targets, context, done -> { });
        SpellEvents.SpellCastEvent.Args args = new SpellEvents.SpellCastEvent.Args(caster, spell,
                List.<class_1297>copyOf(targets.entities()), action, 1F);
        for (SpellEvents.SpellCastEvent handler : SpellEvents.SPELL_CAST.handlers()) handler.onSpellCast(args);
        return delivered;
    }
}
