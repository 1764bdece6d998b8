// Stand-in for Minecraft's ShieldItem (class_1819); not Mojang's code.
package net.minecraft;

/** A shield: worn in the offhand, used to block. */
public class class_1819 extends class_1792 implements class_5151 {
    /**
     * use is not overridden, so using a shield only passes; Minecraft's shield is raised on use.
     */
    public class_1819(class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8949;
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        return 72000;
    }

    @Override
    public class_1304 method_7685() {
        return class_1304.field_6171;
    }
}
