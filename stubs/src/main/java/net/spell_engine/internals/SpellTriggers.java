// Stand-in for Spell Engine's SpellTriggers; not that mod's code.
package net.spell_engine.internals;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.internals.casting.SpellCast;
import net.spell_engine.internals.container.SpellContainerSource;
import net.spell_engine.internals.target.SpellTarget;

/** Passive spells firing on combat events, each trigger by its chance. */
public final class SpellTriggers {
    private static boolean firing;

    private SpellTriggers() {}

    /** Something that happened to a player; target is whom the passive lands on. */
    public static final class Event {
        public final Spell.Trigger.Type type;
        public final class_1657 player;
        public final class_1297 target;

        public Event(Spell.Trigger.Type type, class_1657 player, class_1297 target) {
            this.type = type;
            this.player = player;
            this.target = target;
        }
    }

    /** Fires the player's passives for the event; what a passive does while it fires triggers no further passives. */
    public static void onEvent(Event event) {
        if (firing) return;
        firing = true;
        try {
            fire(event);
        } finally {
            firing = false;
        }
    }

    /** Fires, as a TRIGGER cast, every passive of the player one of whose triggers matches the event and passes its chance. */
    private static void fire(Event event) {
        if (!(event.player instanceof SpellContainerSource.Owner owner) || owner.getSpellContainers() == null) return;
        for (class_6880<Spell> spell : List.copyOf(owner.getSpellContainers().passives())) {
            Spell.Passive passive = spell.comp_349().passive;
            if (passive == null || passive.triggers == null) continue;
            for (Spell.Trigger trigger : passive.triggers) {
                if (trigger != null && trigger.type == event.type && evaluateTrigger(spell, trigger, event)) {
                    class_1297 target = event.target != null ? event.target : event.player;
                    SpellCast.release(event.player, spell, SpellTarget.SearchResult.of(target), SpellCast.Action.TRIGGER);
                    break;
                }
            }
        }
    }

    /**
     * Only the chance is rolled here, and spellEntry and event go unused; Spell Engine also checks
     * the trigger's other conditions against the event before it rolls.
     */
    public static boolean evaluateTrigger(class_6880<Spell> spellEntry, Spell.Trigger trigger, Event event) {
        return ThreadLocalRandom.current().nextFloat() < trigger.chance;
    }
}
