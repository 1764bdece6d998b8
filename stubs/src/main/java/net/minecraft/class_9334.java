// Stand-in for Minecraft's DataComponentTypes (class_9334): the vanilla item components in use; not Mojang's code.
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.function.UnaryOperator;

public final class class_9334 {
    public static final class_9331<class_9279> field_49628 = register("custom_data", b -> b.method_57881(class_9279.field_49303).method_57882(class_9279.field_49304));
    public static final class_9331<Integer> field_50071 = register("max_stack_size", b -> b.method_57881(Codec.INT).method_57882(class_9135.field_48550));
    public static final class_9331<Integer> field_50072 = register("max_damage", b -> b.method_57881(Codec.INT).method_57882(class_9135.field_48550));
    public static final class_9331<Integer> field_49629 = register("damage", b -> b.method_57881(Codec.INT).method_57882(class_9135.field_48550));
    public static final class_9331<class_2561> field_49631 = register("custom_name", b -> b.method_57881(class_8824.field_46597).method_57882(class_9135.method_56368(class_8824.field_46597)));
    public static final class_9331<class_2561> field_50239 = register("item_name", b -> b.method_57881(class_8824.field_46597).method_57882(class_9135.method_56368(class_8824.field_46597)));
    public static final class_9331<class_1814> field_50073 = register("rarity", b -> b.method_57881(class_1814.field_50101).method_57882(class_1814.field_50102));
    public static final class_9331<class_9304> field_49633 = register("enchantments", b -> b.method_57881(class_9304.field_49386).method_57882(class_9304.field_49387));
    public static final class_9331<class_9285> field_49636 = register("attribute_modifiers", b -> b.method_57881(class_9285.field_49325).method_57882(class_9285.field_49327));

    private class_9334() {}

    /** Called by class_7923 so the vanilla components are registered with the registries. */
    static void bootstrap() {}

    private static <T> class_9331<T> register(String id, UnaryOperator<class_9331.class_9332<T>> builder) {
        return class_2378.method_10230(class_7923.field_49658, class_2960.method_60656(id), builder.apply(class_9331.method_57873()).method_57880());
    }
}
