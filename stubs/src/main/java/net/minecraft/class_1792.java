// Stand-in for Minecraft's Item (class_1792); not Mojang's code.
package net.minecraft;

import java.util.List;
import java.util.Optional;

/** A kind of item: stack size, durability, default components, and the hooks items override. */
public class class_1792 implements class_1935 {
    private final class_9323 components;

    public class_1792(class_1793 settings) {
        this.components = settings.components.method_57838();
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    /** The components every stack of this item has unless the stack changes them. */
    public class_9323 method_57347() {
        return components;
    }

    /**
     * This stub always passes with the held stack; Minecraft's Item.use starts eating when the
     * stack has a food component the user can eat.
     */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }

    public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 entity, class_1268 hand) {
        return class_1269.field_5811;
    }

    public void method_7843(class_1799 stack, class_1937 world) {
    }

    public void method_54465(class_1799 stack, class_1937 world, class_1657 player) {
        this.method_7843(stack, world);
    }

    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8952;
    }

    /**
     * This stub gives every stack zero, food included; Minecraft gives stacks with a food
     * component their eating time, and the eating use action in the method above.
     */
    public int method_7881(class_1799 stack, class_1309 user) {
        return 0;
    }

    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {
    }

    public Optional<class_5632> method_32346(class_1799 stack) {
        return Optional.empty();
    }

    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    public class_2561 method_7848() {
        return class_2561.method_43471(method_7876());
    }

    public class_2561 method_7864(class_1799 stack) {
        return class_2561.method_43471(method_7876());
    }

    @Override
    public String toString() {
        return class_7923.field_41178.method_10221(this).toString();
    }

    /** How an item is made: its default components (stack size, durability, rarity, modifiers...). */
    public static class class_1793 {
        final class_9323.class_9324 components = class_9323.method_57827();

        public class_1793() {
            components.method_57840(class_9334.field_50071, 64);
            components.method_57840(class_9334.field_50073, class_1814.field_8906);
            components.method_57840(class_9334.field_49633, class_9304.field_49385);
            components.method_57840(class_9334.field_49636, class_9285.field_49326);
        }

        public class_1793 method_7889(int maxCount) {
            return method_57349(class_9334.field_50071, maxCount);
        }

        /** A damageable item: stacks of one, {@code maxDamage} uses. */
        public class_1793 method_7895(int maxDamage) {
            method_57349(class_9334.field_50072, maxDamage);
            method_57349(class_9334.field_49629, 0);
            return method_7889(1);
        }

        public class_1793 method_7894(class_1814 rarity) {
            return method_57349(class_9334.field_50073, rarity);
        }

        public <T> class_1793 method_57349(class_9331<T> type, T value) {
            components.method_57840(type, value);
            return this;
        }

        public class_1793 method_57348(class_9285 attributeModifiers) {
            return method_57349(class_9334.field_49636, attributeModifiers);
        }
    }

    /** What a tooltip is built in: the world, when there is one. */
    public interface class_9635 {
        class_9635 field_51353 = () -> null;

        class_1937 world();

        static class_9635 method_59528(class_1937 world) {
            return world == null ? field_51353 : () -> world;
        }
    }
}
