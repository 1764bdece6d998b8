// Stand-in for Minecraft's ProjectileEntity (class_1676); not Mojang's code.
package net.minecraft;

import java.util.UUID;

/** A thrown or shot entity: it has an owner, flies by its velocity and reacts to what it hits. */
public class class_1676 extends class_1297 implements class_8046 {
    private UUID ownerUuid;
    private class_1297 owner;
    private boolean leftOwner;

    public class_1676(class_1299<? extends class_1676> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    public void method_7432(class_1297 owner) {
        this.owner = owner;
        this.ownerUuid = owner == null ? null : owner.method_5667();
    }

    @Override
    public class_1297 method_24921() {
        if (owner != null && !owner.isRemoved()) return owner;
        if (ownerUuid != null && method_37908() instanceof class_3218 world) {
            owner = world.method_14190(ownerUuid);
            return owner;
        }
        return null;
    }

    /** Aims along (x, y, z) at {@code speed}, spread by {@code divergence}, and faces that way. */
    public void method_7485(double x, double y, double z, float speed, float divergence) {
        double length = Math.sqrt(x * x + y * y + z * z);
        if (length < 1.0E-7) return;
        class_243 velocity = new class_243(x / length, y / length, z / length)
                .method_1031(random.method_43059() * 0.0075 * divergence, random.method_43059() * 0.0075 * divergence,
                        random.method_43059() * 0.0075 * divergence)
                .method_1021(speed);
        method_18799(velocity);
        faceVelocity();
    }

    protected void faceVelocity() {
        class_243 v = method_18798();
        double horizontal = Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350);
        method_36456((float) Math.toDegrees(Math.atan2(v.field_1352, v.field_1350)));
        method_36457((float) Math.toDegrees(Math.atan2(v.field_1351, horizontal)));
        field_5982 = method_36454();
        field_6004 = method_36455();
    }

    protected boolean canHit(class_1297 entity) {
        if (!entity.method_5863() || entity.method_7325() || !entity.method_5805()) return false;
        class_1297 shooter = method_24921();
        return shooter == null || leftOwner || entity != shooter;
    }

    /** Flies one step: hits the first entity or solid block on the way, else moves on. */
    @Override
    public void method_5773() {
        super.method_5773();
        class_1297 shooter = method_24921();
        if (!leftOwner && (shooter == null || !method_5829().method_1014(1.0).method_994(shooter.method_5829()))) leftOwner = true;
        class_243 from = method_19538();
        class_243 to = from.method_1019(method_18798());
        if (method_18798().method_1027() > 1.0E-8) {
            class_3966 entityHit = class_1675.method_18075(this, from, to,
                    method_5829().method_18804(method_18798()).method_1014(1.0), this::canHit, Double.MAX_VALUE);
            if (entityHit != null) {
                method_7488(entityHit);
            } else {
                class_2338 block = class_2338.method_49638(to);
                // Only the block at the end point is tested, and it is always given an
                // upward-facing side. Minecraft instead raycasts along the whole path against
                // block shapes.
                if (method_37908().method_8320(block).method_51367()) {
                    method_7488(class_3965.method_17778(to, class_2350.field_11036, block));
                }
            }
        }
        if (!isRemoved()) {
            move(method_18798());
            // This stub applies no drag, whereas Minecraft's arrows and thrown items also slow
            // each tick by a factor, and more in water.
            if (!hasNoGravity()) method_18799(method_18798().method_1031(0.0, -0.05, 0.0));
        }
    }

    public void method_7488(class_239 hit) {
        if (hit instanceof class_3966 entityHit) {
            onEntityHit(entityHit);
        } else if (hit instanceof class_3965 blockHit) {
            onBlockHit(blockHit);
        }
    }

    protected void onEntityHit(class_3966 hit) {
    }

    protected void onBlockHit(class_3965 hit) {
        method_18799(class_243.field_1353);
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        if (ownerUuid != null) nbt.method_25927("Owner", ownerUuid);
        if (leftOwner) nbt.method_10556("LeftOwner", true);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        if (nbt.method_25928("Owner")) {
            ownerUuid = nbt.method_25926("Owner");
            owner = null;
        }
        leftOwner = nbt.method_10577("LeftOwner");
    }
}
