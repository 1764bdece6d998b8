package net.jalvoto.combat_styles.client;

import java.util.ArrayList;
import java.util.List;

import net.bettercombat.api.fx.ParticlePlacement;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_897;
import net.jalvoto.combat_styles.CombatStyles;
import net.jalvoto.combat_styles.affix.TrailPlacements;
import net.jalvoto.combat_styles.config.CombatStylesConfig;
import net.jalvoto.combat_styles.entity.SlashWaveEntity;
import net.jalvoto.combat_styles.entity.WaveShape;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders a {@link SlashWaveEntity} as a double-sided textured quad, rotated by:
 * <ol>
 *   <li>yaw about Y</li>
 *   <li>pitch about X</li>
 *   <li>roll about Z</li>
 *   <li>the part's local yaw and pitch</li>
 * </ol>
 * Missing or unparsable texture ids fall back to {@link #TEXTURE}.
 */
public class SlashWaveRenderer extends class_897<SlashWaveEntity> {
    /**
     * Used whenever the entity has no texture id, or its id does not parse.
     */
    private static final class_2960 TEXTURE = CombatStyles.id("textures/entity/slash_wave.png");
    private static final String TEXTURE_PREFIX = "textures/entity/";
    private static final String TEXTURE_SUFFIX = ".png";
    /**
     * Packed light with block and sky both at full (240 each). Every vertex uses it, so waves glow
     * in the dark and the incoming light is ignored.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final float HALF = 0.5f;
    private static final float MODEL_OFFSET = 0.0f;
    /** Suffix of the optional companion texture drawn beneath the main one. */
    private static final String BOTTOM_SUFFIX = "_bottom";

    /** Offset between the bottom and main layers so they don't z-fight. */
    private static final float LAYER_GAP = 0.002f;

    /**
     * Roll offsets (degrees) for the two panels of a forward wave; drawn at
     * −45 and +45 they form a cross (“x”).
     */
    private static final float[] CROSS_ROLLS = {-45f, 45f};

    // Single wave drawn dead centre along the push direction.
    private static final float[] SINGLE_ROLL = {0f};

    public SlashWaveRenderer(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public class_2960 method_3931(SlashWaveEntity entity) {
        String custom = entity.textureId();
        if (custom == null || custom.isBlank()) {
            return TEXTURE;
        }
        // An unparsable id comes back null and falls back to the default texture.
        class_2960 id = class_2960.method_12829(custom);
        if (id == null) {
            return TEXTURE;
        }

        // Bare ids are resolved under textures/entity/ with a .png suffix.
        if (!id.method_12832().endsWith(TEXTURE_SUFFIX)) {
            // For example, "mod:fire" becomes "mod:textures/entity/fire.png". Ids that already end
            // in .png are used as they are.
            id = class_2960.method_60655(id.method_12836(), TEXTURE_PREFIX + id.method_12832() + TEXTURE_SUFFIX);
        }
        return id;
    }

    @Override
    public void method_3936(SlashWaveEntity entity, float yaw, float partialTicks, class_4587 poses,
                       class_4597 buffers, int light) {
        poses.method_22903();

        // Interpolates between last tick's yaw and this tick's, so the rotation stays smooth
        // between ticks.
        float entityYaw = class_3532.method_17821(partialTicks, entity.field_5982, entity.method_36454());
        int colour = entity.color();
        // The colour is packed ARGB with alpha in the top byte. For example, 0x80FF0000 gives
        // alpha ≈0.5, red 1, green 0, blue 0.
        float alpha = ((colour >> 24) & 0xFF) / 255f;
        float red = ((colour >> 16) & 0xFF) / 255f;
        float green = ((colour >> 8) & 0xFF) / 255f;
        float blue = (colour & 0xFF) / 255f;
        class_2960 texture = method_3931(entity);

        class_2960 bottom = bottomLayerOf(texture);

        // --- Sprite-stack animation: crossfade consecutive frames over the lifespan ---
        int frames = entity.frameCount();
        // Clamping the lifespan to at least 1 keeps a zero or negative lifespan from dividing by
        // zero.
        float age = (entity.field_6012 + partialTicks) / Math.max(1f, entity.lifespan());
        // Capping at 0.999 keeps position below frames, so the frame index never runs past the
        // strip. For example, with 4 frames and age 0.6, position is 2.4, frame 2, next 3 and
        // blend 0.4.
        float position = Math.clamp(age, 0.0f, 0.999f) * frames;
        int frame = Math.min((int) position, frames - 1);
        // On the last frame next equals frame, so nothing is blended in.
        int next = Math.min(frame + 1, frames - 1);
        float blend = position - (int) position;

        // FORWARD waves are drawn as two crossed panels and scaled by the thrust setting. All
        // other shapes use one panel and the slash setting.
        boolean crossed = entity.shape() == WaveShape.FORWARD;
        CombatStylesConfig config = CombatStylesConfig.get();
        float renderWidth = entity.waveWidth() * (float) (crossed
                ? config.thrustWaveScale() : config.slashWaveScale());

        // One flash per overlapping trail part; fall back to the single default placement
        // when the move has no part sequence.
        List<ParticlePlacement> sequence = TrailPlacements.sequence(entity.animation());
        List<Placement> placements = placementsFor(entity, sequence, crossed);

        for (Placement p : placements) {
            Matrix4f matrix = new Matrix4f();
            matrix.identity();

            // 1. Yaw about Y
            matrix.rotate(-entityYaw * (float) (Math.PI / 180.0), new Vector3f(0.0f, 1.0f, 0.0f));

            // 2. Pitch about X
            matrix.rotate(entity.method_36455() * (float) (Math.PI / 180.0), new Vector3f(1.0f, 0.0f, 0.0f));

            // 3. Roll about Z
            matrix.rotate(p.roll() * (float) (Math.PI / 180.0), new Vector3f(0.0f, 0.0f, 1.0f));

            // 4. Apply per-part local yaw + pitch from the animation
            matrix.rotate(-p.yaw() * (float) (Math.PI / 180.0), new Vector3f(0.0f, 1.0f, 0.0f));
            matrix.rotate(p.pitch() * (float) (Math.PI / 180.0), new Vector3f(1.0f, 0.0f, 0.0f));

            // The quad spans −0.5..0.5, so after this scale its side length equals renderWidth.
            matrix.scale(renderWidth);

            // Copies the stack's matrix so the multiplication leaves the pose stack untouched.
            Matrix4f pose = new Matrix4f(poses.method_23760().method_23761()).mul(matrix);

            // Draw the `_bottom` companion first (lower offset) so the main texture goes on top.
            if (bottom != null) {
                // The offset moves the layer along the panel's local Y, off the XZ plane of the
                // quad.
                layer(buffers, bottom, pose, -LAYER_GAP, frames, frame, next, blend, red, green, blue, alpha);
            }
            // Without a bottom layer the main quad sits on the plane itself.
            layer(buffers, texture, pose, bottom == null ? 0.0f : LAYER_GAP,
                    frames, frame, next, blend, red, green, blue, alpha);
        }

        // Popped before super so the base renderer draws with the unrotated pose.
        poses.method_22909();
        super.method_3936(entity, yaw, partialTicks, poses, buffers, light);
    }

    /** Roll/yaw/pitch + particle id for one drawn wave panel. */
    private record Placement(float roll, float yaw, float pitch, String particleType) {}

    /**
     * One placement per particle in the sequence, replayed for each cross panel,
     * or one placement per panel from the entity itself when there is no sequence.
     */
    private List<Placement> placementsFor(SlashWaveEntity entity, List<ParticlePlacement> sequence,
                                          boolean crossed) {
        // Each sequence part is expanded once per panel roll. For example, 3 parts on a forward
        // wave give 6 panels.
        float[] rolls = crossed ? CROSS_ROLLS : SINGLE_ROLL;
        if (!sequence.isEmpty()) {
            List<Placement> out = new ArrayList<>(sequence.size() * rolls.length);
            for (ParticlePlacement part : sequence) {
                for (float panelRoll : rolls) {
                    out.add(new Placement(part.roll_set() + panelRoll, part.local_yaw(),
                            part.pitch_addition(), part.particle_type()));
                }
            }
            return out;
        }
        List<Placement> out = new ArrayList<>(rolls.length);
        for (float panelRoll : rolls) {
            // Without a sequence, pitch is 0 and the particle type is empty.
            out.add(new Placement(entity.roll() + panelRoll, entity.localYaw(), 0.0f, ""));
        }
        return out;
    }

    /**
     * The bottom layer uses the same path as the main texture plus {@code _bottom}
     * (e.g. {@code fire.png} → {@code fire_bottom.png}); null when that resource doesn't exist.
     */
    private class_2960 bottomLayerOf(class_2960 texture) {
        String path = texture.method_12832();
        // Only .png paths can have a bottom companion.
        if (!path.endsWith(TEXTURE_SUFFIX)) {
            return null;
        }
        String stem = path.substring(0, path.length() - TEXTURE_SUFFIX.length());
        // Stops a _bottom texture from looking for fire_bottom_bottom.png.
        if (stem.endsWith(BOTTOM_SUFFIX)) {
            return null;
        }
        class_2960 bottom = class_2960.method_60655(texture.method_12836(), stem + BOTTOM_SUFFIX + TEXTURE_SUFFIX);
        // The companion is drawn only if the resource manager has it; otherwise only the main
        // layer is drawn.
        return class_310.method_1551().method_1478().method_14486(bottom).isPresent() ? bottom : null;
    }

    /** Draw one sprite-stack layer (current frame + the next blended in by {@code blend}). */
    private void layer(class_4597 buffers, class_2960 texture, Matrix4f pose,
                       float offset, int frames, int frame, int next, float blend,
                       float red, float green, float blue, float alpha) {
        class_4588 consumer = buffers.getBuffer(class_1921.method_42600(texture));
        // Each frame is a horizontal band of the texture. For example, frame 2 of 4 uses V
        // 0.5..0.75.
        quad(consumer, pose, offset, (float) frame / frames, (float) (frame + 1) / frames,
                red, green, blue, alpha);
        // The current frame stays at full alpha. The next frame is laid over it with alpha scaled
        // by blend, and is skipped at blend 0 or on the last frame.
        if (blend > 0f && next != frame) {
            quad(consumer, pose, offset, (float) next / frames, (float) (next + 1) / frames,
                    red, green, blue, alpha * blend);
        }
    }

    /**
     * Draws one sprite-stack frame as a quad in the XZ plane. U stays full-width;
     * only V is sliced to the frame. Emitted double-sided so it shows from either side.
     */
    private void quad(class_4588 consumer, Matrix4f pose, float offset,
                      float v0, float v1, float red, float green, float blue, float alpha) {
        // front face
        vertex(consumer, pose, -HALF, -HALF, offset, 1.0f, v1, red, green, blue, alpha, 1.0f);
        vertex(consumer, pose, -HALF,  HALF, offset, 1.0f, v0, red, green, blue, alpha, 1.0f);
        vertex(consumer, pose, HALF,  HALF, offset, 0.0f, v0, red, green, blue, alpha, 1.0f);
        vertex(consumer, pose, HALF, -HALF, offset, 0.0f, v1, red, green, blue, alpha, 1.0f);
        // back face: same corners wound the other way
        vertex(consumer, pose, HALF, -HALF, offset, 0.0f, v1, red, green, blue, alpha, -1.0f);
        vertex(consumer, pose, HALF,  HALF, offset, 0.0f, v0, red, green, blue, alpha, -1.0f);
        vertex(consumer, pose, -HALF,  HALF, offset, 1.0f, v0, red, green, blue, alpha, -1.0f);
        vertex(consumer, pose, -HALF, -HALF, offset, 1.0f, v1, red, green, blue, alpha, -1.0f);
    }

    private void vertex(class_4588 consumer, Matrix4f pose, float x, float z, float offset, float u, float v,
                        float red, float green, float blue, float alpha, float normal) {
        // The layer offset goes into Y, the axis the quad faces.
        consumer.method_22918(pose, x, MODEL_OFFSET + offset, z)
                .method_22915(red, green, blue, alpha)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(FULL_BRIGHT)
                .method_22914(0.0f, normal, 0.0f);
    }
}
