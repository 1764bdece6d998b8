/*
 * Builds the operator-only Brigadier command tree under one root literal and holds the handlers
 * that its branches call. register creates the root with a permission requirement, the six
 * registrar methods attach literal and argument branches to it, and only then is it handed to the
 * dispatcher. Handlers keep no state of their own: each one reads the player, held stack or
 * targets from the context on every call, then hands the work to services such as SequenceService,
 * StyleRegistry, BudgetSources and StyleProgression. Every reload, refresh and export handler ends
 * by broadcasting the default styles over the network. Handlers return 0 when they reject the
 * input or do nothing, and 1 or a count otherwise.
 */
package net.jalvoto.combat_styles.command;

import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.IntegerArgumentType.integer;
import static com.mojang.brigadier.arguments.StringArgumentType.getString;
import static com.mojang.brigadier.arguments.StringArgumentType.greedyString;
import static com.mojang.brigadier.arguments.StringArgumentType.word;

import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.serialization.JsonOps;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2232;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.jalvoto.combat_styles.DataIntegrity;
import net.jalvoto.combat_styles.affix.AffixRegistry;
import net.jalvoto.combat_styles.affix.StyleAffix;
import net.jalvoto.combat_styles.api.CombatStylesAPI;
import net.jalvoto.combat_styles.component.ModComponents;
import net.jalvoto.combat_styles.debug.CombatDebug;
import net.jalvoto.combat_styles.item.StylePageItem;
import net.jalvoto.combat_styles.loot.BookRolls;
import net.jalvoto.combat_styles.loot.WeaponRolls;
import net.jalvoto.combat_styles.network.NetworkManager;
import net.jalvoto.combat_styles.progression.LearnedStyles;
import net.jalvoto.combat_styles.progression.ProgressionBudget;
import net.jalvoto.combat_styles.progression.StyleProgression;
import net.jalvoto.combat_styles.style.AttackOverride;
import net.jalvoto.combat_styles.style.AttackOverrides;
import net.jalvoto.combat_styles.style.BudgetSources;
import net.jalvoto.combat_styles.style.CustomStyle;
import net.jalvoto.combat_styles.style.CustomStyles;
import net.jalvoto.combat_styles.style.DefaultStyleConfig;
import net.jalvoto.combat_styles.style.DefaultStyles;
import net.jalvoto.combat_styles.style.SequenceLimits;
import net.jalvoto.combat_styles.style.SequenceService;
import net.jalvoto.combat_styles.style.StyleConfigs;
import net.jalvoto.combat_styles.style.StyleCost;
import net.jalvoto.combat_styles.style.StyleEntry;
import net.jalvoto.combat_styles.style.StylePage;
import net.jalvoto.combat_styles.style.StyleRarity;
import net.jalvoto.combat_styles.style.StyleRegistry;
import net.jalvoto.combat_styles.style.StyleSequence;
import net.jalvoto.combat_styles.style.StyleText;
import net.jalvoto.combat_styles.style.SyntheticAttributes;

/**
 * Registers and implements the operator-only {@code /combatstyles} command tree.
 */
public final class CombatStylesCommand {

    /**
     * Literal that every subcommand hangs under; typed as the first word after the slash.
     */
    private static final String ROOT = "combatstyles";

    /** Player-facing message keys. */
    private static final String KEY_DEBUG_ON = "command.combat_styles.debug_on";
    private static final String KEY_DEBUG_OFF = "command.combat_styles.debug_off";
    /**
     * Chosen by setIgnoreMinimum according to the requested state.
     */
    private static final String KEY_MINIMUM_IGNORED = "command.combat_styles.minimum_ignored";
    private static final String KEY_MINIMUM_ENFORCED = "command.combat_styles.minimum_enforced";
    /** Argument names shared by the registrars and the handlers. */
    private static final String ARG_STYLE = "style";
    private static final String ARG_TARGETS = "targets";
    /**
     * The argument is named "copies" in the tree. give, learnall and their handlers read it by
     * this constant, and it is bounded to 1..MAX_COPIES.
     */
    private static final String ARG_COUNT = "copies";
    private static final String ARG_AFFIX = "affix";
    private static final String ARG_SLOT = "slot";
    private static final String ARG_FIELD = "field";
    private static final String ARG_VALUE = "value";
    private static final String ARG_RARITY = "rarity";
    private static final String ARG_EQUIPMENT = "equipment";
    private static final String ARG_NAMESPACE = "namespace";
    /**
     * Offered as the first suggestion for attacks_refresh. The handler passes the typed word to
     * AttackOverrides.refresh unchanged, so what "all" means is decided there.
     */
    private static final String ALL_NAMESPACES = "all";

    /**
     * These five names must match both ITEM_ATTACK_FIELDS and the cases in withField. A new field
     * has to be added in all three places, or it is either never suggested or rejected as unknown.
     */
    private static final String FIELD_DAMAGE = "damage_multiplier";
    private static final String FIELD_ANGLE = "angle";
    private static final String FIELD_UPSWING = "upswing";
    private static final String FIELD_RANGE = "range_multiplier";
    private static final String FIELD_MOVEMENT = "movement_speed_multiplier";

    /**
     * Upper bound of the copies argument for give and learnall. give with 64 copies inserts 64
     * separate pages into each target's inventory.
     */
    private static final int MAX_COPIES = 64;
    /**
     * Checked once on the root node, so every child branch can only be reached by sources that
     * pass it.
     */
    private static final int PERMISSION_LEVEL = 2;

    /**
     * The lambda queries StyleRegistry each time suggestions are requested, so styles added by a
     * reload show up without registering the tree again.
     */
    private static final SuggestionProvider<class_2168> STYLE_SUGGESTIONS =
            (context, builder) -> class_2172.method_9264(
                    StyleRegistry.all().stream().map(StylePage::styleId), builder);

