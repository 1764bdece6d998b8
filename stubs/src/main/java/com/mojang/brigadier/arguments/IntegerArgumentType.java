// Stand-in for Brigadier's IntegerArgumentType; not Mojang's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE); }

    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }

    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

    public int getMinimum() { return minimum; }

    public int getMaximum() { return maximum; }

    public Integer parse(StringReader reader) throws CommandSyntaxException {
        BuiltInExceptions e = CommandSyntaxException.BUILT_IN_EXCEPTIONS;
        int start = reader.getCursor();
        return inRange(reader, start, reader.readInt(), minimum, maximum, e.integerTooLow(), e.integerTooHigh());
    }

    /** {@code value} if within bounds; else the reader goes back to {@code start} and the too-low/too-high error is thrown. */
    static <N extends Comparable<N>> N inRange(StringReader reader, int start, N value, N min, N max,
                                               Dynamic2CommandExceptionType tooLow, Dynamic2CommandExceptionType tooHigh) throws CommandSyntaxException {
        Dynamic2CommandExceptionType error = value.compareTo(min) < 0 ? tooLow : value.compareTo(max) > 0 ? tooHigh : null;
        if (error == null) return value;
        reader.setCursor(start);
        throw error.createWithContext(reader, value, error == tooLow ? min : max);
    }

    /**
     * Both bounds are always printed, unlike Brigadier, which writes integer() or integer(min)
     * when the bounds are the defaults.
     */
    @Override
    public String toString() { return "integer(" + minimum + ", " + maximum + ")"; }
}
