// Stand-in for Minecraft's PersistentProjectileEntity (class_1665); not Mojang's code.
package net.minecraft;

/** An arrow-like projectile: damage scaled by its speed, the stack it can be picked up as, and the weapon it came from. */
public class class_1665 extends class_1676 {
    public class_1666 field_7572 = class_1666.field_7592;
    private class_1799 field_51620;
    private class_1799 stack = new class_1799(class_1802.field_8107);
    private double damage = 2.0;
    private boolean inGround;

    public class_1665(class_1299<? extends class_1665> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public boolean method_5732() {
        return false;
    }

    public void method_7438(double damage) {
        this.damage = damage;
    }

    public class_1799 method_54759() {
        return stack;
    }

    protected void method_57313(class_1799 stack) {
        this.stack = stack.method_7960() ? new class_1799(class_1802.field_8107) : stack;
    }

    @Override
    public void method_5773() {
        if (inGround) {
            // The arrow stays stuck indefinitely here, whereas Minecraft's arrow falls again when
            // its block disappears and despawns after a minute in the ground.
            baseTick();
            return;
        }
        super.method_5773();
    }

    @Override
    protected void onEntityHit(class_3966 hit) {
        class_1297 target = hit.method_17782();
        float speed = (float) method_18798().method_1033();
        // Minecraft adds a random bonus to critical arrows at this point, and this stub has no
        // critical state at all.
        int amount = (int) Math.ceil(Math.max(0.0, Math.min(speed * damage, Integer.MAX_VALUE)));
        class_1297 shooter = method_24921();
        class_1282 source = method_48923().arrow(this, shooter != null ? shooter : this);
        if (shooter instanceof class_1309 living) living.onAttacking(target);
        if (target.method_5643(source, amount)) {
            method_31472();
        } else {
            method_18799(method_18798().method_1021(-0.1));
        }
    }

    @Override
    protected void onBlockHit(class_3965 hit) {
        super.onBlockHit(hit);
        inGround = true;
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10549("damage", damage);
        nbt.method_10567("pickup", (byte) field_7572.ordinal());
        nbt.method_10556("inGround", inGround);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("damage")) damage = nbt.method_10574("damage");
        if (nbt.method_10545("pickup")) field_7572 = class_1666.values()[Math.max(0, Math.min(2, nbt.method_10571("pickup")))];
        inGround = nbt.method_10577("inGround");
    }

    /** Who may pick the projectile back up. */
    public enum class_1666 {
        field_7592,
        ALLOWED,
        CREATIVE_ONLY
    }
}
