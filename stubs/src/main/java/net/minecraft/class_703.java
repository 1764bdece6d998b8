// Stand-in for Minecraft's Particle (class_703); not Mojang's code. Position and age only.
package net.minecraft;

public abstract class class_703 {
    protected double field_3874;
    protected double field_3854;
    protected double field_3871;
    protected int age;
    protected int maxAge = 20;
    protected boolean dead;

    protected class_703(class_638 world, double x, double y, double z) {
        method_3063(x, y, z);
    }

    public void method_3063(double x, double y, double z) {
        this.field_3874 = x;
        this.field_3854 = y;
        this.field_3871 = z;
    }

    /** One tick: ages, and dies once past its max age. */
    public void method_3070() {
        // Only ages; the game's tick also moves the particle, with gravity and friction.
        if (age++ >= maxAge) dead = true;
    }

    public boolean isAlive() { return !dead; }
}
