// Stand-in for the Starter Kit mod's StarterGearFunctions; not that mod's code.
package com.natamus.starterkit_common_fabric.functions;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2168;

/** The kits by name, and handing one to a player. */
public final class StarterGearFunctions {
    private static final Map<String, List<class_1799>> KITS = new LinkedHashMap<>();

    private StarterGearFunctions() {}

    /** Defines (or replaces) a kit. */
    public static synchronized void setKit(String name, List<class_1799> stacks) {
        KITS.put(name, List.copyOf(stacks));
    }

    /**
     * Gives the player copies of the named kit's stacks; a blank name gives the first kit defined.
     * Returns the name of the kit given, or "" when there is no such kit.
     */
    public static String giveStarterKit(class_1657 player, class_2168 source, String kit) {
        String name;
        List<class_1799> stacks;
        synchronized (StarterGearFunctions.class) {
            name = kit == null || kit.isBlank() ? KITS.keySet().stream().findFirst().orElse("") : kit;
            stacks = KITS.get(name);
        }
        if (stacks == null) return "";
        for (class_1799 stack : stacks) player.method_31548().method_7398(stack.method_7972());
        return name;
    }
}
