// Stand-in for Minecraft's DebugRenderer (class_863); not Mojang's code. Draws nothing.
package net.minecraft;

public class class_863 {
    public void method_23099(class_4587 matrices, class_4597.class_4598 vertexConsumers, double cameraX, double cameraY, double cameraZ) {
    }
}
