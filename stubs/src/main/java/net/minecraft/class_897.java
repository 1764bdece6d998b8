// Stand-in for Minecraft's EntityRenderer (class_897); not Mojang's code.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected class_897(class_5617.class_5618 context) {
    }

    public abstract class_2960 method_3931(T entity);

    /**
     * This always returns true here, whereas Minecraft's renderer checks distance and the frustum.
     */
    public boolean shouldRender(T entity, class_4604 frustum, double x, double y, double z) { return true; }

    /** The base renderer draws nothing of its own. */
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
    }
}
