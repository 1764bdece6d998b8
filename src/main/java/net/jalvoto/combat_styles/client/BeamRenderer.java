/*
 * Draws a beam from one world point to another as two crossed upright quads, whose texture repeats
 * along the length and scrolls over time. The int-color overload unpacks an RGB value into float
 * channels and delegates to the main draw. The main draw moves the pose to the start point,
 * rotates local +Y onto the beam direction, and emits both quads in that local frame, with length
 * along Y and radius across X and Z. The pose stack is pushed and popped around the work, so the
 * caller's transform is left as it was.
 */
package net.jalvoto.combat_styles.client;

import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A scrolling, textured beam between two world points, drawn as two crossed double-sided quads
 * at full brightness.
 */
public final class BeamRenderer {

    private static final class_2960 BEAM = class_2960.method_60656("textures/entity/beacon_beam.png");

    /** Blocks of beam length per texture repeat. */
    private static final float TILE_LENGTH = 2.0F;
    /** Texture scroll per tick. */
    private static final float SCROLL_SPEED = 0.06F;

    /**
     * Beams shorter than this are skipped, which also avoids normalizing a near-zero direction.
     */
    private static final float MIN_LENGTH = 0.001F;
    /** Beyond this dot product with world-up the beam counts as parallel to it. */
    private static final float PARALLEL = 0.9995F;
    /** Aligned against world-up, the direction has no cross product to rotate about. */
    private static final float FLIP_DEGREES = 180.0F;

    /**
     * Divisor that maps an 8-bit channel to 0..1.
     */
    private static final float CHANNEL = 255.0F;
    private static final int RED_SHIFT = 16;
    private static final int GREEN_SHIFT = 8;
    private static final int CHANNEL_MASK = 0xFF;

    private BeamRenderer() {}

    public static void draw(class_4587 poses, class_4597 buffers, class_243 from, class_243 to, float radius,
            int rgb, float alpha, float ageInTicks) {
        // Unpacks 0xRRGGBB and ignores any bits above the low 24; for example, 0xFF8000 gives red
        // 1.0, green 128/255 (about 0.502) and blue 0.0.
        draw(poses, buffers, from, to, radius,
                ((rgb >> RED_SHIFT) & CHANNEL_MASK) / CHANNEL,
                ((rgb >> GREEN_SHIFT) & CHANNEL_MASK) / CHANNEL,
                (rgb & CHANNEL_MASK) / CHANNEL,
                alpha, ageInTicks);
    }

    public static void draw(class_4587 poses, class_4597 buffers, class_243 from, class_243 to, float radius,
            float red, float green, float blue, float alpha, float ageInTicks) {
        class_243 delta = to.method_1020(from);
        float length = (float) delta.method_1033();
        // A non-positive alpha draws nothing, so no buffer is requested and the pose stack is not
        // touched.
        if (length < MIN_LENGTH || alpha <= 0.0F) return;

        // This push must be matched by the pop at the end; the early return above comes before the
        // push, so nothing is left unbalanced.
        poses.method_22903();
        poses.method_22904(from.field_1352, from.field_1351, from.field_1350);

        Vector3f up = new Vector3f(0, 1, 0);
        Vector3f dir = new Vector3f((float) delta.field_1352, (float) delta.field_1351, (float) delta.field_1350)
                .normalize();
        float dot = up.dot(dir);

        // Nearly straight down: up × dir is almost zero and has no usable axis, so a fixed
        // 180-degree turn flips +Y downward instead.
        if (dot < -PARALLEL) {
            poses.method_22907(class_7833.field_40714.rotationDegrees(FLIP_DEGREES));
        } else if (dot < PARALLEL) {
            // Rotating about up × dir by acos(dot) carries +Y onto dir; for a horizontal beam, dot
            // is 0 and the angle is 90 degrees.
            Vector3f axis = new Vector3f(up).cross(dir).normalize();
            poses.method_22907(new Quaternionf().fromAxisAngleRad(axis, (float) Math.acos(dot)));
        }

        class_4588 buffer = buffers.getBuffer(class_1921.method_23580(BEAM));
        Matrix4f pose = poses.method_23760().method_23761();

        // Java's % keeps the sign, so scroll stays in (-1, 0]; at tick 10 it is -0.6.
        float scroll = -(ageInTicks * SCROLL_SPEED) % 1.0F;
        float v0 = scroll;
        // One texture repeat covers TILE_LENGTH blocks; a 6-block beam at tick 10 spans v from
        // -0.6 to 2.4, which is three repeats.
        float v1 = scroll + length / TILE_LENGTH;

        // Two crossed quads, one along x and one along z.
        quad(buffer, pose, -radius, radius, 0, 0, length, v0, v1, red, green, blue, alpha);
        quad(buffer, pose, 0, 0, -radius, radius, length, v0, v1, red, green, blue, alpha);

        // Restores the caller's pose after the translate and rotate.
        poses.method_22909();
    }

    /** One upright wall of the beam from (x0, z0) to (x1, z1), drawn on both sides. */
    private static void quad(class_4588 buffer, Matrix4f pose, float x0, float x1, float z0, float z1,
            float length, float v0, float v1, float red, float green, float blue, float alpha) {
        // The front face runs x0 to x1 with u going 0 to 1, and v0 at the base and v1 at the top.
        vertex(buffer, pose, x0, 0, z0, 0, v0, red, green, blue, alpha);
        vertex(buffer, pose, x0, length, z0, 0, v1, red, green, blue, alpha);
        vertex(buffer, pose, x1, length, z1, 1, v1, red, green, blue, alpha);
        vertex(buffer, pose, x1, 0, z1, 1, v0, red, green, blue, alpha);
        // Back face, with the winding reversed.
        vertex(buffer, pose, x1, 0, z1, 0, v0, red, green, blue, alpha);
        vertex(buffer, pose, x1, length, z1, 0, v1, red, green, blue, alpha);
        vertex(buffer, pose, x0, length, z0, 1, v1, red, green, blue, alpha);
        vertex(buffer, pose, x0, 0, z0, 1, v0, red, green, blue, alpha);
    }

    private static void vertex(class_4588 buffer, Matrix4f pose, float x, float y, float z,
            float u, float v, float red, float green, float blue, float alpha) {
        // Alpha is clamped to 0..1 per vertex; the overlay is the no-overlay value, the packed
        // light gives the full brightness the class describes, and the normal points up.
        buffer.method_22918(pose, x, y, z)
                .method_22915(red, green, blue, class_3532.method_15363(alpha, 0.0F, 1.0F))
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(15728880)
                .method_22914(0, 1, 0);
    }
}
