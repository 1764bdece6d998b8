// Stand-in for Spell Engine's SpellContainerSource; not that mod's code.
package net.spell_engine.internals.container;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.container.SpellContainer;
import net.spell_engine.api.spell.container.SpellContainerHelper;
import net.spell_engine.api.spell.registry.SpellRegistry;

/** Gathers a player's spells from the held items and the registered sources. */
public final class SpellContainerSource {
    private static final List<Entry> SOURCES = new CopyOnWriteArrayList<>();

    private SpellContainerSource() {}

    public record SourcedContainer(String name, class_1799 itemStack, SpellContainer container) {}

    public record Result(SpellContainer activeContainer, List<class_6880<Spell>> actives, List<class_6880<Spell>> passives,
                         List<class_6880<Spell>> modifiers, List<SourcedContainer> sources) {
        public static final Result EMPTY = new Result(null, List.of(), List.of(), List.of(), List.of());
    }

    /** A named source of containers; when its version changes the player's spells are gathered again. */
    public record Entry(String name, BiFunction<class_1657, String, List<SourcedContainer>> source,
                       Function<class_1657, Object> version) {}

    /** Added to players: their gathered spells and the modifiers worked out for each spell. */
    public interface Owner {
        Result getSpellContainers();

        void setSpellContainers(Result result);

        Map<class_2960, List<Spell.Modifier>> spellModifierCache();
    }

    public static void addSource(Entry entry) { SOURCES.add(entry); }

    /** What the player's spells depend on; a change calls for {@link #update}. */
    public static List<Object> versionOf(class_1657 player) {
        List<Object> version = new ArrayList<>();
        version.add(System.identityHashCode(player.method_6047()));
        version.add(System.identityHashCode(player.method_6079()));
        for (Entry entry : SOURCES) version.add(entry.version().apply(player));
        return version;
    }

    /** Gathers the player's containers and sorts their spells into actives, passives and modifiers. */
    public static void update(class_1657 player) {
        if (!(player instanceof Owner owner)) return;
        List<SourcedContainer> sources = new ArrayList<>();
        held(sources, "main_hand", player.method_6047());
        held(sources, "off_hand", player.method_6079());
        for (Entry entry : SOURCES) {
            List<SourcedContainer> provided = entry.source().apply(player, entry.name());
            if (provided != null) sources.addAll(provided);
        }
        class_2378<Spell> registry = SpellRegistry.from(player.method_37908());
        List<class_6880<Spell>> actives = new ArrayList<>();
        List<class_6880<Spell>> passives = new ArrayList<>();
        List<class_6880<Spell>> modifiers = new ArrayList<>();
        Set<Spell> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (SourcedContainer source : sources) {
            if (source.container() == null) continue;
            for (String id : source.container().spell_ids()) {
                class_2960 parsed = class_2960.method_12829(id);
                class_6880<Spell> spell = parsed == null ? null : registry.method_55841(parsed).orElse(null);
                if (spell == null || !seen.add(spell.comp_349())) continue;
                switch (spell.comp_349().type == null ? Spell.Type.ACTIVE : spell.comp_349().type) {
                    case ACTIVE -> actives.add(spell);
                    case PASSIVE -> passives.add(spell);
                    case MODIFIER -> modifiers.add(spell);
                }
            }
        }
        SpellContainer active = sources.isEmpty() ? null : sources.getFirst().container();
        owner.setSpellContainers(new Result(active, List.copyOf(actives), List.copyOf(passives), List.copyOf(modifiers),
                List.copyOf(sources)));
        owner.spellModifierCache().clear();
    }

    private static void held(List<SourcedContainer> into, String name, class_1799 stack) {
        SpellContainer container = SpellContainerHelper.containerFromItemStack(stack);
        if (container != null) into.add(new SourcedContainer(name, stack, container));
    }
}
