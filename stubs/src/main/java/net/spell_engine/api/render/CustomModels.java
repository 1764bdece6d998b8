// Stand-in for Spell Engine's CustomModels; not that mod's code.
package net.spell_engine.api.render;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;
import net.minecraft.class_918;

/** Draws a custom model; the stand-in draws nothing (no rendering here). */
public final class CustomModels {
    private CustomModels() {}

    /**
     * The empty body draws nothing, whereas Spell Engine's CustomModels.render draws the model
     * with this id using the given layer, matrices, light and overlay.
     */
    public static void render(class_1921 layer, class_918 itemRenderer, class_2960 modelId, class_811 mode,
                              class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
    }
}
