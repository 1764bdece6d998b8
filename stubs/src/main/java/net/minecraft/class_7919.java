// Stand-in for Minecraft's Tooltip (class_7919); not Mojang's code.
package net.minecraft;

import java.util.List;

public class class_7919 {
    private static final int WIDTH = 170;

    private final class_2561 content;

    private class_7919(class_2561 content) { this.content = content; }

    public static class_7919 method_47407(class_2561 content) { return new class_7919(content); }

    /** The content wrapped to the tooltip width. */
    public List<class_5481> lines(class_327 textRenderer) { return textRenderer.method_1728(content, WIDTH); }
}
