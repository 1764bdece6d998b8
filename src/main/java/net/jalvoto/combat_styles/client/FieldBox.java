/*
 * Text field that shortens its hint to the inner width while keeping the full hint, and re-fits it
 * whenever the width changes. After normal rendering it passes overflowing text, or an overflowing
 * hint when the field is empty, to ScreenDraw.clipped and draws a highlight frame while hovered or
 * focused.
 */
package net.jalvoto.combat_styles.client;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;

public class FieldBox extends class_342 {

    private final class_327 font;
    private class_2561 fullHint;

    public FieldBox(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(font, x, y, width, height, message);
        this.font = font;
    }

    @Override
    public void method_47404(class_2561 hint) {
        // The full hint is kept so a later width change re-fits from it rather than from an
        // already trimmed copy.
        this.fullHint = hint;
        super.method_47404(this.fitted(hint));
    }

    @Override
    public void method_25358(int width) {
        super.method_25358(width);
        if (this.fullHint != null) super.method_47404(this.fitted(this.fullHint));
    }

    private class_2561 fitted(class_2561 hint) {
        String string = hint.getString();
        String shown = ScreenDraw.trim(this.font, string, this.method_1859());
        // An untrimmed hint is returned as is; a trimmed one becomes a literal that keeps the
        // hint's style.
        if (shown.equals(string)) return hint;
        return class_2561.method_43470(shown).method_27696(hint.method_10866());
    }

    @Override
    public void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_48579(g, mouseX, mouseY, partialTick);
        if (!this.method_1885()) return;

        String text = this.method_1882();
        // Unfocused overflowing text takes precedence; the full hint is only considered when there
        // is no text.
        if (!this.method_25370() && this.font.method_1727(text) > this.method_1859()) {
            ScreenDraw.clipped(text, this.method_46426(), this.method_46427(), this.method_25368(), this.method_25364());
        } else if (text.isEmpty() && this.fullHint != null
                && this.font.method_1727(this.fullHint.getString()) > this.method_1859()) {
            ScreenDraw.clipped(this.fullHint.getString(),
                    this.method_46426(), this.method_46427(), this.method_25368(), this.method_25364());
        }

        boolean hovered = ScreenDraw.isWithin(mouseX, mouseY, this.method_46426(), this.method_46427(), this.method_25368(), this.method_25364());
        if (!hovered && !this.method_25370()) return;
        // The frame sits one pixel outside the field on every side.
        ScreenDraw.fieldHighlight(g, this.method_46426() - 1, this.method_46427() - 1, this.method_25368() + 2, this.method_25364() + 2, this.method_25370());
    }
}
