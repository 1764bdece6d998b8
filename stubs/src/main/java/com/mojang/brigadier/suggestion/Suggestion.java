// Stand-in for Brigadier's Suggestion; not Mojang's code.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

import java.util.Objects;

public class Suggestion implements Comparable<Suggestion> {
    private final StringRange range;
    private final String text;
    private final Message tooltip;

    public Suggestion(StringRange range, String text) { this(range, text, null); }

    public Suggestion(StringRange range, String text, Message tooltip) {
        this.range = range;
        this.text = text;
        this.tooltip = tooltip;
    }

    /**
     * Brigadier's Suggestion also has getTooltip; here the tooltip is kept but never returned on
     * its own.
     */
    public StringRange getRange() { return range; }

    public String getText() { return text; }

    /** {@code input} with this suggestion's range replaced by its text. */
    public String apply(String input) {
        return input.substring(0, Math.min(range.getStart(), input.length())) + text
                + (range.getEnd() < input.length() ? input.substring(range.getEnd()) : "");
    }

    /** This suggestion widened to {@code range}, keeping the command text around it. */
    public Suggestion expand(String command, StringRange range) {
        if (range.equals(this.range)) return this;
        String before = command.substring(range.getStart(), this.range.getStart());
        String after = this.range.getEnd() < range.getEnd() ? command.substring(this.range.getEnd(), range.getEnd()) : "";
        return new Suggestion(range, before + text + after, tooltip);
    }

    /**
     * Ignores case, unlike Brigadier's compareTo, which is case-sensitive and leaves
     * case-insensitive order to a separate compareToIgnoreCase.
     */
    public int compareTo(Suggestion o) { return text.compareToIgnoreCase(o.text); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Suggestion s && range.equals(s.range) && text.equals(s.text) && Objects.equals(tooltip, s.tooltip);
    }

    @Override
    public int hashCode() { return Objects.hash(range, text, tooltip); }

    @Override
    public String toString() { return "Suggestion{range=" + range + ", text='" + text + "'}"; }
}
