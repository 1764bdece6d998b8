// Stand-in for Minecraft's MemoryModuleType (class_4140); not Mojang's code.
package net.minecraft;

import java.util.UUID;

/** A named slot in a mob's brain holding one value of type {@code U}. */
public final class class_4140<U> {
    public static final class_4140<class_1309> field_22355 = new class_4140<>("attack_target");
    public static final class_4140<class_4142> field_18445 = new class_4140<>("walk_target");
    public static final class_4140<UUID> field_22333 = new class_4140<>("angry_at");
    public static final class_4140<class_3902> field_38103 = new class_4140<>("dig_cooldown");

    private final String id;

    /**
     * These types are not entered in any registry, unlike Minecraft's.
     */
    private class_4140(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
