// Stand-in for Brigadier's BoolArgumentType; not Mojang's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

public class BoolArgumentType implements ArgumentType<Boolean> {
    private BoolArgumentType() {
    }

    public static BoolArgumentType bool() { return new BoolArgumentType(); }

    public static boolean getBool(CommandContext<?> context, String name) { return context.getArgument(name, Boolean.class); }

    public Boolean parse(StringReader reader) throws CommandSyntaxException { return reader.readBoolean(); }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        for (String value : new String[] {"true", "false"}) {
            if (value.startsWith(builder.getRemainingLowerCase())) builder.suggest(value);
        }
        return builder.buildFuture();
    }

    @Override
    public String toString() { return "bool()"; }
}
