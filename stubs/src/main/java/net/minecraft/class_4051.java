// Stand-in for Minecraft's TargetPredicate (class_4051); not Mojang's code.
package net.minecraft;

/** Decides whether one living entity may attack another: alive, damageable, in play, not itself, not a teammate. */
public class class_4051 {
    public static final class_4051 field_18092 = new class_4051();

    /**
     * Makes no line-of-sight check, unlike Minecraft's default for mob testers.
     */
    public boolean test(class_1309 tester, class_1309 target) {
        if (tester == target || !target.isPartOfGame() || !target.canTakeDamage()) return false;
        return tester == null || !tester.method_5722(target);
    }
}
