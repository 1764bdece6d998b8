// Stand-in for Minecraft's DataComponentTypes (class_9334): the vanilla item components in use; not Mojang's code.
package net.minecraft;

import com.mojang.serialization.Codec;

public final class class_9334 {
    public static final class_9331<class_9279> field_49628 = register("custom_data", class_9279.field_49303);
    /**
     * Plain Codec.INT here takes any int for max_stack_size, max_damage and damage, where the game
     * limits them to 1–99, to positive and to non-negative values.
     */
    public static final class_9331<Integer> field_50071 = register("max_stack_size", Codec.INT);
    public static final class_9331<Integer> field_50072 = register("max_damage", Codec.INT);
    public static final class_9331<Integer> field_49629 = register("damage", Codec.INT);
    public static final class_9331<class_2561> field_49631 = register("custom_name", class_8824.field_46597);
    public static final class_9331<class_2561> field_50239 = register("item_name", class_8824.field_46597);
    public static final class_9331<class_1814> field_50073 = register("rarity", class_1814.field_50101);
    public static final class_9331<class_9304> field_49633 = register("enchantments", class_9304.field_49386);
    public static final class_9331<class_9285> field_49636 = register("attribute_modifiers", class_9285.field_49325);

    private class_9334() {}

    /** Called by class_7923 so the vanilla components are registered with the registries. */
    static void bootstrap() {}

    private static <T> class_9331<T> register(String id, Codec<T> codec) {
        return class_2378.method_10230(class_7923.field_49658, class_2960.method_60656(id), class_9331.<T>method_57873().method_57881(codec).method_57880());
    }
}
