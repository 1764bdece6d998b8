// Stand-in for Minecraft's BlockView (class_1922); not Mojang's code.
package net.minecraft;

public interface class_1922 extends class_5539 {
    class_2680 method_8320(class_2338 pos);

    /** The first solid block face the segment from start to end meets, or a miss at the end. */
    default class_3965 method_17742(class_3959 context) {
        class_243 from = context.method_17750();
        class_243 to = context.method_17747();
        class_243 delta = to.method_1020(from);
        double length = delta.method_1033();
        // This stub samples eight points per block and treats solid blocks as full cubes, ignoring
        // the context's shape and fluid settings; Minecraft walks every cell the segment crosses
        // and tests each block's own shape and fluid.
        int steps = Math.max(1, (int) Math.ceil(length * 8));
        class_2338 last = null;
        for (int i = 0; i <= steps; i++) {
            class_243 at = from.method_1019(delta.method_1021((double) i / steps));
            class_2338 pos = class_2338.method_49637(at.field_1352, at.field_1351, at.field_1350);
            if (pos.equals(last)) continue;
            last = pos;
            if (method_8320(pos).method_51367()) {
                class_238 box = new class_238(pos.method_10263(), pos.method_10264(), pos.method_10260(),
                        pos.method_10263() + 1, pos.method_10264() + 1, pos.method_10260() + 1);
                class_243 hit = box.method_992(from, to).orElse(at);
                return new class_3965(hit, faceOf(box, hit), pos, false);
            }
        }
        return class_3965.method_17778(to, faceOf(delta.method_22882()), class_2338.method_49637(to.field_1352, to.field_1351, to.field_1350));
    }

    private static class_2350 faceOf(class_238 box, class_243 hit) {
        double eps = 1.0E-6;
        if (Math.abs(hit.field_1351 - box.field_1325) < eps) return class_2350.field_11036;
        if (Math.abs(hit.field_1351 - box.field_1322) < eps) return class_2350.field_11033;
        if (Math.abs(hit.field_1352 - box.field_1323) < eps) return class_2350.field_11039;
        if (Math.abs(hit.field_1352 - box.field_1320) < eps) return class_2350.field_11034;
        if (Math.abs(hit.field_1350 - box.field_1321) < eps) return class_2350.field_11043;
        return class_2350.field_11035;
    }

    private static class_2350 faceOf(class_243 v) {
        double ax = Math.abs(v.field_1352), ay = Math.abs(v.field_1351), az = Math.abs(v.field_1350);
        if (ay >= ax && ay >= az) return v.field_1351 >= 0 ? class_2350.field_11036 : class_2350.field_11033;
        if (ax >= az) return v.field_1352 >= 0 ? class_2350.field_11034 : class_2350.field_11039;
        return v.field_1350 >= 0 ? class_2350.field_11035 : class_2350.field_11043;
    }
}
