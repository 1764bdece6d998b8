// Stand-in for Minecraft's TooltipType (class_1836); not Mojang's code.
package net.minecraft;

public interface class_1836 {
    class_1837 field_41070 = new class_1837(false);
    class_1837 field_41071 = new class_1837(true);

    boolean method_8035();

    /**
     * There is no creative flag, which Minecraft's tooltip types also carry.
     */
    record class_1837(boolean advanced) implements class_1836 {
        @Override
        public boolean method_8035() {
            return advanced;
        }
    }
}