    /**
     * A fixed list of the same five field constants that withField accepts.
     */
    private static final SuggestionProvider<class_2168> ITEM_ATTACK_FIELDS =
            (context, builder) -> class_2172.method_9253(
                    new String[] {
                            FIELD_DAMAGE, FIELD_ANGLE, FIELD_UPSWING, FIELD_RANGE, FIELD_MOVEMENT
                    }, builder);

    /**
     * Suggests each loaded affix's serialized id, read from the registry at suggestion time.
     */
    private static final SuggestionProvider<class_2168> AFFIX_SUGGESTIONS =
            (context, builder) -> class_2172.method_9264(
                    AffixRegistry.all().stream().map(StyleAffix::serializedId), builder);

    /**
     * Suggests every StyleRarity constant by its key, which is also the form giveBook parses.
     */
    private static final SuggestionProvider<class_2168> RARITY_SUGGESTIONS =
            (context, builder) -> class_2172.method_9264(
                    Arrays.stream(StyleRarity.values()).map(StyleRarity::key), builder);

    /**
     * Puts the "all" word in front of the namespaces that currently have attack overrides.
     */
    private static final SuggestionProvider<class_2168> NAMESPACE_SUGGESTIONS =
            (context, builder) -> class_2172.method_9264(
                    Stream.concat(Stream.of(ALL_NAMESPACES), AttackOverrides.namespaces().stream()),
                    builder);

    /**
     * Suggests the ids that EquipmentReport exposes, for the equipment detail branch.
     */
    private static final SuggestionProvider<class_2168> EQUIPMENT_SUGGESTIONS =
            (context, builder) -> class_2172.method_9265(EquipmentReport.ids(), builder);

    /**
     * Holds only static members and is never instantiated.
     */
    private CombatStylesCommand() {}

    /**
     * Registers the {@code /combatstyles} tree: {@link #registerInspection inspection}, then the
     * sequence, affix, loot, progression and maintenance groups.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Every branch is added to this builder before the dispatcher sees it.
        LiteralArgumentBuilder<class_2168> root =
                class_2170.method_9247(ROOT).requires(source -> source.method_9259(PERMISSION_LEVEL));

        // All registrars must run before dispatcher.register, because registering builds the node
        // from the builder at that moment; anything attached afterwards would not be part of the
        // tree.
        registerInspection(root);
        registerSequenceEditing(root);
        registerAffixes(root);
        registerLoot(root);
        registerProgression(root);
        registerMaintenance(root);

        dispatcher.register(root);
    }

    /**
     * Debug toggling, listing, inspection, the equipment reports and the held weapon's budget
     * override.
     */
    private static void registerInspection(LiteralArgumentBuilder<class_2168> root) {
        // enable and disable share one handler, and the boolean decides the direction.
        root.then(class_2170.method_9247("debug")
                .then(class_2170.method_9247("enable").executes(ctx -> debug(ctx, true)))
                .then(class_2170.method_9247("disable").executes(ctx -> debug(ctx, false))));

        // list, inspect and rolls take no arguments and report the registry, the held stack and
        // the roll table.
        root.then(class_2170.method_9247("list").executes(CombatStylesCommand::list));
        root.then(class_2170.method_9247("inspect").executes(CombatStylesCommand::inspect));
        root.then(class_2170.method_9247("rolls").executes(CombatStylesCommand::listRolls));

        root.then(class_2170.method_9247("custom_styles").executes(CombatStylesCommand::listCustomStyles));

        root.then(class_2170.method_9247("affixes").executes(CombatStylesCommand::listAffixes));

        // With no argument, prints the overview for the executing player. With one, the greedy
        // string takes the rest of the input, spaces included, as a single equipment id.
        root.then(class_2170.method_9247("equipment")
                .executes(ctx -> EquipmentReport.overview(ctx.getSource(), ctx.getSource().method_9207()))
                .then(class_2170.method_9244(ARG_EQUIPMENT, greedyString())
                        .suggests(EQUIPMENT_SUGGESTIONS)
                        .executes(ctx -> EquipmentReport.detail(
                                ctx.getSource(), getString(ctx, ARG_EQUIPMENT)))));
        // Learned keys alongside their variant records; variants without copies are flagged.
        root.then(class_2170.method_9247("learned").executes(CombatStylesCommand::listLearned));

        // Bare "budget" shows the breakdown. "set" takes a value of 0.0 or more, and "clear"
        // removes the override.
        root.then(class_2170.method_9247("budget")
                .executes(CombatStylesCommand::showBudget)
                .then(class_2170.method_9247("set")
                        .then(class_2170.method_9244(ARG_VALUE, DoubleArgumentType.doubleArg(0.0D))
                                .executes(CombatStylesCommand::setBudgetOverride)))
                .then(class_2170.method_9247("clear").executes(CombatStylesCommand::clearBudgetOverride)));
    }

