// Stand-in for Minecraft's HealthUpdateS2CPacket (class_2749); not Mojang's code.
package net.minecraft;

public class class_2749 implements class_2596<Object> {
    private final float health;
    private final int food;
    private final float saturation;

    public class_2749(float health, int food, float saturation) {
        this.health = health;
        this.food = food;
        this.saturation = saturation;
    }

    public float method_11833() {
        return health;
    }

    public int method_11831() {
        return food;
    }

    public float method_11834() {
        return saturation;
    }

    @Override
    public String toString() {
        return "HealthUpdate{health=" + health + ", food=" + food + ", saturation=" + saturation + "}";
    }
}
