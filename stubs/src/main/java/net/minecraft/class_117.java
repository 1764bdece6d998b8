// Stand-in for Minecraft's LootFunction (class_117); not Mojang's code.
package net.minecraft;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;

/** Changes (or replaces) a generated stack. */
public interface class_117 extends BiFunction<class_1799, class_47, class_1799> {
    class_5339<? extends class_117> method_29321();

    /** A consumer that passes each stack through the functions, in order, before {@code out}. */
    static Consumer<class_1799> apply(List<? extends class_117> functions, Consumer<class_1799> out, class_47 context) {
        if (functions.isEmpty()) return out;
        return stack -> {
            class_1799 result = stack;
            for (class_117 function : functions) result = function.apply(result, context);
            out.accept(result);
        };
    }
}
