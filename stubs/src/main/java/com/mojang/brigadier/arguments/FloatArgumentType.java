// Stand-in for Brigadier's FloatArgumentType; not Mojang's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class FloatArgumentType implements ArgumentType<Float> {
    private final float minimum;
    private final float maximum;

    private FloatArgumentType(float minimum, float maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static FloatArgumentType floatArg() { return floatArg(-Float.MAX_VALUE); }

    public static FloatArgumentType floatArg(float min) { return floatArg(min, Float.MAX_VALUE); }

    public static FloatArgumentType floatArg(float min, float max) { return new FloatArgumentType(min, max); }

    public static float getFloat(CommandContext<?> context, String name) { return context.getArgument(name, Float.class); }

    public float getMinimum() { return minimum; }

    public float getMaximum() { return maximum; }

    public Float parse(StringReader reader) throws CommandSyntaxException {
        BuiltInExceptions e = CommandSyntaxException.BUILT_IN_EXCEPTIONS;
        int start = reader.getCursor();
        return IntegerArgumentType.inRange(reader, start, reader.readFloat(), minimum, maximum, e.floatTooLow(), e.floatTooHigh());
    }

    @Override
    public String toString() { return "floatArg(" + minimum + ", " + maximum + ")"; }
}
