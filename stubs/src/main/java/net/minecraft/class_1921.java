// Stand-in for Minecraft's RenderLayer (class_1921); not Mojang's code. A named layer, no shaders.
package net.minecraft;

public class class_1921 {
    private static final class_1921 LINES = new class_1921("lines", null);

    private final String name;
    private final class_2960 texture;

    protected class_1921(String name, class_2960 texture) {
        this.name = name;
        this.texture = texture;
    }

    public static class_1921 method_23594() { return LINES; }

    /**
     * Each call makes a new layer; Minecraft caches one layer per texture, so repeated calls
     * return the same one.
     */
    public static class_1921 method_23580(class_2960 texture) { return new class_1921("entity_translucent", texture); }

    public static class_1921 method_42600(class_2960 texture) { return new class_1921("entity_translucent_emissive", texture); }

    @Override
    public String toString() { return texture == null ? name : name + "(" + texture + ")"; }
}
