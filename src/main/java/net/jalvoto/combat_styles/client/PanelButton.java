/*
 * Draws a flat panel-style button with its own fill, outline and label colours, built through a
 * fluent Builder. The Builder collects the label, press action, bounds and optional tooltip, then
 * build() constructs the button and attaches the tooltip only when one was given. Each render
 * picks one of three fills and text colours from field_22763 and the hover result, so a button
 * reads as off, idle or hovered.
 */
package net.jalvoto.combat_styles.client;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_7919;

public class PanelButton extends class_4185 {
    private static final int FILL = 0x18FFFFFF;
    private static final int FILL_HOVER = 0x38FFFFFF;
    private static final int FILL_OFF = 0x10000000;

    protected PanelButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
        super(x, y, width, height, message, onPress, field_40754);
    }

    public static Builder of(class_2561 message, class_4185.class_4241 onPress) {
        return new Builder(message, onPress);
    }

    @Override
    public void method_48579(class_332 graphics, int mouseX, int mouseY, float partial) {
        // Hover highlighting counts only while field_22763 is true, so an off button never lights
        // up under the cursor.
        boolean hovered = method_25367() && field_22763;
        graphics.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(),
                field_22763 ? (hovered ? FILL_HOVER : FILL) : FILL_OFF);
        ScreenDraw.fieldOutline(graphics, method_46426(), method_46427(), method_25368(), method_25364(), hovered);
        int colour = !field_22763 ? 0xFF5C566E : (hovered ? 0xFF8FB3D9 : 0xFFECE8E1);
        // The label is anchored at the horizontal midpoint and pushed down by (height - 8) / 2,
        // for example 5 pixels at the default height of 18.
        graphics.method_27534(class_310.method_1551().field_1772, method_25369(),
                method_46426() + method_25368() / 2, method_46427() + (method_25364() - 8) / 2, colour);
    }

    public static final class Builder {
        private final class_2561 message;
        private final class_4185.class_4241 onPress;
        private int x;
        private int y;
        /**
         * These defaults apply when bounds() is never called, giving a 74 by 18 button at 0, 0.
         */
        private int width = 74;
        private int height = 18;
        private class_2561 tooltip;

        private Builder(class_2561 message, class_4185.class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder tooltip(class_2561 lines) {
            this.tooltip = lines;
            return this;
        }

        public Builder bounds(int boundsX, int boundsY, int boundsWidth, int boundsHeight) {
            this.x = boundsX;
            this.y = boundsY;
            this.width = boundsWidth;
            this.height = boundsHeight;
            return this;
        }

        public PanelButton build() {
            PanelButton button = new PanelButton(x, y, width, height, message, onPress);
            if (tooltip != null) button.method_47400(class_7919.method_47407(tooltip));
            return button;
        }
    }
}
