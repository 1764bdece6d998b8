// Stand-in for Minecraft's DefaultAttributeRegistry (class_5135); not Mojang's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/** The default attributes of each living entity kind, built the first time a kind asks for them. */
public final class class_5135 {
    private static final Map<class_1299<?>, Supplier<class_5132>> SOURCES = new HashMap<>();
    private static final Map<class_1299<?>, class_5132> BUILT = new HashMap<>();

    static {
        // The player's builder is asked for late, so attributes appended to it by mods are included.
        register(class_1299.field_6097, () -> class_1657.method_26956().build());
        register(class_1299.ZOMBIE, () -> class_1588.createHostileAttributes()
                .method_26868(class_5134.GENERIC_FOLLOW_RANGE, 35.0).method_26868(class_5134.field_23719, 0.23)
                .method_26868(class_5134.field_23721, 3.0).method_26868(class_5134.field_23724, 2.0)
                .add(class_5134.field_23727).build());
        register(class_1299.SKELETON, () -> hostile(20.0, 0.25, 2.0));
        register(class_1299.CREEPER, () -> hostile(20.0, 0.25, 2.0));
        register(class_1299.SPIDER, () -> hostile(16.0, 0.3, 2.0));
        register(class_1299.SLIME, () -> hostile(1.0, 0.3, 0.0));
        register(class_1299.ENDERMAN, () -> class_1588.createHostileAttributes().method_26868(class_5134.field_23716, 40.0)
                .method_26868(class_5134.field_23719, 0.3).method_26868(class_5134.field_23721, 7.0)
                .method_26868(class_5134.GENERIC_FOLLOW_RANGE, 64.0).build());
        register(class_1299.SILVERFISH, () -> hostile(8.0, 0.25, 1.0));
        Supplier<class_5132> hoglin = () -> class_1588.createHostileAttributes().method_26868(class_5134.field_23716, 40.0)
                .method_26868(class_5134.field_23719, 0.3).method_26868(class_5134.field_23718, 0.6)
                .method_26868(class_5134.field_23722, 1.0).method_26868(class_5134.field_23721, 6.0).build();
        register(class_1299.HOGLIN, hoglin);
        register(class_1299.ZOGLIN, hoglin);
        register(class_1299.PIGLIN, () -> hostile(16.0, 0.35, 5.0));
        register(class_1299.field_38095, () -> class_1588.createHostileAttributes().method_26868(class_5134.field_23716, 500.0)
                .method_26868(class_5134.field_23719, 0.3).method_26868(class_5134.field_23718, 1.0)
                .method_26868(class_5134.field_23722, 1.5).method_26868(class_5134.field_23721, 30.0).build());
        register(class_1299.field_6116, () -> class_1308.createMobAttributes().method_26868(class_5134.field_23716, 200.0).build());
        register(class_1299.field_6119, () -> class_1588.createHostileAttributes().method_26868(class_5134.field_23716, 300.0)
                .method_26868(class_5134.field_23719, 0.6).method_26868(class_5134.GENERIC_FOLLOW_RANGE, 40.0)
                .method_26868(class_5134.field_23724, 4.0).build());
        register(class_1299.field_6086, () -> hostile(80.0, 0.3, 8.0));
        register(class_1299.WOLF, () -> passive(8.0, 0.3).method_26868(class_5134.field_23721, 4.0).build());
        register(class_1299.CAT, () -> passive(10.0, 0.3).method_26868(class_5134.field_23721, 3.0).build());
        register(class_1299.GOAT, () -> passive(10.0, 0.2).method_26868(class_5134.field_23721, 2.0).build());
        register(class_1299.BEE, () -> passive(10.0, 0.3).method_26868(class_5134.field_23721, 2.0)
                .method_26868(class_5134.GENERIC_FOLLOW_RANGE, 48.0).build());
        register(class_1299.PIG, () -> passive(10.0, 0.25).build());
        register(class_1299.COW, () -> passive(10.0, 0.2).build());
        register(class_1299.SHEEP, () -> passive(8.0, 0.23).build());
        register(class_1299.CHICKEN, () -> passive(4.0, 0.25).build());
        register(class_1299.VILLAGER, () -> passive(20.0, 0.5).method_26868(class_5134.GENERIC_FOLLOW_RANGE, 48.0).build());
    }

    private class_5135() {}

    private static class_5132 hostile(double health, double speed, double attack) {
        return class_1588.createHostileAttributes().method_26868(class_5134.field_23716, health)
                .method_26868(class_5134.field_23719, speed).method_26868(class_5134.field_23721, attack).build();
    }

    private static class_5132.class_5133 passive(double health, double speed) {
        return class_1308.createMobAttributes().method_26868(class_5134.field_23716, health)
                .method_26868(class_5134.field_23719, speed);
    }

    /** Sets the default attributes of a kind (how mods give their living entities attributes). */
    public static synchronized void register(class_1299<?> type, Supplier<class_5132> source) {
        // Minecraft's own default attribute table is immutable and has no method to add or replace
        // a kind.
        SOURCES.put(type, source);
        BUILT.remove(type);
    }

    public static synchronized class_5132 get(class_1299<?> type) {
        class_5132 built = BUILT.get(type);
        // Containers are built on the first request and kept until the kind is registered again,
        // while Minecraft builds its whole table once, when the class loads.
        if (built == null) {
            Supplier<class_5132> source = SOURCES.get(type);
            if (source == null) return null;
            built = source.get();
            BUILT.put(type, built);
        }
        return built;
    }

    public static boolean method_26875(class_1299<?> type) {
        return SOURCES.containsKey(type);
    }
}
