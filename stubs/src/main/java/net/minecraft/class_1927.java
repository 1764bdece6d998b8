// Stand-in for Minecraft's Explosion (class_1927); not Mojang's code.
package net.minecraft;

/** One explosion as created: where, how strong, whether it sets fire, what it may break. It breaks nothing here. */
public class class_1927 {
    private final class_1937 world;
    private final class_1297 entity;
    private final class_243 position;
    private final float power;
    private final boolean createFire;
    private final class_1937.class_7867 sourceType;

    public class_1927(class_1937 world, class_1297 entity, double x, double y, double z, float power, boolean createFire,
            class_1937.class_7867 sourceType) {
        this.world = world;
        this.entity = entity;
        this.position = new class_243(x, y, z);
        this.power = power;
        this.createFire = createFire;
        this.sourceType = sourceType;
    }

    public class_1937 world() {
        return world;
    }

    public class_1297 method_8347() {
        return entity;
    }

    public class_243 method_55109() {
        return position;
    }

    public float power() {
        return power;
    }

    public boolean createFire() {
        return createFire;
    }

    public class_1937.class_7867 sourceType() {
        return sourceType;
    }
}
