// Stand-in for Minecraft's CommandManager (class_2170); not Mojang's code.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Holds the server's command dispatcher and runs command lines on it. */
public class class_2170 {
    private static final Logger LOGGER = LoggerFactory.getLogger("Commands");
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public CommandDispatcher<class_2168> method_9235() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a command line, with or without a leading slash. */
    public void method_44252(class_2168 source, String command) {
        method_9249(dispatcher.parse(command.startsWith("/") ? command.substring(1) : command, source), command);
    }

    /** Runs parsed input; a syntax error or failure becomes an error message to the source. Returns the command's result, 0 on failure. */
    public int method_9249(ParseResults<class_2168> parse, String command) {
        class_2168 source = parse.getContext().getSource();
        try {
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            Message raw = e.getRawMessage();
            class_5250 text = raw instanceof class_2561 t ? t.method_27661() : class_2561.method_43470(raw.getString());
            String context = e.getContext();
            if (context != null) text.method_27693(": " + context);
            source.method_9213(text);
            return 0;
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", command, e);
            source.method_9213(class_2561.method_43469("command.failed", String.valueOf(e.getMessage())));
            return 0;
        }
    }

    /** Where commands are being registered. */
    public enum class_5364 {
        INTEGRATED
    }
}
