/*
 * Decides whether an item stack carries its own combat data and, if it does, appends a gem symbol
 * to its name. marks checks attack overrides first, then a rolled sequence, then a stored sequence
 * that is not the default. decorate builds a new text from method_27661 and adds the gem to it,
 * and returns the given name unchanged when the stack is not marked.
 */
package net.jalvoto.combat_styles.client.tooltip;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.jalvoto.combat_styles.style.SequenceService;

/**
 * Marks gear that carries its own combat sequence or attack overrides.
 */
public final class SequenceMark {

    private static final String GEM = " \u25c8";

    private SequenceMark() {}

    public static boolean marks(class_1799 stack) {
        // Null, empty or unsupported stacks are never marked, and none of the SequenceService
        // lookups below run for them.
        if (stack == null || stack.method_7960() || !SequenceService.isSupported(stack)) {
            return false;
        }

        if (!SequenceService.attackOverridesOf(stack).isEmpty()) {
            return true;
        }

        if (!SequenceService.rolledSequenceOf(stack).isEmpty()) {
            return true;
        }

        // A stored sequence counts only when the stack does not use the default one.
        return SequenceService.hasSequence(stack) && !SequenceService.usesDefault(stack);
    }

    public static class_2561 decorate(class_2561 name, class_1799 stack) {
        if (!marks(stack)) {
            return name;
        }

        class_5250 decorated = name.method_27661();
        // The gem is appended in the field_1075 formatting.
        decorated.method_10852(class_2561.method_43470(GEM).method_27692(class_124.field_1075));
        return decorated;
    }
}
