// Stand-in for Minecraft's WalkTarget (class_4142); not Mojang's code.
package net.minecraft;

/** Where a brain-driven mob walks: an entity to follow (or a point), its speed and how close counts. */
public class class_4142 {
    private final class_1297 entity;
    private final class_243 point;
    private final float speed;
    private final int completionRange;

    public class_4142(class_1297 entity, float speed, int completionRange) {
        this.entity = entity;
        this.point = null;
        this.speed = speed;
        this.completionRange = completionRange;
    }

    public class_4142(class_243 point, float speed, int completionRange) {
        this.entity = null;
        // The point is stored as given, while Minecraft floors a point target to its block and
        // reports that block's centre.
        this.point = point;
        this.speed = speed;
        this.completionRange = completionRange;
    }

    public class_1297 getEntity() {
        return entity;
    }

    public class_243 getPos() {
        return entity != null ? entity.method_19538() : point;
    }

    public float getSpeed() {
        return speed;
    }

    public int getCompletionRange() {
        return completionRange;
    }
}
