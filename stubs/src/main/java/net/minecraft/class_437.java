// Stand-in for Minecraft's Screen (class_437); not Mojang's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public abstract class class_437 implements class_4069, class_4068 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private boolean focusedSelf;
    private boolean dragging;
    private List<class_5481> tooltip;
    private class_8000 tooltipPositioner;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public class_2561 method_25440() { return field_22785; }

    /** Lays the screen out for the client at the given size. */
    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_41843();
    }

    public void method_25410(class_310 client, int width, int height) {
        method_25423(client, width, height);
    }

    protected void method_25426() {
    }

    protected void method_41843() {
        children.clear();
        drawables.clear();
        focused = null;
        method_25426();
    }

    protected <T extends class_364 & class_4068> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    protected void method_37066(class_364 child) {
        if (child instanceof class_4068 drawable) drawables.remove(drawable);
        children.remove(child);
        if (focused == child) focused = null;
    }

    @Override
    public List<? extends class_364> method_25396() { return children; }

    @Override
    public class_364 method_25399() { return focused; }

    @Override
    public void method_25395(class_364 element) {
        if (focused == element) return;
        if (focused != null) focused.method_25365(false);
        if (element != null) element.method_25365(true);
        focused = element;
    }

    protected void method_48265(class_364 element) { method_25395(element); }

    @Override
    public boolean isDragging() { return dragging; }

    @Override
    public void setDragging(boolean dragging) { this.dragging = dragging; }

    @Override
    public void method_25365(boolean focused) { this.focusedSelf = focused; }

    @Override
    public boolean method_25370() { return focusedSelf; }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 drawable : List.copyOf(drawables)) drawable.method_25394(context, mouseX, mouseY, delta);
    }

    /** Draws the screen, then the tooltip it asked for during that pass. */
    public void method_47413(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25394(context, mouseX, mouseY, delta);
        if (tooltip != null) {
            context.drawTooltip(field_22793, tooltip, tooltipPositioner, mouseX, mouseY);
            tooltip = null;
        }
    }

    public void method_47415(class_2561 text) {
        method_47942(class_7919.method_47407(text).lines(field_22793), class_8001.field_41687, true);
    }

    public void method_47942(List<class_5481> lines, class_8000 positioner, boolean focused) {
        if (tooltip == null || focused) {
            tooltip = lines;
            tooltipPositioner = positioner;
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Closes even when method_25421 is false and has no Tab or arrow-key focus moves, unlike
        // Minecraft, which asks method_25421 first and navigates focus here.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return class_4069.super.method_25404(keyCode, scanCode, modifiers);
    }

    public void method_25419() { field_22787.method_1507(null); }

    public void method_25432() {
    }

    public void method_25393() {
    }

    public boolean method_25421() { return true; }

    public static boolean method_25441() {
        // Always checks Control with window handle 0, while Minecraft uses the client window's
        // handle and, on macOS, the Command keys.
        return class_3675.isKeyPressed(0L, GLFW.GLFW_KEY_LEFT_CONTROL) || class_3675.isKeyPressed(0L, GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    public static boolean method_25442() {
        return class_3675.isKeyPressed(0L, GLFW.GLFW_KEY_LEFT_SHIFT) || class_3675.isKeyPressed(0L, GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    public static boolean method_25443() {
        return class_3675.isKeyPressed(0L, GLFW.GLFW_KEY_LEFT_ALT) || class_3675.isKeyPressed(0L, GLFW.GLFW_KEY_RIGHT_ALT);
    }
}
