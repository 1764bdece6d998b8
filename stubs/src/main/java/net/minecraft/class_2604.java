// Stand-in for Minecraft's EntitySpawnS2CPacket (class_2604); not Mojang's code.
package net.minecraft;

import java.util.UUID;

public class class_2604 implements class_2596<Object> {
    private final int id;
    private final UUID uuid;
    private final double x;
    private final double y;
    private final double z;
    /**
     * Stores exact float angles and leaves out entity type, velocity and head yaw;
     * EntitySpawnS2CPacket packs angles into bytes.
     */
    private final float pitch;
    private final float yaw;

    /** From an entity's current state. */
    public class_2604(class_1297 entity) {
        this.id = entity.method_5628();
        this.uuid = entity.method_5667();
        this.x = entity.method_23317();
        this.y = entity.method_23318();
        this.z = entity.method_23321();
        this.pitch = entity.method_36455();
        this.yaw = entity.method_36454();
    }

    public int method_11167() { return id; }
    public UUID method_11164() { return uuid; }
    public double method_11175() { return x; }
    public double method_11174() { return y; }
    public double method_11176() { return z; }
    public float method_11171() { return pitch; }
    public float method_11168() { return yaw; }
}
