// Stand-in for Minecraft's TextColor (class_5251); not Mojang's code.
package net.minecraft;

public record class_5251(int rgb, String name) {
    public static class_5251 method_27718(class_124 formatting) {
        Integer color = formatting.method_532();
        return color == null ? null : new class_5251(color, formatting.method_537());
    }

    public static class_5251 method_27717(int rgb) {
        // Unlike Minecraft, where a colour built from rgb stays unnamed and prints as hex, this
        // stub names it after any formatting with the same rgb.
        for (class_124 f : class_124.values()) {
            if (f.method_532() != null && f.method_532() == (rgb & 0xFFFFFF)) return new class_5251(rgb & 0xFFFFFF, f.method_537());
        }
        return new class_5251(rgb & 0xFFFFFF, null);
    }

    /** parse: a formatting colour name or #RRGGBB; null when neither. */
    public static class_5251 method_27719(String text) {
        if (text.startsWith("#")) {
            try {
                return method_27717(Integer.parseInt(text.substring(1), 16));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        class_124 f = class_124.method_533(text);
        return f == null ? null : method_27718(f);
    }

    /** getName: the formatting name, or #RRGGBB. */
    public String method_27723() {
        return name != null ? name : String.format("#%06X", rgb);
    }

    @Override
    public String toString() {
        return method_27723();
    }
}
