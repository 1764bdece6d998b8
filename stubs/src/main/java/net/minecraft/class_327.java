// Stand-in for Minecraft's TextRenderer (class_327); not Mojang's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** A fixed-width font: every character is 6 px wide and 9 px high; drawing writes the text into a recording buffer's log. */
public class class_327 {
    private static final int CHAR_WIDTH = 6;

    public final int field_2000 = 9;

    public int method_1727(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            if (!Character.isLowSurrogate(c)) width += CHAR_WIDTH;
        }
        return width;
    }

    public int method_27525(class_5348 text) { return glyphs(text).size() * CHAR_WIDTH; }

    public int method_30880(class_5481 text) { return glyphs(text).size() * CHAR_WIDTH; }

    /** The longest start of the text that fits the width. */
    public String method_27523(String text, int maxWidth) {
        int width = 0;
        int end = 0;
        while (end < text.length()) {
            int next = end + Character.charCount(text.codePointAt(end));
            int added = method_1727(text.substring(end, next));
            if (width + added > maxWidth) break;
            width += added;
            end = next;
        }
        return text.substring(0, end);
    }

    /** Word-wraps the text into lines no wider than maxWidth (a word longer than a line is cut); keeps styles. */
    public List<class_5481> method_1728(class_5348 text, int maxWidth) {
        List<class_5481> lines = new ArrayList<>();
        List<Glyph> line = new ArrayList<>();
        int lastSpace = -1;
        for (Glyph glyph : glyphs(text)) {
            if (glyph.codePoint == '\n') {
                lines.add(ordered(line));
                line = new ArrayList<>();
                lastSpace = -1;
                continue;
            }
            if (!line.isEmpty() && (line.size() + 1) * CHAR_WIDTH > maxWidth) {
                if (glyph.codePoint == ' ') {
                    lines.add(ordered(line));
                    line = new ArrayList<>();
                    lastSpace = -1;
                    continue;
                }
                if (lastSpace > 0) {
                    lines.add(ordered(line.subList(0, lastSpace)));
                    line = new ArrayList<>(line.subList(lastSpace + 1, line.size()));
                } else {
                    lines.add(ordered(line));
                    line = new ArrayList<>();
                }
                lastSpace = -1;
            }
            if (glyph.codePoint == ' ') lastSpace = line.size();
            line.add(glyph);
        }
        lines.add(ordered(line));
        return lines;
    }

    public int method_22942(class_5481 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
        // Shadow, layer, background and light are ignored and the text is only logged; Minecraft's
        // renderer also draws a shadow when asked and then returns one more than the end x.
        return record(string(text), x, y, color, matrix, vertexConsumers);
    }

    public int method_30882(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
        return record(string(text.method_30937()), x, y, color, matrix, vertexConsumers);
    }

    /** Writes a draw into the buffer's log as {@code text @x,y #color "..."}, at the on-screen position. */
    private int record(String text, float x, float y, int color, Matrix4f matrix, class_4597 vertexConsumers) {
        if (vertexConsumers instanceof class_4597.class_4598 immediate) {
            Vector3f at = matrix.transformPosition(x, y, 0, new Vector3f());
            // The colour is logged as passed; Minecraft makes a colour whose top alpha bits are
            // all zero fully opaque before drawing.
            immediate.log().add(String.format("text @%d,%d #%08x \"%s\"", Math.round(at.x), Math.round(at.y), color, text));
        }
        return (int) x + method_1727(text);
    }

    /** The characters of ordered text as a plain string. */
    private static String string(class_5481 text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    private static List<Glyph> glyphs(class_5348 text) {
        if (text instanceof class_2561 styled) return glyphs(styled.method_30937());
        class_2583 style = class_2561.method_43473().method_10866();
        List<Glyph> glyphs = new ArrayList<>();
        text.getString().codePoints().forEach(codePoint -> glyphs.add(new Glyph(style, codePoint)));
        return glyphs;
    }

    private static List<Glyph> glyphs(class_5481 text) {
        List<Glyph> glyphs = new ArrayList<>();
        text.accept((index, style, codePoint) -> {
            glyphs.add(new Glyph(style, codePoint));
            return true;
        });
        return glyphs;
    }

    private static class_5481 ordered(List<Glyph> glyphs) {
        List<Glyph> copy = List.copyOf(glyphs);
        return visitor -> {
            for (int i = 0; i < copy.size(); i++) {
                if (!visitor.accept(i, copy.get(i).style, copy.get(i).codePoint)) return false;
            }
            return true;
        };
    }

    private record Glyph(class_2583 style, int codePoint) {}

    /** How text is layered (TextRenderer.TextLayerType). */
    public enum class_6415 {
        /** NORMAL. */
        field_33993
    }
}
