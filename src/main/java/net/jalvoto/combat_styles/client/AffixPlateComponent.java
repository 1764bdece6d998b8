/*
 * Lays out and draws a block made of a header (a prepared sequence, or else the name), a row of
 * coloured label plates after it, and muted text lines below. method_32661 and method_32664 size
 * the block from the same constants that the two draw passes use. method_32665 draws all text and
 * method_32666 draws only the plate backgrounds. Both passes start at x + headerWidth + NAME_GAP
 * and advance by plate width plus GAP, so each label lands inside its own plate. All fields are
 * final and are taken from AffixPlateData at construction.
 */
package net.jalvoto.combat_styles.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4597;
import net.minecraft.class_5481;
import net.minecraft.class_5684;
import net.jalvoto.combat_styles.equipment.AffixPlateData;

import org.joml.Matrix4f;

public class AffixPlateComponent implements class_5684 {
    private static final int PLATE_H = 11;
    private static final int PAD_X = 4;
    private static final int GAP = 3;
    private static final int NAME_GAP = 4;
    private static final int LINE_H = 10;
    private static final int TOP_GAP = 1;
    private static final int BOTTOM_GAP = 2;
    private static final int GLYPH_H = 8;
    private static final int WHITE = -1;
    private static final int MUTED = -5592406;
    private static final int SHADOW = 0x55000000;
    private static final int LIGHT_PACKED = 0xF000F0;
    private static final int PLATE_LIFT = 1;

    private final class_2561 name;
    private final class_5481 header;
    private final List<AffixPlateData.Plate> plates;
    private final List<class_2561> lines;

    public AffixPlateComponent(AffixPlateData data) {
        // The header sequence is derived from the name when one exists, so under this constructor
        // header is null only when name is null.
        this(data, data.name() == null ? null : data.name().method_30937());
    }

    public AffixPlateComponent(AffixPlateData data, class_5481 header) {
        name = data.name();
        this.header = header;
        plates = data.plates();
        lines = data.lines();
    }

    private int headerWidth(class_327 font) {
        // A header sequence takes priority over the name, which matches the choice made when
        // drawing, and the width is 0 when both are null.
        return header != null ? font.method_30880(header) : name == null ? 0 : font.method_27525(name);
    }

    private int plateWidth(class_327 font, AffixPlateData.Plate plate) {
        // Equal padding on both sides of the label, so a label 20 wide gives a plate 28 wide.
        return PAD_X + font.method_27525(plate.label()) + PAD_X;
    }

    private int headerHeight() {
        // Evaluates to 8 when there are no plates and to 11 when there are, so the header row
        // grows only to fit plates.
        return Math.max(GLYPH_H, plates.isEmpty() ? GLYPH_H : PLATE_H);
    }

    @Override
    public int method_32661() {
        // With plates and three lines: 1 + 11 + 2 + 30 = 44.
        return TOP_GAP + headerHeight() + BOTTOM_GAP + LINE_H * lines.size();
    }

    @Override
    public int method_32664(class_327 font) {
        int header = headerWidth(font);
        for (AffixPlateData.Plate plate : plates) {
            // NAME_GAP is reserved before every plate here, while drawing uses NAME_GAP only
            // before the first plate and GAP between later ones.
            header += NAME_GAP + plateWidth(font, plate);
        }
        int max = header;
        for (class_2561 line : lines) {
            max = Math.max(max, font.method_27525(line));
        }
        return max;
    }

    @Override
    public void method_32665(class_327 font, int x, int y, Matrix4f matrix, class_4597.class_4598 buffers) {
        // Centres the 8-high glyphs in the header row, giving an offset of (11 - 8) / 2 = 1 when
        // plates are present and 0 otherwise.
        int headerY = y + TOP_GAP + (headerHeight() - GLYPH_H) / 2;
        // The name is drawn only when there is no header sequence, and nothing is drawn when both
        // are null.
        if (header == null && name != null) {
            font.method_30882(name, x, headerY, WHITE, true, matrix, buffers,
                    class_327.class_6415.field_33993, 0, LIGHT_PACKED);
        } else if (header != null) {
            font.method_22942(header, x, headerY, WHITE, true, matrix, buffers,
                    class_327.class_6415.field_33993, 0, LIGHT_PACKED);
        }

        int plateX = x + headerWidth(font) + NAME_GAP;
        for (AffixPlateData.Plate plate : plates) {
            // Labels reuse headerY, so they sit on the same baseline as the header text, PAD_X in
            // from the plate's left edge.
            font.method_30882(plate.label(), plateX + PAD_X, headerY, WHITE, true, matrix, buffers,
                    class_327.class_6415.field_33993, 0, LIGHT_PACKED);
            plateX += plateWidth(font, plate) + GAP;
        }

        int lineY = y + TOP_GAP + headerHeight() + BOTTOM_GAP;
        for (class_2561 line : lines) {
            // Body lines are drawn in the muted colour with the shadow flag off, one LINE_H step
            // apart, starting below the header row and BOTTOM_GAP.
            font.method_30882(line, x, lineY, MUTED, false, matrix, buffers,
                    class_327.class_6415.field_33993, 0, LIGHT_PACKED);
            lineY += LINE_H;
        }
    }

    @Override
    public void method_32666(class_327 font, int x, int y, class_332 graphics) {
        if (plates.isEmpty()) {
            return;
        }
        // Blending is enabled because SHADOW has partial alpha, and it is turned off again after
        // the loop.
        RenderSystem.enableBlend();
        // With plates, the centring term is (11 - 11) / 2 = 0, so the lift places each plate at y,
        // one pixel above where its text starts.
        int plateY = y + TOP_GAP + (headerHeight() - PLATE_H) / 2 - PLATE_LIFT;
        int plateX = x + headerWidth(font) + NAME_GAP;
        for (AffixPlateData.Plate plate : plates) {
            int width = plateWidth(font, plate);
            drawPlate(graphics, plateX, plateY, width, PLATE_H, plate.fillColor());
            plateX += width + GAP;
        }
        RenderSystem.disableBlend();
    }

    private static void drawPlate(class_332 graphics, int x, int y, int w, int h, int fill) {
        int top = PlateColors.lighten(fill, 0.18f);
        int bottom = PlateColors.darken(fill, 0.12f);
        int border = PlateColors.darken(fill, 0.45f);

        // The shadow strips start 2 pixels in from the corner and sit just outside the bottom and
        // right edges.
        graphics.method_25294(x + 2, y + h, x + w, y + h + 1, SHADOW);
        graphics.method_25294(x + w, y + 2, x + w + 1, y + h, SHADOW);

        // The body is inset by 1 pixel on every side and blends from the lightened top colour to
        // the darkened bottom colour.
        graphics.method_25296(x + 1, y + 1, x + w - 1, y + h - 1, top, bottom);

        graphics.method_25296(x, y + 2, x + 1, y + h - 2, top, bottom);
        graphics.method_25296(x + w - 1, y + 2, x + w, y + h - 2, top, bottom);
        graphics.method_25294(x + 1, y, x + w - 1, y + 1, border);
        graphics.method_25294(x + 1, y + h - 1, x + w - 1, y + h, border);
        // The side columns stop 2 pixels short of each end and the top and bottom rows skip the
        // corner pixels, which leaves the corners open so the plate looks rounded.
        graphics.method_25294(x, y + 2, x + 1, y + h - 2, border);
        graphics.method_25294(x + w - 1, y + 2, x + w, y + h - 2, border);

        // A lighter highlight runs just inside the top border.
        graphics.method_25294(x + 2, y + 1, x + w - 2, y + 2, PlateColors.lighten(fill, 0.35f));
    }
}
