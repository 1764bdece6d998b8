// Stand-in for Minecraft's Util (class_156); not Mojang's code.
package net.minecraft;

import java.util.List;

public final class class_156 {
    private class_156() {}

    /** Fisher-Yates shuffle with the game's random. */
    public static <T> void method_43028(List<T> list, class_5819 random) {
        for (int i = list.size() - 1; i > 0; i--) {
            int j = random.method_43048(i + 1);
            list.set(i, list.set(j, list.get(i)));
        }
    }
}