    /** Editing the held weapon's applied sequence, and the weapon's own fields. */
    private static void registerSequenceEditing(LiteralArgumentBuilder<class_2168> root) {
        // Resets both the player-keyed moveset and the stack's sequence; see clear below.
        root.then(class_2170.method_9247("clear").executes(CombatStylesCommand::clear));

        // unetch, improvise, lock and unlock all act on the stack in the executing player's hand.
        root.then(class_2170.method_9247("unetch").executes(CombatStylesCommand::unetch));
        root.then(class_2170.method_9247("improvise").executes(CombatStylesCommand::improvise));
        root.then(class_2170.method_9247("lock").executes(ctx -> setLocked(ctx, true)));
        root.then(class_2170.method_9247("unlock").executes(ctx -> setLocked(ctx, false)));

        // `slot` is 1-based here and converted to the 0-based index the override keys on.
        root.then(class_2170.method_9247("item_attack")
                .then(class_2170.method_9244(ARG_SLOT, integer(1))
                        .then(class_2170.method_9244(ARG_FIELD, word()).suggests(ITEM_ATTACK_FIELDS)
                                .then(class_2170.method_9244(ARG_VALUE, DoubleArgumentType.doubleArg())
                                        .executes(CombatStylesCommand::setItemAttack)))));
        // Drops every per-slot override on the held stack at once.
        root.then(class_2170.method_9247("item_attack_clear").executes(CombatStylesCommand::clearItemAttacks));

        // ignore_minimum and enforce_minimum set the same flag to opposite values.
        root.then(class_2170.method_9247("ignore_minimum").executes(ctx -> setIgnoreMinimum(ctx, true)));
        root.then(class_2170.method_9247("enforce_minimum").executes(ctx -> setIgnoreMinimum(ctx, false)));
        // The argument is parsed as a double of at least 1.0, but setSlotLimit truncates it, so
        // 2.9 is stored as 2.
        root.then(class_2170.method_9247("slot_limit")
                .then(class_2170.method_9244(ARG_VALUE, DoubleArgumentType.doubleArg(1.0D))
                        .executes(CombatStylesCommand::setSlotLimit)));
    }

    /** Applying affixes to, and stripping them from, the held style page. */
    private static void registerAffixes(LiteralArgumentBuilder<class_2168> root) {
        // The greedy string lets several affixes be typed in one argument, such as "a, b+c";
        // applyAffix does the splitting.
        root.then(class_2170.method_9247("apply_affix")
                .then(class_2170.method_9244(ARG_AFFIX, greedyString()).suggests(AFFIX_SUGGESTIONS)
                        .executes(CombatStylesCommand::applyAffix)));
        // Takes no argument and rebuilds the held page without any affixes.
        root.then(class_2170.method_9247("strip_affix").executes(CombatStylesCommand::stripAffix));
    }

    private static void registerLoot(LiteralArgumentBuilder<class_2168> root) {
        // roll forces a weapon roll on the held stack, and roll_clear empties its rolled sequence.
        root.then(class_2170.method_9247("roll").executes(CombatStylesCommand::rollHeld));
        root.then(class_2170.method_9247("roll_clear").executes(CombatStylesCommand::clearRoll));
        // The rarity is taken as one word and checked by the rarity codec in giveBook, so an
        // unsuggested word reaches the handler and is rejected there.
        root.then(class_2170.method_9247("book").then(class_2170.method_9244(ARG_RARITY, word()).suggests(RARITY_SUGGESTIONS)
                .executes(CombatStylesCommand::giveBook)));

        // Without the copies argument, give hands out one page. With it, the count comes from the
        // argument, bounded by MAX_COPIES.
        root.then(class_2170.method_9247("give")
                .then(class_2170.method_9244(ARG_TARGETS, class_2186.method_9308())
                        .then(class_2170.method_9244(ARG_STYLE, class_2232.method_9441()).suggests(STYLE_SUGGESTIONS)
                                .executes(ctx -> give(ctx, 1))
                                .then(class_2170.method_9244(ARG_COUNT, integer(1, MAX_COPIES))
                                        .executes(ctx -> give(ctx, getInteger(ctx, ARG_COUNT)))))));

        // Gives each target one page of every registered style.
        root.then(class_2170.method_9247("giveall")
                .then(class_2170.method_9244(ARG_TARGETS, class_2186.method_9308()).executes(CombatStylesCommand::giveAll)));
    }

    private static void registerProgression(LiteralArgumentBuilder<class_2168> root) {
        // The bare form learns every style once. The copies form repeats each learn call that many
        // times.
        root.then(class_2170.method_9247("learnall")
                .then(class_2170.method_9244(ARG_TARGETS, class_2186.method_9308())
                        .executes(CombatStylesCommand::learnAll)
                        .then(class_2170.method_9244(ARG_COUNT, integer(1, MAX_COPIES))
                                .executes(CombatStylesCommand::learnAllCopies))));

        // Clears the learned styles of each target.
        root.then(class_2170.method_9247("forgetall")
                .then(class_2170.method_9244(ARG_TARGETS, class_2186.method_9308()).executes(CombatStylesCommand::forgetAll)));
    }

    private static void registerMaintenance(LiteralArgumentBuilder<class_2168> root) {
        // reload, defaults_reload, attacks_reload, attacks_refresh and export_default each
        // broadcast the default styles after they change them.
        root.then(class_2170.method_9247("reload").executes(CombatStylesCommand::reload));
        root.then(class_2170.method_9247("defaults_reload").executes(CombatStylesCommand::reloadDefaults));
        root.then(class_2170.method_9247("attacks_reload").executes(CombatStylesCommand::reloadAttacks));
        root.then(class_2170.method_9247("attacks_refresh")
                .then(class_2170.method_9244(ARG_NAMESPACE, word()).suggests(NAMESPACE_SUGGESTIONS)
                        .executes(ctx -> refreshAttacks(ctx, getString(ctx, ARG_NAMESPACE)))));
        root.then(class_2170.method_9247("export_default").executes(CombatStylesCommand::exportDefault));
    }

