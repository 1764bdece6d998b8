// Stand-in for Minecraft's LimbAnimator (class_8080); not Mojang's code.
package net.minecraft;

/** How fast an entity's limbs swing; only set here, since nothing is drawn. */
public class class_8080 {
    private float speed;

    public void method_48567(float speed) {
        this.speed = speed;
    }
}
