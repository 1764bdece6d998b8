// Stand-in for Minecraft's EntityType (class_1299); not Mojang's code.
package net.minecraft;

/** A kind of entity: how to make one and its size. Vanilla kinds register on first use. */
public class class_1299<T extends class_1297> {
    public static final class_1299<class_1657> field_6097 = register("player",
            class_1300.<class_1657>create(class_1311.field_17715).method_17687(0.6F, 1.8F).eyeHeight(1.62F));
    public static final class_1299<class_1642> ZOMBIE = register("zombie",
            class_1300.method_5903(class_1642::new, class_1311.MONSTER).method_17687(0.6F, 1.95F).eyeHeight(1.74F));
    public static final class_1299<class_1588> SKELETON = register("skeleton",
            class_1300.method_5903(class_1588::new, class_1311.MONSTER).method_17687(0.6F, 1.99F).eyeHeight(1.74F));
    public static final class_1299<class_1588> CREEPER = register("creeper",
            class_1300.method_5903(class_1588::new, class_1311.MONSTER).method_17687(0.6F, 1.7F));
    public static final class_1299<class_1588> SPIDER = register("spider",
            class_1300.method_5903(class_1588::new, class_1311.MONSTER).method_17687(1.4F, 0.9F).eyeHeight(0.65F));
    public static final class_1299<class_1621> SLIME = register("slime",
            class_1300.method_5903(class_1621::new, class_1311.MONSTER).method_17687(0.52F, 0.52F).eyeHeight(0.325F));
    public static final class_1299<class_1560> ENDERMAN = register("enderman",
            class_1300.method_5903(class_1560::new, class_1311.MONSTER).method_17687(0.6F, 2.9F).eyeHeight(2.55F));
    public static final class_1299<class_1614> SILVERFISH = register("silverfish",
            class_1300.method_5903(class_1614::new, class_1311.MONSTER).method_17687(0.4F, 0.3F).eyeHeight(0.13F));
    public static final class_1299<class_4760> HOGLIN = register("hoglin",
            class_1300.method_5903(class_4760::new, class_1311.MONSTER).method_17687(1.3965F, 1.4F));
    public static final class_1299<class_4836> PIGLIN = register("piglin",
            class_1300.method_5903(class_4836::new, class_1311.MONSTER).method_17687(0.6F, 1.95F).eyeHeight(1.79F));
    public static final class_1299<class_5136> ZOGLIN = register("zoglin",
            class_1300.method_5903(class_5136::new, class_1311.MONSTER).method_17687(1.3965F, 1.4F));
    public static final class_1299<class_7260> field_38095 = register("warden",
            class_1300.method_5903(class_7260::new, class_1311.MONSTER).method_17687(0.9F, 2.9F));
    public static final class_1299<class_1588> field_6116 = register("ender_dragon",
            class_1300.method_5903(class_1588::new, class_1311.MONSTER).method_17687(16.0F, 8.0F));
    public static final class_1299<class_1588> field_6119 = register("wither",
            class_1300.method_5903(class_1588::new, class_1311.MONSTER).method_17687(0.9F, 3.5F));
    public static final class_1299<class_1588> field_6086 = register("elder_guardian",
            class_1300.method_5903(class_1588::new, class_1311.MONSTER).method_17687(1.9975F, 1.9975F).eyeHeight(0.99875F));
    public static final class_1299<class_1321> WOLF = register("wolf",
            class_1300.method_5903(class_1321::new, class_1311.CREATURE).method_17687(0.6F, 0.85F).eyeHeight(0.68F));
    public static final class_1299<class_1451> CAT = register("cat",
            class_1300.method_5903(class_1451::new, class_1311.CREATURE).method_17687(0.6F, 0.7F).eyeHeight(0.35F));
    public static final class_1299<class_6053> GOAT = register("goat",
            class_1300.method_5903(class_6053::new, class_1311.CREATURE).method_17687(0.9F, 1.3F));
    public static final class_1299<class_1429> BEE = register("bee",
            class_1300.method_5903(class_1429::new, class_1311.CREATURE).method_17687(0.7F, 0.6F).eyeHeight(0.3F));
    public static final class_1299<class_1429> PIG = register("pig",
            class_1300.method_5903(class_1429::new, class_1311.CREATURE).method_17687(0.9F, 0.9F));
    public static final class_1299<class_1429> COW = register("cow",
            class_1300.method_5903(class_1429::new, class_1311.CREATURE).method_17687(0.9F, 1.4F).eyeHeight(1.3F));
    public static final class_1299<class_1429> SHEEP = register("sheep",
            class_1300.method_5903(class_1429::new, class_1311.CREATURE).method_17687(0.9F, 1.3F).eyeHeight(1.235F));
    public static final class_1299<class_1429> CHICKEN = register("chicken",
            class_1300.method_5903(class_1429::new, class_1311.CREATURE).method_17687(0.4F, 0.7F).eyeHeight(0.644F));
    public static final class_1299<class_3988> VILLAGER = register("villager",
            class_1300.method_5903(class_3988::new, class_1311.field_17715).method_17687(0.6F, 1.95F).eyeHeight(1.62F));
    public static final class_1299<class_1665> ARROW = register("arrow",
            class_1300.method_5903(class_1665::new, class_1311.field_17715).method_17687(0.5F, 0.5F).eyeHeight(0.13F));
    public static final class_1299<class_1674> FIREBALL = register("fireball",
            class_1300.method_5903(class_1674::new, class_1311.field_17715).method_17687(1.0F, 1.0F));
    public static final class_1299<class_1542> ITEM = register("item",
            class_1300.<class_1542>method_5903(class_1542::new, class_1311.field_17715).method_17687(0.25F, 0.25F).eyeHeight(0.2125F));

