// Stand-in for Spell Engine's SpellCaster; not that mod's code.
package net.spell_engine.internals.casting;

import net.spell_engine.api.spell.Spell;

/** What casting entities and players expose. */
public final class SpellCaster {
    private SpellCaster() {}

    public interface Entity {
        boolean isCastingSpell();

        Spell getCastedSpell();

        void setCastedSpell(Spell spell);
    }

    public interface Player {
        Interactor getInteractor();
    }

    /** The player's cast options (which spells the keys offer). */
    public interface Interactor {
        void invalidateOptions();

        int optionsVersion();
    }

    /** Counts invalidations, so the options are rebuilt when the version moves. */
    public static final class Options implements Interactor {
        private int version;

        @Override public void invalidateOptions() { version++; }

        @Override public int optionsVersion() { return version; }
    }
}
