// Stand-in for Brigadier's LongArgumentType; not Mojang's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LongArgumentType implements ArgumentType<Long> {
    private final long minimum;
    private final long maximum;

    private LongArgumentType(long minimum, long maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static LongArgumentType longArg() { return longArg(Long.MIN_VALUE); }

    public static LongArgumentType longArg(long min) { return longArg(min, Long.MAX_VALUE); }

    public static LongArgumentType longArg(long min, long max) { return new LongArgumentType(min, max); }

    public static long getLong(CommandContext<?> context, String name) { return context.getArgument(name, Long.class); }

    public long getMinimum() { return minimum; }

    public long getMaximum() { return maximum; }

    public Long parse(StringReader reader) throws CommandSyntaxException {
        BuiltInExceptions e = CommandSyntaxException.BUILT_IN_EXCEPTIONS;
        int start = reader.getCursor();
        return IntegerArgumentType.inRange(reader, start, reader.readLong(), minimum, maximum, e.longTooLow(), e.longTooHigh());
    }

    @Override
    public String toString() { return "longArg(" + minimum + ", " + maximum + ")"; }
}
