// Stand-in for Better Combat's OrientedBoundingBox; not that mod's code.
package net.bettercombat.client.collision;

import net.minecraft.class_238;
import net.minecraft.class_243;

/** A box turned by a yaw and pitch: centre, half-lengths (extent), three unit axes and eight corners. */
public class OrientedBoundingBox {
    public class_243 center;
    public class_243 extent;
    public class_243 axisX;
    public class_243 axisY;
    public class_243 axisZ;
    public class_243 vertex1, vertex2, vertex3, vertex4, vertex5, vertex6, vertex7, vertex8;

    /** size is the full width, height and depth; the box faces where (pitch, yaw) in degrees looks. */
    public OrientedBoundingBox(class_243 center, class_243 size, float pitch, float yaw) {
        double p = Math.toRadians(pitch);
        double y = Math.toRadians(yaw);
        this.center = center;
        this.extent = new class_243(size.field_1352 / 2, size.field_1351 / 2, size.field_1350 / 2);
        this.axisX = new class_243(Math.cos(y), 0, Math.sin(y));
        this.axisY = new class_243(-Math.sin(y) * Math.sin(p), Math.cos(p), Math.cos(y) * Math.sin(p));
        this.axisZ = new class_243(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    private OrientedBoundingBox(OrientedBoundingBox other) {
        this.center = other.center;
        this.extent = other.extent;
        this.axisX = other.axisX;
        this.axisY = other.axisY;
        this.axisZ = other.axisZ;
    }

    public OrientedBoundingBox copy() {
        return new OrientedBoundingBox(this).updateVertex();
    }

    public OrientedBoundingBox offset(class_243 by) {
        center = add(center, by, 1);
        return this;
    }

    public OrientedBoundingBox offsetAlongAxisZ(double distance) {
        center = add(center, axisZ, distance);
        return this;
    }

    /** Recomputes the corners: 1-4 go round the near face, 5-8 the same way round the far face. */
    public OrientedBoundingBox updateVertex() {
        vertex1 = corner(-1, -1, -1);
        vertex2 = corner(1, -1, -1);
        vertex3 = corner(1, 1, -1);
        vertex4 = corner(-1, 1, -1);
        vertex5 = corner(-1, -1, 1);
        vertex6 = corner(1, -1, 1);
        vertex7 = corner(1, 1, 1);
        vertex8 = corner(-1, 1, 1);
        return this;
    }

    private class_243 corner(int sx, int sy, int sz) {
        class_243 v = add(center, axisX, sx * extent.field_1352);
        v = add(v, axisY, sy * extent.field_1351);
        return add(v, axisZ, sz * extent.field_1350);
    }

    private static class_243 add(class_243 a, class_243 b, double scale) {
        return new class_243(a.field_1352 + b.field_1352 * scale, a.field_1351 + b.field_1351 * scale, a.field_1350 + b.field_1350 * scale);
    }

    /** Separating-axis test against an axis-aligned box. */
    public boolean intersects(class_238 box) {
        double[] c = {(box.field_1323 + box.field_1320) / 2 - center.field_1352,
                (box.field_1322 + box.field_1325) / 2 - center.field_1351,
                (box.field_1321 + box.field_1324) / 2 - center.field_1350};
        double[] h = {(box.field_1320 - box.field_1323) / 2, (box.field_1325 - box.field_1322) / 2,
                (box.field_1324 - box.field_1321) / 2};
        double[][] axes = {vec(axisX), vec(axisY), vec(axisZ)};
        double[] e = {extent.field_1352, extent.field_1351, extent.field_1350};
        double[][] world = {{1, 0, 0}, {0, 1, 0}, {0, 0, 1}};
        for (double[] axis : world) if (separated(axis, c, h, axes, e)) return false;
        for (double[] axis : axes) if (separated(axis, c, h, axes, e)) return false;
        for (double[] a : axes) {
            for (double[] w : world) {
                double[] cross = {a[1] * w[2] - a[2] * w[1], a[2] * w[0] - a[0] * w[2], a[0] * w[1] - a[1] * w[0]};
                if (dot(cross, cross) > 1e-9 && separated(cross, c, h, axes, e)) return false;
            }
        }
        return true;
    }

    private static boolean separated(double[] axis, double[] c, double[] h, double[][] axes, double[] e) {
        double boxRadius = h[0] * Math.abs(axis[0]) + h[1] * Math.abs(axis[1]) + h[2] * Math.abs(axis[2]);
        double obbRadius = 0;
        for (int i = 0; i < 3; i++) obbRadius += e[i] * Math.abs(dot(axes[i], axis));
        return Math.abs(dot(c, axis)) > boxRadius + obbRadius;
    }

    private static double[] vec(class_243 v) { return new double[]{v.field_1352, v.field_1351, v.field_1350}; }

    private static double dot(double[] a, double[] b) { return a[0] * b[0] + a[1] * b[1] + a[2] * b[2]; }
}
