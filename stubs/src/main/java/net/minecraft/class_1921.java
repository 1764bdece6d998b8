// Stand-in for Minecraft's RenderLayer (class_1921); not Mojang's code. A named layer, no shaders.
package net.minecraft;

import java.util.Objects;

public class class_1921 {
    private static final class_1921 LINES = new class_1921("lines", null);

    private final String name;
    private final class_2960 texture;

    protected class_1921(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    public static class_1921 method_23594() { return LINES; }

    public static class_1921 method_23580(class_2960 texture) { return new class_1921("entity_translucent", texture); }

    public static class_1921 method_42600(class_2960 texture) { return new class_1921("entity_translucent_emissive", texture); }

    public String getName() { return name; }

    public class_2960 getTexture() { return texture; }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_1921 other && name.equals(other.name) && Objects.equals(texture, other.texture);
    }

    @Override
    public int hashCode() { return Objects.hash(name, texture); }

    @Override
    public String toString() { return texture == null ? name : name + "(" + texture + ")"; }
}
