/*
 * Wires the skillchoice command onto SkillChoices, which owns all choice state, cooldowns and
 * validation. This class only reads the arguments and turns results into messages. The option
 * suggestions depend on the choice already typed, because OPTIONS reads the choice argument from
 * the context while suggesting. Listing returns the number of choices shown, or 0 after an error
 * when there are none. Selecting maps each SkillChoices.Result to exactly one message and returns
 * 1 only for CHANGED or UNCHANGED.
 */
package net.jalvoto.combat_styles.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;

import net.jalvoto.combat_styles.skill.SkillChoices;

/**
 * {@code /skillchoice} — player-facing control over skill choices. A bare {@code /skillchoice}
 * lists every choice available to the player with their current pick and the valid options;
 * {@code /skillchoice <choice> <option>} selects one.
 *
 * <p>Switching can be refused while on cooldown (see {@link SkillChoices}) or in combat.
 */
public final class SkillChoiceCommand {
    private static final String ROOT = "skillchoice";
    private static final String ARG_CHOICE = "choice";
    private static final String ARG_OPTION = "option";
    /**
     * Used to turn the remaining cooldown ticks into whole seconds by integer division. For
     * example, 59 ticks show as 2, and anything under 20 shows as 0.
     */
    private static final int TICKS_PER_SECOND = 20;

    private static final String KEY_NONE = "command.combat_styles.skillchoice.none";
    private static final String KEY_ENTRY = "command.combat_styles.skillchoice.entry";
    private static final String KEY_CHANGED = "command.combat_styles.skillchoice.changed";
    private static final String KEY_UNCHANGED = "command.combat_styles.skillchoice.unchanged";
    private static final String KEY_UNKNOWN_CHOICE = "command.combat_styles.skillchoice.unknown_choice";
    private static final String KEY_UNKNOWN_OPTION = "command.combat_styles.skillchoice.unknown_option";
    private static final String KEY_COOLDOWN = "command.combat_styles.skillchoice.cooldown";
    private static final String KEY_IN_COMBAT = "command.combat_styles.skillchoice.in_combat";

    /**
     * Suggests the choice names that SkillChoices.choicesOf reports for the player taken from the
     * command source.
     */
    private static final SuggestionProvider<net.minecraft.class_2168> CHOICES = (context, builder) ->
            net.minecraft.class_2172.method_9265(
                    SkillChoices.choicesOf(context.getSource().method_44023()), builder);

    /**
     * Looks up the spec for the choice already typed. An unknown choice yields a null spec, and
     * the suggestion list is then empty rather than failing.
     */
    private static final SuggestionProvider<net.minecraft.class_2168> OPTIONS = (context, builder) -> {
        SkillChoices.Spec spec = SkillChoices.specOf(
                context.getSource().method_44023(),
                StringArgumentType.getString(context, ARG_CHOICE));
        return net.minecraft.class_2172.method_9265(
                spec == null ? List.of() : spec.options(), builder);
    };

    private SkillChoiceCommand() {
    }

    public static void register(CommandDispatcher<net.minecraft.class_2168> dispatcher) {
        // The choice argument uses string(), so a quoted value with spaces is accepted. The option
        // argument uses word(), which takes a single unquoted token. The bare root runs list, and
        // select runs only once both arguments are present.
        dispatcher.register(
                        net.minecraft.class_2170.method_9247(ROOT)
                                .executes(SkillChoiceCommand::list)
                                .then(net.minecraft.class_2170.method_9244(ARG_CHOICE,
                                        StringArgumentType.string()).suggests(CHOICES)
                                        .then(net.minecraft.class_2170.method_9244(ARG_OPTION,
                                                StringArgumentType.word()).suggests(OPTIONS)
                                                .executes(SkillChoiceCommand::select))));
    }

    /**
     * Returns the number of choices listed. A player without any choice gets an error and a result
     * of 0.
     */
    private static int list(CommandContext<net.minecraft.class_2168> context) throws CommandSyntaxException {
        net.minecraft.class_3222 player = context.getSource().method_9207();
        List<String> choices = SkillChoices.choicesOf(player);
        if (choices.isEmpty()) {
            context.getSource().method_9213(net.minecraft.class_2561.method_43471(KEY_NONE));
            return 0;
        }
        for (String choice : choices) {
            // The spec is fetched per choice so each line can show its options joined with commas,
            // next to the current selection from SkillChoices.selected.
            SkillChoices.Spec spec = SkillChoices.specOf(player, choice);
            context.getSource().method_9226(() -> net.minecraft.class_2561.method_43469(KEY_ENTRY,
                    choice,
                    SkillChoices.selected(player, choice),
                    String.join(", ", spec.options())), false);
        }
        return choices.size();
    }

    /**
     * All checks, including unknown names, cooldown and combat, are made inside
     * SkillChoices.select. This method only reports the outcome.
     */
    private static int select(CommandContext<net.minecraft.class_2168> context) throws CommandSyntaxException {
        net.minecraft.class_3222 player = context.getSource().method_9207();
        String choice = StringArgumentType.getString(context, ARG_CHOICE);
        String option = StringArgumentType.getString(context, ARG_OPTION);
        SkillChoices.Result result = SkillChoices.select(player, choice, option);
        switch (result) {
            case CHANGED -> context.getSource().method_9226(() -> net.minecraft.class_2561.method_43469(
                    KEY_CHANGED, choice, option), false);
            case UNCHANGED -> context.getSource().method_9226(() -> net.minecraft.class_2561.method_43469(
                    KEY_UNCHANGED, choice, option), false);
            case UNKNOWN_CHOICE -> context.getSource().method_9213(net.minecraft.class_2561.method_43469(
                    KEY_UNKNOWN_CHOICE, choice));
            case UNKNOWN_OPTION -> context.getSource().method_9213(net.minecraft.class_2561.method_43469(
                    KEY_UNKNOWN_OPTION, option, choice));
            // The remaining cooldown is read after the refusal, in ticks, and shown in whole
            // seconds.
            case ON_COOLDOWN -> context.getSource().method_9213(net.minecraft.class_2561.method_43469(
                    KEY_COOLDOWN, choice,
                    SkillChoices.cooldownLeft(player, choice) / TICKS_PER_SECOND));
            case IN_COMBAT -> context.getSource().method_9213(net.minecraft.class_2561.method_43469(
                    KEY_IN_COMBAT, choice));
        }
        // Reselecting the option already in place counts as success, just like a change. Every
        // refusal yields 0.
        return result == SkillChoices.Result.CHANGED || result == SkillChoices.Result.UNCHANGED ? 1 : 0;
    }
}
