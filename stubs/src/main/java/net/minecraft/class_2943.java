// Stand-in for Minecraft's TrackedDataHandlerRegistry (class_2943); not Mojang's code.
package net.minecraft;

public final class class_2943 {
    public static final class_2941<Float> field_13320 = class_2941.of("float");
    public static final class_2941<String> field_13326 = class_2941.of("string");
    public static final class_2941<Integer> field_13327 = class_2941.of("int");

    private class_2943() {}
}
