// Stand-in for Minecraft's MatrixStack (class_4587); not Mojang's code. Plain JOML matrix state.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    public void method_22903() {
        class_4665 top = stack.peek();
        stack.push(new class_4665(new Matrix4f(top.position), new Matrix3f(top.normal)));
    }

    public void method_22909() {
        if (stack.size() <= 1) throw new IllegalStateException("MatrixStack pop without push");
        stack.pop();
    }

    public class_4665 method_23760() { return stack.peek(); }

    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    public void method_46416(float x, float y, float z) {
        stack.peek().position.translate(x, y, z);
    }

    public void method_22905(float x, float y, float z) {
        class_4665 top = stack.peek();
        top.position.scale(x, y, z);
        if (x != 0 && y != 0 && z != 0) top.normal.scale(Math.signum(x) / Math.abs(x), Math.signum(y) / Math.abs(y), Math.signum(z) / Math.abs(z));
    }

    public void method_22907(Quaternionf rotation) {
        class_4665 top = stack.peek();
        top.position.rotate(rotation);
        top.normal.rotate(rotation);
    }

    public boolean isEmpty() { return stack.size() == 1; }

    /** One level of the stack (MatrixStack.Entry). */
    public static final class class_4665 {
        final Matrix4f position;
        final Matrix3f normal;

        class_4665(Matrix4f position, Matrix3f normal) {
            this.position = position;
            this.normal = normal;
        }

        public Matrix4f method_23761() { return position; }

        public Matrix3f getNormalMatrix() { return normal; }
    }
}
