// Stand-in for Minecraft's Box (class_238); not Mojang's code.
package net.minecraft;

import java.util.Optional;

public class class_238 {
    public final double field_1323;
    public final double field_1322;
    public final double field_1321;
    public final double field_1320;
    public final double field_1325;
    public final double field_1324;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_1323 = Math.min(x1, x2);
        this.field_1322 = Math.min(y1, y2);
        this.field_1321 = Math.min(z1, z2);
        this.field_1320 = Math.max(x1, x2);
        this.field_1325 = Math.max(y1, y2);
        this.field_1324 = Math.max(z1, z2);
    }

    public class_238(class_243 from, class_243 to) {
        this(from.field_1352, from.field_1351, from.field_1350, to.field_1352, to.field_1351, to.field_1350);
    }

    public class_238 method_989(double x, double y, double z) {
        return new class_238(field_1323 + x, field_1322 + y, field_1321 + z, field_1320 + x, field_1325 + y, field_1324 + z);
    }

    public class_238 method_997(class_243 v) {
        return method_989(v.field_1352, v.field_1351, v.field_1350);
    }

    /** expand: grows every side by the given amounts (shrinks when negative). */
    public class_238 method_1009(double x, double y, double z) {
        return new class_238(field_1323 - x, field_1322 - y, field_1321 - z, field_1320 + x, field_1325 + y, field_1324 + z);
    }

    public class_238 method_1014(double v) {
        return method_1009(v, v, v);
    }

    /** stretch: extends the box in the direction of each component's sign. */
    public class_238 method_1012(double x, double y, double z) {
        double minX = field_1323, minY = field_1322, minZ = field_1321, maxX = field_1320, maxY = field_1325, maxZ = field_1324;
        if (x < 0) minX += x; else maxX += x;
        if (y < 0) minY += y; else maxY += y;
        if (z < 0) minZ += z; else maxZ += z;
        return new class_238(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public class_238 method_18804(class_243 v) {
        return method_1012(v.field_1352, v.field_1351, v.field_1350);
    }

    public boolean method_994(class_238 o) {
        return field_1323 < o.field_1320 && field_1320 > o.field_1323 && field_1322 < o.field_1325 && field_1325 > o.field_1322
                && field_1321 < o.field_1324 && field_1324 > o.field_1321;
    }

    public boolean method_1008(double x, double y, double z) {
        return x >= field_1323 && x < field_1320 && y >= field_1322 && y < field_1325 && z >= field_1321 && z < field_1324;
    }

    public boolean method_1006(class_243 v) {
        return method_1008(v.field_1352, v.field_1351, v.field_1350);
    }

    public double method_17939() {
        return field_1320 - field_1323;
    }

    public double method_17940() {
        return field_1325 - field_1322;
    }

    public double method_17941() {
        return field_1324 - field_1321;
    }

    public class_243 method_1005() {
        return new class_243((field_1323 + field_1320) / 2, (field_1322 + field_1325) / 2, (field_1321 + field_1324) / 2);
    }

    /** Squared distance from the point to the nearest point of the box (0 inside). */
    public double method_49271(class_243 p) {
        double dx = Math.max(Math.max(field_1323 - p.field_1352, p.field_1352 - field_1320), 0);
        double dy = Math.max(Math.max(field_1322 - p.field_1351, p.field_1351 - field_1325), 0);
        double dz = Math.max(Math.max(field_1321 - p.field_1350, p.field_1350 - field_1324), 0);
        return dx * dx + dy * dy + dz * dz;
    }

    /** The first point where the segment from..to enters the box; empty when it misses or starts inside. */
    public Optional<class_243> method_992(class_243 from, class_243 to) {
        double[] t = {0.0, 1.0};
        double dx = to.field_1352 - from.field_1352, dy = to.field_1351 - from.field_1351, dz = to.field_1350 - from.field_1350;
        boolean[] entered = {false};
        if (!clip(from.field_1352, dx, field_1323, field_1320, t, entered)
                || !clip(from.field_1351, dy, field_1322, field_1325, t, entered)
                || !clip(from.field_1350, dz, field_1321, field_1324, t, entered)
                || !entered[0]) {
            return Optional.empty();
        }
        return Optional.of(from.method_1031(dx * t[0], dy * t[0], dz * t[0]));
    }

    private static boolean clip(double start, double delta, double min, double max, double[] t, boolean[] entered) {
        if (Math.abs(delta) < 1.0E-7) return start >= min && start <= max;
        double t1 = (min - start) / delta, t2 = (max - start) / delta;
        double near = Math.min(t1, t2), far = Math.max(t1, t2);
        if (near > t[0]) {
            t[0] = near;
            entered[0] = true;
        }
        t[1] = Math.min(t[1], far);
        return t[0] <= t[1];
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_238 b && b.field_1323 == field_1323 && b.field_1322 == field_1322 && b.field_1321 == field_1321
                && b.field_1320 == field_1320 && b.field_1325 == field_1325 && b.field_1324 == field_1324;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(field_1323, field_1322, field_1321, field_1320, field_1325, field_1324);
    }

    @Override
    public String toString() {
        return "AABB[" + field_1323 + ", " + field_1322 + ", " + field_1321 + "] -> [" + field_1320 + ", " + field_1325 + ", " + field_1324 + "]";
    }
}
