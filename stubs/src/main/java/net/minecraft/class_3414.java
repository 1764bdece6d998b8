// Stand-in for Minecraft's SoundEvent (class_3414); not Mojang's code.
package net.minecraft;

/**
 * Holds only the id, while Minecraft's keeps an optional fixed range too.
 */
public record class_3414(class_2960 comp_3319) {
    public static class_3414 method_47908(class_2960 id) {
        return new class_3414(id);
    }
}
