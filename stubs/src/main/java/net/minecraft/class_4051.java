// Stand-in for Minecraft's TargetPredicate (class_4051); not Mojang's code.
package net.minecraft;

/** Decides whether one living entity may target another: alive, in play, not itself, not a teammate, in range. */
public class class_4051 {
    public static final class_4051 field_18092 = new class_4051(true);

    private final boolean attackable;
    private double baseMaxDistance = -1.0;

    public class_4051(boolean attackable) {
        this.attackable = attackable;
    }

    public class_4051 setBaseMaxDistance(double distance) {
        class_4051 copy = new class_4051(attackable);
        copy.baseMaxDistance = distance;
        return copy;
    }

    public boolean test(class_1309 tester, class_1309 target) {
        if (tester == target || !target.isPartOfGame()) return false;
        if (attackable && !target.canTakeDamage()) return false;
        if (tester == null) return true;
        if (tester.method_5722(target)) return false;
        if (baseMaxDistance > 0.0 && tester.method_5858(target) > baseMaxDistance * baseMaxDistance) return false;
        return true;
    }
}
