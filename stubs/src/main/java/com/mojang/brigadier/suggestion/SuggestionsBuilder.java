// Stand-in for Brigadier's SuggestionsBuilder; not Mojang's code.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/** Collects suggestions that replace {@code input} from {@code start} to its end. */
public class SuggestionsBuilder {
    private final String input;
    private final String inputLowerCase;
    private final int start;
    private final List<Suggestion> result = new ArrayList<>();

    public SuggestionsBuilder(String input, String inputLowerCase, int start) {
        this.input = input;
        this.inputLowerCase = inputLowerCase;
        this.start = start;
    }

    public SuggestionsBuilder(String input, int start) { this(input, input.toLowerCase(Locale.ROOT), start); }

    public int getStart() { return start; }

    public String getRemaining() { return input.substring(start); }

    public String getRemainingLowerCase() { return inputLowerCase.substring(start); }

    public Suggestions build() { return Suggestions.create(input, result); }

    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(build()); }

    public SuggestionsBuilder suggest(String text) { return suggest(text, null); }

    public SuggestionsBuilder suggest(String text, Message tooltip) {
        if (!text.equals(getRemaining())) result.add(new Suggestion(StringRange.between(start, input.length()), text, tooltip));
        return this;
    }

    /**
     * Stores the number as plain text, unlike Brigadier's IntegerSuggestion, so built lists sort
     * it as text: 9, 10 and 100 come out as 10, 100, 9.
     */
    public SuggestionsBuilder suggest(int value) { return suggest(Integer.toString(value)); }

    public SuggestionsBuilder suggest(int value, Message tooltip) { return suggest(Integer.toString(value), tooltip); }
}
