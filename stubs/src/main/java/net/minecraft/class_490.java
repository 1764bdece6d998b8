// Stand-in for Minecraft's InventoryScreen (class_490); not Mojang's code. Only the entity drawing helper.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_490 extends class_437 {
    protected class_490(class_2561 title) { super(title); }

    /** Draws the entity at (x, y) at the given size, through the entity render dispatcher. */
    public static void method_48472(class_332 context, float x, float y, float size, Vector3f translation,
                                    Quaternionf rotation, Quaternionf cameraRotation, class_1309 entity) {
        // The cameraRotation argument is never used here, while Minecraft's version hands its
        // conjugate to the render dispatcher as the camera rotation before drawing.
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_22904(x, y, 50.0);
        matrices.method_22905(size, size, -size);
        matrices.method_46416(translation.x, translation.y, translation.z);
        matrices.method_22907(rotation);
        class_898 dispatcher = class_310.method_1551().method_1561();
        dispatcher.method_3948(false);
        context.log().add(String.format("entity @%d,%d size %d %s", Math.round(x), Math.round(y), Math.round(size),
                class_7923.field_41177.method_10221(entity.method_5864())));
        dispatcher.method_3954(entity, 0.0, 0.0, 0.0, 0.0F, 1.0F, matrices, context.method_51450(), 0xF000F0);
        context.method_51450().method_22993();
        dispatcher.method_3948(true);
        matrices.method_22909();
    }
}
