// Stand-in for Minecraft's EntitySpawnS2CPacket (class_2604); not Mojang's code.
package net.minecraft;

import java.util.UUID;

public class class_2604 implements class_2596<Object> {
    private final int id;
    private final UUID uuid;
    private final class_1299<?> entityType;
    private final double x;
    private final double y;
    private final double z;
    private final class_243 velocity;
    private final float pitch;
    private final float yaw;
    private final float headYaw;
    private final int entityData;

    public class_2604(int id, UUID uuid, double x, double y, double z, float pitch, float yaw, class_1299<?> entityType,
                      int entityData, class_243 velocity, double headYaw) {
        this.id = id;
        this.uuid = uuid;
        this.x = x;
        this.y = y;
        this.z = z;
        this.pitch = pitch;
        this.yaw = yaw;
        this.entityType = entityType;
        this.entityData = entityData;
        this.velocity = velocity;
        this.headYaw = (float) headYaw;
    }

    /** From an entity's current state. */
    public class_2604(class_1297 entity, int entityData) {
        this(entity.method_5628(), entity.method_5667(), entity.method_23317(), entity.method_23318(), entity.method_23321(),
                entity.method_36455(), entity.method_36454(), entity.method_5864(), entityData, entity.method_18798(), entity.method_5791());
    }

    public int method_11167() { return id; }
    public UUID method_11164() { return uuid; }
    public class_1299<?> method_11169() { return entityType; }
    public double method_11175() { return x; }
    public double method_11174() { return y; }
    public double method_11176() { return z; }
    public class_243 getVelocity() { return velocity; }
    public float method_11171() { return pitch; }
    public float method_11168() { return yaw; }
    public float method_43233() { return headYaw; }
    public int method_11166() { return entityData; }
}
