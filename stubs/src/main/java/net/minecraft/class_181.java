// Stand-in for Minecraft's LootContextParameters (class_181); not Mojang's code.
package net.minecraft;

public final class class_181 {
    public static final class_169<class_1297> field_1226 = of("this_entity");
    public static final class_169<class_1657> LAST_DAMAGE_PLAYER = of("last_damage_player");
    public static final class_169<class_1282> field_1231 = of("damage_source");
    public static final class_169<class_243> field_24424 = of("origin");

    private class_181() {
    }

    private static <T> class_169<T> of(String name) {
        return new class_169<>(class_2960.method_60656(name));
    }
}
