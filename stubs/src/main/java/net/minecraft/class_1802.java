// Stand-in for Minecraft's Items (class_1802); not Mojang's code.
package net.minecraft;

/** The vanilla items the mod and the host use, registered into the item registry when this class loads. */
public final class class_1802 {
    public static final class_1792 AIR = register("air", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8107 = register("arrow", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8407 = register("paper", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8448 = register("name_tag", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8719 = register("lead", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8695 = register("iron_ingot", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8687 = register("diamond", new class_1792(new class_1792.class_1793()));
    public static final class_1792 STICK = register("stick", new class_1792(new class_1792.class_1793()));

    /**
     * Swords and axes are plain items with only durability and the two base modifiers; Minecraft
     * gives them their own item classes and a tool component for mining.
     */
    public static final class_1792 WOODEN_SWORD = weapon("wooden_sword", 59, 3, -2.4);
    public static final class_1792 STONE_SWORD = weapon("stone_sword", 131, 4, -2.4);
    public static final class_1792 IRON_SWORD = weapon("iron_sword", 250, 5, -2.4);
    public static final class_1792 GOLDEN_SWORD = weapon("golden_sword", 32, 3, -2.4);
    public static final class_1792 DIAMOND_SWORD = weapon("diamond_sword", 1561, 6, -2.4);
    public static final class_1792 NETHERITE_SWORD = weapon("netherite_sword", 2031, 7, -2.4);
    public static final class_1792 WOODEN_AXE = weapon("wooden_axe", 59, 6, -3.2);
    public static final class_1792 STONE_AXE = weapon("stone_axe", 131, 8, -3.2);
    public static final class_1792 IRON_AXE = weapon("iron_axe", 250, 8, -3.1);
    public static final class_1792 GOLDEN_AXE = weapon("golden_axe", 32, 6, -3.0);
    public static final class_1792 DIAMOND_AXE = weapon("diamond_axe", 1561, 8, -3.0);
    public static final class_1792 NETHERITE_AXE = weapon("netherite_axe", 2031, 9, -3.0);
    /**
     * The mace is a plain item, and both it and the trident below keep common rarity; Minecraft
     * gives the mace its own class and makes both epic.
     */
    public static final class_1792 MACE = weapon("mace", 500, 5, -3.4);
    public static final class_1792 TRIDENT = register("trident", new class_1835(weaponSettings(250, 8, -2.9)));
    public static final class_1792 BOW = register("bow", new class_1811(new class_1792.class_1793().method_7895(384)));
    public static final class_1792 CROSSBOW = register("crossbow", new class_1811(new class_1792.class_1793().method_7895(465)));
    public static final class_1792 SHIELD = register("shield", new class_1819(new class_1792.class_1793().method_7895(336)));

    public static final class_1792 IRON_HELMET = armor("iron_helmet", class_1304.field_6169, 165, 2);
    public static final class_1792 IRON_CHESTPLATE = armor("iron_chestplate", class_1304.field_6174, 240, 6);
    public static final class_1792 IRON_LEGGINGS = armor("iron_leggings", class_1304.field_6172, 225, 5);
    public static final class_1792 IRON_BOOTS = armor("iron_boots", class_1304.field_6166, 195, 2);
    public static final class_1792 DIAMOND_HELMET = armor("diamond_helmet", class_1304.field_6169, 363, 3);
    public static final class_1792 DIAMOND_CHESTPLATE = armor("diamond_chestplate", class_1304.field_6174, 528, 8);
    public static final class_1792 DIAMOND_LEGGINGS = armor("diamond_leggings", class_1304.field_6172, 495, 6);
    public static final class_1792 DIAMOND_BOOTS = armor("diamond_boots", class_1304.field_6166, 429, 3);

    private class_1802() {
    }

    private static <T extends class_1792> T register(String name, T item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(name), item);
    }

    private static class_1792.class_1793 weaponSettings(int durability, double attackDamage, double attackSpeed) {
        return new class_1792.class_1793().method_7895(durability).method_57348(class_9285.method_57480()
                .method_57487(class_5134.field_23721, new class_1322(class_2960.method_60656("base_attack_damage"), attackDamage,
                        class_1322.class_1323.field_6328), class_9274.field_49217)
                .method_57487(class_5134.field_23723, new class_1322(class_2960.method_60656("base_attack_speed"), attackSpeed,
                        class_1322.class_1323.field_6328), class_9274.field_49217)
                .method_57486());
    }

    private static class_1792 weapon(String name, int durability, double attackDamage, double attackSpeed) {
        return register(name, new class_1792(weaponSettings(durability, attackDamage, attackSpeed)));
    }

    private static class_1792 armor(String name, class_1304 slot, int durability, double armor) {
        class_9274 group = class_9274.method_59524(slot);
        // There is only an armor modifier, named by slot; Minecraft also gives diamond armor a
        // toughness of 2 and names the modifier by armor type (helmet, chestplate, leggings,
        // boots).
        return register(name, new Armor(new class_1792.class_1793().method_7895(durability).method_57348(class_9285.method_57480()
                .method_57487(class_5134.field_23724, new class_1322(class_2960.method_60656("armor." + slot.method_5923()), armor,
                        class_1322.class_1323.field_6328), group)
                .method_57486()), slot));
    }

    /** A piece of armor, worn in one slot. */
    public static class Armor extends class_1792 implements class_5151 {
        private final class_1304 slot;

        public Armor(class_1793 settings, class_1304 slot) {
            super(settings);
            this.slot = slot;
        }

        @Override
        public class_1304 method_7685() {
            return slot;
        }
    }
}
