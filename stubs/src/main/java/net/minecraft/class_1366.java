// Stand-in for Minecraft's MeleeAttackGoal (class_1366); not Mojang's code.
package net.minecraft;

import java.util.EnumSet;

/** Walks to the mob's target and strikes it when in reach, at most once per 20 ticks. */
public class class_1366 extends class_1352 {
    protected final class_1314 mob;
    private final double speed;
    private int cooldown;

    /**
     * pauseWhenMobIdle is ignored here. Minecraft's MeleeAttackGoal uses it to decide whether to
     * keep chasing a target while navigation is idle.
     */
    public class_1366(class_1314 mob, double speed, boolean pauseWhenMobIdle) {
        this.mob = mob;
        this.speed = speed;
        method_6265(EnumSet.of(class_4134.field_18405, class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        class_1309 target = mob.method_5968();
        return target != null && target.method_5805();
    }

    @Override
    public void method_6269() {
        mob.method_5942().method_6335(mob.method_5968(), speed);
        cooldown = 0;
    }

    @Override
    public void method_6270() {
        mob.method_5942().method_6340();
    }

    @Override
    public void method_6268() {
        class_1309 target = mob.method_5968();
        if (target == null) return;
        mob.method_5988().method_6226(target, 30.0F, 30.0F);
        mob.method_5942().method_6335(target, speed);
        if (cooldown > 0) cooldown--;
        if (cooldown <= 0 && isInAttackRange(target)) {
            cooldown = method_38847(20);
            mob.swingHand(class_1268.field_5808);
            mob.method_6121(target);
        }
    }

    protected boolean isInAttackRange(class_1309 target) {
        double reach = mob.method_17681() * 2.0F * mob.method_17681() * 2.0F + target.method_17681();
        return mob.method_5858(target) <= Math.max(reach, 4.0);
    }
}
