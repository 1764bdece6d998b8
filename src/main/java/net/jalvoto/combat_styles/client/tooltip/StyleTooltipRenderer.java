/*
 * Builds and draws themed tooltips from text lines plus optional tooltip data. components turns
 * each line into either a plain text component or an affix plate component, found through
 * AffixPlates. It then appends an arc preview when the data is ArcTooltipData. TooltipPanel lays
 * the components out next to the mouse or at a fixed position. handles and hasPlates let callers
 * decide whether to use this renderer at all.
 */
package net.jalvoto.combat_styles.client.tooltip;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5632;
import net.minecraft.class_5684;
import net.jalvoto.combat_styles.client.AffixPlateComponent;
import net.jalvoto.combat_styles.equipment.AffixPlateData;
import net.jalvoto.combat_styles.item.EquipmentItem;

/**
 * Renders Combat Styles themed tooltips.
 */
public final class StyleTooltipRenderer {

    private StyleTooltipRenderer() {}

    /**
     * A stack qualifies if its tooltip data is an arc preview or its item is an EquipmentItem.
     */
    public static boolean handles(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        return stack.method_32347().orElse(null) instanceof ArcTooltipData
                || stack.method_7909() instanceof EquipmentItem;
    }

    /**
     * Stops at the first line that has a plate. An empty list gives false.
     */
    public static boolean hasPlates(List<class_2561> lines) {
        for (class_2561 line : lines) {
            if (AffixPlates.of(line) != null) {
                return true;
            }
        }
        return false;
    }

    public static void render(class_332 graphics, class_327 font, class_1799 stack, List<class_2561> lines,
                               int mouseX, int mouseY, int screenWidth, int screenHeight) {
        renderLines(graphics, font, lines, stack.method_32347(), mouseX, mouseY, screenWidth, screenHeight);
    }

    public static void renderLines(class_332 graphics, class_327 font, List<class_2561> lines,
                                    Optional<class_5632> image, int mouseX, int mouseY,
                                    int screenWidth, int screenHeight) {
        TooltipPanel.render(graphics, font, components(lines, image), mouseX, mouseY, screenWidth, screenHeight);
    }

    public static void renderLinesAt(class_332 graphics, class_327 font, List<class_2561> lines,
                                      Optional<class_5632> image, int left, int top) {
        TooltipPanel.renderAt(graphics, font, components(lines, image), left, top);
    }

    private static List<class_5684> components(List<class_2561> lines,
                                               Optional<class_5632> image) {
        // The capacity leaves room for the one optional arc component.
        List<class_5684> components = new ArrayList<>(lines.size() + 1);

        for (class_2561 line : lines) {
            AffixPlateData.Plate plate = AffixPlates.of(line);
            // Lines without a plate go through method_30937 into a plain ordered-text component.
            if (plate == null) {
                components.add(class_5684.method_32662(line.method_30937()));
            } else {
                // A line with a plate becomes a plate component holding that line, its single
                // plate and an empty second list.
                components.add(new AffixPlateComponent(new AffixPlateData(line, List.of(plate), List.of())));
            }
        }

        // Tooltip data of any other type is dropped here. The arc preview is the only image
        // component, and it always comes after every text line.
        if (image.orElse(null) instanceof ArcTooltipData arc) {
            components.add(new ArcTooltipComponent(arc.shape(), arc.angle(), arc.reach(), arc.baseReach()));
        }

        return components;
    }
}
