// Stand-in for Minecraft's ParticleTypes (class_2398): the vanilla particle types data may name; not Mojang's code.
package net.minecraft;

public final class class_2398 {
    public static final class_2396<class_2390> field_11212 = class_2378.method_10230(class_7923.field_41180,
            class_2960.method_60656("dust"), new class_2396<class_2390>() {});

    static {
        // Only these ids are registered, with just dust kept as a field; Minecraft registers every
        // vanilla particle, each in its own field.
        for (String id : new String[] {
                "angry_villager", "bubble", "cloud", "crit", "damage_indicator", "dragon_breath", "electric_spark",
                "enchant", "enchanted_hit", "end_rod", "explosion", "explosion_emitter", "firework", "flame",
                "glow", "happy_villager", "heart", "instant_effect", "lava", "portal", "poof", "scrape",
                "smoke", "large_smoke", "snowflake", "soul", "soul_fire_flame", "sonic_boom", "sweep_attack",
                "totem_of_undying", "witch", "effect", "wax_off", "wax_on", "sculk_soul"}) {
            class_2378.method_10230(class_7923.field_41180, class_2960.method_60656(id), new class_2400());
        }
    }

    private class_2398() {}

    /** Called by class_7923 so the vanilla particle types are registered with the registries. */
    static void bootstrap() {}
}
