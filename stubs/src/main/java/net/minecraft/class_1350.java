// Stand-in for Minecraft's FollowOwnerGoal (class_1350); not Mojang's code.
package net.minecraft;

import java.util.EnumSet;

/** A tamed mob walks after its owner once farther than {@code minDistance}, until within {@code maxDistance}. */
public class class_1350 extends class_1352 {
    private final class_1321 tameable;
    private final double speed;
    private final float minDistance;
    private final float maxDistance;
    private class_1309 owner;

    public class_1350(class_1321 tameable, double speed, float minDistance, float maxDistance) {
        this.tameable = tameable;
        this.speed = speed;
        this.minDistance = minDistance;
        this.maxDistance = maxDistance;
        method_6265(EnumSet.of(class_4134.field_18405, class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        class_1309 found = tameable.method_35057();
        if (found == null || found.method_7325() || tameable.method_24345()) return false;
        if (tameable.method_5858(found) < minDistance * minDistance) return false;
        owner = found;
        return true;
    }

    @Override
    public boolean method_6266() {
        return owner != null && !tameable.method_24345() && tameable.method_5858(owner) > maxDistance * maxDistance;
    }

    @Override
    public void method_6270() {
        owner = null;
        tameable.method_5942().method_6340();
    }

    @Override
    public void method_6268() {
        tameable.method_5988().method_6226(owner, 10.0F, tameable.method_5978());
        // This re-paths every tick and never teleports. Minecraft's FollowOwnerGoal re-paths on a
        // countdown and teleports the mob when it falls far behind its owner.
        tameable.method_5942().method_6335(owner, speed);
    }
}
