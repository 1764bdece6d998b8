// Stand-in for Minecraft's DrawContext (class_332); not Mojang's code.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import org.joml.Vector3f;

/** Nothing is drawn: every call is written to a log (texts, fills, textures, items, tooltips) at its on-screen position, for the host to print. */
public class class_332 {
    private final class_310 client;
    private final class_4587 matrices = new class_4587();
    private final class_4597.class_4598 vertexConsumers = new class_4597.class_4598();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public class_332(class_310 client) {
        this.client = client;
    }

    /** Every draw so far, one line each, e.g. {@code text @12,30 #ffd9a959 "Title"}. */
    public List<String> log() { return vertexConsumers.log(); }

    /** Only the drawn text lines of the log, in order. */
    public List<String> texts() {
        return log().stream().filter(line -> line.startsWith("text ")).toList();
    }

    public class_4587 method_51448() { return matrices; }

    public class_4597.class_4598 method_51450() { return vertexConsumers; }

    public int method_51421() { return client.method_22683().method_4486(); }

    public int method_51443() { return client.method_22683().method_4502(); }

    private int[] at(float x, float y) {
        Vector3f p = matrices.method_23760().method_23761().transformPosition(x, y, 0, new Vector3f());
        return new int[] {Math.round(p.x), Math.round(p.y)};
    }

    private void add(String line) { log().add(line); }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        int[] a = at(x1, y1);
        int[] b = at(x2, y2);
        // Corners are logged as given. Minecraft's fill reorders them, so swapped corners draw the
        // same rectangle there.
        add(String.format("fill @%d,%d..%d,%d #%08x", a[0], a[1], b[0], b[1], color));
    }

    public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) {
        int[] a = at(x1, y1);
        int[] b = at(x2, y2);
        add(String.format("gradient @%d,%d..%d,%d #%08x..#%08x", a[0], a[1], b[0], b[1], colorStart, colorEnd));
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        method_25294(x, y, x + width, y + 1, color);
        method_25294(x, y + height - 1, x + width, y + height, color);
        method_25294(x, y + 1, x + 1, y + height - 1, color);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        // u, v, textureWidth and textureHeight are ignored here, while Minecraft uses them to pick
        // the drawn region of the texture.
        int[] a = at(x, y);
        add(String.format("texture @%d,%d %dx%d %s", a[0], a[1], width, height, texture));
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] rect = {x1, y1, x2, y2};
        int[] outer = scissors.peek();
        if (outer != null) {
            rect = new int[] {Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])};
        }
        // Only text is checked against this rectangle, and only by its start point (see
        // markClipped). Fills, textures and items are never clipped here, unlike Minecraft, which
        // clips every pixel drawn.
        scissors.push(rect);
    }

    public void method_44380() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        return method_51439(textRenderer, class_2561.method_43470(text), x, y, color, shadow);
    }

    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        int end = textRenderer.method_30882(text, x, y, color, shadow, matrices.method_23760().method_23761(),
                vertexConsumers, class_327.class_6415.field_33993, 0, 0xF000F0);
        markClipped(x, y);
        return end;
    }

    public int method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        int end = textRenderer.method_22942(text, x, y, color, shadow, matrices.method_23760().method_23761(),
                vertexConsumers, class_327.class_6415.field_33993, 0, 0xF000F0);
        markClipped(x, y);
        return end;
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_51439(textRenderer, text, centerX - textRenderer.method_27525(text) / 2, y, color, true);
    }

    /** Text whose start lies outside the active scissor is marked, as it would not show. */
    private void markClipped(int x, int y) {
        int[] rect = scissors.peek();
        if (rect == null || log().isEmpty()) return;
        int[] p = at(x, y);
        if (p[0] < rect[0] || p[1] < rect[1] || p[0] >= rect[2] || p[1] >= rect[3]) {
            log().set(log().size() - 1, log().getLast() + " clipped");
        }
    }

    public void method_51427(class_1799 stack, int x, int y) {
        if (stack.method_7960()) return;
        int[] p = at(x, y);
        add(String.format("item @%d,%d %s x%d", p[0], p[1], class_7923.field_41178.method_10221(stack.method_7909()), stack.method_7947()));
    }

    public void method_51446(class_327 textRenderer, class_1799 stack, int x, int y) {
        List<class_2561> lines = stack.method_7950(class_1792.class_9635.method_59528(client.field_1687), client.field_1724,
                client.field_1690.field_1827 ? class_1836.class_1837.field_41071 : class_1836.class_1837.field_41070);
        method_51437(textRenderer, lines, stack.method_32347(), x, y);
    }

    public void method_51437(class_327 textRenderer, List<class_2561> text, Optional<class_5632> data, int x, int y) {
        List<class_5684> components = new ArrayList<>();
        for (class_2561 line : text) components.add(class_5684.method_32662(line.method_30937()));
        data.map(class_5684::method_32663).ifPresent(component -> components.add(components.isEmpty() ? 0 : 1, component));
        drawTooltipComponents(textRenderer, components, x, y, class_8001.field_41687);
    }

    public void method_51447(class_327 textRenderer, List<? extends class_5481> text, int x, int y) {
        drawTooltip(textRenderer, text, class_8001.field_41687, x, y);
    }

    public void drawTooltip(class_327 textRenderer, List<? extends class_5481> text, class_8000 positioner, int x, int y) {
        List<class_5684> components = new ArrayList<>();
        for (class_5481 line : text) components.add(class_5684.method_32662(line));
        drawTooltipComponents(textRenderer, components, x, y, positioner);
    }

    private void drawTooltipComponents(class_327 textRenderer, List<class_5684> components, int x, int y, class_8000 positioner) {
        if (components.isEmpty()) return;
        int width = 0;
        int height = components.size() == 1 ? -2 : 0;
        for (class_5684 component : components) {
            width = Math.max(width, component.method_32664(textRenderer));
            height += component.method_32661();
        }
        int[] corner = positioner.position(method_51421(), method_51443(), x, y, width, height);
        // Only position and size are logged. Minecraft also draws the tooltip's background and
        // border around this box.
        add(String.format("tooltip @%d,%d %dx%d", corner[0], corner[1], width, height));
        matrices.method_22903();
        matrices.method_46416(0, 0, 400);
        int lineY = corner[1];
        for (int i = 0; i < components.size(); i++) {
            class_5684 component = components.get(i);
            component.method_32665(textRenderer, corner[0], lineY, matrices.method_23760().method_23761(), vertexConsumers);
            lineY += component.method_32661() + (i == 0 ? 2 : 0);
        }
        lineY = corner[1];
        for (int i = 0; i < components.size(); i++) {
            class_5684 component = components.get(i);
            component.method_32666(textRenderer, corner[0], lineY, this);
            lineY += component.method_32661() + (i == 0 ? 2 : 0);
        }
        matrices.method_22909();
        add("end tooltip");
    }
}
