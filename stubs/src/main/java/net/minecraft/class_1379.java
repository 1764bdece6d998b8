// Stand-in for Minecraft's WanderAroundGoal (class_1379); not Mojang's code.
package net.minecraft;

import java.util.EnumSet;

/** Now and then walks the mob to a random spot nearby. */
public class class_1379 extends class_1352 {
    protected final class_1314 field_6566;
    protected final double speed;
    private class_243 destination;

    public class_1379(class_1314 mob, double speed) {
        this.field_6566 = mob;
        this.speed = speed;
        method_6265(EnumSet.of(class_4134.field_18405));
    }

    @Override
    public boolean method_6264() {
        if (field_6566.method_59922().method_43048(120) != 0) return false;
        class_5819 random = field_6566.method_59922();
        // The spot is a random offset of up to 10 blocks on x and z, with no height change and no
        // reachability check. Minecraft searches for a reachable position.
        destination = field_6566.method_19538().method_1031(random.method_43048(21) - 10, 0.0, random.method_43048(21) - 10);
        return true;
    }

    @Override
    public boolean method_6266() {
        return !field_6566.method_5942().isIdle();
    }

    @Override
    public void method_6269() {
        field_6566.method_5942().startMovingTo(destination.field_1352, destination.field_1351, destination.field_1350, speed);
    }

    @Override
    public void method_6270() {
        field_6566.method_5942().method_6340();
    }
}
