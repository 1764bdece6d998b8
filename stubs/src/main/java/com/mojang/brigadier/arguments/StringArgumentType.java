// Stand-in for Brigadier's StringArgumentType; not Mojang's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private final StringType type;

    private StringArgumentType(StringType type) { this.type = type; }

    /** One unquoted word of letters, digits and _-.+ */
    public static StringArgumentType word() { return new StringArgumentType(StringType.SINGLE_WORD); }

    /** A word, or a phrase in single or double quotes. */
    public static StringArgumentType string() { return new StringArgumentType(StringType.QUOTABLE_PHRASE); }

    /** All the rest of the input. */
    public static StringArgumentType greedyString() { return new StringArgumentType(StringType.GREEDY_PHRASE); }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    public StringType getType() { return type; }

    public String parse(StringReader reader) throws CommandSyntaxException {
        return switch (type) {
            case SINGLE_WORD -> reader.readUnquotedString();
            case QUOTABLE_PHRASE -> reader.readString();
            case GREEDY_PHRASE -> {
                String text = reader.getRemaining();
                reader.setCursor(reader.getTotalLength());
                yield text;
            }
        };
    }

    /**
     * The string type is included in the text, unlike Brigadier, which prints string() for every
     * type.
     */
    @Override
    public String toString() { return "string(" + type + ")"; }

    public enum StringType {
        SINGLE_WORD, QUOTABLE_PHRASE, GREEDY_PHRASE
    }
}
