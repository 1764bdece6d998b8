// Stand-in for Minecraft's Registries (class_7923): the static registries, in a root registry; not Mojang's code.
package net.minecraft;

public final class class_7923 {
    public static final class_2370<class_2378<?>> field_41167 = new class_2370<>(class_5321.method_29180(class_5321.ROOT));

    public static final class_2378<class_3414> field_41172 = create(class_7924.field_41225);
    public static final class_2378<class_1291> field_41174 = create(class_7924.field_41208);
    public static final class_7922<class_1299<?>> field_41177 = add(class_7924.field_41266, new class_2348<>("pig", class_7924.field_41266));
    public static final class_7922<class_1792> field_41178 = add(class_7924.field_41197, new class_2348<>("air", class_7924.field_41197));
    public static final class_2378<class_2396<?>> field_41180 = create(class_7924.field_41210);
    public static final class_2378<class_1320> field_41190 = create(class_7924.field_41251);
    public static final class_2378<class_9331<?>> field_49658 = create(class_7924.field_49659);
    public static final class_2378<class_5339<?>> field_41134 = create(class_7924.field_41199);
    public static final class_2378<class_1761> field_44687 = create(class_7924.field_44688);

    static {
        // The vanilla sounds, particle types and data components live here; the holders of items,
        // entity types, effects and attributes are initialized by the host's bootstrap.
        class_3417.bootstrap();
        class_2398.bootstrap();
        class_9334.bootstrap();
    }

    private class_7923() {}

    private static <T> class_2378<T> create(class_5321<class_2378<T>> key) {
        return add(key, new class_2370<>(key));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T, R extends class_2378<T>> R add(class_5321<class_2378<T>> key, R registry) {
        field_41167.add((class_5321) class_5321.method_29179((class_5321) field_41167.method_30517(), key.method_29177()), registry);
        return registry;
    }
}