    /**
     * Prints one line with every budget term and returns the total truncated to an int, so 7.9
     * gives a result of 7.
     */
    private static int showBudget(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        class_2168 source = context.getSource();
        class_3222 player = source.method_9207();
        class_1799 stack = player.method_6047();

        // Every term that makes up the total, so "why is my budget X" is answerable from one line.
        double base = StyleCost.budgetOf(
                SequenceService.baseAttributes(stack), DefaultStyles.slotLimitFor(stack));
        // The weapon's own budget comes from its base attributes and slot limit. The rolled and
        // progression terms are added on top.
        double rolled = BudgetSources.rolledBudgetOf(stack);
        int styles = ProgressionBudget.distinctStylesOf(player);
        double progression = ProgressionBudget.forHolder(player);
        // The printed total comes from totalFor itself, not from adding the three terms before it.
        // The line therefore shows whatever totalFor decides, such as an override.
        double total = BudgetSources.totalFor(player, stack);
        // Spent is the cost of the sequence that sequenceOf resolves for this player, priced in
        // the stack's category.
        double spent = StyleCost.totalOf(
                SequenceService.sequenceOf(stack, player.method_5667()),
                SequenceService.categoryOf(stack));

        source.method_9226(() -> class_2561.method_43470(String.format(
                "weapon %.2f + rolled %.2f + progression %.2f (%d styles) = %.2f  |  spent %.2f",
                base, rolled, progression, styles, total, spent)), false);

        return (int) total;
    }

