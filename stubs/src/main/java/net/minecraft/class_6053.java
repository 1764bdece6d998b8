// Stand-in for Minecraft's GoatEntity (class_6053); not Mojang's code.
package net.minecraft;

/** A goat: an animal with two horns it can lose. */
public class class_6053 extends class_1429 {
    private boolean leftHorn = true;
    private boolean rightHorn = true;

    public class_6053(class_1299<? extends class_6053> type, class_1937 world) {
        super(type, world);
    }

    /** Loses one remaining horn; false when it has none left. */
    public boolean method_43540() {
        if (!leftHorn && !rightHorn) return false;
        if (leftHorn && (!rightHorn || random.method_43056())) {
            leftHorn = false;
        } else {
            rightHorn = false;
        }
        // Only clears a flag; the game's goat also spawns a goat horn item when a horn drops.
        return true;
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556("HasLeftHorn", leftHorn);
        nbt.method_10556("HasRightHorn", rightHorn);
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("HasLeftHorn")) leftHorn = nbt.method_10577("HasLeftHorn");
        if (nbt.method_10545("HasRightHorn")) rightHorn = nbt.method_10577("HasRightHorn");
    }
}
