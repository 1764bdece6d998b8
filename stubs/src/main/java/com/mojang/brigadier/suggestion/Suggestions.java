// Stand-in for Brigadier's Suggestions; not Mojang's code.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), List.of());
    private final StringRange range;
    private final List<Suggestion> suggestions;

    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        this.range = range;
        this.suggestions = suggestions;
    }

    public StringRange getRange() { return range; }

    public List<Suggestion> getList() { return suggestions; }

    public boolean isEmpty() { return suggestions.isEmpty(); }

    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(EMPTY); }

    public static Suggestions merge(String command, Collection<Suggestions> input) {
        if (input.isEmpty()) return EMPTY;
        if (input.size() == 1) return input.iterator().next();
        Set<Suggestion> all = new LinkedHashSet<>();
        input.forEach(s -> all.addAll(s.getList()));
        return create(command, all);
    }

    /** All suggestions widened to one common range, without duplicates, sorted by text. */
    public static Suggestions create(String command, Collection<Suggestion> suggestions) {
        if (suggestions.isEmpty()) return EMPTY;
        int start = suggestions.stream().mapToInt(s -> s.getRange().getStart()).min().getAsInt();
        int end = suggestions.stream().mapToInt(s -> s.getRange().getEnd()).max().getAsInt();
        StringRange range = StringRange.between(start, end);
        Set<Suggestion> expanded = new LinkedHashSet<>();
        suggestions.forEach(s -> expanded.add(s.expand(command, range)));
        List<Suggestion> sorted = new ArrayList<>(expanded);
        // Uses compareTo, which ignores case in this stub, so the order matches Brigadier's
        // case-insensitive sort; ties keep insertion order here, where Brigadier collects into a
        // HashSet.
        sorted.sort(null);
        return new Suggestions(range, sorted);
    }

    @Override
    public String toString() { return "Suggestions{range=" + range + ", suggestions=" + suggestions + "}"; }
}
