// Stand-in for Minecraft's EntityAttributes (class_5134); not Mojang's code.
package net.minecraft;

/** The vanilla attributes, registered into the attribute registry on first use of this class. */
public final class class_5134 {
    /**
     * Only some of the vanilla attributes are declared here, unlike Minecraft's class, which also
     * has others such as gravity and step height.
     */
    public static final class_6880<class_1320> field_23724 = register("generic.armor", 0.0, 0.0, 30.0);
    public static final class_6880<class_1320> GENERIC_ARMOR_TOUGHNESS = register("generic.armor_toughness", 0.0, 0.0, 20.0);
    public static final class_6880<class_1320> field_23721 = register("generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final class_6880<class_1320> field_23722 = register("generic.attack_knockback", 0.0, 0.0, 5.0);
    public static final class_6880<class_1320> field_23723 = register("generic.attack_speed", 4.0, 0.0, 1024.0);
    public static final class_6880<class_1320> GENERIC_FOLLOW_RANGE = register("generic.follow_range", 32.0, 0.0, 2048.0);
    public static final class_6880<class_1320> field_23718 = register("generic.knockback_resistance", 0.0, 0.0, 1.0);
    public static final class_6880<class_1320> GENERIC_LUCK = register("generic.luck", 0.0, -1024.0, 1024.0);
    public static final class_6880<class_1320> GENERIC_MAX_ABSORPTION = register("generic.max_absorption", 0.0, 0.0, 2048.0);
    public static final class_6880<class_1320> field_23716 = register("generic.max_health", 20.0, 1.0, 1024.0);
    public static final class_6880<class_1320> field_23719 = register("generic.movement_speed", 0.7, 0.0, 1024.0);
    public static final class_6880<class_1320> GENERIC_SCALE = register("generic.scale", 1.0, 0.0625, 16.0);
    public static final class_6880<class_1320> PLAYER_BLOCK_INTERACTION_RANGE = register("player.block_interaction_range", 4.5, 0.0, 64.0);
    public static final class_6880<class_1320> field_47759 = register("player.entity_interaction_range", 3.0, 0.0, 64.0);
    public static final class_6880<class_1320> field_23727 = register("zombie.spawn_reinforcements", 0.0, 0.0, 1.0);

    private class_5134() {}

    private static class_6880<class_1320> register(String id, double fallback, double min, double max) {
        class_1320 attribute = new class_1329("attribute.name." + id, fallback, min, max);
        class_2378.method_10230(class_7923.field_41190, class_2960.method_60656(id), attribute);
        return class_7923.field_41190.method_47983(attribute);
    }
}
