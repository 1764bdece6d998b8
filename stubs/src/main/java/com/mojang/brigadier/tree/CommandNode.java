// Stand-in for Brigadier's CommandNode (a node of the command tree); not Mojang's code.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

/**
 * Has no redirect, fork, getChild, getRequirement or ambiguity search, which Brigadier's node
 * offers.
 */
public abstract class CommandNode<S> implements Comparable<CommandNode<S>> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Map<String, LiteralCommandNode<S>> literals = new LinkedHashMap<>();
    private final Map<String, ArgumentCommandNode<S, ?>> arguments = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public Command<S> getCommand() { return command; }

    public Collection<CommandNode<S>> getChildren() { return children.values(); }

    public boolean canUse(S source) { return requirement.test(source); }

    /** Adds {@code node}; a child of the same name takes its command (if any) and its children instead. */
    public void addChild(CommandNode<S> node) {
        // Accepts a RootCommandNode as a child, unlike Brigadier, which throws
        // UnsupportedOperationException for one; this stub's root is then stored under the
        // empty-string name.
        CommandNode<S> existing = children.get(node.getName());
        if (existing != null) {
            if (node.getCommand() != null) existing.command = node.getCommand();
            node.getChildren().forEach(existing::addChild);
            return;
        }
        children.put(node.getName(), node);
        if (node instanceof LiteralCommandNode<S> literal) literals.put(node.getName(), literal);
        else if (node instanceof ArgumentCommandNode<S, ?> argument) arguments.put(node.getName(), argument);
    }

    /** The children that may read the input at the reader's cursor: a literal matching the next word, else the arguments. */
    public Collection<? extends CommandNode<S>> getRelevantNodes(StringReader input) {
        if (!literals.isEmpty()) {
            int start = input.getCursor();
            int end = start;
            while (end < input.getTotalLength() && input.getString().charAt(end) != ' ') end++;
            LiteralCommandNode<S> literal = literals.get(input.getString().substring(start, end));
            if (literal != null) return Collections.singleton(literal);
        }
        return arguments.values();
    }

    public abstract String getName();

    public abstract void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException;

    public abstract CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException;

    public int compareTo(CommandNode<S> o) {
        boolean literal = this instanceof LiteralCommandNode;
        return literal == o instanceof LiteralCommandNode ? getName().compareTo(o.getName()) : literal ? -1 : 1;
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + getName() + "]"; }
}
