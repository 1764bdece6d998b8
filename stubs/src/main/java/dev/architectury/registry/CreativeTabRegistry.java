// Stand-in for Architectury's CreativeTabRegistry; not Architectury's code.
package dev.architectury.registry;

import java.util.function.Consumer;

import net.minecraft.class_1761;

public final class CreativeTabRegistry {
    private CreativeTabRegistry() {}

    /** Builds an item group from a builder the callback fills. */
    public static class_1761 create(Consumer<class_1761.class_7913> callback) {
        class_1761.class_7913 builder = new class_1761.class_7913(null, -1);
        callback.accept(builder);
        return builder.method_47324();
    }
}
