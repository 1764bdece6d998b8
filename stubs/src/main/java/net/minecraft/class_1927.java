// Stand-in for Minecraft's Explosion (class_1927); not Mojang's code.
package net.minecraft;

/** One explosion as created: where, how strong, whether it sets fire, what it may break. It breaks nothing here. */
public record class_1927(class_1937 world, class_1297 entity, class_243 position, float power, boolean createFire,
        class_1937.class_7867 sourceType) {
}
