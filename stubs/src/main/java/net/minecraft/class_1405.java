// Stand-in for Minecraft's TrackTargetGoal (class_1405); not Mojang's code.
package net.minecraft;

/** A goal that keeps a mob on a target while the target stays valid and within follow range. */
public abstract class class_1405 extends class_1352 {
    protected final class_1308 field_6660;
    protected class_1309 field_6664;

    /** Sight is not modelled, so {@code checkVisibility} changes nothing. */
    public class_1405(class_1308 mob, boolean checkVisibility) {
        this.field_6660 = mob;
    }

    @Override
    public boolean method_6266() {
        class_1309 target = field_6660.method_5968();
        if (target == null) target = field_6664;
        if (target == null || !target.method_5805() || !target.isPartOfGame()) return false;
        if (field_6660.method_5722(target)) return false;
        double range = getFollowRange();
        if (field_6660.method_5858(target) > range * range) return false;
        field_6660.method_5980(target);
        return true;
    }

    protected double getFollowRange() {
        // This falls back to 16 when the mob has no follow-range attribute. Minecraft's
        // TrackTargetGoal reads the attribute value directly.
        return field_6660.method_6127().method_45331(class_5134.GENERIC_FOLLOW_RANGE)
                ? field_6660.method_45325(class_5134.GENERIC_FOLLOW_RANGE) : 16.0;
    }

    @Override
    public void method_6269() {
    }

    @Override
    public void method_6270() {
        field_6660.method_5980(null);
        field_6664 = null;
    }

    protected boolean method_6328(class_1309 target, class_4051 predicate) {
        if (target == null || !predicate.test(field_6660, target)) return false;
        double range = getFollowRange();
        return field_6660.method_5858(target) <= range * range;
    }
}
