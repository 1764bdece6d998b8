// Stand-in for Spell Engine's SpellTarget; not that mod's code.
package net.spell_engine.internals.target;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;

/** Finding whom a spell lands on. */
public final class SpellTarget {
    private SpellTarget() {}

    public enum Intent { HELPFUL, HARMFUL }

    public record SearchResult(List<class_1297> entities, class_243 location) {
        public static SearchResult empty() { return new SearchResult(List.of(), null); }

        public static SearchResult of(class_1297 entity) { return new SearchResult(List.of(entity), null); }

        public static SearchResult of(class_243 location) { return new SearchResult(List.of(), location); }
    }

    /** The spell's own search from the caster: itself, the entity looked at, or everyone around. */
    public static SearchResult findTargets(class_1309 caster, class_6880<Spell> spellEntry, SearchResult previous,
                                           boolean fallbackToPreviousTargets) {
        Spell spell = spellEntry.comp_349();
        Spell.Target.Type type = spell.target == null ? Spell.Target.Type.NONE : spell.target.type;
        return switch (type) {
            case CASTER -> SearchResult.of(caster);
            case AIM, BEAM -> aimed(caster, spell.range, previous, fallbackToPreviousTargets);
            case AREA -> new SearchResult(around(caster, spell.range), null);
            case NONE, FROM_TRIGGER -> fallbackToPreviousTargets ? previous : SearchResult.empty();
        };
    }

    private static SearchResult aimed(class_1309 caster, float range, SearchResult previous, boolean fallback) {
        class_243 from = caster.method_33571();
        class_243 look = caster.method_5720();
        class_1297 best = null;
        double bestDistance = range;
        for (class_1297 candidate : around(caster, range)) {
            class_243 to = candidate.method_5829().method_1005().method_1020(from);
            double along = to.method_1026(look);
            if (along <= 0 || along > bestDistance) continue;
            double off = to.method_1020(look.method_1021(along)).method_1033();
            if (off <= candidate.method_17681() + 0.5 && along < bestDistance) {
                best = candidate;
                bestDistance = along;
            }
        }
        return best != null ? SearchResult.of(best) : fallback ? previous : SearchResult.empty();
    }

    private static List<class_1297> around(class_1309 caster, float range) {
        return new ArrayList<>(caster.method_37908().method_8333(caster, caster.method_5829().method_1014(range),
                entity -> entity instanceof class_1309 && entity.method_5805()));
    }
}
