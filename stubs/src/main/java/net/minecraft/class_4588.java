// Stand-in for Minecraft's VertexConsumer (class_4588); not Mojang's code. Counts vertices, draws nothing.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface class_4588 {
    /** The one vertex call every other vertex overload ends in. */
    class_4588 vertex(float x, float y, float z);

    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f at = matrix.transformPosition(x, y, z, new Vector3f());
        return vertex(at.x, at.y, at.z);
    }

    default class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
        return method_22918(entry.method_23761(), x, y, z);
    }

    default class_4588 method_22915(float red, float green, float blue, float alpha) { return this; }

    default class_4588 method_39415(int argb) { return this; }

    default class_4588 method_22913(float u, float v) { return this; }

    default class_4588 method_22922(int overlay) { return this; }

    default class_4588 method_60803(int light) { return this; }

    default class_4588 method_22914(float x, float y, float z) { return this; }

    default class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
        Vector3f n = entry.getNormalMatrix().transform(new Vector3f(x, y, z));
        return method_22914(n.x, n.y, n.z);
    }
}
