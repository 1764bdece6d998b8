// Stand-in for Spell Engine's SpellIntents; not that mod's code.
package net.spell_engine.internals.target;

import java.util.EnumSet;
import java.util.Optional;
import net.spell_engine.api.spell.Spell;

/** Whether a spell helps or harms, from its delivery and impacts. */
public final class SpellIntents {
    private SpellIntents() {}

    /** Projectiles and meteors are harmful; other deliveries leave it to the impacts. */
    public static Optional<SpellTarget.Intent> deliveryIntent(Spell spell) {
        if (spell.deliver != null && (spell.deliver.projectile != null || spell.deliver.meteor != null)) {
            return Optional.of(SpellTarget.Intent.HARMFUL);
        }
        return Optional.empty();
    }

    public static EnumSet<SpellTarget.Intent> impactIntents(Spell spell) {
        EnumSet<SpellTarget.Intent> intents = EnumSet.noneOf(SpellTarget.Intent.class);
        if (spell.impacts == null) return intents;
        for (Spell.Impact impact : spell.impacts) {
            if (impact == null || impact.action == null || impact.action.type == null) continue;
            intents.add(switch (impact.action.type) {
                case HEAL, SUMMON, STATUS_EFFECT -> SpellTarget.Intent.HELPFUL;
                case DAMAGE, FIRE -> SpellTarget.Intent.HARMFUL;
            });
        }
        return intents;
    }
}
