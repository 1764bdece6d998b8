// Stand-in for Minecraft's Structure (class_3195); not Mojang's code.
package net.minecraft;

/** A kind of structure (the registry holds the vanilla ones; the flat world places none). */
public class class_3195 {
    private final String description;

    public class_3195(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "Structure{" + description + "}";
    }
}
