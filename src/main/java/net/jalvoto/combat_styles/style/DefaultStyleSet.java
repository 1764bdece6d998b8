/*
 * Builds the per-item view of datapack defaults from parsed definitions, resolving conflicts
 * between definitions by priority. For each target item, compile records the sequence, slot limit,
 * tune rules, ownership and flag sets. compile is the only way to fill an instance. Readers use
 * the getters and owns, which tells whether any definition claimed an item at all.
 */
package net.jalvoto.combat_styles.style;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

/**
 * Compiled result of the datapack default-style load: sequences and slot limits
 * per item, plus per-item flags a definition set.
 * <p>Higher-priority definitions win per item; among equal priorities the later file wins.</p>
 */
public final class DefaultStyleSet {

    /**
     * The constructor is private and only compile fills its own new instance, so this one stays
     * empty unless a caller modifies the collections returned by its getters.
     */
    public static final DefaultStyleSet EMPTY = new DefaultStyleSet();

    private final Map<class_2960, StyleSequence> sequences = new LinkedHashMap<>();
    private final Map<class_2960, Integer> slotLimits = new LinkedHashMap<>();
    private final Set<class_2960> appending = new HashSet<>();
    private final Set<class_2960> tuning = new HashSet<>();
    private final Set<class_2960> sticky = new HashSet<>();
    private final Set<class_2960> locked = new HashSet<>();
    private final Set<class_2960> targets = new HashSet<>();
    private final Map<class_2960, List<SlotTuning>> slotTunings = new HashMap<>();
    /**
     * Number of entries dropped because their plain style id is not registered, summed over all
     * definitions and counted once per entry, not per item.
     */
    private int unresolved;

    private DefaultStyleSet() {
    }

    public static DefaultStyleSet compile(List<DefaultStyleLoader.Definition> definitions) {
        DefaultStyleSet set = new DefaultStyleSet();
        // Highest priority first: an item skips lower priorities, while equal priorities overwrite it.
        Map<class_2960, Integer> priorities = new HashMap<>();
        List<DefaultStyleLoader.Definition> ordered = new ArrayList<>(definitions);
        // List.sort is stable, so equal priorities keep their input order and a later file
        // overwrites an earlier one. For example, files A, B and C with priorities 0, 5 and 0 run
        // as B, A, C.
        ordered.sort(Comparator.comparingInt(DefaultStyleLoader.Definition::priority).reversed());
        for (DefaultStyleLoader.Definition definition : ordered) {
            List<StyleEntry> resolvedEntries = new ArrayList<>(definition.entries().size());
            for (StyleEntry entry : definition.entries()) {
                // Entries with a custom style are kept; plain style ids must be registered.
                if (entry.customStyleId().isEmpty() && StyleRegistry.get(entry.styleId()) == null) {
                    set.unresolved++;
                    continue;
                }
                resolvedEntries.add(entry);
            }
            // With name_key, the translatable text is turned into a string once here; without it,
            // the name comes from name(), which is empty.
            String name = definition.nameKey()
                    .map(key -> class_2561.method_43471(key).getString())
                    .orElse(definition.name());
            // If every entry was unresolved, the definition carries no sequence. It then either
            // takes the tune-only branch or only claims the item and its slot and locked settings.
            StyleSequence sequence = resolvedEntries.isEmpty()
                    ? null
                    : new StyleSequence(name, resolvedEntries);
            for (class_2960 itemId : DefaultStyleLoader.targetsOf(definition)) {
                int priority = definition.priority();
                Integer existing = priorities.get(itemId);
                // Only a strictly higher existing priority blocks the item. An item held at 5
                // ignores a later 3 but is overwritten by another 5.
                if (existing != null && existing > priority) {
                    continue;
                }
                priorities.put(itemId, priority);
                // Targets always claim ownership, even items the definition carries no sequence for.
                set.targets.add(itemId);
                if (sequence != null) {
                    set.sequences.put(itemId, sequence);
                    // The flags are toggled rather than only added, so an overwriting
                    // equal-priority definition clears the append, tune and sticky flags an
                    // earlier one set.
                    toggle(set.appending, itemId, definition.appends());
                    toggle(set.tuning, itemId, definition.tunes());
                    if (!definition.tunings().isEmpty()) {
                        set.slotTunings.put(itemId, definition.tunings());
                    }
                    toggle(set.sticky, itemId, definition.keepThroughRolls());
                } else if (definition.entries().isEmpty() && definition.tunes()) {
                    // tune rules alone reshape the weapon's native attacks
                    set.tuning.add(itemId);
                    set.slotTunings.put(itemId, definition.tunings());
                }
                // The slot limit and the locked flag are applied whether or not a sequence
                // resolved.
                if (definition.slots() > 0) {
                    set.slotLimits.put(itemId, definition.slots());
                }
                if (definition.locked()) {
                    set.locked.add(itemId);
                }
            }
        }
        return set;
    }

    private static void toggle(Set<class_2960> set, class_2960 itemId, boolean on) {
        if (on) set.add(itemId); else set.remove(itemId);
    }

    /** True once any definition targeted this item. */
    public boolean owns(class_2960 itemId) {
        // A null id is never owned.
        return itemId != null && targets.contains(itemId);
    }

    /**
     * This and the getters below return the internal collections themselves, not copies, so a
     * caller's changes alter this set.
     */
    public Map<class_2960, StyleSequence> sequences() {
        return sequences;
    }

    public Map<class_2960, Integer> slotLimits() {
        return slotLimits;
    }

    public Set<class_2960> appending() {
        return appending;
    }

    public Set<class_2960> tuning() {
        return tuning;
    }

    public Set<class_2960> sticky() {
        return sticky;
    }

    public Set<class_2960> locked() {
        return locked;
    }

    public Set<class_2960> targets() {
        return targets;
    }

    public Map<class_2960, List<SlotTuning>> slotTunings() {
        return slotTunings;
    }

    public int unresolved() {
        return unresolved;
    }
}
