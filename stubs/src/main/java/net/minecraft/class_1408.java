// Stand-in for Minecraft's EntityNavigation (class_1408); not Mojang's code.
package net.minecraft;

/** Walks a mob toward an entity or a point in a straight line; there is no path finding. */
public class class_1408 {
    protected final class_1308 entity;
    private class_1297 targetEntity;
    private class_243 targetPos;
    private double speed;

    public class_1408(class_1308 entity) {
        this.entity = entity;
    }

    public boolean method_6335(class_1297 target, double speed) {
        this.targetEntity = target;
        this.targetPos = null;
        this.speed = speed;
        // This is always true here. Minecraft returns false when no path to the target can be
        // found.
        return true;
    }

    public boolean startMovingTo(double x, double y, double z, double speed) {
        this.targetEntity = null;
        this.targetPos = new class_243(x, y, z);
        this.speed = speed;
        return true;
    }

    public void method_6340() {
        targetEntity = null;
        targetPos = null;
    }

    public boolean isIdle() {
        return targetEntity == null && targetPos == null;
    }

    /** Steps toward the target at the mob's movement speed times the requested speed. */
    public void tick() {
        if (targetEntity != null && (targetEntity.isRemoved() || targetEntity.method_37908() != entity.method_37908())) {
            method_6340();
        }
        class_243 goal = targetEntity != null ? targetEntity.method_19538() : targetPos;
        if (goal == null) return;
        class_243 delta = goal.method_1020(entity.method_19538());
        double horizontal = Math.sqrt(delta.field_1352 * delta.field_1352 + delta.field_1350 * delta.field_1350);
        double reach = targetEntity != null ? (entity.method_17681() + targetEntity.method_17681()) / 2.0 : 0.5;
        if (horizontal <= reach) {
            if (targetPos != null) method_6340();
            return;
        }
        double movement = entity.method_6127().method_45331(class_5134.field_23719)
                ? entity.method_45325(class_5134.field_23719) : 0.25;
        double step = Math.min(horizontal - reach, movement * speed);
        // The position is shifted straight toward the goal here. Minecraft steers the mob along
        // path nodes through its move control.
        entity.move(new class_243(delta.field_1352 / horizontal * step, 0.0, delta.field_1350 / horizontal * step));
        entity.method_36456((float) Math.toDegrees(Math.atan2(delta.field_1350, delta.field_1352)) - 90.0F);
        entity.field_6283 = entity.method_36454();
    }
}
