// Stand-in for Minecraft's LimbAnimator (class_8080); not Mojang's code.
package net.minecraft;

/** Tracks how fast an entity's limbs swing and how far they have swung. */
public class class_8080 {
    private float prevSpeed;
    private float speed;
    private float pos;

    public void method_48567(float speed) {
        this.speed = speed;
    }

    public void updateLimbs(float targetSpeed) {
        prevSpeed = speed;
        speed += (Math.min(targetSpeed, 1.0F) - speed) * 0.4F;
        pos += speed;
    }

    public float getSpeed() {
        return speed;
    }

    public float getSpeed(float tickDelta) {
        return prevSpeed + (speed - prevSpeed) * tickDelta;
    }

    public float getPos() {
        return pos;
    }
}
