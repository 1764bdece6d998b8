// Stand-in for Brigadier's DoubleArgumentType; not Mojang's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg() { return doubleArg(-Double.MAX_VALUE); }

    public static DoubleArgumentType doubleArg(double min) { return doubleArg(min, Double.MAX_VALUE); }

    public static DoubleArgumentType doubleArg(double min, double max) { return new DoubleArgumentType(min, max); }

    public static double getDouble(CommandContext<?> context, String name) { return context.getArgument(name, Double.class); }

    public double getMinimum() { return minimum; }

    public double getMaximum() { return maximum; }

    public Double parse(StringReader reader) throws CommandSyntaxException {
        BuiltInExceptions e = CommandSyntaxException.BUILT_IN_EXCEPTIONS;
        int start = reader.getCursor();
        return IntegerArgumentType.inRange(reader, start, reader.readDouble(), minimum, maximum, e.doubleTooLow(), e.doubleTooHigh());
    }

    /**
     * Both bounds are always printed, unlike Brigadier, which writes doubleArg() or doubleArg(min)
     * when the bounds are the defaults.
     */
    @Override
    public String toString() { return "doubleArg(" + minimum + ", " + maximum + ")"; }
}
