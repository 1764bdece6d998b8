// Stand-in for Minecraft's Particle (class_703); not Mojang's code. Position, velocity and age only.
package net.minecraft;

public abstract class class_703 {
    protected final class_638 world;
    protected double prevPosX;
    protected double prevPosY;
    protected double prevPosZ;
    protected double field_3874;
    protected double field_3854;
    protected double field_3871;
    protected double velocityX;
    protected double velocityY;
    protected double velocityZ;
    protected int age;
    protected int maxAge = 20;
    protected boolean dead;

    protected class_703(class_638 world, double x, double y, double z) {
        this.world = world;
        method_3063(x, y, z);
        this.prevPosX = x;
        this.prevPosY = y;
        this.prevPosZ = z;
    }

    public void method_3063(double x, double y, double z) {
        this.field_3874 = x;
        this.field_3854 = y;
        this.field_3871 = z;
    }

    /** One tick: remembers the last position, ages, and moves by the velocity. */
    public void method_3070() {
        prevPosX = field_3874;
        prevPosY = field_3854;
        prevPosZ = field_3871;
        if (age++ >= maxAge) {
            dead = true;
            return;
        }
        method_3063(field_3874 + velocityX, field_3854 + velocityY, field_3871 + velocityZ);
    }

    public boolean isAlive() { return !dead; }

    public void markDead() { dead = true; }

    public double getX() { return field_3874; }

    public double getY() { return field_3854; }

    public double getZ() { return field_3871; }
}
