package net.jalvoto.combat_styles.client;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_490;
import net.minecraft.class_742;
import net.jalvoto.combat_styles.CombatStyles;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws the local player, posed by a preview animation, inside a GUI rectangle.
 */
public final class PreviewRenderer {

    /** Pitch applied to the figure, in degrees. */
    private static final float ROTATION_X = 15.0f;
    /**
     * The figure scale is half the box size in whole pixels; for example, size 65 gives scale 32.
     */
    private static final int SCALE_DIVISOR = 2;
    /** Body and head rotation used while the figure is drawn. */
    private static final float FACING = 180.0f;
    private static final float LEVEL = 0.0f;

    private PreviewRenderer() {}

    public static void render(class_332 graphics, int x, int y, int size, AnimationPreview preview) {
        // The figure is centred horizontally and its feet sit 4 pixels above the box bottom; x=10,
        // y=20, size=64 gives centre 42, base 80 and scale 32.
        render(graphics, x + size / 2.0f, y + size - 4.0f, size / SCALE_DIVISOR, preview, LEVEL, ROTATION_X);
    }

    /**
     * Camera-aware variant: centred figure, scale, yaw and pitch are explicit so the overlay's
     * stage can drive them from its orbit camera. The pose fields of the rendered entity are
     * snapshot and restored, and the preview layer is bound only for the duration of the frame.
     */
    public static void render(class_332 graphics, float centreX, float baseY, float scale,
                              AnimationPreview preview, float yaw, float pitch) {
        class_310 minecraft = class_310.method_1551();
        class_742 player = minecraft.field_1724;
        // With no local player, such as when no world is loaded, it returns before binding, so
        // there is nothing to unbind.
        if (player == null) {
            return;
        }

        // The layer is bound before the try, and the finally block always unbinds it, even when
        // drawing throws.
        PreviewAnimationBinding.bind(player, preview);

        // Every pose field is borrowed from the player and restored afterwards, so the player's
        // own orientation is left untouched by the preview.
        float bodyRot = player.field_6283;
        float bodyRotO = player.field_6220;
        float rotY = player.method_36454();
        float rotYO = player.field_5982;
        float rotX = player.method_36455();
        float rotXO = player.field_6004;
        float headRot = player.field_6241;
        float headRotO = player.field_6259;
        try {
            player.field_6283 = FACING;
            player.field_6220 = FACING;
            player.method_36456(FACING);
            player.field_5982 = FACING;
            // Pitch is zeroed so the head faces level, whatever the player is currently looking
            // at.
            player.method_36457(0.0f);
            player.field_6004 = 0.0f;
            player.field_6241 = FACING;
            player.field_6259 = FACING;

            // Compose roll(PI) with pitch then yaw; the half-turn keeps the figure upright.
            var rotation = new Quaternionf()
                    .rotateZ((float) Math.PI);
            // 0.017453292 is PI/180, which turns degrees into radians; a pitch of 15 becomes about
            // 0.2618.
            rotation.mul(new Quaternionf().rotateX(pitch * 0.017453292F));
            rotation.mul(new Quaternionf().rotateY(yaw * 0.017453292F));
            class_490.method_48472(graphics, centreX, baseY, (int) scale,
                    new Vector3f(), rotation, null, player);
        } catch (Throwable throwable) {
            // The failure is logged and swallowed so one bad frame cannot crash the screen; the
            // finally block still restores the pose.
            CombatStyles.LOGGER.debug("Animation preview render failed", throwable);
        } finally {
            // The restore happens in finally so the player's real orientation survives a failed
            // render.
            player.field_6283 = bodyRot;
            player.field_6220 = bodyRotO;
            player.method_36456(rotY);
            player.field_5982 = rotYO;
            player.method_36457(rotX);
            player.field_6004 = rotXO;
            player.field_6241 = headRot;
            player.field_6259 = headRotO;
            PreviewAnimationBinding.unbind(player, preview);
        }
    }
}
