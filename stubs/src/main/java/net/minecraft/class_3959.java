// Stand-in for Minecraft's RaycastContext (class_3959); not Mojang's code.
package net.minecraft;

/** A segment to trace; the stand-in world stops it at solid blocks only (colliders, no fluids). */
public class class_3959 {
    private final class_243 start;
    private final class_243 end;

    /**
     * Drops the shape type, fluid handling and entity, which Minecraft keeps for the trace.
     */
    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
    }

    public class_243 method_17750() {
        return start;
    }

    public class_243 method_17747() {
        return end;
    }

    public enum class_3960 {
        field_17558
    }

    public enum class_242 {
        field_1348
    }
}
