// Stand-in for Minecraft's ClickableWidget (class_339); not Mojang's code.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_8021 {
    protected int width;
    protected int height;
    private int x;
    private int y;
    private class_2561 message;
    protected boolean hovered;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private boolean focused;
    private class_7919 tooltip;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        hovered = isWithin(mouseX, mouseY);
        method_48579(context, mouseX, mouseY, delta);
        class_437 screen = class_310.method_1551().field_1755;
        if (tooltip != null && hovered && screen != null) {
            screen.method_47942(tooltip.lines(class_310.method_1551().field_1772), class_8001.field_41687, false);
        }
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /** A click that landed on this widget. */
    public void onClick(double mouseX, double mouseY) {
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Unlike Minecraft, no click sound plays before onClick.
        if (!field_22763 || !field_22764 || button != 0 || !isWithin(mouseX, mouseY)) return false;
        onClick(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && isWithin(mouseX, mouseY);
    }

    private boolean isWithin(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean method_25367() { return hovered || focused; }

    @Override
    public void method_25365(boolean focused) { this.focused = focused; }

    @Override
    public boolean method_25370() { return focused; }

    public void method_25355(class_2561 message) { this.message = message; }

    public class_2561 method_25369() { return message; }

    public void method_47400(class_7919 tooltip) { this.tooltip = tooltip; }

    public void method_25358(int width) { this.width = width; }

    @Override
    public void method_46421(int x) { this.x = x; }

    @Override
    public void method_46419(int y) { this.y = y; }

    @Override
    public int method_46426() { return x; }

    @Override
    public int method_46427() { return y; }

    @Override
    public int method_25368() { return width; }

    @Override
    public int method_25364() { return height; }
}
