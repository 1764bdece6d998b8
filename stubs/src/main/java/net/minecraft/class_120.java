// Stand-in for Minecraft's ConditionalLootFunction (class_120); not Mojang's code.
package net.minecraft;

import com.mojang.datafixers.Products;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.function.Function;

/** A loot function that runs only when all its conditions hold. */
public abstract class class_120 implements class_117 {
    protected final List<class_5341> field_1047;

    protected class_120(List<class_5341> conditions) {
        this.field_1047 = List.copyOf(conditions);
    }

    /** The shared {@code conditions} field for a subclass's record codec. */
    protected static <T extends class_120> Products.P1<RecordCodecBuilder.Mu<T>, List<class_5341>> method_53344(
            RecordCodecBuilder.Instance<T> instance) {
        return instance.group(class_5341.CODEC.listOf().optionalFieldOf("conditions", List.of())
                .forGetter(function -> function.field_1047));
    }

    @Override
    public abstract class_5339<? extends class_120> method_29321();

    @Override
    public final class_1799 apply(class_1799 stack, class_47 context) {
        for (class_5341 condition : field_1047) {
            if (!condition.test(context)) return stack;
        }
        return method_522(stack, context);
    }

    protected abstract class_1799 method_522(class_1799 stack, class_47 context);

    protected static class_121<?> method_520(Function<List<class_5341>, class_117> joiner) {
        return new class_122(joiner);
    }

    /** Builds the function (here without conditions). */
    public abstract static class class_121<T extends class_121<T>> {
        public abstract class_117 method_515();
    }

    static final class class_122 extends class_121<class_122> {
        private final Function<List<class_5341>, class_117> joiner;

        class_122(Function<List<class_5341>, class_117> joiner) {
            this.joiner = joiner;
        }

        @Override
        public class_117 method_515() {
            // Always builds with an empty condition list. Minecraft's builder passes on the
            // conditions added through its conditionally method, so a function built here never
            // carries conditions.
            return joiner.apply(List.of());
        }
    }
}
