// Stand-in for Minecraft's Entity (class_1297); not Mojang's code.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.server.MinecraftServer;

/** Anything placed in a world: identity, position, motion, rotation, box, tags, fire and saved data. */
public abstract class class_1297 implements class_1275, class_5568, class_9015 {
    private static final AtomicInteger CURRENT_ID = new AtomicInteger();

    private final class_1299<?> type;
    private class_1937 world;
    private int id = CURRENT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final class_5819 random = class_5819.method_43047();
    protected final class_2945 field_6011;

    private class_243 pos = class_243.field_1353;
    private class_243 velocity = class_243.field_1353;
    private float yaw;
    private float pitch;
    public double field_6014;
    public double field_6036;
    public double field_5969;
    public float field_5982;
    public float field_6004;
    private class_238 boundingBox;
    private class_4048 dimensions;
    private float standingEyeHeight;
    private class_4050 pose = class_4050.STANDING;

    public boolean field_5960;
    public boolean field_5976;
    public boolean field_5992;
    public boolean field_5985;
    public float field_5994;
    public boolean field_6007;
    public int field_6008;
    public int field_6012;
    public boolean field_6037;
    public float fallDistance;
    protected boolean onGround;

    private class_5529 removalReason;
    private class_2561 customName;
    private boolean customNameVisible;
    private final Set<String> commandTags = new HashSet<>();
    private int fireTicks = -1;
    private int frozenTicks;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean sneaking;
    private boolean sprinting;
    private class_1297 vehicle;
    private class_8109 damageSources;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.dimensions = type.getDimensions();
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        this.method_5693(builder);
        this.field_6011 = builder.build();
        this.method_5814(0.0, 0.0, 0.0);
        this.standingEyeHeight = dimensions.eyeHeight();
    }

    protected abstract void method_5693(class_2945.class_9222 builder);

    protected abstract void method_5749(class_2487 nbt);

    protected abstract void method_5652(class_2487 nbt);

    // ---- identity ----

    public class_1299<?> method_5864() {
        return type;
    }

    public int method_5628() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public class_1937 method_37908() {
        return world;
    }

    public MinecraftServer method_5682() {
        return world == null ? null : world.method_8503();
    }

    public class_5819 method_59922() {
        return random;
    }

    public class_8109 method_48923() {
        if (damageSources == null) damageSources = new class_8109(world.method_30349());
        return damageSources;
    }

    // ---- names, tags, commands ----

    @Override
    public class_2561 method_5477() {
        return customName != null ? customName : type.method_5897();
    }

    @Override
    public class_2561 method_5476() {
        return method_5477();
    }

    @Override
    public class_2561 method_5797() {
        return customName;
    }

    public void method_5665(class_2561 name) {
        this.customName = name;
    }

    public void method_5880(boolean visible) {
        this.customNameVisible = visible;
    }

    public Set<String> method_5752() {
        return commandTags;
    }

    public boolean method_5780(String tag) {
        return commandTags.size() < 1024 && commandTags.add(tag);
    }

    public boolean method_5738(String tag) {
        return commandTags.remove(tag);
    }

    /** Messages sent to a plain entity are dropped; players record them. */
    public void sendMessage(class_2561 message) {
    }

    public int getPermissionLevel() {
        return 0;
    }

    public boolean method_5687(int level) {
        return getPermissionLevel() >= level;
    }

    public class_2168 method_5671() {
        return new class_2168(method_5682(), this, getPermissionLevel(), this::sendMessage);
    }

    /**
     * Always false here, while Minecraft's Entity compares the two scoreboard teams.
     */
    public boolean method_5722(class_1297 other) {
        return false;
    }

    public boolean method_7325() {
        return false;
    }

    // ---- position, rotation, motion ----

    public class_243 method_19538() {
        return pos;
    }

    public double method_23317() {
        return pos.field_1352;
    }

    public double method_23318() {
        return pos.field_1351;
    }

    public double method_23321() {
        return pos.field_1350;
    }

    public class_2338 method_24515() {
        return class_2338.method_49638(pos);
    }

    public double method_23323(double heightScale) {
        return pos.field_1351 + dimensions.height() * heightScale;
    }

    public double method_23320() {
        return pos.field_1351 + standingEyeHeight;
    }

    public class_243 method_33571() {
        return new class_243(pos.field_1352, method_23320(), pos.field_1350);
    }

    public float method_5751() {
        return standingEyeHeight;
    }

    public class_243 method_30950(float tickDelta) {
        return new class_243(field_6014 + (pos.field_1352 - field_6014) * tickDelta,
                field_6036 + (pos.field_1351 - field_6036) * tickDelta,
                field_5969 + (pos.field_1350 - field_5969) * tickDelta);
    }

    public void method_5814(double x, double y, double z) {
        this.pos = new class_243(x, y, z);
        this.boundingBox = dimensions.getBoxAt(pos);
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        method_36456(yaw);
        method_36457(pitch);
        field_5982 = this.yaw;
        field_6004 = this.pitch;
    }

    public void method_5859(double x, double y, double z) {
        method_5808(x, y, z, yaw, pitch);
    }

    public float method_36454() {
        return yaw;
    }

    public void method_36456(float yaw) {
        if (Float.isFinite(yaw)) this.yaw = yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36457(float pitch) {
        if (Float.isFinite(pitch)) this.pitch = Math.max(-90.0F, Math.min(90.0F, pitch));
    }

    public float method_5791() {
        return 0.0F;
    }

    public void method_5847(float headYaw) {
    }

    public void method_5636(float bodyYaw) {
    }

    public class_243 method_5720() {
        return method_5828(1.0F);
    }

    public class_243 method_5828(float tickDelta) {
        float p = (field_6004 + (pitch - field_6004) * tickDelta) * ((float) Math.PI / 180.0F);
        float y = -(field_5982 + (yaw - field_5982) * tickDelta) * ((float) Math.PI / 180.0F);
        float cosY = (float) Math.cos(y);
        float sinY = (float) Math.sin(y);
        float cosP = (float) Math.cos(p);
        float sinP = (float) Math.sin(p);
        return new class_243(sinY * cosP, -sinP, cosY * cosP);
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public void method_18800(double x, double y, double z) {
        this.velocity = new class_243(x, y, z);
    }

    public void method_5762(double x, double y, double z) {
        this.velocity = velocity.method_1031(x, y, z);
        this.field_6007 = true;
    }

    public double method_5858(class_1297 other) {
        return pos.method_1025(other.pos);
    }

    /** Moves by {@code delta}, marking the distance travelled; there is no block collision. */
    public void move(class_243 delta) {
        if (delta.method_1027() < 1.0E-14) return;
        // Unlike Minecraft's move, onGround and fall distance are never updated, so onGround
        // changes only through saved data.
        method_5814(pos.field_1352 + delta.field_1352, pos.field_1351 + delta.field_1351, pos.field_1350 + delta.field_1350);
        field_5994 += (float) delta.method_1033();
    }

    public boolean method_24828() {
        return onGround;
    }

    public void method_38785() {
        this.fallDistance = 0.0F;
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean hasNoGravity() {
        return noGravity;
    }

    public boolean method_5715() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean method_5624() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean method_5765() {
        return vehicle != null;
    }

    public class_1297 method_5854() {
        return vehicle;
    }

    public boolean startRiding(class_1297 vehicle) {
        if (vehicle == this) return false;
        // Minecraft also refuses riding loops and adds the rider to the vehicle's passengers; here
        // only riding itself is refused and the vehicle is not told.
        this.vehicle = vehicle;
        return true;
    }

    public void stopRiding() {
        this.vehicle = null;
    }

    // ---- size ----

    public class_238 method_5829() {
        return boundingBox;
    }

    public void setPose(class_4050 pose) {
        this.pose = pose;
    }

    public class_4048 method_18377(class_4050 pose) {
        return type.getDimensions();
    }

    public void method_18382() {
        this.dimensions = method_18377(pose);
        this.standingEyeHeight = dimensions.eyeHeight();
        this.boundingBox = dimensions.getBoxAt(pos);
    }

    public float method_17681() {
        return dimensions.width();
    }

    public float method_17682() {
        return dimensions.height();
    }

    public float method_5871() {
        return 0.0F;
    }

    public boolean method_5640(double distance) {
        double size = (boundingBox.method_17939() + boundingBox.method_17940() + boundingBox.method_17941()) / 3.0 * 64.0;
        if (Double.isNaN(size)) size = 64.0;
        return distance < size * size;
    }

    // ---- fire and freezing ----

    public int method_20802() {
        return fireTicks;
    }

    public void method_20803(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    public boolean method_5809() {
        // Minecraft also answers false for fire-immune entities and reads a synced burning flag on
        // the client; here only the tick count decides.
        return fireTicks > 0;
    }

    public int method_32312() {
        return frozenTicks;
    }

    public void method_32317(int frozenTicks) {
        this.frozenTicks = frozenTicks;
    }

    // ---- ticking ----

    public void method_5773() {
        baseTick();
    }

    /** Remembers last tick's position and rotation, and burns. */
    public void baseTick() {
        field_6014 = pos.field_1352;
        field_6036 = pos.field_1351;
        field_5969 = pos.field_1350;
        field_5982 = yaw;
        field_6004 = pitch;
        // Unlike Minecraft, there is no check for fire immunity, water or lava, so 40 ticks of
        // fire always give hits at 40 and 20.
        if (fireTicks > 0) {
            if (fireTicks % 20 == 0 && world != null && !world.method_8608()) {
                method_5643(method_48923().onFire(), 1.0F);
            }
            fireTicks--;
        }
    }

    public void method_31471(class_2604 packet) {
        method_5808(packet.method_11175(), packet.method_11174(), packet.method_11176(),
                packet.method_11168(), packet.method_11171());
        setId(packet.method_11167());
        setUuid(packet.method_11164());
    }

    // ---- damage and interaction ----

    public boolean method_5679(class_1282 source) {
        return isRemoved() || (invulnerable && !class_8111.bypassesInvulnerability(source) && !source.isSourceCreativePlayer());
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public boolean method_5643(class_1282 source, float amount) {
        if (method_5679(source)) return false;
        this.field_6007 = true;
        return false;
    }

    public boolean method_5805() {
        return !isRemoved();
    }

    public boolean method_5863() {
        return false;
    }

    public boolean method_5732() {
        return true;
    }

    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    public boolean method_5874(class_3218 world, class_1309 other) {
        return true;
    }

    public void method_5697(class_1297 other) {
        // Minecraft also skips entities joined through a vehicle and pushes a side only when it is
        // pushable and has no passengers; here both are pushed whenever field_5960 is false on
        // both.
        if (other.field_5960 || this.field_5960) return;
        double dx = other.method_23317() - method_23317();
        double dz = other.method_23321() - method_23321();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01) return;
        max = Math.sqrt(max);
        dx /= max;
        dz /= max;
        double scale = Math.min(1.0, 1.0 / max) * 0.05;
        dx *= scale;
        dz *= scale;
        this.method_5762(-dx, 0.0, -dz);
        other.method_5762(dx, 0.0, dz);
    }

    public class_1542 method_5699(class_1799 stack, float yOffset) {
        if (stack.method_7960() || world == null || world.method_8608()) return null;
        // Minecraft sets the default pickup delay on the new item entity; this stub does not.
        class_1542 item = new class_1542(world, method_23317(), method_23318() + yOffset, method_23321(), stack);
        world.method_8649(item);
        return item;
    }

    // ---- removal ----

    public void method_5650(class_5529 reason) {
        method_31745(reason);
    }

    public void method_31745(class_5529 reason) {
        // As in Minecraft the first reason is kept, but here passengers and vehicle are not
        // released and no listener is told.
        if (removalReason == null) removalReason = reason;
    }

    public void method_31472() {
        method_5650(class_5529.DISCARDED);
    }

    public void method_5768() {
        method_5650(class_5529.KILLED);
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public boolean method_31481() {
        return isRemoved();
    }

    public class_5529 method_35049() {
        return removalReason;
    }

    // ---- saved data ----

    public class_2487 method_5647(class_2487 nbt) {
        nbt.method_10566("Pos", doubles(pos.field_1352, pos.field_1351, pos.field_1350));
        nbt.method_10566("Motion", doubles(velocity.field_1352, velocity.field_1351, velocity.field_1350));
        class_2499 rotation = new class_2499();
        rotation.add(class_2494.method_23244(yaw));
        rotation.add(class_2494.method_23244(pitch));
        nbt.method_10566("Rotation", rotation);
        nbt.method_10548("FallDistance", fallDistance);
        nbt.method_10575("Fire", (short) fireTicks);
        nbt.method_10556("OnGround", onGround);
        nbt.method_10556("Invulnerable", invulnerable);
        nbt.method_25927("UUID", uuid);
        // Written as plain text and read back as a literal, so styling is lost; Minecraft stores
        // serialized JSON text.
        if (customName != null) nbt.method_10582("CustomName", customName.getString());
        if (customNameVisible) nbt.method_10556("CustomNameVisible", true);
        if (noGravity) nbt.method_10556("NoGravity", true);
        if (frozenTicks > 0) nbt.method_10569("TicksFrozen", frozenTicks);
        if (!commandTags.isEmpty()) {
            class_2499 tags = new class_2499();
            for (String tag : commandTags) tags.add(class_2519.method_23256(tag));
            nbt.method_10566("Tags", tags);
        }
        method_5652(nbt);
        return nbt;
    }

    /** Reads back what {@link #method_5647} wrote; absent keys leave the current value. */
    public void method_5651(class_2487 nbt) {
        if (nbt.method_10545("Pos")) {
            class_2499 p = nbt.method_10554("Pos", 6);
            if (p.size() == 3) method_5814(p.method_10611(0), p.method_10611(1), p.method_10611(2));
        }
        if (nbt.method_10545("Motion")) {
            class_2499 m = nbt.method_10554("Motion", 6);
            // Minecraft zeroes any motion component larger than 10 and rejects non-finite
            // positions; this stub takes saved values as they are.
            if (m.size() == 3) method_18800(m.method_10611(0), m.method_10611(1), m.method_10611(2));
        }
        if (nbt.method_10545("Rotation")) {
            class_2499 r = nbt.method_10554("Rotation", 5);
            if (r.size() == 2) {
                method_36456((float) r.method_10611(0));
                method_36457((float) r.method_10611(1));
                field_5982 = yaw;
                field_6004 = pitch;
            }
        }
        // Minecraft reads most of these keys without a presence check, so missing ones reset to
        // zero there.
        if (nbt.method_10545("FallDistance")) fallDistance = nbt.method_10583("FallDistance");
        if (nbt.method_10545("Fire")) fireTicks = nbt.method_10568("Fire");
        if (nbt.method_10545("OnGround")) onGround = nbt.method_10577("OnGround");
        if (nbt.method_10545("Invulnerable")) invulnerable = nbt.method_10577("Invulnerable");
        if (nbt.method_25928("UUID")) uuid = nbt.method_25926("UUID");
        if (nbt.method_10545("CustomName")) customName = class_2561.method_43470(nbt.method_10558("CustomName"));
        if (nbt.method_10545("CustomNameVisible")) customNameVisible = nbt.method_10577("CustomNameVisible");
        if (nbt.method_10545("NoGravity")) noGravity = nbt.method_10577("NoGravity");
        if (nbt.method_10545("TicksFrozen")) frozenTicks = nbt.method_10550("TicksFrozen");
        if (nbt.method_10545("Tags")) {
            commandTags.clear();
            class_2499 tags = nbt.method_10554("Tags", 8);
            for (int i = 0; i < tags.size(); i++) commandTags.add(tags.method_10608(i));
        }
        method_5749(nbt);
    }

    private static class_2499 doubles(double... values) {
        class_2499 list = new class_2499();
        for (double value : values) list.add(class_2489.method_23241(value));
        return list;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + method_5477().getString() + "'/" + id + ", x=" + method_23317()
                + ", y=" + method_23318() + ", z=" + method_23321() + "]";
    }

    /** Why an entity left its world. */
    public enum class_5529 {
        /**
         * Minecraft also has reasons for unloading and changing dimension.
         */
        KILLED,
        DISCARDED
    }
}
