// Stand-in for Minecraft's LookControl (class_1333); not Mojang's code.
package net.minecraft;

/** Turns a mob's head toward a point it was told to look at, a limited step per tick. */
public class class_1333 {
    protected final class_1308 entity;
    private float maxYawChange;
    private float maxPitchChange;
    private class_243 target;

    public class_1333(class_1308 entity) {
        this.entity = entity;
    }

    public void method_6226(class_1297 target, float maxYawChange, float maxPitchChange) {
        this.target = new class_243(target.method_23317(), target.method_23320(), target.method_23321());
        this.maxYawChange = maxYawChange;
        this.maxPitchChange = maxPitchChange;
    }

    public void tick() {
        if (target == null) return;
        double dx = target.field_1352 - entity.method_23317();
        double dy = target.field_1351 - entity.method_23320();
        double dz = target.field_1350 - entity.method_23321();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx))) - 90.0F;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        entity.field_6241 = step(entity.field_6241, yaw, maxYawChange);
        entity.method_36457(step(entity.method_36455(), pitch, maxPitchChange));
        // The target is dropped after one tick, and the head never drifts back toward the body.
        // Minecraft keeps looking for two ticks, then eases the head back.
        target = null;
    }

    private static float step(float from, float to, float max) {
        float delta = class_1309.wrapDegrees(to - from);
        return from + Math.max(-max, Math.min(max, delta));
    }
}