    private final class_4049<T> factory;
    private final class_4048 dimensions;
    private String translationKey;

    public class_1299(class_4049<T> factory, class_4048 dimensions) {
        this.factory = factory;
        this.dimensions = dimensions;
    }

    private static <T extends class_1297> class_1299<T> register(String id, class_1300<T> builder) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60656(id), builder.method_5905(id));
    }

    /** A new entity of this kind in {@code world}, or null when the kind cannot be made this way. */
    public T method_5883(class_1937 world) {
        // Minecraft also returns null when the kind's feature flags are not enabled in the world;
        // this stub checks only for a factory.
        return factory == null ? null : factory.create(this, world);
    }

    public class_4048 getDimensions() {
        return dimensions;
    }

    public String method_5882() {
        if (translationKey == null) {
            class_2960 id = class_7923.field_41177.method_10221(this);
            translationKey = "entity." + id.method_12836() + "." + id.method_12832().replace('/', '.');
        }
        return translationKey;
    }

    public class_2561 method_5897() {
        return class_2561.method_43471(method_5882());
    }

    public String method_35050() {
        return class_7923.field_41177.method_10221(this).method_12832();
    }

    public boolean method_20210(class_6862<class_1299<?>> tag) {
        return class_7923.field_41177.method_47983(this).method_40220(tag);
    }

    @Override
    public String toString() {
        return method_5882();
    }

    /** Makes an entity of a kind in a world. */
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    /** Collects the settings of a new entity kind; spawning and network tracking are not modelled. */
    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private class_4048 dimensions = class_4048.method_18384(0.6F, 1.8F);

        private class_1300(class_4049<T> factory) {
            this.factory = factory;
        }

        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 spawnGroup) {
            // The spawn group is ignored; Minecraft keeps it on the built type.
            return new class_1300<>(factory);
        }

        /** A builder for a kind that cannot be made from its type alone (players). */
        public static <T extends class_1297> class_1300<T> create(class_1311 spawnGroup) {
            return new class_1300<>(null);
        }

        public class_1300<T> method_17687(float width, float height) {
            this.dimensions = class_4048.method_18384(width, height);
            return this;
        }

        public class_1300<T> eyeHeight(float eyeHeight) {
            this.dimensions = dimensions.withEyeHeight(eyeHeight);
            return this;
        }

        public class_1300<T> method_27299(int maxTrackingRange) {
            return this;
        }

        public class_1300<T> method_27300(int trackingTickInterval) {
            return this;
        }

        public class_1299<T> method_5905(String id) {
            return new class_1299<>(factory, dimensions);
        }
    }
}