    /**
     * Matches the learned counts against the variant records by key, so keys with no record and
     * records with no copies both show up.
     */
    private static int listLearned(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        class_2168 source = context.getSource();
        class_3222 player = source.method_9207();

        Map<String, Integer> counts = CombatStylesAPI.learnedStyles(player);
        Map<String, StyleEntry> variantByKey = StyleProgression.variants(player);

        source.method_9226(() -> class_2561.method_43470(
                "learned keys: " + counts.size() + ", variant records: " + variantByKey.size()), false);

        // One line per learned key with its copy count. A key with no variant record is marked
        // instead of showing style details.
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            String key = e.getKey();
            StyleEntry entry = variantByKey.get(key);
            // "recomputed" shows the key the entry builds now, which can be compared with the
            // stored key on the same line.
            String variant = entry == null ? " [no variant record]"
                    : " -> style=" + entry.styleId()
                            + " custom=" + entry.customStyleId().orElse("-")
                            + " affixes=" + entry.affixIds()
                            + " recomputed=" + entry.learnedKey();
            source.method_9226(() -> class_2561.method_43470("  " + key + " x" + e.getValue() + variant), false);
        }
        // A second pass finds the records whose key has no learned count at all.
        for (Map.Entry<String, StyleEntry> e : variantByKey.entrySet()) {
            if (!counts.containsKey(e.getKey())) {
                source.method_9226(() -> class_2561.method_43470("  ORPHAN VARIANT (no copies): " + e.getKey()), false);
            }
        }
        // Counts only the learned keys; orphan records are left out of the result.
        return counts.size();
    }

    private static int debug(CommandContext<class_2168> context, boolean enable)
            throws CommandSyntaxException {
        // Switches the debug state for the executing player and confirms in green when enabling,
        // gray when disabling.
        class_3222 player = context.getSource().method_9207();
        CombatDebug.toggle(player, enable);
        context.getSource().method_9226(
                () -> class_2561.method_43471(enable
                        ? "command.combat_styles.debug_on"
                        : "command.combat_styles.debug_off")
                        .method_27692(enable ? class_124.field_1060 : class_124.field_1080),
                false);
        return 1;
    }

    /**
     * An empty registry gives an error and a result of 0. Otherwise it prints a header and then
     * one line per category.
     */
    private static int list(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        if (StyleRegistry.isEmpty()) {
            source.method_9213(class_2561.method_43471("command.combat_styles.empty"));
            return 0;
        }
        source.method_9226(
                () -> class_2561.method_43469(
                        "command.combat_styles.list_header", StyleRegistry.size(), StyleRegistry.categories().size()),
                false);
        for (String category : StyleRegistry.categories()) {
            StringBuilder ids = new StringBuilder();
            for (StylePage page : StyleRegistry.forCategory(category)) {
                // The separator is written only before the second id and later ones, so two pages
                // give "a, b".
                if (!ids.isEmpty()) {
                    ids.append(", ");
                }
                ids.append(page.styleId());
            }
            source.method_9226(() -> class_2561.method_43470(category + ": " + ids), false);
        }
        return StyleRegistry.size();
    }

    /**
     * The order matters: configs are reloaded first, then checked by DataIntegrity, then
     * broadcast, so clients receive the data that was just loaded.
     */
    private static int reload(CommandContext<class_2168> context) {
        StyleConfigs.reloadAll();
        DataIntegrity.verify(); // re-run the data sanity check on the reloaded configs
        NetworkManager.broadcastDefaultStyles(context.getSource().method_9211());
        context.getSource().method_9226(
                () -> class_2561.method_43469("command.combat_styles.reloaded", StyleRegistry.size()), true);
        return StyleRegistry.size();
    }

    // ---- the held sequence ------------------------------------------------------------------

    private static int applyAffix(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        // Works only when the held stack resolves to a style id; any other item gets the
        // not_a_page error.
        class_3222 player = context.getSource().method_9207();
        class_1799 stack = player.method_6047();
        String styleId = StylePageItem.styleIdOf(stack);
        if (styleId == null) {
            context.getSource().method_9213(class_2561.method_43471("command.combat_styles.not_a_page"));
            return 0;
        }
        List<String> affixes = new ArrayList<>();
        // Splits on runs of spaces, commas and plus signs. "sharp, +keen sharp" gives "sharp",
        // "keen", "sharp". A leading separator yields an empty first token, which isBlank skips.
        for (String token : getString(context, ARG_AFFIX).split("[\\s,+]+")) {
            if (token.isBlank()) {
                continue;
            }
            // One unknown token stops the whole command before the held stack is touched.
            if (!CombatStylesAPI.isKnownAffix(token)) {
                context.getSource().method_9213(
                        class_2561.method_43469("command.combat_styles.unknown_affix", token));
                return 0;
            }
            // Repeated tokens keep only their first occurrence, so the example above becomes
            // "sharp", "keen".
            if (!affixes.contains(token)) {
                affixes.add(token);
            }
        }
        // Input made only of separators leaves the list empty, and the error is sent with an empty
        // string as its argument.
        if (affixes.isEmpty()) {
            context.getSource().method_9213(class_2561.method_43469("command.combat_styles.unknown_affix", ""));
            return 0;
        }

        // Replace the held stack with a freshly built page carrying the sorted affixes, keeping the count.
        List<String> sorted = StyleEntry.sorted(affixes);
        class_1799 updated = StylePageItem.of(styleId, sorted);
        // The count is copied from the old stack before the new one takes its place in the hand.
        updated.method_7939(stack.method_7947());
        player.method_6122(class_1268.field_5808, updated);

        context.getSource().method_9226(
                () -> class_2561.method_43469("command.combat_styles.affix_applied", String.join(" ", sorted), styleId), true);
        // Returns the number of distinct affixes applied.
        return sorted.size();
    }

    /**
     * Replaces the held page with one built from the style id alone, which drops every affix and
     * keeps the count. It returns 1 even when the page had none.
     */
    private static int stripAffix(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        class_1799 stack = player.method_6047();
        String styleId = StylePageItem.styleIdOf(stack);
        if (styleId == null) {
            context.getSource().method_9213(class_2561.method_43471("command.combat_styles.not_a_page"));
            return 0;
        }
        class_1799 updated = StylePageItem.of(styleId);
        updated.method_7939(stack.method_7947());
        player.method_6122(class_1268.field_5808, updated);
        context.getSource().method_9226(
                () -> class_2561.method_43469("command.combat_styles.affix_stripped", styleId), true);
        return 1;
    }

    // ---- the weapon's own per-slot attack fields --------------------------------------------

    private static int setItemAttack(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        // Rejects stacks that do not support sequences before reading the slot.
        class_3222 player = context.getSource().method_9207();
        class_1799 stack = player.method_6047();
        if (!CombatStylesAPI.supportsSequences(stack)) {
            context.getSource().method_9213(class_2561.method_43471("command.combat_styles.unsupported"));
            return 0;
        }
        int index = getInteger(context, ARG_SLOT) - 1; // shown 1-based, stored 0-based
        // The slot has to fall inside the current sequence. With 3 attacks, slot 4 becomes index 3
        // and is refused, and the error shows 3. An empty sequence refuses every slot.
        int size = SequenceService.sequenceOf(stack, player.method_5667()).size();
        if (index < 0 || index >= size) {
            context.getSource().method_9213(class_2561.method_43469("command.combat_styles.bad_slot", size));
            return 0;
        }
        String field = getString(context, ARG_FIELD);
        double value = DoubleArgumentType.getDouble(context, ARG_VALUE);

        // Edit the fields already present rather than starting from EMPTY, so setting one field
        // keeps the others.
        String key = String.valueOf(index);
        // Overrides are keyed by the index as a string, so slot 2 is stored under "1".
        AttackOverride current = SequenceService.attackOverridesOf(stack).get(key);
        AttackOverride next = withField(current, field, value);
        // An unknown field leaves the stack unchanged.
        if (next == null) {
            context.getSource().method_9213(class_2561.method_43469("command.combat_styles.unknown_field", field));
            return 0;
        }
        SequenceService.setAttackOverride(stack, key, next);
        context.getSource().method_9226(
                () -> class_2561.method_43469("command.combat_styles.item_attack_set", field, value, index + 1), true);
        return 1;
    }

    /** @return a copy of {@code base} with {@code field} replaced, or {@code null} for an unknown field */
    private static AttackOverride withField(
            AttackOverride base, String field, double value) {
        AttackOverride start = base != null ? base : AttackOverride.EMPTY;
        return switch (field) {
            case FIELD_DAMAGE -> start.withDamageMultiplier(value);
            case FIELD_ANGLE -> start.withAngle(value);
            case FIELD_UPSWING -> start.withUpswing(value);
            case FIELD_RANGE -> start.withRangeMultiplier((float) value);
            case FIELD_MOVEMENT -> start.withMovementSpeedMultiplier((float) value);
            default -> null;
        };
    }

    /**
     * Checks only for an empty hand, not for sequence support, so any non-empty stack passes.
     */
    private static int clearItemAttacks(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        class_1799 stack = player.method_6047();
        if (stack.method_7960()) {
            context.getSource().method_9213(class_2561.method_43471("command.combat_styles.unsupported"));
            return 0;
        }
        SequenceService.clearAttackOverrides(stack);
        context.getSource().method_9226(
                () -> class_2561.method_43471("command.combat_styles.item_attack_cleared"), true);
        return 1;
    }

    private static int exportDefault(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        class_1799 stack = player.method_6047();
        // Export needs a supported stack, an item id and a non-empty sequence, and each failure
        // gives its own message.
        if (!SequenceService.isSupported(stack)) {
            context.getSource().method_9213(class_2561.method_43471("command.combat_styles.unsupported"));
            return 0;
        }
        class_2960 itemId = DefaultStyleConfig.itemIdOf(stack);
        if (itemId == null || SequenceService.sequenceOf(stack, player.method_5667()).isEmpty()) {
            context.getSource().method_9213(class_2561.method_43471("command.combat_styles.nothing_to_export"));
            return 0;
        }
        // A null path means the export failed, and no reload or broadcast happens.
        Path file = DefaultStyleConfig.exportFrom(stack, player.method_5667());
        if (file == null) {
            context.getSource().method_9213(class_2561.method_43471("command.combat_styles.export_failed"));
            return 0;
        }
        // Pick up the exported file and push the new defaults to every client.
        DefaultStyleConfig.reload();
        // The message names the item and the file that was written.
        NetworkManager.broadcastDefaultStyles(context.getSource().method_9211());
        context.getSource().method_9226(
                () -> class_2561.method_43469("command.combat_styles.exported",
                        itemId.toString(), file.toString()), true);
        return 1;
    }

    // ---- loot ---------------------------------------------------------------------------------

    private static int rollHeld(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        // Rejects an empty hand or a stack without sequence support, and refuses to roll when no
        // rolls are loaded.
        class_3222 player = context.getSource().method_9207();
        class_1799 stack = player.method_6047();
        if (stack.method_7960() || !SequenceService.isSupported(stack)) {
            context.getSource().method_9213(class_2561.method_43471("command.combat_styles.not_a_weapon"));
            return 0;
        }
        if (WeaponRolls.isEmpty()) {
            context.getSource().method_9213(class_2561.method_43471("command.combat_styles.no_rolls"));
            return 0;
        }
        // Start from a clean weapon so the forced roll is the only thing applied.
        SequenceService.clear(stack);
        // The stored rolled sequence is reset as well as the applied one, so a failed roll leaves
        // the weapon with neither.
        SequenceService.storeRolled(stack, StyleSequence.EMPTY);
        // Category and eligible count are read before the roll, so the diagnostic shows the state
        // that the roll saw.
        String category = SequenceService.categoryOf(stack);
        int eligible = WeaponRolls.countMatching(stack);
        boolean rolled = WeaponRolls.applyForced(stack, player.method_59922());
        context.getSource().method_9226(
                () -> class_2561.method_43471(rolled
                        ? "command.combat_styles.rolled"
                        : "command.combat_styles.roll_missed"), true);
        // The extra diagnostic line is sent only when the forced roll applied nothing.
        if (!rolled) {
            context.getSource().method_9226(
                    () -> class_2561.method_43470("category: " + (category == null ? "<none>" : category)
                            + " | rolls targeting it: " + eligible
                            + " | " + WeaponRolls.diagnose(stack)), false);
        }
        // The result is 1 on a hit and 0 on a miss.
        return rolled ? 1 : 0;
    }

    private static int clearRoll(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        // Does not check for an empty hand; it only replaces the rolled sequence with EMPTY.
        class_1799 stack = context.getSource().method_9207().method_6047();
        SequenceService.storeRolled(stack, StyleSequence.EMPTY);
        context.getSource().method_9226(
                () -> class_2561.method_43471("command.combat_styles.roll_cleared"), true);
        return 1;
    }

    private static int giveBook(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        String key = getString(context, ARG_RARITY);
        // Reuses the rarity codec on a JSON string, so the accepted words are exactly the ones the
        // codec decodes. A decode error is turned into null and reported as an unknown rarity.
        StyleRarity rarity = StyleRarity.CODEC.parse(JsonOps.INSTANCE, new JsonPrimitive(key))
                .result().orElse(null);
        if (rarity == null) {
            context.getSource().method_9213(class_2561.method_43469("command.combat_styles.unknown_rarity", key));
            return 0;
        }
        // The book is created and then inserted into the executing player's inventory.
        class_1799 book = BookRolls.create(rarity, player.method_59922());
        player.method_31548().method_7398(book);
        context.getSource().method_9226(
                () -> class_2561.method_43469("command.combat_styles.book_given", rarity.key()), true);
        return 1;
    }

    /**
     * An empty hand returns 0 without any message.
     */
    private static int unetch(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        class_1799 stack = context.getSource().method_9207().method_6047();
        if (stack.method_7960()) {
            return 0;
        }
        SequenceService.setEtched(stack, false);
        context.getSource().method_9226(
                () -> class_2561.method_43471("command.combat_styles.unetched"), true);
        return 1;
    }

    private static int improvise(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        // Only available in creative mode.
        if (!player.method_31549().field_7477) {
            context.getSource().method_9213(class_2561.method_43471("command.combat_styles.creative_only"));
            return 0;
        }
        class_1799 stack = player.method_6047();
        if (stack.method_7960()) {
            context.getSource().method_9213(class_2561.method_43471("command.combat_styles.nothing_held"));
            return 0;
        }
        // A stack that already has native attributes is refused, so only other items can be
        // toggled.
        if (SequenceService.nativeAttributes(stack) != null) {
            context.getSource().method_9213(class_2561.method_43471("command.combat_styles.already_native"));
            return 0;
        }
        // Toggles: an improvised stack is switched off, and any other stack is switched on.
        boolean turningOn = !SyntheticAttributes.isImprovised(stack);
        SyntheticAttributes.setImprovised(stack, turningOn);
        context.getSource().method_9226(
                () -> class_2561.method_43471(turningOn
                        ? "command.combat_styles.improvised_on"
                        : "command.combat_styles.improvised_off"), true);
        return 1;
    }

    /**
     * Prints each group name in yellow with its members indented in gray, and returns the total
     * number of custom styles.
     */
    private static int listCustomStyles(CommandContext<class_2168> context) {
        Map<String, List<CustomStyle>> byGroup = CustomStyles.byGroup();
        if (byGroup.isEmpty()) {
            context.getSource().method_9213(
                    class_2561.method_43471("command.combat_styles.no_custom_styles"));
            return 0;
        }
        // Each group name is a yellow header line, with its members listed beneath it in gray.
        for (Map.Entry<String, List<CustomStyle>> group : byGroup.entrySet()) {
            context.getSource().method_9226(
                    () -> class_2561.method_43470(group.getKey()).method_27692(class_124.field_1065), false);
            for (CustomStyle style : group.getValue()) {
                context.getSource().method_9226(
                        () -> class_2561.method_43470("  " + style.id()).method_27692(class_124.field_1080), false);
            }
        }
        return CustomStyles.size();
    }

    /**
     * Only reports how many rolls are loaded and returns that number.
     */
    private static int listRolls(CommandContext<class_2168> context) {
        int count = WeaponRolls.count();
        context.getSource().method_9226(
                () -> class_2561.method_43469("command.combat_styles.roll_count", count), false);
        return count;
    }

    /**
     * Sets whether the held stack ignores the sequence minimum, using the chosen message key for
     * the reply.
     */
    private static int setIgnoreMinimum(CommandContext<class_2168> context, boolean ignore)
            throws CommandSyntaxException {
        class_1799 stack = context.getSource().method_9207().method_6047();
        if (stack.method_7960()) {
            context.getSource().method_9213(class_2561.method_43471("command.combat_styles.empty"));
            return 0;
        }
        SequenceLimits.setIgnoresMinimum(stack, ignore);
        context.getSource().method_9226(
                () -> class_2561.method_43471(ignore
                        ? KEY_MINIMUM_IGNORED
                        : KEY_MINIMUM_ENFORCED), true);
        return 1;
    }

    /**
     * Writes the truncated value straight into the stack's SLOT_LIMIT component and returns it, so
     * 3.7 stores and returns 3.
     */
    private static int setSlotLimit(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        class_1799 stack = context.getSource().method_9207().method_6047();
        if (stack.method_7960()) {
            return 0;
        }
        int slotLimit = (int) DoubleArgumentType.getDouble(context, ARG_VALUE);
        stack.method_57379(ModComponents.SLOT_LIMIT.get(), slotLimit);
        context.getSource().method_9226(
                () -> class_2561.method_43469("command.combat_styles.slot_limit_set", slotLimit), true);
        return slotLimit;
    }

    // ---- budgets ------------------------------------------------------------------------------

    private static int setBudgetOverride(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        class_1799 stack = context.getSource().method_9207().method_6047();
        if (stack.method_7960()) {
            return 0;
        }
        double floor = DoubleArgumentType.getDouble(context, ARG_VALUE);
        BudgetSources.setOverride(stack, floor);
        context.getSource().method_9226(
                () -> class_2561.method_43469("command.combat_styles.budget_set",
                        StyleText.formatDecimal(floor)), true);
        return (int) Math.round(floor);
    }

    /**
     * Passing null removes the override, and an empty hand returns 0 without a message.
     */
    private static int clearBudgetOverride(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        class_1799 stack = context.getSource().method_9207().method_6047();
        if (stack.method_7960()) {
            return 0;
        }
        BudgetSources.setOverride(stack, null);
        context.getSource().method_9226(
                () -> class_2561.method_43471("command.combat_styles.budget_cleared"), true);
        return 1;
    }

    // ---- reloads ------------------------------------------------------------------------------

    private static int reloadDefaults(CommandContext<class_2168> context) {
        // Returns the number of default entries loaded and broadcasts them to clients.
        int loaded = DefaultStyleConfig.reload();
        NetworkManager.broadcastDefaultStyles(context.getSource().method_9211());
        context.getSource().method_9226(
                () -> class_2561.method_43469("command.combat_styles.defaults_reloaded", loaded), true);
        return loaded;
    }

    private static int reloadAttacks(CommandContext<class_2168> context) {
        // Returns the count from reloadAll and reports the registry size next to it. No
        // DataIntegrity pass runs here, unlike reload.
        int loaded = StyleConfigs.reloadAll();
        NetworkManager.broadcastDefaultStyles(context.getSource().method_9211());
        context.getSource().method_9226(
                () -> class_2561.method_43469(
                        "command.combat_styles.attacks_reloaded", loaded, StyleRegistry.size()), true);
        return loaded;
    }

    /**
     * Refreshes the attack overrides of {@code namespace}, reporting every moved entry and where the
     * replaced data was backed up.
     */
    private static int refreshAttacks(
            CommandContext<class_2168> context, String namespace) {
        // The broadcast runs before the moved count is checked, so clients receive it even when
        // nothing moved.
        AttackOverrides.Refresh result = AttackOverrides.refresh(namespace);
        NetworkManager.broadcastDefaultStyles(context.getSource().method_9211());

        // Nothing moved means an error message and a result of 0, and the backup path is not read.
        if (result.moved() == 0) {
            context.getSource().method_9213(
                    class_2561.method_43469("command.combat_styles.attacks_refresh_none", namespace));
            return 0;
        }
        // One line per changed entry, so the operator sees which items the refresh touched.
        for (String line : result.lines()) {
            context.getSource().method_9226(() -> class_2561.method_43470(line), false);
        }
        // The summary gives the moved count, the namespace and the backup location. The result is
        // the moved count.
        context.getSource().method_9226(
                () -> class_2561.method_43469("command.combat_styles.attacks_refreshed",
                        result.moved(), namespace, result.backup().toString()), true);
        return result.moved();
    }

    // ---- inspection and maintenance -----------------------------------------------------------

    private static int inspect(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        // Lists the category and attack count, then each style id in the sequence resolved for
        // this player.
        class_3222 player = context.getSource().method_9207();
        class_1799 stack = player.method_6047();
        if (!SequenceService.isSupported(stack)) {
            context.getSource().method_9213(class_2561.method_43471("command.combat_styles.unsupported"));
            return 0;
        }
        String category = SequenceService.categoryOf(stack);
        class_2168 source = context.getSource();
        source.method_9226(
                () -> class_2561.method_43469("command.combat_styles.inspect",
                        StyleText.prettify(category),
                        SequenceService.sequenceOf(stack, player.method_5667()).size()),
                false);
        for (String styleId : SequenceService.sequenceOf(stack, player.method_5667()).styleIds()) {
            source.method_9226(() -> class_2561.method_43470(" - " + styleId), false);
        }
        return 1;
    }

    private static int clear(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        // Empties the player-keyed moveset first, then clears the stack's own sequence.
        class_3222 player = context.getSource().method_9207();
        SequenceService.storeMoveset(player.method_6047(), player.method_5667(), StyleSequence.EMPTY);
        SequenceService.clear(player.method_6047());
        context.getSource().method_9226(
                () -> class_2561.method_43471("command.combat_styles.cleared"), true);
        return 1;
    }

    private static int give(CommandContext<class_2168> context, int copies)
            throws CommandSyntaxException {
        // The typed identifier is turned into its canonical form before the registry check, so the
        // error and the pages use that form.
        String styleId = StyleRegistry.canonicalOf(
                class_2232.method_9443(context, ARG_STYLE).toString());
        if (!StyleRegistry.contains(styleId)) {
            context.getSource().method_9213(
                    class_2561.method_43469("command.combat_styles.unknown_style", styleId));
            return 0;
        }
        // The selector resolves to players and can fail with a syntax exception, before any page
        // is given.
        Collection<class_3222> targets = class_2186.method_9312(context, ARG_TARGETS);
        for (class_3222 target : targets) {
            // Each copy is a separate insertion of a freshly built page.
            for (int i = 0; i < copies; i++) {
                target.method_31548().method_7398(StylePageItem.of(styleId));
            }
        }
        context.getSource().method_9226(
                () -> class_2561.method_43469(
                        "command.combat_styles.given", styleId, targets.size()), true);
        // Returns the number of targets, not the number of pages given.
        return targets.size();
    }

    private static int setLocked(CommandContext<class_2168> context, boolean locked)
            throws CommandSyntaxException {
        // An empty hand gets the no_item error. Otherwise the lock flag is set to the requested
        // value.
        class_3222 player = context.getSource().method_9207();
        class_1799 stack = player.method_6047();
        if (stack.method_7960()) {
            context.getSource().method_9213(class_2561.method_43471("command.combat_styles.no_item"));
            return 0;
        }
        SequenceService.setLocked(stack, locked);
        context.getSource().method_9226(
                () -> class_2561.method_43471(locked
                        ? "command.combat_styles.locked"
                        : "command.combat_styles.unlocked"), true);
        return 1;
    }

    /** Lists the loaded {@link net.jalvoto.combat_styles.affix.StyleAffix affixes} with their rarities and cost modifiers. */
    private static int listAffixes(CommandContext<class_2168> context) {
        // An empty registry gives an error. Otherwise one line per affix shows its id, rarity key
        // and cost modifier.
        if (AffixRegistry.isEmpty()) {
            context.getSource().method_9213(
                    class_2561.method_43471("command.combat_styles.no_affixes"));
            return 0;
        }
        context.getSource().method_9226(
                () -> class_2561.method_43469("command.combat_styles.affix_header", AffixRegistry.size()),
                false);
        for (StyleAffix affix : AffixRegistry.all()) {
            context.getSource().method_9226(() -> class_2561.method_43470(" - " + affix.serializedId()
                    + " (" + affix.rarity().key() + ", x" + affix.costModifier() + ")"), false);
        }
        return AffixRegistry.size();
    }

    private static int learnAll(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        // The bare learnall form, equal to one copy.
        return learnAll(context, 1);
    }

    private static int learnAllCopies(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        // Reads the bounded copies argument and delegates.
        return learnAll(context, IntegerArgumentType.getInteger(context, ARG_COUNT));
    }

    private static int learnAll(CommandContext<class_2168> context, int copies)
            throws CommandSyntaxException {
        // Calls learn copies times for each style. With 3 copies and 10 styles, that is 30 calls
        // per target. The sync runs once per target after all of them.
        Collection<class_3222> targets = class_2186.method_9312(context, ARG_TARGETS);
        for (class_3222 target : targets) {
            for (StylePage page : StyleRegistry.all()) {
                for (int i = 0; i < copies; i++) {
                    StyleProgression.learn(target, page.styleId());
                }
            }
            NetworkManager.syncLearned(target);
        }
        context.getSource().method_9226(
                () -> class_2561.method_43469(
                        "command.combat_styles.learned_all", StyleRegistry.size(), targets.size()), true);
        // Returns the number of targets.
        return targets.size();
    }

    private static int forgetAll(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        Collection<class_3222> targets = class_2186.method_9312(context, ARG_TARGETS);
        for (class_3222 target : targets) {
            // A target without learned-style data is skipped when clearing but is still synced.
            LearnedStyles styles = StyleProgression.of(target);
            if (styles != null) {
                styles.clear();
            }
            NetworkManager.syncLearned(target);
        }
        context.getSource().method_9226(
                () -> class_2561.method_43469("command.combat_styles.forgot_all", targets.size()), true);
        return targets.size();
    }

    private static int giveAll(CommandContext<class_2168> context)
            throws CommandSyntaxException {
        // Each target receives one page per registered style, with no copies argument. The result
        // is the number of targets.
        Collection<class_3222> targets = class_2186.method_9312(context, ARG_TARGETS);
        for (class_3222 target : targets) {
            for (StylePage page : StyleRegistry.all()) {
                target.method_31548().method_7398(StylePageItem.of(page.styleId()));
            }
        }
        context.getSource().method_9226(
                () -> class_2561.method_43469(
                        "command.combat_styles.given_all", StyleRegistry.size(), targets.size()), true);
        return targets.size();
    }
}
