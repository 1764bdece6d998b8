// Stand-in for Minecraft's FireballEntity (class_1674); not Mojang's code.
package net.minecraft;

/** A large fireball: hurts what it hits and explodes on impact. */
public class class_1674 extends class_1676 {
    private int explosionPower = 1;

    public class_1674(class_1299<? extends class_1674> type, class_1937 world) {
        super(type, world);
        method_5875(true);
    }

    @Override
    protected boolean canHit(class_1297 entity) {
        return super.canHit(entity) && !entity.field_5960;
    }

    @Override
    protected void onEntityHit(class_3966 hit) {
        class_1297 shooter = method_24921();
        hit.method_17782().method_5643(method_48923().fireball(this, shooter), 6.0F);
        if (shooter instanceof class_1309 living) living.onAttacking(hit.method_17782());
    }

    @Override
    public void method_7488(class_239 hit) {
        super.method_7488(hit);
        if (!method_37908().method_8608()) {
            // The explosion always breaks blocks here, whereas Minecraft reads the mobGriefing
            // game rule to decide.
            boolean mobGriefing = true;
            method_37908().method_8537(this, method_23317(), method_23318(), method_23321(), (float) explosionPower,
                    mobGriefing, class_1937.class_7867.MOB);
            method_31472();
        }
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10567("ExplosionPower", (byte) explosionPower);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("ExplosionPower")) explosionPower = nbt.method_10571("ExplosionPower");
    }
}
