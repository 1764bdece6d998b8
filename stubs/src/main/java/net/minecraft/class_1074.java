// Stand-in for Minecraft's I18n (class_1074); not Mojang's code. Asks the loaded Language.
package net.minecraft;

public class class_1074 {
    private class_1074() {}

    public static boolean method_4663(String key) {
        return class_2477.method_10517().method_4678(key);
    }
}
