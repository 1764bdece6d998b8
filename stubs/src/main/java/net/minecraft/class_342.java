// Stand-in for Minecraft's TextFieldWidget (class_342); not Mojang's code.
package net.minecraft;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.lwjgl.glfw.GLFW;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private boolean editable = true;
    private Predicate<String> textPredicate = Objects::nonNull;
    private Consumer<String> changedListener;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    public class_342(class_327 textRenderer, int width, int height, class_2561 message) {
        this(textRenderer, 0, 0, width, height, message);
    }

    public void method_1852(String text) {
        if (!textPredicate.test(text)) return;
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        this.cursor = this.text.length();
        changed();
    }

    public String method_1882() { return text; }

    /** Inserts at the cursor, cut to the room left under the max length, if the predicate accepts the result. */
    public void method_1867(String insert) {
        StringBuilder clean = new StringBuilder();
        for (char c : insert.toCharArray()) {
            if (c >= ' ' && c != 127 && c != '\u00a7') clean.append(c);
        }
        int room = maxLength - text.length();
        String added = clean.length() > room ? clean.substring(0, Math.max(room, 0)) : clean.toString();
        String next = text.substring(0, cursor) + added + text.substring(cursor);
        if (!textPredicate.test(next)) return;
        text = next;
        cursor += added.length();
        changed();
    }

    private void erase(int offset) {
        int from = Math.max(0, Math.min(cursor, cursor + offset));
        int to = Math.min(text.length(), Math.max(cursor, cursor + offset));
        if (from == to) return;
        String next = text.substring(0, from) + text.substring(to);
        if (!textPredicate.test(next)) return;
        text = next;
        cursor = from;
        changed();
    }

    private void changed() {
        if (changedListener != null) changedListener.accept(text);
    }

    private boolean isActive() { return method_1885() && method_25370() && editable; }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!isActive()) return false;
        if (chr < ' ' || chr == 127 || chr == '\u00a7') return false;
        method_1867(String.valueOf(chr));
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!isActive()) return false;
        // Only these six keys act. Minecraft also handles selection, Ctrl word jumps, select-all,
        // copy, cut and paste.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> erase(-1);
            case GLFW.GLFW_KEY_DELETE -> erase(1);
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(text.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = text.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int offset = (int) mouseX - method_46426() - 4;
        cursor = textRenderer.method_27523(text, Math.max(offset, 0)).length();
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        if (!method_1885()) return;
        int x = method_46426();
        int y = method_46427();
        context.method_25294(x - 1, y - 1, x + method_25368() + 1, y + method_25364() + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x, y, x + method_25368(), y + method_25364(), 0xFF000000);
        int textX = x + 4;
        int textY = y + (method_25364() - 8) / 2;
        if (text.isEmpty() && placeholder != null && !method_25370()) {
            context.method_51439(textRenderer, placeholder, textX, textY, 0xFF707070, true);
        } else {
            // The text is always drawn from its first character and with no cursor. Minecraft
            // scrolls to keep the cursor visible and draws it.
            context.method_51433(textRenderer, textRenderer.method_27523(text, method_1859()), textX, textY, editable ? 0xFFE0E0E0 : 0xFF707070, true);
        }
    }

    public int method_1859() { return method_25368() - 8; }

    public void method_1862(boolean visible) { this.field_22764 = visible; }

    public boolean method_1885() { return field_22764; }

    public void method_1863(Consumer<String> changedListener) { this.changedListener = changedListener; }

    /**
     * shiftKeyPressed is ignored because this stub has no selection, whereas Minecraft extends the
     * selection when it is true.
     */
    public void method_1872(boolean shiftKeyPressed) { cursor = text.length(); }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            cursor = Math.min(cursor, text.length());
            changed();
        }
    }

    public void method_1888(boolean editable) { this.editable = editable; }

    public void method_1890(Predicate<String> textPredicate) { this.textPredicate = textPredicate; }

    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }
}
