// Stand-in for the Starter Kit mod's command; not that mod's code.
package com.natamus.starterkit_common_fabric.cmds;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.natamus.starterkit_common_fabric.functions.StarterGearFunctions;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** /starterkit give <targets> [kit] */
public final class CommandStarterkit {
    private CommandStarterkit() {}

    /** The host calls this when commands are registered. */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("starterkit")
                .then(class_2170.method_9247("give")
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .executes(context -> give(context, ""))
                                .then(class_2170.method_9244("kit", StringArgumentType.word())
                                        .executes(context -> give(context, StringArgumentType.getString(context, "kit")))))));
    }

    private static int give(CommandContext<class_2168> context, String kit) throws CommandSyntaxException {
        int given = 0;
        for (class_3222 player : class_2186.method_9312(context, "targets")) {
            String name = StarterGearFunctions.giveStarterKit(player, context.getSource(), kit);
            if (name == null || name.isEmpty()) {
                // A blank give opened the choice, which is no error.
                if (!kit.isEmpty()) context.getSource().method_9213(class_2561.method_43470("No starter kit " + kit));
                continue;
            }
            given++;
            context.getSource().method_9226(() -> class_2561.method_43470("Gave starter kit " + name + " to "
                    + player.method_7334().getName()), true);
        }
        return given;
    }
}
