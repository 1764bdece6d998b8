/*
 * Registers the classkit command tree and routes each subcommand to KitHooks, once for every
 * resolved target player. Reset calls KitHooks.reset on every target without checking its outcome.
 * Rechoose counts only the targets for which KitHooks.rechoose returns true, and it reports an
 * error when that count is zero. The optional boolean argument sets the newGear flag and is false
 * when omitted. Each handler returns the number of players it acted on as the command result.
 */
package net.jalvoto.combat_styles.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.jalvoto.combat_styles.kit.KitHooks;

/**
 * Operator commands for the class-kit flow. {@code /classkit reset <targets>} resets the targets'
 * kit state; {@code /classkit rechoose <targets> [new_gear]} re-opens the kit choice, optionally
 * with new gear. Requires permission level 2.
 */
public final class ClassKitCommand {
    private static final String ROOT = "classkit";
    private static final String RESET = "reset";
    private static final String RECHOOSE = "rechoose";
    private static final String ARG_TARGETS = "targets";
    private static final String ARG_NEW_GEAR = "new_gear";
    /**
     * Checked once on the root node, so both subcommands and every argument below them inherit the
     * same requirement.
     */
    private static final int PERMISSION_LEVEL = 2;

    private static final String KEY_RESET = "command.combat_styles.classkit.reset";
    private static final String KEY_RECHOOSE = "command.combat_styles.classkit.rechoose";
    private static final String KEY_NO_STARTER_KIT = "command.combat_styles.classkit.no_starter_kit";

    private ClassKitCommand() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Both branches read their players under the same ARG_TARGETS name. Rechoose is executable
        // with or without new_gear: the shorter form passes false, and the longer form passes the
        // parsed boolean.
        dispatcher.register(class_2170.method_9247(ROOT)
                .requires(source -> source.method_9259(PERMISSION_LEVEL))
                .then(class_2170.method_9247(RESET)
                        .then(class_2170.method_9244(ARG_TARGETS, class_2186.method_9308())
                                .executes(ClassKitCommand::reset)))
                .then(class_2170.method_9247(RECHOOSE)
                        .then(class_2170.method_9244(ARG_TARGETS, class_2186.method_9308())
                                .executes(context -> rechoose(context, false))
                                .then(class_2170.method_9244(ARG_NEW_GEAR, BoolArgumentType.bool())
                                        .executes(context -> rechoose(context,
                                                BoolArgumentType.getBool(context, ARG_NEW_GEAR)))))));
    }

    /**
     * Returns the size of the resolved target collection. Every target is counted whether or not
     * its kit state actually changed, so three selected players give a result of 3.
     */
    private static int reset(CommandContext<class_2168> context) throws CommandSyntaxException {
        Collection<class_3222> players = class_2186.method_9312(context, ARG_TARGETS);
        for (class_3222 player : players) {
            KitHooks.reset(player);
        }
        // The message is built lazily from a supplier and carries the same count that is returned.
        context.getSource().method_9226(() -> class_2561.method_43469(KEY_RESET, players.size()), true);
        return players.size();
    }

    private static int rechoose(CommandContext<class_2168> context, boolean newGear)
            throws CommandSyntaxException {
        Collection<class_3222> players = class_2186.method_9312(context, ARG_TARGETS);
        // Counts only the players whose rechoose call returned true. For example, with four
        // targets of which one returns true, the message says 1 and the result is 1.
        int reopened = 0;
        for (class_3222 player : players) {
            if (KitHooks.rechoose(player, newGear)) {
                reopened++;
            }
        }
        // When no target could be reopened, an error message is sent instead of the success line,
        // and the command yields 0.
        if (reopened == 0) {
            context.getSource().method_9213(class_2561.method_43471(KEY_NO_STARTER_KIT));
            return 0;
        }
        // This is a final copy of reopened, because the loop modifies reopened and the lambda
        // below can capture only effectively final locals.
        int count = reopened;
        context.getSource().method_9226(() -> class_2561.method_43469(KEY_RECHOOSE, count), true);
        return count;
    }
}
